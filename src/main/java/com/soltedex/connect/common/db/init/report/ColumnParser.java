/*
 * Reads report column definitions from one XML file at a time and turns each Column element into a
 * SysReportColumnRow. Callers share one instance from getInstance, set a URI with setURI, then
 * call getData. The parsed rows stay cached on the instance until setURI is given a different URI.
 * Name, Group-Name, Column-Type, Operator-Type, the creator names and the aggregate codes are
 * resolved by SeedReflection as field names on two constant classes, while description, type and
 * subtype names are stored as written. Parse, reflection and lookup failures become a
 * ParseException carrying the file and the last tag reached.
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.SysReportColumnTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ReflectionException;
import com.soltedex.connect.common.db.init.fw.SeedReflection;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ColumnParser {
	
	/**
     * Creates and returns a single instance of ColumnParser
     * 
     * @return the single ColumnParser object
     */
	public static ColumnParser getInstance() 
	{
		// Lazily creates the shared instance, whose uri and data fields are shared by every
		// caller.
		if (parser == null)
		{
			parser = new ColumnParser();
		}
		
		return parser;
	}
	
	/**
     * Sets the URI of the file to parse
     * 
     * @param uri the file URI to parse
     */  
	public void setURI(String uri){
		// Setting the same URI again keeps the cached rows, so repeated getData calls return the
		// same array without reparsing. A new URI drops the cache.
		if (!uri.equals(this.uri)){
			this.data = null;
			this.uri = uri;
		}
	}
	
	/**
	 * returns a DataRowArray of SysReportColumnRow objects
	 *
	 * @return a DataRowArray of SysReportColumnRow objects
	 * @throws ParseException 
	 */		
	public DataRowArray getData() throws ParseException{
				
		// On a cache hit no file is read and the URI is not checked again.
		if (this.data != null)
			return this.data;
			
		// Holds the child element currently being read so the catch blocks can report which tag
		// failed. It stays null if the failure comes before any child element.
		String tagName = null;
		
		try{
	
			if ( (this.uri == null) || (this.uri.trim().length() == 0) ){
				ParseException pe = new ParseException("System Report","Column","Empty or null URI for Column xml file");
				pe.writeToLog();
				throw pe;			
			}
			
			NonValidatingDOMParser parser = new NonValidatingDOMParser();   
			Document document = parser.parse(this.uri);
			
			// Rows are cached only once the whole file has parsed, so a failure leaves no partial
			// data for a later call with the same URI.
			DataRowArray rows = new DataRowArray ();
						    
			// getElementsByTagName matches Column elements at any depth in document order. A file
			// with none yields an empty array, which is still cached.
			NodeList nodeList = document.getElementsByTagName("Column");
				    				    
			// Fully qualified class names whose constants SeedReflection looks up by the text
			// found in the XML.
			String columnDefinitionClassPath = 	"com.soltedex.connect.common.lib.ColumnDefinition";
			String counterDefinitionClassPath = "com.soltedex.connect.common.counter.CounterDefinitionConstants";
			 
			 
			for (int i = 0; i < nodeList.getLength(); i++) {
			
				// a column with neither counter specified is debug-only
				boolean cntr1Specified = true;
				boolean cntr2Specified = true;

				Node node = nodeList.item(i);        
				NodeList children = node.getChildNodes();
				// Each row starts as the table's new row, so tags missing from the element leave
				// that row's initial values in place.
				SysReportColumnRow row = (SysReportColumnRow)SysReportColumnTable.getInstance().createRow();	
							
				// Children are matched by node name. Unknown elements and the text nodes between
				// elements fall through every branch and are ignored, and a repeated tag
				// overwrites the earlier one.
				for (int j = 0; j < children.getLength(); j++){
									    
			    	Node child = children.item(j);
				    String nodeName = child.getNodeName();	
				    
				    if (nodeName.equals("Name")){
				    	tagName = "Name";
				    	// An empty Name element is rejected, while the other tags just skip empty
				    	// elements. A Column with no Name element at all is not rejected here.
				    	if (!child.hasChildNodes()){
				    		ParseException pe = new ParseException("System Report","Column","Empty Column Name in: uri");
				    		pe.setFileName(this.uri);
				    		pe.setTagName(tagName);
							pe.writeToLog();
							throw pe;				    		
				    	}
                        // Only the first child node's value is read, so the text must be the
                        // element's first child.
                        String xmlValue = (child.getChildNodes().item(0).getNodeValue());
                        String colName = SeedReflection.getStringFieldValue(columnDefinitionClassPath, xmlValue);
						row.setName( colName );
				    }else if (nodeName.equals("Description")){
				    	tagName = "Description";
				    	if (child.hasChildNodes()){
                            String xmlValue = child.getChildNodes().item(0).getNodeValue();
							row.setDescription(xmlValue);
				    	}
				    }else if (nodeName.equals("Group-Name")){
				    	tagName = "Group-Name";
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
                            String grpName = SeedReflection.getStringFieldValue(counterDefinitionClassPath, xmlValue);
							row.setGroupName( grpName );
				    	}
				    }else if (nodeName.equals("Column-Type")){
				    	tagName = "Column-Type";
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
                            int colType = SeedReflection.getIntFieldValue(columnDefinitionClassPath, xmlValue);
	    					row.setColumnType ( colType	);
				    	}
				    }else if (nodeName.equals("Debug-Indicator")){
				    	tagName = "Debug-Indicator";
				    	if (child.hasChildNodes()){
                        String xmlValue = (child.getChildNodes().item(0).getNodeValue());
							// Blank text, or FALSE in any case, gives false. Anything else gives
							// true, for example "no" or "0". The counter check after the loop can
							// still force the flag to true.
							if ( (xmlValue == null) || (xmlValue.equalsIgnoreCase("FALSE")) || (xmlValue.trim().length() == 0) )
								row.setDebugOnly(false);
							else
								row.setDebugOnly(true);
				    	}
				    }else if (nodeName.equals("Operator-Type")){
				    	tagName = "Operator-Type";
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
                            int operatorType = SeedReflection.getIntFieldValue(columnDefinitionClassPath, xmlValue);
							row.setOperatorType ( operatorType );
				    	}
				    }else if (nodeName.equals("Creator-Name1")){
				    	tagName = "Creator-Name1";
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
	    					// A blank creator or type name marks counter 1 as unspecified. The
	    					// flag stays true when these elements are absent or empty, since those
	    					// cases skip this branch. The lookup below still runs on the blank
	    					// value.
	    					if ( (xmlValue == null) || (xmlValue.trim().length() == 0) )
	    						cntr1Specified = false;
	    					
                            String creatorName = SeedReflection.getStringFieldValue(counterDefinitionClassPath, xmlValue);
							row.setCreatorName1 ( creatorName );    					
				    	}
				    	
				    }else if (nodeName.equals("Type-Name1")){
				    	tagName = "Type-Name1";
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
	    					if ( (xmlValue == null) || (xmlValue.trim().length() == 0) )
	    						cntr1Specified = false;
							// Type and subtype names are stored as raw text, with no reflection
							// lookup.
							row.setTypeName1 ( xmlValue );
				    	}
				    }else if (nodeName.equals("Subtype-Name1")){
				    	tagName = "Subtype-Name1";				    
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
							row.setSubTypeName1 ( xmlValue );
				    	}    					    	
				    }else if (nodeName.equals("Aggregate-Type-Code1")){
				    	tagName = "Aggregate-Type-Code1";
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
	    					int aggTypeCode = SeedReflection.getIntFieldValue(counterDefinitionClassPath, xmlValue);
	    					row.setAggType1 ( aggTypeCode );
				    	}
				    }else if (nodeName.equals("Creator-Name2")){
				    	tagName = "Creator-Name2";			    
				    	if (child.hasChildNodes()){				    		
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
	    					if ( (xmlValue == null) || (xmlValue.trim().length() == 0) )
	    						cntr2Specified = false;

                            String creatorName = SeedReflection.getStringFieldValue(counterDefinitionClassPath, xmlValue);
							row.setCreatorName2 ( creatorName );	    					
				    	}				    	
				    	
				    }else if (nodeName.equals("Type-Name2")){
				    	tagName = "Type-Name2";
				    	if (child.hasChildNodes()){
				    				
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
	    					if ( (xmlValue == null) || (xmlValue.trim().length() == 0) )
	    						cntr2Specified = false;

							row.setTypeName2 ( xmlValue );
				    	}
				    }else if (nodeName.equals("Subtype-Name2")){
				    	tagName = "Subtype-Name2";
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
							row.setSubTypeName2 ( xmlValue );
				    	}				    
				    }else if (nodeName.equals("Aggregate-Type-Code2")){
				    	tagName = "Aggregate-Type-Code2";
				    	if (child.hasChildNodes()){
                            String xmlValue = (child.getChildNodes().item(0).getNodeValue());
	    					int aggTypeCode = SeedReflection.getIntFieldValue(counterDefinitionClassPath, xmlValue);
	    					row.setAggType2 ( aggTypeCode );
				    	}
				    }	   
						    
			    }

			    // Example: a Creator-Name1 holding only spaces plus a Type-Name2 holding only
			    // spaces clear both flags, so the row is debug-only even if Debug-Indicator said
			    // FALSE.
			    if (!cntr1Specified && !cntr2Specified)
			    	row.setDebugOnly( true );
			    
			    rows.addElement(row);							    		   
				    
		    }
		    
		    this.data = rows;
		    return this.data;
	    
		}catch(java.lang.IllegalArgumentException iare){
			ParseException pe = new ParseException("System Report","Column",iare.getMessage());
			pe.setFileName(this.uri);
			pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;
		}catch(java.lang.NullPointerException npe){
			ParseException pe = new ParseException("System Report","Column",npe.getMessage());
			pe.setFileName(this.uri);
			pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;
		}catch (ReflectionException re){
		    ParseException pe = new ParseException("System Report","Column",re.getMessage());
		    pe.setFileName(this.uri);
		    pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;		    
		}catch (KcXmlException kxe){
		    ParseException pe = new ParseException("System Report","Column", kxe.toString());
		    pe.setFileName(this.uri);
		    pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;		    
		}
	}
	
	/**
	 * Private constructor intentionally empty
	 */
	private ColumnParser() {};
	/**
	 * File currently being parsed, which stays null until setURI is first called.
	 */
	private String uri = null;	
	/**
	 * Rows parsed from uri, or null when nothing is cached yet or the URI has changed.
	 */
	private DataRowArray data = null;	
	private static ColumnParser parser = null;
	

}
