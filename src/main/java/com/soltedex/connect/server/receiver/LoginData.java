/*
 * Holds one mailbox row's login settings in public fields, which are read once from the MailboxRow
 * when the object is built.
 */
package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.db.MailboxRow;

class LoginData {
	public String user;
	public String password;
	public String email;
	public String hostname;
	public boolean isSSL;
	public boolean isSecure;
	/**
	 * The constructor always overwrites this initial value with getProtocol().
	 */
	public int protocol = 1;

	public LoginData(MailboxRow mailbox) {
		user = mailbox.getUsername();
		password = mailbox.getPassword();
		email = mailbox.getEmail();
		hostname = mailbox.getHostname();
		isSSL = mailbox.isSSL();
		isSecure = mailbox.isSecure();
		protocol = mailbox.getProtocol();
	}
}
