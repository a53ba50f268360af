/*
 * Builds the SMPP form of a queued message: init copies the customer's SMS number and the
 * interaction's SMPP settings (message mode, delivery receipt request, server, sender, and the
 * data coding of the message language) into fields, works out the expiration date, and then drops
 * its references to the customer and queue row. init therefore has to run while those references
 * are still set, and a second call returns at once. setContent chooses which message body fills
 * the first content URL, and getSpecificProperty exposes the data encoding, server id and SMS
 * number by case-insensitive name, returning null for any other name.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.TQCustomer;
import com.soltedex.connect.common.lib.Debug;

import java.util.Calendar;
import java.util.Date;

public class Smpp extends MessageProtocol
{
  private String smsNumber = null;
  private String senderNumber = null;
  private int destTON = -1;
  private int destNPI = -1;
  private Date expirationDate = null;
  private int msgMode = 0;
  private long smppServerID = 0;
  private long smppSenderID = 0;
  /**
   * Stays false unless the interaction asks for a delivery receipt; init only ever sets it to
   * true.
   */
  private boolean requestForDlvrRcpt = false;
  private int smppDataEncoding = 0;
  //---------------------------
  
  public Smpp(TQCustomer tqc, InstanceQueueRow iqr)
  {  super("Smpp", tqc, iqr);  }
  
/**	Initialize from the customer, the InstanceQueueRow, its MessageRow and its Interaction row. */
	public void init()
	{
		// Also guards a repeated call, since the end of init sets tqc to null.
		if (tqc == null) return;
		super.init();

		messageContext.setEmailFlag(false);
		setSMSNumber(tqc.getSMSNumber());
		InteractionRow ir = this.iqr.getInteraction();

		setMsgMode(ir.getSmppMsgMode());
		if (ir.isSmppDlvrRcpt())
			setDlvrRcptFlag(true);

		long smppserver = ir.getSmppServer();
		setSmppServerID(smppserver);
		// The server id is kept both here and in the message context.
		messageContext.setSmppServerId(smppserver);

		long smppsender = ir.getSmppSenderId();
		setSmppSenderID(smppsender);

		MessageRow messageRow = this.iqr.getMessage();
		LanguageRow languageRow = messageRow.getLanguage();
		setSmppDataEncoding(languageRow.getSmppDataCoding());

		initExpirationDate(ir);

		// Releases this object's hold on the customer and queue rows; nothing later in this class
		// reads them.
		tqc = null;
		iqr = null;

		Debug.CMV.println("Smpp: " + toString() );
	}

	/**
	 * With no expiration reference the interaction's date is used as an absolute date; otherwise
	 * that date encodes an offset added to a base date. For example, a stored date of 3 January
	 * 05:30:00 with reference "create" gives the insert date plus 2 days, 5 hours and 30 minutes.
	 */
	private void initExpirationDate(InteractionRow ir)
	{
		Date extExpDate = ir.getExternalExpirationDate();
		String extExpRef = ir.getExternalExpirationReference();
		if (extExpRef == null || extExpRef.length() == 0)
		{
			setExpirationDate(ir.getExternalExpirationDate());
		}
		else
		{
		// the external expiration date holds an offset to add to the reference date
			Calendar orgCal = Calendar.getInstance();
			// Only the day of year, hour, minute and second of this date are read below, so its
			// year has no effect on the offset.
			orgCal.setTime(extExpDate);

			Calendar newCal = Calendar.getInstance();
			// After clear, the calendar's time is the start of 1970 in the default time zone, so
			// with "delivery" the result is that instant plus the offset.
			newCal.clear(); // zero in all fields to start
			if ("create".equals(extExpRef))
				newCal.setTime(ir.getInsertDate());
			else if ("delivery".equals(extExpRef))
			{
				// no base date: the offset is applied to the cleared calendar
			}
			else
				throw new IllegalArgumentException("Message external expiration reference not supported: " + extExpRef);

			// Day of year counts from 1, so one is subtracted: 1 January means an offset of zero
			// days.
			newCal.add(Calendar.DAY_OF_YEAR, (orgCal.get(Calendar.DAY_OF_YEAR) - 1));
			newCal.add(Calendar.HOUR_OF_DAY, orgCal.get(Calendar.HOUR_OF_DAY));
			newCal.add(Calendar.MINUTE, orgCal.get(Calendar.MINUTE));
			newCal.add(Calendar.SECOND, orgCal.get(Calendar.SECOND));
			setExpirationDate(newCal.getTime());
		}
	}

  /**
   * Records the campaign's company id, then fills the content from a specific body if one exists,
   * else from the one or two primary bodies.
   */
  protected void setContent(TQCustomer tqc, MessageRow message)
  {
    this.setCompanyId(message.getCampaign().getCompanyID());
    MessageBodyRow body = message.getBody(4L, true);
    if (body == null)
    {
      VArray bodies = message.getPrimaryBodies(true);
      Debug.kcassert((bodies.size()) != 0 && (bodies.size() <= 2));

      // With two primary bodies the content URL is set from the message; with exactly one, that
      // body goes into the first content URL.
      if (bodies.size() > 1) {
        setSMSContentURL(message);
      } else
        this.contentUrls.get(0).setBody((MessageBodyRow)bodies.elementAt(0));
    }
    else
      this.contentUrls.get(0).setBody(body);
  }
  public String getSMSNumber()
  { return this.smsNumber; }
  private void setSMSNumber(String s)
  { this.smsNumber = s; }
  //---------------------------
  public String getSenderNumber()
  { return this.senderNumber; }
  private void setSenderNumber(String s)
  { this.senderNumber = s; }
  //---------------------------
  public Date getExpirationDate()
  { return this.expirationDate; }
  private void setExpirationDate(Date d)
  { this.expirationDate = d; }
  //---------------------------
  public int getMsgMode()
  { return this.msgMode; }
  private void setMsgMode(int mMode)
  { this.msgMode = mMode; }
  //---------------------------
  public long getSmppServerID()
  { return this.smppServerID; }
  private void setSmppServerID(long serverID)
  { this.smppServerID = serverID; }
  //---------------------------
  public long getSmppSenderID()
  { return this.smppSenderID; }
  private void setSmppSenderID(long senderID)
  { this.smppSenderID = senderID; }
  //---------------------------
  public boolean isDlvrRcptFlagSet()
  { return this.requestForDlvrRcpt; }
  private void setDlvrRcptFlag(boolean flag)
  { this.requestForDlvrRcpt = flag; }
  //---------------------------
  public void setSmppDataEncoding(int encoding)
  { this.smppDataEncoding = encoding; }
  //---------------------------
  public int getSmppDataEncoding()
  { return this.smppDataEncoding; }

	public String toString()
	{
		// Shows the message context, server and sender ids and the first content URL, which is
		// also what init prints.
		StringBuilder sb = new StringBuilder("Smpp: ").append( getMessageContext());
 		sb.append(" smpp server id = ").append( getSmppServerID()).append(" smpp sender id = ").append( getSmppSenderID());
		sb.append("; url1 = ").append( contentUrls.get(0));
		return sb.toString();
	}
 
  //CACHE PROPERTY METHODS
  public Object getSpecificProperty(String propertyname)
  { if ("SmppDataEncoding".equalsIgnoreCase(propertyname) )
	  return Integer.valueOf(getSmppDataEncoding());
	else if ("SmppServerID".equalsIgnoreCase(propertyname) )
	  return Long.valueOf(getSmppServerID());
	else if ("SMSNumber".equalsIgnoreCase(propertyname) )
		return getSMSNumber();
	 else
	  return null;
  }

  /**
   * No property can be set or calculated here; both methods do nothing.
   */
  @Override
  public void setSpecificProperty(String propertyname, Object propertyval)
  { }

  public void calculateSpecificProperty(String propertyname)
  { }
  //END CACHE PROPERTY METHODS
}
