package com.soltedex.connect.common.content;

import java.io.Serializable;

/**
 * Data object containing information about the referred customer and
 * the referring customers. Referred customers are the people whom the
 * referring customer wants to invite for any campaign.
 * A referring customer can successively invite referred customers 
 * via multiple campaigns.
 * 
 */
public class InviteFriendBean implements Serializable
{

	/**
	 * This value is fixed so that the serialized form stays compatible across builds.
	 */
	private static final long serialVersionUID = -3466819364912250202L;

	private String firstName;
	private String lastName;
	private String middleName;

	/*
	 * The e-mail address of the referred customer.
	 */
	private String emailAddress;

	/*
	 * The e-mail address of the referring customer.
	 */
	private String referringCustEmailAddress;
	
	private String referralNotes; //Notes of Referred Customer

	public String getReferralNotes() {
		return referralNotes;
	}

	public void setReferralNotes(String referralNotes) {
		this.referralNotes = referralNotes;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}
	public void setEmailAddress(String emailId) {
		this.emailAddress = emailId;
	}

	public String getFirstName() {
		return this.firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return this.middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getReferringCustEmailAddress() {
		return this.referringCustEmailAddress;
	}

	public void setReferringCustEmailAddress(String referringCustEmailId) {
		this.referringCustEmailAddress = referringCustEmailId;
	}

	public String toString() {
		// This string includes names, email addresses and notes, so anything that logs it will
		// record personal data.
		return "Referred Customer {"+"first name : " + firstName +
		       ", last name: " + lastName + ", middle name: " + middleName +
		       ", email: " + emailAddress +
		       ", Notes: " + referralNotes + "}" +
		       " Referring Customer {email: " + referringCustEmailAddress +"}";
	}

}
