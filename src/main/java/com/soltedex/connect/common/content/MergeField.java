package com.soltedex.connect.common.content;

import com.solritra.common.lib.CRMObject;

import java.util.Hashtable;

/**
 * A merge field in the message content.  Contains a field name and a value.
 * This includes customerattributes, email address, date macros, etc
 *
 */
public abstract class MergeField extends CRMObject {

    protected String name;
    protected boolean state = true;
    protected long companyId = -1;
    protected long messageId = -1;
    protected String text = null;

	public final static String ATTRIBUTE_FIELD_PREFIX = "attr:";
	public final static String EVENT_FIELD_PREFIX = "evnt:";

	/**
     * Contructor.
     */
    public MergeField(String name) {
        // This constructor calls setText, which subclasses override. Overrides run before subclass
        // fields are initialized, so they must not depend on those fields.
        setText(name);
    }

	/**
	 * Two fields are equal if they are of the same class and have the same text and company ID.
	 */
    public boolean equals ( Object obj )
    {
    	// If not the same class, then they cannot be equal
        if(!obj.getClass().getName().equals(this.getClass().getName()) || !(obj instanceof MergeField))
			return false;

        MergeField o = (MergeField)obj;

		// The message ID, name and state are not compared. There is no matching hashCode, so these
		// objects behave wrongly as hash keys.
		return ( getText().equals(o.getText()) && companyId == o.companyId );
    }


	/**
     * Get the company ID.
     */
    public long getCompanyId() {
        return this.companyId;
    }

    /**
     * Set the company ID.
     */
    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
    /**
     * Get the message ID.
     */
    public long getMessageId() {
        return this.messageId;
    }

    /**
     * Set the message ID.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * Get the field name for this merge field.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set the field name for this merge field.
     */
    public void setName(String name) {
        this.name = name;
    }

	/**
	 * Retrieves the original text of the field.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Set the original text of the field. By default it also
	 * calls setName with this value.
	 */
	public void setText(String text) {
		this.text = text;
        setName(this.text);
	}


    /**
     * Get the state of this field
     */
    public boolean getStatus() {
        return this.state;
    }

    /**
     * Set the state of this field
     */
    public void setStatus(boolean state) {
        this.state = state;
    }

	/**
	 * Returns the full name of the field.
	 * For example, for the attribute field, "FirstName", it returns "attr:FirstName".
	 */
	protected abstract String getFullName();

	/**
	 * Returns the value of the field.
	 * @return the value of the field.
	 */
	public String get(Hashtable values, Hashtable systemTags)
        throws InvalidFieldException
	{
        if(name == null) return null;

		// Values are looked up under the full name with its prefix, for example "attr:First Name".
		return (String)values.get(getFullName());
	}


	public abstract boolean validate();

    

    /**
     * Returns a string indicating whether this field is valid or not.
     */
    public String toString() {
        if (this.state)
            return "MergeField " + getText() + " is valid!";
        else
            return "MergeField " + getText() + " is invalid!";
    }

}
