/*
 * Parses an XML document string into request objects and, from the command line, runs them against
 * the database. parseContent parses the text with a non-validating DOM parser. handleXML then
 * walks the root's direct child elements, and processXmlElement turns each one into a
 * KcEventRequest or KcStatusRequest and appends it to eventRequests, which getRequests exposes. A
 * document may hold only one request element. The list belongs to the instance and is never
 * cleared, so a second parseContent call on the same parser that reaches an element also fails.
 * main reads a file, parses it and processes its requests in one transaction, retrying when the
 * commit does not succeed.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlRequest;
import com.soltedex.connect.common.net.xml.KcXmlResponse;
import com.soltedex.connect.common.net.xml.KcXmlSaveException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class parses a XML request coming from an external system into a
 * KcEventRequest or a KcStatusRequest.
 */

public class KcXmlEventParser extends com.solritra.common.lib.CRMObject {
    public static final String XML_STATUS_REQUEST = "StatusRequest";
    public static final String XML_CUSTOMER_STATUS_REQUEST = "CustomerStatusRequest";
    public static final String XML_EVENT_STATUS_REQUEST = "EventStatusRequest";
    public static final String XML_SUBSCRIPTION_STATUS_REQUEST = "SubscriptionStatusRequest";
    public static final String XML_EVENT_RESPONSE = "EventResponse";
    public static final String XML_EVENT_QUEUE_ID = "EventQueueId";
    public static final String XML_ORIGINAL_REQUEST = "OriginalRequest";
    public static final String XML_STATUS_RESPONSE = "StatusResponse";
    public static final String XML_EVENT_STATUS = "EventStatus";
    public static final String XML_CUSTOMER_STATUS = "CustomerStatus";
    public static final String XML_SUBSCRIPTION_STATUS = "SubscriptionStatus";
    public static final String XML_STATUS_CODE = "StatusCode";
    public static final String XML_DESCRIPTION = "Description";
    public static final String XML_CUSTOMER_KEY = "CustomerKey";
    //campaign studiio xml event
    public static final String XML_EVENT_REQUEST = "EventRequest";
    public static final String XML_REQUEST = "Request";
    public static final String XML_CUSTOMER = "Customer";
    public static final String XML_CUSTOMER_ATTRIBUTE = "CustomerAttribute";
    public static final String XML_CUSTOMER_PREFERENCE = "CustomerPreference";
    public static final String XML_CUSTOMER_PREFERENCE_VALUE =
        "CustomerPreferenceValue";
    public static final String XML_EVENT = "Event";
    public static final String XML_EVENT_ATTRIBUTE = "EventAttribute";
    public static final String XML_SAVE = "ExternalXML";
    public static final String XML_EVENT_ATTACHMENTS = "EventAttachments";
    public static final String XML_REQUEST_ID_ATTR = "Id";
    public static final String XML_EMAIL_ADDRESS = "EmailAddress";
    public static final String XML_KEY_FIELD = "KeyField";
    public static final String XML_CAMPAIGN_NAME = "CampaignName";
    public static final String XML_COMPANY_NAME =
        "CompanyName";
    public static final String XML_ATTRIBUTE_NAME = "Name";
    public static final String XML_ATTRIBUTE_DATA_TYPE = "DataType";
    public static final String XML_ATTRIBUTE_FORMAT = "Format";
    public static final String XML_DATE_FIELD = "date";
    public static final String XML_ATTRIBUTE_ENCRYPTED = "encrypted";
    public static final String XML_ATTRIBUTE_ARCHIVED = "archived";
    public static final String XML_EVENT_SEND_AFTER = "EventSendAfter";
    public static final String XML_SUBSCRIBE_ALWAYS = "SubscribeAlways";
  public static final String XML_SEND_EMAIL = "SendEmail";
  public static final String XML_SUBSCRIPTION = "Subscription";
    /**
     * Each parser instance owns its own DOM parser.
     */
    private NonValidatingDOMParser parser = new NonValidatingDOMParser();
    public static final int TYPE_UNKNOWN_REQUEST = -1;
    public static final int TYPE_EVENT_REQUEST = 0;
    public static final int TYPE_STATUS_REQUEST = 1;

    /**
     * Holds the parsed requests; processXmlElement rejects any element once this is non-empty, so
     * it never holds more than one.
     */
    private VArray eventRequests = new VArray();

    /**
     * Constructor.
     */
    public KcXmlEventParser() {
    }

    /**
     * Parses an xmlContent string and collects the contained request,
     * available through getRequests().
     */
    public void parseContent(String xmlContent) throws KcXmlException {
        // The isEnabled check avoids building the concatenated message when verbose logging is
        // off.
        if (com.soltedex.connect.common.lib.Debug.ELVV.isEnabled()) {
            com.soltedex.connect.common.lib.Debug.ELVV.println("EL received XML:" +
                                                      com.solritra.common.lib.Util.newLine +
                                                      "{0}",
                                                      new Object[] {xmlContent});
        }
        Document doc = parser.parseContent(xmlContent);
        handleXML(doc);
    }

    /**
     * Returns the same list the parser fills, not a copy, so later parsing on this instance shows
     * up in it.
     */
    public VArray getRequests() {
        return eventRequests;
    }

    private void handleXML(Document doc) throws KcXmlException {
        Node docnode = doc.getDocumentElement();

        NodeList nl = docnode.getChildNodes();

        // Iterate through the sub-elements in this "tag".
        for (int i = 0; i < nl.getLength(); i++) {
            // Only element children count; whitespace text and comments between tags are skipped,
            // so indentation in the input is not mistaken for a request.
            Node node = nl.item(i);
            int nodeType = node.getNodeType();
            switch (nodeType) {
            case Node.ELEMENT_NODE:
                Element e = (Element)node;
                processXmlElement(e);
                break;
            }
        }

    }

    private void processXmlElement(Element element) throws KcXmlException {
        String tagname = element.getTagName();
        // This check runs before the tag name is tested. For <Root><EventRequest/><Foo/></Root>,
        // the second child fails with "Multiple requests not supported" rather than "Unknown
        // element".
        if((eventRequests.size() > 0)) {
            throw new KcXmlException("Multiple requests not supported");
        }
        if(tagname.equals(XML_EVENT_REQUEST)) {
            // The timer measures only the construction of the KcEventRequest from its element.
            long startMs = com.solritra.common.lib.CRMTime.getCurrentMillis();
                eventRequests.addElement(new KcEventRequest(element));
                com.soltedex.connect.common.lib.Debug.ELVV
                        .println("EL_Timer: EventRequest tag processed in (millis) " +
                           (com.solritra.common.lib.CRMTime.getCurrentMillis() - startMs));

        } else if (tagname.equals(XML_STATUS_REQUEST)) {
            eventRequests.addElement(new KcStatusRequest(element));
        } else {
            throw new KcXmlException("Unknown element: " + tagname);
        }

    }

    /**
     * The first argument is the path of the XML file; Config.init runs before any parsing or
     * database work.
     */
    public static void main(String [] argh) {
        try {
            Config.init();
            String content = getContents(new File(argh[0]));
            KcXmlEventParser parser = new KcXmlEventParser();
            parser.parseContent(content);
            KcXmlResponse response = null;
            VArray requests = parser.getRequests();
            parser = null;
            TransactionManager tm = null;
            boolean committed = false;
            // Post-decrement lets the loop run at most five times (trials 5 down to 1). A retry
            // happens only when commit returns false; a thrown exception leaves the loop.
            int trials = 5;
            while(!committed && (trials-- > 0)) {
                try {
                    // Each attempt gets a fresh transaction manager, and every request is
                    // processed inside that single transaction. response is overwritten on each
                    // pass, so only the last request's result remains.
                    tm = Database.getDB().getTransactionManager();
                    for(int i = 0; i < requests.size(); i++) {
                        KcXmlRequest request = (KcXmlRequest)requests.elementAt(i);
                        response  = request.process(tm);
                    }
                    if(tm.commit()) {
                        committed = true;
                    }
                } catch(KcXmlSaveException ex) {
                    // A save or subscription failure rolls the transaction back and is rethrown
                    // instead of retried.
                    tm.rollback();
                    throw ex;
                } catch(SubscriptionMgrException ex) {
                    tm.rollback();
                    throw ex;
                } finally {
                    // The null check covers getTransactionManager failing before tm was assigned;
                    // otherwise the manager is closed after every attempt, committed or not.
                    if(tm != null) {
                        tm.close();
                    }
                }
            }
            // Reached after five commits that returned false. The outer catch prints this and any
            // other exception, so main itself never throws.
            if(!committed) {
                throw new KcXmlSaveException("Temporary saving failure, please try later");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
    * Fetch the entire contents of a text file, and return it in a String.
    * This style of implementation does not throw Exceptions to the caller.
    *
    * @param aFile is a file which already exists and can be read.
    */
    static public String getContents(File aFile) {
    // Each line read is appended followed by the platform line separator, so the result ends with
    // a separator even if the file does not. On an IOException, including a missing file, it
    // prints the trace and returns whatever was read so far, which may be empty.
    StringBuilder contents = new StringBuilder();

    try {
      //use buffering, reading one line at a time
      //FileReader always assumes default encoding is OK!
      BufferedReader input =  new BufferedReader(new FileReader(aFile));
      try {
        String line = null; //not declared within while loop
        /*
        * readLine is a bit quirky :
        * it returns the content of a line MINUS the newline.
        * it returns null only for the END of the stream.
        * it returns an empty String if two newlines appear in a row.
        */
        while (( line = input.readLine()) != null){
          contents.append(line);
          contents.append(System.getProperty("line.separator"));
        }
      }
      finally {
        input.close();
      }
    }
    catch (IOException ex){
      ex.printStackTrace();
    }

    return contents.toString();
  }

}
