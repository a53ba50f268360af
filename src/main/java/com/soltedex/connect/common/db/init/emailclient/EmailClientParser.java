package com.soltedex.connect.common.db.init.emailclient;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.admin.EmailClient;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ReflectionException;
import com.soltedex.connect.common.db.init.fw.SeedReflection;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This parser parses an "email client" xml file and returns the client data.
 */
public final class EmailClientParser
{
	private static final String DOMAIN_NAME = "domainName";
	
	/**
	 * Returns the singleton instance of EmailClientParser object.
	 * @return the object of EmailClientParser class-singleton instance
	 */
	public static EmailClientParser getInstance()
	{		
		// This lazy singleton is not synchronized.
		if (null == parser)
			parser = new EmailClientParser();
		
		return parser;
	}

	/** 
	 * Sets uri with the new value. 
	 * Sets data to null if the old and new value are different.
	 * 
	 * @param uri
	 */
	public void setURI(String uri)
	{
		// A null argument throws NullPointerException. A different URI clears the cache so the new
		// file is parsed.
		if (!uri.equals(this.uri))
		{
			emailClientData = null;
			this.uri = uri;
		}
	}
	
	/**
	 * Returns the data parsed by the parser. If the data member "emailClientData" is not null, 
	 * i.e. if it is already parsed, then just returns the data. Otherwise, parses the data by 
	 * calling the parseXMLFile() and then returns the data.
	 * 
	 * @return DataRowArray representing parsed data
	 * @throws ParseException
	 */
	public DataRowArray getParsedData() throws ParseException
	{
		// A non-null cache means the current URI was already parsed, so the file is not read
		// again.
		if (null != emailClientData)
			return emailClientData;

		parseXMLFile();
		
		return emailClientData;
	}
	
	/**
	 * Returns the data parsed by the parser. 
	 * Parses the given xml content by calling parseWirelessDomainXMLContent() and then returns the data.
	 * 
	 * @return DataRowArray representing parsed data
	 * @throws ParseException
	 */
	public DataRowArray getWirelessDomainParsedData(String xmlContent) throws ParseException
	{
		// Parsing always runs here. The cached rows for the current URI are restored afterwards,
		// so getParsedData keeps returning them.
		DataRowArray cachedData = emailClientData;
		try
		{
			parseWirelessDomainXMLContent(xmlContent);
	
			return emailClientData;
		}
		finally
		{
			emailClientData = cachedData;
		}
	}
	
	/**
	 * Parses the xml content using DOMParser. Uses the getElementsByTagName() method of 
	 * DOMParser to get the domainName nodes in the xml content. 
	 * Does error handling for KcXmlException. If no error occurs, calls parseWirelessDomainXMLData() to 
	 * process the WIRELESS DOMAIN element sequence and get the email client object.
	 * 
	 * @param xmlContent
	 * @throws ParseException
	 */
	private void parseWirelessDomainXMLContent(String xmlContent) throws ParseException
	{
		try
		{		
			NonValidatingDOMParser parser = new NonValidatingDOMParser();

			Document document = parser.parseContent(xmlContent);
			
			emailClientData = new DataRowArray();
			
			NodeList wirelessDomains = document.getElementsByTagName(DOMAIN_NAME);
			
			Log.println ("Number of Wireless Domains in external data = " + wirelessDomains.getLength());
			// An empty document is reported as an error, which is rethrown as a ParseException
			// below.
			if( 0 == wirelessDomains.getLength() )
			{
				throw new KcXmlException("No domainName tags available");
			}
			
			parseWirelessDomainXMLData(wirelessDomains);
		}
		catch(KcXmlException kxe )
		{
			ParseException pe = new ParseException("Email Client", "Email Client", kxe.toString());
			pe.setFileName(uri);
			pe.writeToLog();
			throw pe;
		}
	}
	
	
	private void parseWirelessDomainXMLData(NodeList wirelessDomains) throws ParseException {
		String tagName = null;
		try
		{		
			for(int index = 0; index < wirelessDomains.getLength(); index++)
			{
				Node wirlessDomainNode = wirelessDomains.item (index);
				
				NamedNodeMap wirlessDomainAttribute = wirlessDomainNode.getAttributes();
				// Only the first attribute of each domainName element is read, whatever its name.
				// An element without attributes causes an exception that the catch below converts.
				Node domainAttribute = wirlessDomainAttribute.item(0);
				String domain = domainAttribute.getNodeValue();
				
				// Domains already in the table are skipped, so running this twice does not insert
				// duplicates.
				EmailClientRow emailClientDomainRow = EmailClientTable.getInstance().getEmailClientByDomain(domain);
				if( emailClientDomainRow == null )
				{
					EmailClientRow emailClientRow = (EmailClientRow) EmailClientTable.getInstance().createRow();
					emailClientRow.setName(domain);
					// Content type 4 is fixed here for wireless domains.
					emailClientRow.setContentType(EmailClientRow.CONTENT_TYPE_SHORT_TEXT);
					emailClientRow.setDomain(domain);
					emailClientRow.setMpaSupported(false);
					// This inserts into the database immediately while parsing, unlike the file
					// path, which only builds rows.
					emailClientRow.insert();
					// The list holds EmailClient objects wrapping each inserted row, not the raw
					// rows.
					emailClientData.addElement(new EmailClient(emailClientRow));
				}					
			}						
		}
		catch(Exception ex )
		{
			System.out.println("Parser exception caught");
			ParseException pe = new ParseException("Email Client", "Email Client", ex.getMessage ());
			pe.setFileName(uri);
			pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;
		}
		
	}
	/**
	 * Parses the xml file using DOMParser. Uses the getElementsByTagName() method of 
	 * DOMParser to get the Email-Client nodes in the xml file. 
	 * Does error handling for KcXmlException. If no error occurs, calls parseXMLData()  
	 * to process the EMAIL CLIENT element sequence and get the email client object.
	 * 
	 * @throws ParseException
	 */
	private void parseXMLFile() throws ParseException
	{
		try
		{
			if (null == uri || uri.trim().length() == 0)
			{
				ParseException parseExcep = new ParseException ("Email Client", "Email Client", 
											"Empty or null URI for EMAIL_CLIENT xml file");
				parseExcep.setFileName(uri);
				parseExcep.writeToLog ();
				throw parseExcep;
			}
			
			NonValidatingDOMParser parser = new NonValidatingDOMParser();

			Document document = parser.parse(uri);
			
			// The cache is assigned before parseXMLData runs; if that throws midway, it is reset to
			// null so the next call reparses.
			emailClientData = new DataRowArray();
			
			NodeList emailClients = document.getElementsByTagName("Email-Client");
			
			Log.println ("Number of EMail Clients in external data = " + emailClients.getLength ());
			boolean parsed = false;
			try
			{
				parseXMLData(emailClients);
				parsed = true;
			}
			finally
			{
				if (!parsed)
					emailClientData = null;
			}
		}
		catch(KcXmlException kxe)
		{
			ParseException	pe = new ParseException ("Email Client", "Email Client", kxe.toString ());
			pe.setFileName (uri);
			pe.writeToLog ();
			throw pe;
		}
	}

	private void parseXMLData(NodeList emailClients) throws ParseException {
		String tagName = null;		
		try
		{		
			for (int index = 0; index < emailClients.getLength (); index++)
			{
				Node parentEmailClient = emailClients.item(index);
				
				NodeList emailClientList = parentEmailClient.getChildNodes();
				
				EmailClientRow emailClientRow = (EmailClientRow) EmailClientTable.getInstance ().createRow ();				
				for(int j = 0; j < emailClientList.getLength (); j++)
				{
					Node emailClientChildNode = emailClientList.item(j);					
					String nodeName = emailClientChildNode.getNodeName();
					
					
					// The ID is optional. It is taken either as a number or as a Class.FIELD
					// constant looked up by reflection.
					if (nodeName.equals("Email-Client-ID")) {
						tagName = "Email-Client-ID";

						if (emailClientChildNode.hasChildNodes())
						{
                  String xmlValue = emailClientChildNode.getChildNodes().item(0).getNodeValue();
							long emailClientID = handleLongValue(xmlValue);
							emailClientRow.setID(emailClientID);
						}
					}
					else if (nodeName.equals("Name"))
					{
						tagName = "Name";
						if (emailClientChildNode.hasChildNodes())
						{			
							String name = emailClientChildNode.getChildNodes().item(0).getNodeValue();
							emailClientRow.setName (name);		
						}
						else
						{
							ParseException	pe = new ParseException ("Email Client", "Email Client", "Name not specified for Email Client in: " + uri);
							pe.setFileName (uri);
							pe.setTagName (tagName);
							pe.writeToLog ();
							throw pe;
						}
					}
					else if (nodeName.equals("Content-Type-Code")) 
					{
						tagName = "Content-Type-Code";
						
						if (emailClientChildNode.hasChildNodes())
						{	
							String xmlValue = emailClientChildNode.getChildNodes().item(0).getNodeValue();
							// A value with no dot that is not numeric throws
							// NumberFormatException, which is not caught in this method.
							int contentTypeCode = handleIntValue(xmlValue);						
                     emailClientRow.setContentType(contentTypeCode);															
						}
						else
						{
							ParseException pe = new ParseException ("Email Client", "Email Client", "ContentTypeCode not specified for Attribute in: " + uri);
							pe.setFileName(uri);
							pe.setTagName(tagName);
							pe.writeToLog ();
							throw pe;
						}
					}
					else if (nodeName.equals("Domain"))
					{
						tagName = "Domain";
						if (emailClientChildNode.hasChildNodes())							
						{
							String domain = emailClientChildNode.getChildNodes().item(0).getNodeValue();
							emailClientRow.setDomain(domain);
						}
					}
					else if (nodeName.equals ("MPA-Support"))
					{
						tagName = "MPA-Support";
						if (emailClientChildNode.hasChildNodes())							
						{
							String isMpaSupported = emailClientChildNode.getChildNodes().item(0).getNodeValue();
							// Any text other than "true" in any case means not supported.
							emailClientRow.setMpaSupported(isMpaSupported.equalsIgnoreCase("true"));
						}
					}			
				}
				emailClientData.addElement (emailClientRow);				
			}
		}
		catch(ReflectionException re)
		{
			System.out.println("Reflection exception caught");
			ParseException	pe = new ParseException ("Email Client", "Email Client", re.getMessage ());
			pe.setFileName (uri);
			pe.setTagName (tagName);
			pe.writeToLog ();
			throw pe;
		}
	}	
	
	/**
	 * To handle optional attributes(Int) for Email Client because it will have either string or int attribute value 
	 * from the xml file. If it finds "."(i.e. if it is string), then it uses Reflection and gets the int value for the string.
	 * 
	 * @param xmlValue
	 * @return int value of the attribute
	 * @throws ReflectionException
	 */
	private int handleIntValue(String xmlValue) throws ReflectionException
	{
		int value = 0;
		
		// The last dot splits the value into a class name and a field name. For example, "a.b.C.X"
		// gives class "a.b.C" and field "X".
		int index = xmlValue.lastIndexOf('.');
		
		if (index == -1)
			value = new Integer(xmlValue).intValue();
		else 
		{
			String className = xmlValue.substring(0, index);
			String fieldName = xmlValue.substring(index + 1);
			
			value = SeedReflection.getIntFieldValue(className, fieldName);
		}			
		
		return value;
	}
	
	
	/**
	 * To handle optional attributes(long) for Email Client because it will have either string or int attribute value 
	 * from the xml file. If it finds "."(i.e. if it is string), then it uses Reflection and gets the long value for the string.
	 * 
	 * @param xmlValue
	 * @return long value of the attribute
	 * @throws ReflectionException
	 */	private long handleLongValue(String xmlValue) throws ReflectionException
	{
		long value = 0;
		
		int index = xmlValue.lastIndexOf('.');
		
		// Values without a dot go through Integer, so plain IDs above the int range throw
		// NumberFormatException. Only the reflection path gives the full long range.
		if (index == -1)
			value = new Integer(xmlValue).intValue();
		else 
		{
			String className = xmlValue.substring(0, index);
			String fieldName = xmlValue.substring(index + 1);
			
			value = SeedReflection.getLongFieldValue(className, fieldName);
		}			
		
		return value;
	}
	
	/**
	 * Declares the no argument constructor as private. This prevents the 
	 * access of default constructor by other classes and prevents the creation 
	 * of unnecessary objects.
	 */
	private EmailClientParser()
	{}
	
	
	private String uri = null;
	
	private DataRowArray emailClientData = null;
		
	private static EmailClientParser parser = null;
}
