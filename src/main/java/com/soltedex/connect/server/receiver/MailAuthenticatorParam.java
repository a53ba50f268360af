/*
 * A JavaMail Authenticator that answers every password request with the email address, not the
 * user name, and the password taken from a LoginData.
 */
package com.soltedex.connect.server.receiver;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class MailAuthenticatorParam extends Authenticator
{
    private String email;
    private String password;

    public MailAuthenticatorParam(LoginData data) 
    {
        email = data.email;
        password = data.password;
    }

    public PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(email, password);
    }
}
