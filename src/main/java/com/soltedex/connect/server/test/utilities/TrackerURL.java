package com.soltedex.connect.server.test.utilities;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.URLEncoder;

/**
 * This class represents a tracker url, with a convenient ability to
 * get both the tracked version of a click url and the tracked version
 * of a convertion time url.
 */
public class TrackerURL
{
	// Public
	public String domain = null;
	public String port = null;
	public String keyword = null;
	public long customer_id = 0;
	public long instance_id = 0;
	public long event_id = 0;
	public long link_id = 0;
	// Conversion data
	private VArray subtotals = new VArray();
	private VArray interests = new VArray();
	public double total = 0.0;
	private String email = null;
	private String invoice = null;
	public long new_conversation_id = 0;
	public long new_customer_id = 0;
	// Paramwords and separator
	private String subtotal_paramword = null;
	private String interests_paramword = null;
	private String total_paramword = null;
	private String email_paramword = null;
	private String invoice_paramword = null;
	private String new_customer_paramword = null;
	private String new_conversation_paramword = null;
	private String separator = null;

	/**
	 * Constructor which sets up all paramwords and separator.
	 */
	public TrackerURL()
	{
		// Reads testharness.properties on every construction; a missing key leaves its paramword
		// as whatever CRMProperties returns, which then goes into the URL text as is.
		setParamwords();
	}


	/**
	 * Constructor which forces the user to enter the required
	 * information and which sets up all paramwords and separator.
	 * This information, domain, port and keyword should be correct
	 * according to the rules defined in the config file, and are used
	 * by this class as is.
	 * @param String domain : the domain as shown on the url
	 * @param String port : the port, either 80 or 8080
	 * @param String keyword : The conversion keyword, or any text
	 * required for admin redirections.
	 */
	public TrackerURL(String domain, String port, String keyword) throws IllegalArgumentException
    {
		// Domain
		if (domain == null) throw new IllegalArgumentException("domain == null");
		this.domain = domain;
		// Port
		if (port == null) throw new IllegalArgumentException("port == null");
		this.port = port;
		// Keyword
		if (keyword == null) throw new IllegalArgumentException("keyword == null");
		this.keyword = keyword;
		// Set all paramwords and separator
		setParamwords();
	}


	/**
	 * Removes all interests associated with this TrackerURL object.
	 */
	public void removeAllInterests()
	{
		interests = new VArray();
	}


	/**
	 * Removes all subtotals associated with this TrackerURL object.
	 */
	public void removeAllSubtotals()
	{
		subtotals = new VArray();
	}


	/**
	 * Sets all the paramwords from testharness.properties
	 */
	private void setParamwords()
	{
		CRMProperties props = new CRMProperties("testharness.properties");

		subtotal_paramword = props.getProperty("Conversion.paramword.subtotal");
		interests_paramword = props.getProperty("Conversion.paramword.interests");
		total_paramword = props.getProperty("Conversion.paramword.total");
		email_paramword = props.getProperty("Conversion.paramword.email");
		invoice_paramword = props.getProperty("Conversion.paramword.invoice");
		new_customer_paramword = props.getProperty("Conversion.paramword.new_customer");
		new_conversation_paramword = props.getProperty("Conversion.paramword.new_conversation");
		separator = props.getProperty("Conversion.param.separator");
	}


	/**
	 * Sets the tracked conversion value of this object.
	 * @param String email
	 */
	public void setEmail(String email)
    {
		// The literal text "null" is treated like a missing value, so a value read back from a
		// printed null never reaches the URL.
		if ((email == null) || (email.equals("null"))) return;
		this.email = email;
	}


	/**
	 * Sets the tracked conversion value of this object.
	 * @param String invoice
	 */
	public void setInvoice(String invoice)
    {
		if ((invoice == null) || (invoice.equals("null"))) return;
		this.invoice = invoice;
	}


	/**
	 * Adds an interest to this object
	 * @param String interest
	 */
	public void addInterest(String interest)
    {
		if ((interest == null) || (interest.equals("null"))) return;
		interests.addElement(interest);
	}


	/**
	 * Adds a subtotal to this object
	 * @param String num
	 */
	public void addSubtotal(String num)
	{
		// Unlike addInterest, no null or "null" check is made here, so such a value is stored and
		// later concatenated as the text "null".
		subtotals.addElement(num);
	}


	/**
	 * Sets the tracked conversion value of this object.
	 * @param String _interests
	 */
	public void setAllInterests(String _interests)
    {
		this.interests = parseStringForElements(_interests);
	}


	/**
	 * Sets the tracked conversion value of this object.
	 * Input format = 123.00,150.00,239.00
	 * @param String _subtotals
	 */
	public void setAllSubtotals(String _subtotals)
	{
		this.subtotals = parseStringForElements(_subtotals);
	}


	/**
	 * Parses a comma separated string into an array of seperate objects.
	 * <br>Input = 123.00, 456.00
	 * <br>Output = 123.00 456.00
	 * @param String s input string
	 * @return VArray array of substrings
	 */
	private VArray parseStringForElements(String s)
	{
		// Splits on commas only; empty pieces from ",,", a leading comma or a trailing comma are
		// dropped, and spaces are kept, so "123.00, 456.00" gives "123.00" and " 456.00".
		int pos = 0;
		String temp1 = s;
		String temp2 = new String();
		VArray array = new VArray();
		// Special case - return nothing
		if (s == null) return array;
		// Split into strings
		while (pos != -1)
		{
			// Find pos of next comma
			pos = temp1.indexOf(',');
			// Is a comma therefore continue
			if (pos >= 0)
			{
				// Add first substring to VArray
				if (pos > 0) array.addElement(temp1.substring(0, pos));
				// Re-assign temp1 to less comma separated objects
				temp2 = temp1.substring(pos+1, temp1.length());
				// The loop ends only when no comma remains, since pos then becomes -1; each pass
				// removes one comma, so the loop always terminates.
				temp1 = temp2;
			}
			// Add the last substring after the final comma
			else if (temp1.length() > 0) array.addElement(temp1);
		}
		// Return array of subtotals
		return array;
	}


	/**
	 * Returns cust.inst.event.link associated with this object
	 * @return String short
	 */
	private String getShort()
    {
		return getCustomerId() + "." + getInstanceId() + "." + getEventId() + "." + getLinkId();
	}


	/**
	 * URL is returned with the short form appended.
	 * <br>If no port is specified none is used.
	 * @return String clickprintURL
	 */
	public String getClickURL()
    {
		return domain + getPort() + "/" + getShort();
	}


	/**
	 * URL is encoded.
	 */
	public String getConversionURL()
    {
		// Parameter order is fixed: subtotals, interests, total, email, invoice, new conversation,
		// new customer. Each present part starts with "&", so args is empty or begins with "&".
		String args = getSubtotals() +
			getInterests() +
			getTotal() +
			getEmail() +
			getInvoice() +
			getNewConversationId() +
			getNewCustomerId();
			// Encode args
			String encode = URLEncoder.encode(args);
			// The encoded args are appended straight after the keyword with no "/" and no short
			// form, unlike getUnencodedConversionURL.
			encode = encode.trim();
		return domain + getPort() + "/" + keyword + encode;
	}


	/**
	 * Unencoded URL. (Useful for testing filters.)
	 */
	public String getUnencodedConversionURL()
    {
		String args = getSubtotals() +
			getInterests() +
			getTotal() +
			getEmail() +
			getInvoice() +
			getNewConversationId() +
			getNewCustomerId();
		// Here the short form sits between keyword and args, so the two conversion URLs differ in
		// shape as well as encoding.
		return domain + getPort() + "/" + keyword + "/" + getShort() + "/" + args;
	}


    // All GET calls

	public String getCustomerId() { return Long.toString(customer_id); }

	public String getInstanceId() { return Long.toString(instance_id); }

	public String getEventId() { return Long.toString(event_id); }

	public String getLinkId() { return Long.toString(link_id); }

	public String getPort() { if (port == null) return ""; else return ":" + port; }

	public String getSubtotals()
	{
		// If no subtotal has been set then return nothing
		debug("number of Interests " + subtotals.size());
		// Print all subtotals
		if (subtotals.size() > 0)
		{
			// Total string total output
			String temp = new String("&" + subtotal_paramword + "=");
			// Add each subtotal to total
			for (int i=0; i < subtotals.size(); i++)
			{
				// The separator goes only between values, so two subtotals give "&word=a" +
				// separator + "b" with none trailing.
				if (i > 0) temp = temp.concat(separator);
				debug((String)subtotals.elementAt(i));
				temp = temp.concat((String)subtotals.elementAt(i));
			}
			return temp.trim();
		}
		// Have gone through without returning meaning that no substring objects
		else return "";
	}

	public String getInterests()
	{
		// If no interest has been set then return nothing.
		debug("Number of Interests " + interests.size());
		// Print all interests
		if (interests.size() > 0)
		{
			// Total string total output
			String temp = new String("&" + interests_paramword + "=");
			// Add each interest to total
			for (int i=0; i < interests.size(); i++)
			{
				if (i > 0) temp = temp.concat(separator);
				debug((String)interests.elementAt(i));
				temp = temp.concat((String)interests.elementAt(i));
			}
			return temp.trim();
		}
		// Have gone through without returning meaning that no interest objects
		else return "";
	}

	/**
	 * A total of exactly 0.0 is left out, so a real zero total cannot be sent; Double.toString
	 * gives forms like "12.5" or "1.0E7".
	 */
	public String getTotal()
	{
		// Return nothing if total equals zero
		if (total != 0.0) return new String("&" + total_paramword + "=" + Double.toString(total)).trim();
		// Null
		else return "";
	}

	public String getEmail()
    {
		// Return nothing if null or unassigned
		if (email == null)
        {
			return "";
		}
		// Trims and stores the trimmed value back into the field, so the getter changes state.
		email = email.trim();
		if (email.equals("null") || email.equals("")) return "";
		return new String("&" + email_paramword + "=" + email).trim();
	}

	public String getNewConversationId()
	{
		// Return nothing if id equals zero
		if (new_conversation_id != 0) return new String("&" + new_conversation_paramword + "=" + Long.toString(new_conversation_id)).trim();
		// Null
		else return "";
	}

	public String getNewCustomerId()
	{
		// Return nothing if id equals zero
		if (new_customer_id != 0) return new String("&" + new_customer_paramword + "=" + Long.toString(new_customer_id)).trim();
		// Null
		else return "";
	}

	public String getInvoice()
	{
		// Return nothing if null or unassigned
		if (invoice == null)
        {
			return "";
		}
		// Same as getEmail: the field is overwritten with its trimmed form.
		invoice = invoice.trim();
		if (invoice.equals("null") || invoice.equals("")) return "";
		return new String("&" + invoice_paramword + "=" + invoice).trim();
	}


	/**
	 * Debug output hook; output is switched off, so messages are ignored.
	 * @param String message
	 */
	private void debug(String message)
    {
	}


}
