package com.soltedex.connect.common.net.xml.tools;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.composer.ContentCache;
import com.soltedex.connect.server.composer.MsMessageBodyPart;
import com.soltedex.connect.server.composer.PreparedContent;
import com.soltedex.connect.server.lib.EmailUrl;

/**
 * A class that provides functionality to test an xsl in the context of 
 * an environment. Can be used as a standalone utility.
 */
public class XSLTransformerUtil {
	
	/**
	 * Sample input for main: the XSL is applied to the ExternalXML text under kanaRoot.
	 */
	private static String MY_XML = ""
	+ "<?xml version=\"1.0\"?>\n"
	+ "<?xml-stylesheet href=\"sms.xsl\" type=\"text/xsl\" ?>\n"
	+ "<kanaRoot>\n"
	+ "<ExternalXML>\n"
	+ "<msg>Silverlight applications have access to two different stores: "
	+ "a user + application store (or application store) that is isolated by user identity and application identity "
	+ "and a user + site store (or site store) that is isolated by user identity and site identity. See http://www.cnn.com for reference.</msg>\n"
	+ "</ExternalXML>\n"
	+ "</kanaRoot>";

	
	/**
	 * Returns null when the URL is unset; otherwise prepares content through the content cache
	 * with the two listeners and renders it against a message definition with no customer or queue
	 * row.
	 */
	public static String getContent(EmailUrl emailUrl, 
			LoggingErrorListener compEL, LoggingErrorListener tranEL) throws InvalidFieldException {

		if (emailUrl.getUrl() == null)
			return null;

		MsMessageBodyPart part = null;
		PreparedContent prepContent = null;

		prepContent = ContentCache.getInstance().get(emailUrl, compEL, tranEL, "GuiContent");
		part = prepContent.createBodyPart(new DebugMessageDefinition("Debug", null, null));

		return part.getContent();
	}
	
	/**
	 * Tests an XSL against the built-in sample xml and prints the
	 * compiler errors, transformation errors and resulting content.
	 * 
	 * @param args	not used
	 */
	public static void main(String args[]) {
		// Each listener keeps at most 10 trace entries; compiler output is read from the buffered
		// text and transformation output from the collector.
		LoggingErrorListener compEL = new LoggingErrorListener(new LimitedTraceCollector(10));
		LoggingErrorListener tranEL = new LoggingErrorListener(new LimitedTraceCollector(10));
		try {
			// Configuration and the link aliaser are started before any content is prepared.
			Config.init();			// setup config
			LinkAliaser.getInstance().startNoBroadcast();
			LinkAliaser.getInstance().updateCacheNoBroadcast(CRMTime.getCurrentDate(), CRMTime.getCurrentDate());
			EmailUrl eurl = new EmailUrl();
			eurl.setUrl("http://localhost:880/xsltest/HFCPayoffRequestConfirmationv2.xsl");
			eurl.setCompanyId(100);
			eurl.setXml(MY_XML);
			StringBuffer content = new StringBuffer();
			String content1 = null;
			// A failed transformation is printed here so the collected errors below are still
			// shown.
			try {
				content1 = getContent(eurl, compEL, tranEL);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parsing errors and warnings on the compilerErrorListener.
			System.out.println("Compiler Errors:");
			System.out.println(compEL.getErrorMessages());
			
			// Transformation errors and warnings on the transformationErrorListener.
			System.out.println("Transformation Errors:");
			System.out.println(tranEL.getLogger().toString());
				
			System.out.println("Content:");
			System.out.print(content1);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			compEL.close();
			tranEL.close();
		}
		System.exit(0);
	}
}
