/*
 * Sends a configurable number of XML event documents by SMTP to one or more event-listener hosts,
 * spreading them round-robin over the hosts. loadData reads the arguments and calls initData to
 * load the host list and port. For each event it sets currentHostName and calls mailEvent.
 * mailEvent asks composeXMLBody for the XML text and setUpMessage for a message aimed at
 * currentHostName and elPort, then sends it. The host fields are shared state, so initData must
 * run before any mail is built, and currentHostName must be set before each mailEvent call.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.mime.KcMimeException;
import com.soltedex.connect.common.sysparam.eventloader.ELSmtpPort;
import com.soltedex.connect.common.sysparam.eventloader.EventLoaderDomainName;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.io.IOException;
import java.util.StringTokenizer;

public class SendEventsToEventListener extends CRMTest {
  private String recipient = "test@company.example";
  private String sender = "test@company.example";
  /**
   * Fixed per instance, in the range 0 to below 1. composeXMLBody scales it into an offset for
   * every EventRequest Id, so one run's Ids are consecutive and the starting point varies from run
   * to run.
   */
  private double salt = Math.sqrt(Math.random());
  /**
   * Filled by initData from the semicolon-separated domain-name parameter; only the first
   * noOfHosts entries are meaningful.
   */
  private String [] elHosts = new String[100];
  private int noOfHosts = 0;
  private int elPort = 0;
  /**
   * Written by loadData before each send and read by setUpMessage as the SMTP server, which ties
   * the two methods to that call order.
   */
  private String currentHostName = new String();

  public SendEventsToEventListener() {
    super("SendEventsToEventListener");
  }

  /**
   * Splits the configured domain name on ';', so "a;b;c" gives three hosts, and reads the SMTP
   * port. The count it leaves in noOfHosts is what loadData divides by.
   */
  private void initData() {
    int i;
    StringTokenizer dname = new StringTokenizer(EventLoaderDomainName.getInstance().getValueNoCache(), ";");

    elPort =  ELSmtpPort.getInstance().getValueNoCache();

    /*
     * Break up the host names, convert to tokens.
     * Store them in an array 
     */
    for(i=0; dname.hasMoreTokens(); i++) {
      elHosts[i] = dname.nextToken();
    }

    // After the loop, i equals the number of tokens stored.
    noOfHosts = i;

    Debug.EL_TEST.println("i = " + i);
    Debug.EL_TEST.println("dname = " + dname);
    Debug.EL_TEST.println("elPort = " + elPort);

    /*
     * Debug info to print out the host names 
     */
    for(i=0; i<noOfHosts; i++) {
      Debug.EL_TEST.println("elHosts[" + i + "] = " + elHosts[i]);
    }
  }

  public TestResult loadData() {
    String eventType = null;
    int noOfEvents = 0;
    String campaignName = null;
    String emailAppend = null;
    int j, custNo;
    // Scales the event count; 1 is passed as the fallback for a missing or unreadable value.
    int CustomerLoadFactor = Numbers.getInt(getValue("CustomerLoadFactor"), 1);


    // Needs at least an event type at index 1 and a count at index 2.
    if (vArgs.size() < 3) { 
      Debug.EL_TEST.println("Incorrect Number of arguments");
      return TestResult.BadArgs;
    }

    initData();

    eventType = (String)vArgs.elementAt(1); // "AddCustomersAndSubscribe"

    // A non-numeric count makes parseInt throw NumberFormatException. Example: a count of "10"
    // with a load factor of 3 sends 30 events.
    noOfEvents = Integer.parseInt((String)vArgs.elementAt(2)) * CustomerLoadFactor;

    // Campaign name and address prefix are taken only when exactly five arguments are given.
    // Otherwise they stay null and appear as the text "null" in the XML.
    if(vArgs.size() == 5) {
      campaignName = (String)vArgs.elementAt(3); // campaignName for the event to be sent to email listener
      emailAppend  = (String)vArgs.elementAt(4); // email address append 
    }
    
    long itime = System.currentTimeMillis();
    long ttime;

    Debug.EL_TEST.println("BEGIN TIME: " + itime);

    /*
     * Mail events
     */
    for(j=1; j<=noOfEvents; j++) {
      boolean messageSent  = false;
      // Round-robin that starts at the second host, because j starts at 1. With 3 hosts, events 1,
      // 2 and 3 go to hosts 1, 2 and 0. At least one host is required, or the modulo throws
      // ArithmeticException.
      currentHostName = elHosts[j % noOfHosts];
      Debug.EL_TEST.println(emailAppend + ": " + "Trying to send Event " + j + " to " +  currentHostName);
      custNo = j;
      int cnt = 0;

      /*
       * try sending the message up to 6 times, then give up
       */
      while(messageSent != true && cnt <= 5) {
        // Each pass of the while loop is one attempt, so cnt reaches 6 after six failures.
        cnt++;

        try {
            mailEvent(eventType, custNo, campaignName, emailAppend);
            messageSent = true;
            /*
             * Message sent successfully. break from loop
             */
        } catch (java.io.IOException ex) {
          // When the exception text contains this phrase, j is stepped back and the inner loop is
          // left. The for loop's increment then brings j back to the same event, which starts
          // again with a fresh attempt count. Any other IOException only uses up one attempt.
          if (ex.toString().indexOf("Failed to connect to server") != -1) {
            j--;
            break;
            /*
            * retry sending the message
            */
          }
        }
      }

      // Logged only when all six attempts failed.
      if(!messageSent && cnt == 6) {
        Debug.EL_TEST.println("Failed to send event:" + j + "5 times");
      }
    }

    // Elapsed milliseconds. The later division by 1000 is integer division, so the seconds are
    // truncated, and 2500 ms shows as 2 seconds.
    ttime = System.currentTimeMillis() - itime;

    Debug.EL_TEST.println("END TIME: " + ttime);
    Debug.EL_TEST.println("Time to send " + noOfEvents + " events = " + ttime/1000 + " seconds");
    Debug.EL_TEST.println("Events sent at " + (float)noOfEvents/(ttime/1000) + " events/sec");

    return TestResult.Success;
  }

  /**
   * Reports success unconditionally; this test does not check what the listener did with the
   * events.
   */
  public TestResult checkResult() {
    return TestResult.Success;
  }

  /**
   * Builds the XML prolog, a prefix that opens the root and the EventRequest, and a body chosen by
   * event type, ignoring case. Some branches replace the prefix, for example to add a CampaignName
   * attribute or to leave out a required part on purpose. An unknown type leaves body null, so the
   * result ends in the text "null".
   */
  private String composeXMLBody(String eventType, int custNo, String campaignName, String emailAppend) {
    // Example: a salt of 0.5 gives an offset of 500000, so customer 7 gets Id 500007.
    int erId = custNo + (int)(salt * 1000000);
    String version = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n";
    String prebody = "<kanaRoot>\n<EventRequest Id=\"" + erId + "\" CompanyName =\"Default\">\n";
    String body = null;

    if (eventType.equalsIgnoreCase("ModifyCustomerAttributes")) {
      // The Modify and Invalid types reuse 50 fixed customers: 57 maps to test7_c. The reduced
      // number is then used in the address, the names and the log line.
      custNo = custNo%50; 
      body =
      "<Customer EmailAddress=\"test" + custNo + "_c@devmail.company.example\" " +
      "First_Name=\"Pierce" + custNo + "\"" +
      " Last_Name=\"Brosnan" + custNo + "\"" +
      " Middle_Name=\"JamesBond\"" +
      " City=\"London\"" +
      " State=\"LC\"" +
      " Postal_Code=\"007\"" +
      " Country=\"England\">\n" +
      "</Customer>\n" +
      "</EventRequest>\n" +
      "</kanaRoot>\n";

      Debug.EL_TEST.println("Modified Customer Attributes of test" + custNo + "_c@devmail.company.example");

    } else if (eventType.equalsIgnoreCase("ModifyCustomerPreferences")) {
      custNo = custNo%50; 
      body = 
        "<Customer EmailAddress=\"test" + custNo + "_c@devmail.company.example\">\n" +
        "<CustomerPreference Name=\"Consumer Source\">\n" + 
        "<CustomerPreferenceValue>Automobiles</CustomerPreferenceValue>\n" +
        "<CustomerPreferenceValue>Airline</CustomerPreferenceValue>\n" +
        "</CustomerPreference>\n" +
        "</Customer>\n" +
        "</EventRequest>\n" +
        "</kanaRoot>\n";

      Debug.EL_TEST.println("Modified Customer Preferences of test" + custNo + "_c@devmail.company.example");

    } else if (eventType.equalsIgnoreCase("ModifyNoAttributes")) {
      custNo = custNo%50; 
      body = 
        "</EventRequest>\n" +
        "</kanaRoot>\n";

      Debug.EL_TEST.println("Modified No Attributes of test" + custNo + "_c@devmail.company.example");

    } else if (eventType.equalsIgnoreCase("InvalidEvents")) {
      custNo = custNo%50; 

      // Rotates over three malformed shapes. After the reduction by 50, customer 52 becomes 2 and
      // takes case 2, which leaves out CompanyName.
      switch(custNo%3) {
        case 0:
          /* 
           * Email address missing: invalid event
           */
          body =
            "<Customer " +
            " First_Name=\"Pierce" + custNo + "\"" +
            " Last_Name=\"Brosnan" + custNo + "\">\n" +
            "</Customer>\n" +
            "</EventRequest>\n" +
            "</kanaRoot>\n";

            Debug.EL_TEST.println("Sent an invalid event without active email address");
          break;

        case 1:
          /* 
           * EventRequest Tag missing: invalid event 
           */
          prebody = 
            "<kanaRoot>\n<CompanyName =\"Default\">\n";

          body =
            "<Customer EmailAddress=\"test" + custNo + "_c@devmail.company.example\" " +
            "First_Name=\"Pierce" + custNo + "\"" +
            " Last_Name=\"Brosnan" + custNo + "\">\n" +
            "</Customer>\n" +
            "</EventRequest>\n" +
            "</kanaRoot>\n";
            Debug.EL_TEST.println("Sent an invalid event without Event RequestId tag");
          break;

        case 2:
          /* 
           * CompanyName missing from EventRequest tag: invalid event
           */
          prebody = 
            "<kanaRoot>\n<EventRequest Id=\"" + erId + "\">\n";

          body =
            "<Customer EmailAddress=\"test" + custNo + "_c@devmail.company.example\" " +
            "First_Name=\"Pierce" + custNo + "\"" +
            " Last_Name=\"Brosnan" + custNo + "\">\n" +
            "</Customer>\n" +
            "</EventRequest>\n" +
            "</kanaRoot>\n";
            Debug.EL_TEST.println("Sent an invalid event without Event RequestId tag");
          break;

      }

    } else if (eventType.equalsIgnoreCase("AddCustomersAndSubscribe") 
               || eventType.equalsIgnoreCase("AddCustomersAndEvents")) {

      prebody =
        "<kanaRoot>\n<EventRequest Id=\"" + erId + "\" CompanyName =\"Default\"" +
        " CampaignName = \"" + campaignName + "\">\n";

       body =
          "<Customer EmailAddress=\"" + emailAppend + custNo + "@company.example\" " +
          "First_Name=\"Pierce" + custNo + "\"" +
          " Last_Name=\"Brosnan" + custNo + "\"" +
          " Middle_Name=\"JamesBond\"" +
          " City=\"London\"" + 
          " State=\"LC\"" +
          " Postal_Code=\"007\"" +
          " Country=\"England\">\n" +
          "</Customer>\n";

      // AddCustomersAndEvents shares the customer block with AddCustomersAndSubscribe and only
      // appends an Event carrying a Price.
      if(eventType.equalsIgnoreCase("AddCustomersAndEvents")) {
        body +=
        "<Event CampaignName = \"" + campaignName + "\">\n" +
        "<EventAttribute Name=\"Price\">" + custNo + "</EventAttribute>\n" +
        "</Event>\n";
      }

      body +=
          "</EventRequest>\n" +
          "</kanaRoot>\n";

      Debug.EL_TEST.println("Add Customers and Subscribe of " + emailAppend + custNo + "@company.example");

    } else if (eventType.equalsIgnoreCase("AddXSLCustomersAndSubscribe")) {

      prebody =
        "<kanaRoot>\n<EventRequest Id=\"" + erId + "\" CompanyName =\"Default\"" +
        " CampaignName = \"" + campaignName + "\">\n";

      body =
          "<Customer EmailAddress=\"" + emailAppend + custNo + "@company.example\" " +
          "First_Name=\"Pierce" + custNo + "\"" +
          " Last_Name=\"Brosnan" + custNo + "\"" +
          " Middle_Name=\"JamesBond\"" +
          " City=\"London\"" + 
          " State=\"LC\"" +
          " Postal_Code=\"007\"" +
          " Country=\"England\">\n" +
          " <CustomerAttribute Name=\"Household Income\">$100,000</CustomerAttribute>\n" +
          " <CustomerAttribute Name=\"Hair Color\">Black</CustomerAttribute>\n" +
          "<CustomerPreference Name=\"Consumer Source\">\n" + 
          "<CustomerPreferenceValue>Automobiles</CustomerPreferenceValue>\n" +
          "<CustomerPreferenceValue>Airline</CustomerPreferenceValue>\n" +
          "</CustomerPreference>\n" +
          "</Customer>\n";

        body +=
          "</EventRequest>\n" +
          "</kanaRoot>\n";

      Debug.EL_TEST.println("Add XSL Customers and Subscribe of " + emailAppend + custNo + "@company.example");

    } else if (eventType.equalsIgnoreCase("XSLnoParameters")) {

      Debug.EL_TEST.println("Mail sent to <Customer EmailAddress=\"" + emailAppend + custNo + "@company.example\">");

      // The XSL types keep the default prefix, which has no CampaignName. Instead the campaign
      // appears on the Event element that wraps the ExternalXML block.
      body =
          "<Customer EmailAddress=\"" + emailAppend + custNo + "@company.example\">\n" +
          "</Customer>\n" +
          "<Event CampaignName = \"" + campaignName + "\">\n" +
          "<ExternalXML>\n" +
          " <ORDER>\n" +
          " </ORDER>\n" +
          "</ExternalXML>" +
          "</Event>\n" +
          "</EventRequest>\n" +
          "</kanaRoot>\n";

      Debug.EL_TEST.println("Submit a blank ExternalXML entity");

    } else if (eventType.equalsIgnoreCase("XSLmultiParameters")) {

      Debug.EL_TEST.println("Mail sent to <Customer EmailAddress=\"" + emailAppend + custNo + "@company.example\">");

      body =
          "<Customer EmailAddress=\"" + emailAppend + custNo + "@company.example\">\n" +
          "</Customer>\n" +
          "<Event CampaignName = \"" + campaignName + "\">\n" +
          "<ExternalXML>\n" +
          " <ORDER NO=\"1\" >\n" +
          "  <SHIPPING TYPE=\"UPGRADE\" CARRIER=\"FEDEX\" TRACKNUMBER=\"8201280912\">\n" +
          "   <DATE DAY=\"16\" MONTH=\"05\" YEAR=\"2000\" />\n" +
          "  </SHIPPING>\n" +
          "  <ITEMLIST>\n" +
          "   <ITEM NUMBER=\"1\" QTY=\"2\" PRODUCTDESC=\"Tele Tubby pink\" STATUS=\"NONFINAL\" />\n" +
          "  </ITEMLIST>\n" +
          " </ORDER>\n" +
          "</ExternalXML>" +
          "</Event>\n" +
          "</EventRequest>\n" +
          "</kanaRoot>\n";


      Debug.EL_TEST.println("Submit an ExternalXML entity with multiple parameters");

    } else if (eventType.equalsIgnoreCase("AddEvents")) 
    {

      // Sends an Event with four attributes, each set to the customer number, after an empty
      // Customer element.
      prebody =
        "<kanaRoot>\n<EventRequest Id=\"" + erId + "\" CompanyName =\"Default\"" +
        " CampaignName = \"" + campaignName + "\">\n";

      body =
          "<Customer EmailAddress=\"" + emailAppend + custNo + "@company.example\">\n" +
          "</Customer>\n";

        body +=
        "<Event CampaignName = \"" + campaignName + "\">\n" +
        "<EventAttribute Name=\"Product\">" + custNo + "</EventAttribute>\n" +
        "<EventAttribute Name=\"Price\">" + custNo + "</EventAttribute>\n" +
        "<EventAttribute Name=\"Date Of Purchase\">" + custNo + "</EventAttribute>\n" +
        "<EventAttribute Name=\"Confirmation Number\">" + custNo + "</EventAttribute>\n" +
        "</Event>\n";

        body +=
          "</EventRequest>\n" +
          "</kanaRoot>\n";

      Debug.EL_TEST.println("xml message is: " + version + prebody + body);

    }

    return version + prebody + body;
  }

  /**
   * Creates a one-recipient message whose SMTP server and port come from the instance fields. It
   * therefore sends to whichever host loadData last chose.
   */
  private SimpleEmailMessage setUpMessage(String recipient, String body) {
    SimpleEmailMessage message;
    message = new SimpleEmailMessage();

    message.setBody(body);

    VArray recps = new VArray();
    recps.addElement(recipient);
    message.setRecipients(recps);
    Debug.EL_TEST.println("Hostname = " + currentHostName );
    Debug.EL_TEST.println("elPort = " + elPort);
    message.setSmtpServer(currentHostName);
    message.setSmtpPort(elPort);

    return message;
  }

  /**
   * The recipient, sender, subject and x-mailer header are the same for every event; only the XML
   * body changes.
   */
  private void mailEvent(String eventType, int custNo, String campaignName, String emailAppend) throws IOException {
    SimpleEmailMessage message;
    String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0";

    message = setUpMessage(recipient, composeXMLBody(eventType, custNo, campaignName, emailAppend));

    message.setSender(sender);
    message.setSubject("Modifying Existing Customer");

    try {
      // A failure to set the header is only logged, and the message is still sent.
      message.setHeaderField("x-mailer", xmailer);
    } catch (KcMimeException me) {
      Debug.EL_TEST.println(me);
    }

    try {
      message.send();
    } catch (java.io.IOException ex) {
      Debug.EL_TEST.println("Could not send mail to Event Listener");
      // The send failure is replaced by a new IOException with a fixed message. Callers see only
      // this text, not the message of the original exception.
      throw new IOException("Could not send mail to Event Listener");
    }
  }
}
