package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.mime.KcMimeException;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;
import com.soltedex.connect.common.sysparam.eventloader.ELSmtpPort;
import com.soltedex.connect.common.sysparam.eventloader.EventLoaderDomainName;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestException;
import com.soltedex.connect.server.test.TestResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test case that reads an event XML file, mails it to every configured Event Listener host, and
 * provides static checks that the resulting customer queue row reached the sent status.
 */
public class SendEventsFromFileToEventListener extends CRMTest {
	public static enum CustomerIdentificationField {
		ACTIVE_EMAIL_ADDRESS, ALT_CUSTOMER_ID;
	}

	public static String TEST_PASSED = "Test has passed!";

	public static String TEST_FAILED = "Test has failed!";

	public static String TEST_POSSIBLE_FAILED_WAITED_A_RESONABLE_PERIOD = " => the reason is that the customer queue row has not the status MSG_SENT (1) even if we waited a reasonable time."
                                                                          + " CustomerQueueRow is ";

    public static String MESSAGE_SENT_TIME_IN_MILLIS = "MESSAGE_SENT_TIME_IN_MILLIS=";

	private String recipient = "test@mail.example";

	private String sender = "test@mail.example";

	private double salt = Math.sqrt(Math.random());

	private String[] elHosts = new String[100];

	private int noOfHosts = 0;

	private int elPort = 0;

	private String currentHostName = new String();

	StringBuffer kcXmlFileContent = new StringBuffer();

    private String campaignName;

    private String emailAddress;

    private String altCustomerId;

    private String smsNumber;

    private NonValidatingDOMParser parser = new NonValidatingDOMParser();

    private Document document = null;

	public SendEventsFromFileToEventListener() {
		super("SendEventsFromFileToEventListener");
	}

	/**
	 * Splits the semicolon separated Event Listener host list into elHosts and reads the SMTP
	 * port; values are read without the cache so the current system parameters are used.
	 */
	private void initData() {
		StringTokenizer dname = new StringTokenizer(EventLoaderDomainName.getInstance().getValueNoCache(), ";");

		elPort = ELSmtpPort.getInstance().getValueNoCache();

		int i = 0;
		// elHosts has room for 100 entries, so more than 100 configured hosts would overflow the
		// array.
		while (dname.hasMoreTokens()) {
			elHosts[i] = dname.nextToken();
			i++;
		}
		noOfHosts = i;

		Debug.EL_TEST.println("i = " + i);
		Debug.EL_TEST.println("dname = " + dname);
		Debug.EL_TEST.println("elPort = " + elPort);

		for (i = 0; i < noOfHosts; i++) {
			Debug.EL_TEST.println("elHosts[" + i + "] = " + elHosts[i]);
		}

	}

    @Override
    public TestResult loadData() {
		String kcXmlFileName = null;

		// Exactly two arguments are expected, and the second one is the path of the event XML
		// file.
		if (vArgs.size() > 2 || vArgs.size() < 2) {
			Debug.EL_TEST.println("Incorrect Number of arguments");
			return TestResult.BadArgs;
		}
		kcXmlFileName = (String)vArgs.elementAt(1);


		try {
	        loadFileToBuffer(kcXmlFileName, kcXmlFileContent);
        } catch (TestException e) {
            e.printStackTrace();
            return TestResult.BadArgs;
        }
		initData();

        setIdentificationFields();

		return TestResult.Success;
    }

    private void setIdentificationFields() {
        try {
            // A parse failure leaves document null, and every identification field then stays null
            // instead of failing the load.
            document = parser.parseContent(kcXmlFileContent.toString());
        } catch (KcXmlException e) {
            e.printStackTrace();
        }
        campaignName = getValueForAttributeInsideTag("Event", "CampaignName");
        emailAddress = getValueForAttributeInsideTag("Customer", "EmailAddress");
        altCustomerId = getValueForAttributeInsideTag("Customer", "Alt_customer_id");
        smsNumber = getValueForAttributeInsideTag("Customer", "sms_number");
    }

    private String getValueForAttributeInsideTag(String nodeName, String attributeName) {
        if (document == null) {
            return null;
        }
        NodeList events = document.getElementsByTagName(nodeName);
        // A value is returned only when exactly one element with that tag exists; a missing tag, a
        // repeated tag or a missing attribute all give null.
        if (events.getLength() == 1) {
            Node event = events.item(0);
            NamedNodeMap attrMap = event.getAttributes();
            Node attrNodeCampaignName = attrMap.getNamedItem(attributeName);
            if (attrNodeCampaignName != null) {
                return attrNodeCampaignName.getNodeValue();
            }
        }
        return null;
    }

    private void loadFileToBuffer(String kcXmlFileName, StringBuffer kcXmlFileContent)
            throws TestException {
        File file = new File(kcXmlFileName);
        try {
            FileReader fr = new FileReader(file.getCanonicalPath());
            BufferedReader in = new BufferedReader(fr);
            String line;
            // Lines are trimmed and blank lines dropped before joining with no separator, so
            // content that depends on line breaks or leading whitespace is changed.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                
                kcXmlFileContent.append(line);
            }
        } catch (IOException e) {
            // Both read failures are wrapped in TestException, which loadData turns into BadArgs.
            throw new TestException(e, "Error reading script file " + kcXmlFileName + '!');
        } catch (Exception e) {
            throw new TestException(e, "Could not read script file " + kcXmlFileName);
        }
    }

  
    @Override
	public TestResult checkResult() {
		// Measures how long it takes to send the event to every configured host, retries included.
		long itime = System.currentTimeMillis();
		Debug.EL_TEST.println("BEGIN TIME: " + itime);
		boolean sentToAnyHost = false;

		for (int i = 0; i < noOfHosts; i++) {
			int j = 0;
			boolean sent = false;
			currentHostName = elHosts[i];

			Debug.EL_TEST.println("Trying to send Event to host name " + currentHostName);
			// Each host gets up to six attempts, since j is incremented before sending and the
			// loop runs while j is 0 through 5; only a "Failed to connect to server" error is
			// retried, any other IOException aborts the whole run.
			while (!sent && j <= 5) {
				try {
					j++;
					mailEvent(kcXmlFileContent.toString());
					sent = true;
				} catch (IOException ex) {
					if (ex.toString().indexOf("Failed to connect to server") == -1) {
						throw new RuntimeException(ex);
					}
					// connection failure: retry the same host
				}
			}

			// After six failed connection attempts the host is only logged and the loop moves on;
			// checkResult fails only when no host received the event.
			if (sent) {
				sentToAnyHost = true;
			}
			if (!sent && j == 6) {
				Debug.EL_TEST.println("Failed to send event to host name:" + currentHostName + "5 times");
			}

		}

		long ttime = System.currentTimeMillis() - itime;
		Debug.EL_TEST.println("END TIME: " + ttime);
		Debug.EL_TEST.println("Time to send the event to all hosts in number of " + noOfHosts + " = " + ttime / 1000 + " seconds");

		if (noOfHosts > 0 && !sentToAnyHost) {
			return new TestResult(false, TEST_FAILED + " => the event could not be sent to any host.");
		}

		return TestResult.Success;
	}

	/**
	 * The SMTP server is taken from currentHostName, so checkResult must set it before each send.
	 */
	private SimpleEmailMessage setUpMessage(String recipient, String body) {

		SimpleEmailMessage message = new SimpleEmailMessage();
		message.setBody(body);
		VArray recps = new VArray();
		recps.addElement(recipient);
		message.setRecipients(recps);

		Debug.EL_TEST.println("Hostname = " + currentHostName);

		Debug.EL_TEST.println("elPort = " + elPort);
		message.setSmtpServer(currentHostName);
		message.setSmtpPort(elPort);
		return message;
	}

	/**
	 * Sends the event XML as the body of a mail to the Event Listener on the current host; failing
	 * to set the mailer header is only logged, but a send failure is rethrown so the caller can
	 * retry.
	 */
	protected void mailEvent(String kcXmlContent) throws IOException {
		String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0";

		SimpleEmailMessage message = setUpMessage(recipient, kcXmlContent);
		message.setSender(sender);
		message.setSubject("Modifying Existing Customer");
		// set an explicit mailer header on the event mail
		try {
			message.setHeaderField("x-mailer", xmailer);
		} catch (KcMimeException me) {
			Debug.EL_TEST.println(me);
		}

		try {
			message.send();
		} catch (IOException ex) {
			Debug.EL_TEST.println("Could not send mail to Event Listener");
			throw ex;
		}
	}

    /**
     * 
     * @return String the campaign name.
     */
    public String getCampaignName() {
        return campaignName;
    }

    /**
     * 
     * @return String the email address.
     */
    public String getEmailAddress() {
        return emailAddress;
    }
    
    /**
     * This static method checks if the message was sent. It looks for the customer queue record associated with the event from the event file given as input
     * This record is searched for by Campaign Name, Email Address which are known and min creation date. In order to work fine, the events provided in the file
     * should contain all 3 fields/tags described above. The customer queue record is searched for after waiting secondsToWaitForCustQCreation seconds
     * so that the Event Listener had enough time to create the Customer Queue Row.
     * 
     * If secondsToWaitForCustQCreation is negative an IllegalArgumentException will be thrown.
     * If the Customer Queue record is not found or more than one is found TestResult is returned with an error message and the value false for succeeded boolean parameter.
     * If the Customer Queue record no longer exists when it is reloaded a TestResult with error message and the value false for succeeded boolean parameter will be returned.
     * 
     * @param campaignName Campaign name.
     * @param emailAddress Email Address.
     * @param minCreationDate Creation Date. This parameter is mandatory and should not be null.
     * @param secondsToWaitForCustQCreation The number Seconds to wait for customer queue row to be created.
     * @param secondsToWaitBeforeMessageSentChecking The number of seconds to wait before checking if the Msg is set to MSG_SENT after the scheduled time for sending the message
     * @return TestResult true if the message was sent successfully and false otherwise. It returns a message that gives additional information
     */
    public static TestResult checkIfMessageWasSentSuccessfullyFindByEmail(String campaignName, String emailAddress, Date minCreationDate, long secondsToWaitForCustQCreation, long secondsToWaitBeforeMessageSentChecking) {

        return checkIfMessageWasSentSuccessfully(CustomerIdentificationField.ACTIVE_EMAIL_ADDRESS, campaignName, emailAddress, minCreationDate, secondsToWaitForCustQCreation, secondsToWaitBeforeMessageSentChecking);
    }

    /**
     * This static method checks if the message was sent. It looks for the customer queue record associated with the event from the event file given as input
     * This record is searched for by Campaign Name, AltCustomerId which are known and min creation date. 
     * 
     * If secondsToWaitForCustQCreation is negative an IllegalArgumentException will be thrown.
     * If the Customer Queue record is not found or more than one is found TestResult is returned with an error message and the value false for succeeded boolean parameter.
     * If the Customer Queue record no longer exists when it is reloaded a TestResult with error message and the value false for succeeded boolean parameter will be returned.
     * 
     * @param campaignName Campaign name.
     * @param altCustomerId AltCustomerId.
     * @param minCreationDate Creation Date. This parameter is mandatory and should not be null.
     * @param secondsToWaitForCustQCreation The number Seconds to wait for customer queue row to be created.
     * @param secondsToWaitBeforeMessageSentChecking The number of seconds to wait before checking if the Msg is set to MSG_SENT after the scheduled time for sending the message
     * @return TestResult true if the message was sent successfully and false otherwise. It returns a message that gives additional information
     */
    public static TestResult checkIfMessageWasSentSuccessfullyFindByAltCustomerId(String campaignName, String altCustomerId, Date minCreationDate, long secondsToWaitForCustQCreation, long secondsToWaitBeforeMessageSentChecking) {

        return checkIfMessageWasSentSuccessfully(CustomerIdentificationField.ALT_CUSTOMER_ID, campaignName, altCustomerId, minCreationDate, secondsToWaitForCustQCreation, secondsToWaitBeforeMessageSentChecking);
    }

    /**
     * This static method checks if the message was sent. It looks for the customer queue record associated with the event from the event file given as input
     * This record is searched for by Campaign Name, the customer identification field value which are known and min creation date. The customer queue record
     * is searched for after waiting secondsToWaitForCustQCreation seconds so that the Event Listener had enough time to create the Customer Queue Row.
     * 
     * If campaignName or customerIdentificationValue is null or empty, minCreationDate is null or secondsToWaitForCustQCreation is negative an IllegalArgumentException will be thrown.
     * If the Customer Queue record is not found or more than one is found TestResult is returned with an error message and the value false for succeeded boolean parameter.
     * If the Customer Queue record no longer exists when it is reloaded a TestResult with error message and the value false for succeeded boolean parameter will be returned.
     * 
     * @param customerIdentificationField The customer field used to find the customer.
     * @param campaignName Campaign name.
     * @param customerIdentificationValue Value of the customer identification field (Email Address or Alt CustomerId).
     * @param minCreationDate Creation Date. This parameter is mandatory and should not be null.
     * @param secondsToWaitForCustQCreation The number Seconds to wait for customer queue row to be created.
     * @param secondsToWaitBeforeMessageSentChecking The number of seconds to wait before checking if the Msg is set to MSG_SENT after the scheduled time for sending the message
     * @return TestResult true if the message was sent successfully and false otherwise. It returns a message that gives additional information
     */
    public static TestResult checkIfMessageWasSentSuccessfully(CustomerIdentificationField customerIdentificationField, String campaignName, String customerIdentificationValue, Date minCreationDate, long secondsToWaitForCustQCreation, long secondsToWaitBeforeMessageSentChecking) {

        if (campaignName == null || campaignName.trim().equals("")) {
            throw new IllegalArgumentException("campaignName cannot be null or empty");
        }

        if (customerIdentificationValue == null || customerIdentificationValue.trim().equals("")) {
            throw new IllegalArgumentException("customerIdentificationValue cannot be null or empty");
        }

        if (minCreationDate == null) {
            throw new IllegalArgumentException("minCreationDate cannot be null");
        }

        // Only the first wait is validated; a negative secondsToWaitBeforeMessageSentChecking is
        // not checked here.
        if (secondsToWaitForCustQCreation < 0) {
            throw new IllegalArgumentException("secondsToWaitForCustQCreation cannot be negative. Input was " + secondsToWaitForCustQCreation);
        }

        // Seconds are converted to milliseconds for Thread.sleep; an interrupt only prints the
        // stack trace and the check goes on with a shorter wait.
        long millisToWaitForCustQCreation = secondsToWaitForCustQCreation * 1000;
        try {
            Thread.sleep(millisToWaitForCustQCreation);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The upper creation date bound is taken after the wait, so a row created at any time
        // during the wait still falls inside the window.
        Date maxCreationDate = new Date();

        DataSelect ds = getDataSelectForCustomerQueue(customerIdentificationField, campaignName, customerIdentificationValue, minCreationDate, maxCreationDate);
        // A zero or multiple row result is reported as a failure rather than picking one, because
        // the later reload needs a single customer, instance and event queue identity.
        VArray custQRows = CustomerQueueTable.getInstance().getRows(ds); // there must be exactly one.
        if (custQRows.size() < 1) {
            String result = TEST_FAILED + " => the reason is that we waited " + millisToWaitForCustQCreation
                            + " milliseconds, but connect did not create a new row in customer_queue in this time period.";
            return new TestResult(false, result);
        }

        if (custQRows.size() > 1) {
            String result = TEST_FAILED + " => the reason is that we waited " + millisToWaitForCustQCreation + " milliseconds, but connect has created more than one new row in customer_queue in this time period."
                            + " It created " + custQRows.size() + " rows";
            return new TestResult(false, result);
        }

        // Exactly one row is known to exist at this point.
        CustomerQueueRow customerQueueRow = (CustomerQueueRow) custQRows.elementAt(0);

        InstanceQueueRow instance = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow(customerQueueRow.getInstanceID());
        long nextDueDateMillis = instance.getNextDueDate().getTime();
        long now = new Date().getTime();

        long millisToWaitBeforeMessageSentChecking = secondsToWaitBeforeMessageSentChecking * 1000;
        // When the instance is due in the future, the remaining time until the due date is added
        // to the fixed checking delay; for example a 30 second delay with the due date 20 seconds
        // away sleeps 50 seconds in total.
        if (nextDueDateMillis > now) {
            millisToWaitBeforeMessageSentChecking += (nextDueDateMillis - now);
        } // else => the handler should already be done
        try {
            // wait until the message is due, plus the extra checking time
            Thread.sleep(millisToWaitBeforeMessageSentChecking);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The row is reloaded by its customer, instance and event queue IDs rather than by the
        // original query, so it is still found if its creation date or campaign lookup would no
        // longer match.
        CustomerQueueRow customerQueueRowReloaded = CustomerQueueTable.getInstance().getRowByCustInstEvent(customerQueueRow.getCustomerID(), customerQueueRow.getInstanceID(), customerQueueRow.getEventQueueID());

        if (customerQueueRowReloaded == null) {
            String result = TEST_FAILED + " => the reason is that the customer queue row doesn't exist anymore."
                            + "It had the following identification fields " + customerQueueRow;
            return new TestResult(false, result);
        }

        if (customerQueueRowReloaded.getStatusCode() != CustomerQueueRow.MSG_SENT) {
            String result = TEST_FAILED + TEST_POSSIBLE_FAILED_WAITED_A_RESONABLE_PERIOD + customerQueueRowReloaded;
            return new TestResult(false, result);
        }

        // The sent time in milliseconds follows the MESSAGE_SENT_TIME_IN_MILLIS marker at the end
        // of the message text, so callers can find it there.
        return new TestResult(true, TEST_PASSED + " the message was sent successfully after a reasonable period of time."
                                    + " CustomerQueueRow is " + customerQueueRowReloaded + MESSAGE_SENT_TIME_IN_MILLIS + customerQueueRowReloaded.getSentDateTime().getTime());
    }

    /**
     * This method generates a data select for a given customer queue table. All required fields are given as input parameters. This method configures all
     * the corresponding restrictions that are required to select back the newly created customer queue row props.
     * 
     * @param customerIdentificationField The customer field used to find the customer.
     * @param campaignName Campaign Name.
     * @param customerIdentificationValue Value of the customer identification field.
     * @param minCreationDate Min Creation Date.
     * @param maxCreationDate Max Creation Date.
     * @return DataSelect which contains all the required parameters for selecting the customer queue record.
     */
    public static DataSelect getDataSelectForCustomerQueue(CustomerIdentificationField customerIdentificationField, String campaignName, String customerIdentificationValue, Date minCreationDate, Date maxCreationDate) {

        //@formatter:off
		String where =	"INSTANCE_ID = (select INSTANCE_ID from INTERACTION_MASTER\n" +
						                "                                        where INTERACTION_ID = (select INTERACTION_ID from INTERACTION_MASTER \n" + 
						                "                                                                                      where CAMPAIGN_ID = (select CAMPAIGN_ID from CAMPAIGN_MASTER where NAME = ?)  \n" + 
						                "                                                                )\n" +
						                "                     )\n" +
		                "and CUSTOMER_ID = (select CUSTOMER_ID from CUSTOMER_MASTER where " + customerIdentificationField + " = ?)\n" +
						"and CREATION_DATE >= ?\n" +
						"and CREATION_DATE <= ?";
		//@formatter:on

        DataSelect result = new DataSelect(where);
        // Parameter order must match the four placeholders in the where clause: campaign name,
        // identification value, then the lower and upper creation date bounds.
        result.addParam(campaignName);
        result.addParam(customerIdentificationValue);
        result.addParam(minCreationDate);
        result.addParam(maxCreationDate);
        return result;
    }
    /**
     * @return the altCustomerId
     */
    public String getAltCustomerId() {
        return altCustomerId;
    }
    
    /**
     * @return the smsNumber
     */
    public String getSmsNumber() {
        return smsNumber;
    }
}
