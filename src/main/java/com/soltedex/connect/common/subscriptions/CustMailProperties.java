/*
 * Updates a customer's mail settings: content type preference, email client, HTML-detected flag,
 * X-Mailer header and additional email addresses. Each public update has an ID form that loads the
 * CustomerRow, throws SubscriptionMgrException when it is missing, and delegates to a row form.
 * The row form sets the field, writes the row and then calls computeCurrEmailClient. Private
 * helpers map preference codes and client ids to content types and write a customer attribute.
 */
package com.soltedex.connect.common.subscriptions;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMString;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.CustEmailRow;
import com.soltedex.connect.common.db.CustEmailTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.XMailerRow;
import com.soltedex.connect.common.db.XMailerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.EmailClientTypeDemo;

public final class CustMailProperties extends CRMObject {

	/**
	 * Null when built with the no-argument constructor; methods that assert it is set then fail,
	 * while updateHTMLDetected falls back to an update without it.
	 */
	private TransactionManager tm = null;
	private static final String AOL_DOMAIN = "aol.com";

	public CustMailProperties(TransactionManager tm) {
		this.tm = tm;
	}

	public CustMailProperties() { }

	//updates the content type preference for HTML or TEXT
	public void updateContentPref(long custID,int code) throws SubscriptionMgrException {

		CustomerRow cust = (CustomerRow)CustomerTable.getInstance().getRow(custID);
		if(cust == null) {
			throw new SubscriptionMgrException("SubscriptionMgr.updateContentPref:  customer not found " + custID);
		}

		updateContentPref(cust,code);
	}

	//updates the content type preference for HTML or TEXT
	public void updateContentPref(CustomerRow cust,int code) throws SubscriptionMgrException {

			cust.setContentTypePreference(code);
			Debug.kcassert(this.tm != null);
			cust.update(this.tm);

			computeCurrEmailClient(cust);
	}


	//updates the email client used by the customer
	public void updateEmailClientID(long custID,long id) throws SubscriptionMgrException {

		CustomerRow cust = (CustomerRow)CustomerTable.getInstance().getRow(custID);
		if(cust == null) {
			throw new SubscriptionMgrException("SubscriptionMgr.updateEmailClient:  customer not found " + custID);
		}

		updateEmailClientID(cust,id);
	}

	//updates the email client used by the customer
	public void updateEmailClientID(CustomerRow cust,long id) throws SubscriptionMgrException {

			cust.setEmailClientID(id);
			Debug.kcassert(this.tm != null);
			cust.update(this.tm);

			computeCurrEmailClient(cust);
	}

	//updates the html detected field if the customer has not been
	//marked or unmarked
	public void updateHTMLDetected(long custID,boolean setFlag) throws SubscriptionMgrException {

		CustomerRow cust = (CustomerRow)CustomerTable.getInstance().getRow(custID);
		if(cust == null) {
			throw new SubscriptionMgrException("SubscriptionMgr.updateHTMLDetected:  customer not found " +custID);
		}

		updateHTMLDetected(cust,setFlag);
	}

	//updates the html detected field if the customer has not been
	//marked or unmarked
	public void updateHTMLDetected(CustomerRow cust,boolean setFlag) throws SubscriptionMgrException {

			// An unchanged flag returns before any write or recomputation.
			if(setFlag == cust.isHtmlDetected())
				return;

			cust.setHtmlDetected(setFlag);
			// Only this update tolerates a missing transaction manager, by calling the row's own
			// update.
			if(this.tm == null) {
				cust.update();
			} else {
				cust.update(this.tm);
			}

			computeCurrEmailClient(cust);
	}

	public void updateXMailerAndActiveEmailAddress(long custID,String xmailer,String emailAddr)
		throws SubscriptionMgrException {
	
		CustomerRow cust = (CustomerRow)CustomerTable.getInstance().getRow(custID);
		if(cust == null) {
			throw new SubscriptionMgrException("SubscriptionMgr.updateXMailer:  customer not found " +
														  custID);
		}

		updateXMailerAndActiveEmailAddress(cust,xmailer,emailAddr);
	}

	public void updateXMailerAndActiveEmailAddress(CustomerRow cust,String xmailer,String emailAddr)
		throws SubscriptionMgrException {

		XMailerRow xmail;

		// With neither value given, nothing is validated or written.
		if(xmailer == null && emailAddr == null) {
			return;
		}

		// A null address fails validation, so a call with an X-Mailer but no address throws here.
		if(!validateEmailAddress(emailAddr)) {
			throw new SubscriptionMgrException("SubscriptionMgr.updateXMailer:  invalid email address =" + emailAddr);
		}

		if(Debug.SM.isEnabled()) {
			Debug.SM.println("Updating xmailer and active email address.");
			Debug.SM.println("XMailer: " + xmailer);
		}

		boolean updateXMailer = false;
		// A null header leaves updateXMailer false; a header over 240 characters is only logged
		// below and skipped, while the address part still runs.
		if(xmailer!=null) {
			updateXMailer = validateXMailer(xmailer);
		}

		if(xmailer!= null && !updateXMailer) {
			Errors.println("WARNING: SubscriptionMgr: Email from: \"" +emailAddr +"\"" +
								" skipping unusually long X-Mailer header=\"" + xmailer + "\"");
		}

		// An empty header is skipped. A known header name reuses its XMailerRow; an unknown one
		// gets a new row with email client id 0.
		if(xmailer != null && !xmailer.equals("") && updateXMailer) {
			xmail = (XMailerRow)XMailerTable.getInstance().getRowByName(xmailer);
			if(xmail == null) {
				if(Debug.SM.isEnabled()) {
					Debug.SM.println("Adding xmailer: " + xmailer + "for customer " + cust.getID());
				}

				xmail = (XMailerRow)XMailerTable.getInstance().createRow();
				xmail.setName(xmailer);
				xmail.setEmailClientID(0);
				xmail.update(tm);
			}

			cust.setXMailerID(xmail.getID());
			computeCurrEmailClient(cust);
		}

		if(Debug.SM.isEnabled()) {
			Debug.SM.println("Customer: " + cust.getID() + "Active Email: " + emailAddr +
								  " Old Email: " + cust.getEmailAddress());
		}

		if(emailAddr != null && !emailAddr.equals("") &&
			!cust.getEmailAddress().equalsIgnoreCase(emailAddr)) {

			CustEmailRow custEmail;
			custEmail = CustEmailTable.getInstance().getCustEmail(cust.getID(),emailAddr);

			if(custEmail == null) {
				custEmail = (CustEmailRow)CustEmailTable.getInstance().createRow();
				custEmail.setCustomerID(cust.getID());
				if(emailAddr.length() > 256) {
					Errors.println("Email address truncated to 256 characters, was " + emailAddr);
				}
				custEmail.setEmailAddress(CRMString.truncate(emailAddr, 256));
				custEmail.update(this.tm);
			}
		}

		// This single write saves the new X-Mailer ID and runs even when only the address was
		// handled.
		cust.update(this.tm);
	}

	//currently does nothing
	public void computeCurrEmailClient(CustomerRow cust) throws SubscriptionMgrException {
	}

	//uses the preference code to compute current email client
	private void setCurrEmailClientFromPrefCode(CustomerRow cust) {

		// If the customer's chosen client has the preferred content type, it stays current; for
		// example, client 7 with type 2 and preference 2 stays 7, but with preference 1 the
		// current client becomes 1.
		int prefCode = cust.getContentTypePreference();
		long emailClientID = cust.getEmailClientID();

		EmailClientRow email = (EmailClientRow)EmailClientTable.getInstance().getRow(emailClientID);
		if(email != null && email.getContentType() == prefCode) {
			cust.setCurrentEmailClientID(emailClientID);
		} else {
			cust.setCurrentEmailClientID(getEmailClientIdFromPref(prefCode));
		}
	}

	private long getEmailClientIdFromPref(int prefCode) {

		// Preference codes 1, 2 and 4 map to the client id of the same number; any other code,
		// such as 3, gives 0.
		long emailClientID = 0;

		switch (prefCode) {
			case 1:
				emailClientID = 1;
			break;

			case 2:
				emailClientID = 2;
			break;

			case 4:
				emailClientID = 4;
			break;

		   default:
				emailClientID = 0;
			break;
		}

		return emailClientID;
	}

	private String getEmailClientContentTypeAttrValue(long emailClientID) {

		// Id 3 returns "AOL" without a table lookup.
		if(emailClientID == 3) {
			return "AOL";
		}

		EmailClientRow email = (EmailClientRow)EmailClientTable.getInstance().getRow(emailClientID);
		if(email == null) {
			return "UNKNOWN";
		}

		switch(email.getContentType()) {

			case 1:
				return "TEXT";

			case 2:
				return "HTML";

			case 4:
				return "SHORT TEXT";

			default:
				return "UNKNOWN";
		}
	}

	private void updateContentTypeAttr(CustomerRow cust,String contentType) {

		// The attribute name comes from the EmailClientTypeDemo setting; the assertion fails if no
		// attribute has that name. A missing per-customer value row is created before the value is
		// set and written.
		AttributeRow attr = (AttributeRow)AttributeTable.getInstance().getRowByName(EmailClientTypeDemo.getInstance().getValueNoCache());
		Debug.kcassert(attr!= null,"Missing Attribute: " + EmailClientTypeDemo.getInstance().getValueNoCache());

		BaseCustAttributesRow custAttr = BaseCustAttributesTable.getInstance(attr).getRow(cust,attr);
		if(custAttr == null) {
			custAttr = BaseCustAttributesTable.getInstance(attr).createRow(cust,attr);
		}

		custAttr.setValue(contentType);
		custAttr.update(this.tm);
	}

	public void updateAllCustCurrEmailClientFromXMailerID(long xmailerID) throws SubscriptionMgrException {

		CustomerRow cust;
		// Performs no writes itself; each customer with this X-Mailer gets computeCurrEmailClient.
		VArray customers = CustomerTable.getInstance().getCustomersByXMailerID(xmailerID);
		for(int i =0; i < customers.size(); i++) {
			cust = (CustomerRow)customers.elementAt(i);
			computeCurrEmailClient(cust);
		}
	}

	//validates that the email address is of normal length and contains
	//an '@' or '.' after the first character
	private boolean validateEmailAddress(String emailAddress) {

		// "a@b" and "@x.com" pass, because an '@' or '.' past index 0 is enough; "abc", "@abc" and
		// null fail.
		if(emailAddress == null || emailAddress.length() > 256 ||
	(emailAddress.indexOf('@') <= 0 && emailAddress.indexOf('.') <= 0)) {
			return false;
		}

		return true;
	}

	//validates that the xmailer header is at most the specified size
	private boolean validateXMailer(String xMailer) {

		// A header of exactly 240 characters passes; 241 fails.
		if(xMailer == null || xMailer.length() > 240) {
			return false;
		}
		return true;
	}
}
