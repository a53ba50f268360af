/*
 * Opens the INBOX of a POP3 or IMAP mailbox described by LoginData and runs one operation on it:
 * counting messages, reading the first message's subject or body, copying all messages, or
 * flagging them all deleted. Each operation calls getFolderParam to build a session and connect a
 * store, opens the folder, works on its messages, and most of them end in closeFolder, which
 * closes the folder with expunge and then its store. getFolderParam either returns a folder from a
 * connected store or throws a RuntimeException. The operations then catch messaging errors and
 * return a default value instead of throwing.
 */
package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.bl.admin.Mailbox;
import com.sun.mail.pop3.POP3SSLStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

public class Pop3ImapMailUtils {

    /**
     * Flags every INBOX message deleted; the deletion only takes effect when closeFolder closes
     * the folder with expunge. MessagingExceptions are dropped silently, and a RuntimeException
     * from getFolderParam reaches the caller.
     */
    public static void deleteMessagesParam(LoginData data){
    	try {
            Folder folder = getFolderParam(data);
            folder.open(Folder.READ_WRITE);
                        
            Message[] msg = folder.getMessages();
            for (int i=0 ; i<msg.length ; i++) {
                msg[i].setFlag(Flags.Flag.DELETED, true);
            }
            closeFolder(folder);
        } catch (MessagingException e) {
        }
        
    }
    
    
    /**
     * Returns true only if the store connects and INBOX opens read-write; any exception, including
     * the RuntimeException from getFolderParam, yields false.
     */
    public static boolean testConnection(Mailbox mb) {
    	LoginData data = new LoginData(mb.getMailboxRow());
        try {
            Folder folder = getFolderParam(data);
            folder.open(Folder.READ_WRITE);
            Pop3ImapMailUtils.closeFolder(folder); 
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    
    
    public static Folder getFolderParam(LoginData data) {
    	Properties props = new Properties();
       
    	// protocol 1 is POP3, everything else is IMAP
    	if(data.isSSL && data.protocol == 1) {
			// SSL POP3 uses an SSL socket factory on port 995, with fallback to a plain socket
			// turned off.
			props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.pop3.socketFactory.fallback", "false");
			props.setProperty("mail.pop3.port", "995");
			props.setProperty("mail.pop3.socketFactory.port", "995");
		}
		else if (data.isSSL && data.protocol != 1) {
			// Any SSL protocol other than 1 sets the mail.imap.* SSL properties on port 993, which
			// the imap store created below reads.
			props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.imap.port", "993");
			props.setProperty("mail.imap.socketFactory.port", "993");
			props.setProperty("mail.imap.socketFactory.fallback", "false");
		}
        
        MailAuthenticatorParam mailAuthenticator = null;
        Session session = null;
        
        // With isSecure the session gets an authenticator built from the same login data;
        // otherwise credentials come only from the connect call below.
        if(data.isSecure){
            mailAuthenticator = new MailAuthenticatorParam(data);
            
            session = Session.getInstance(props, mailAuthenticator);
        }else{
            // a session of its own, with this mailbox's properties
            session = Session.getInstance(props);
        }
        
        Store store = null;
        Folder folder = null;
        
        try {
            // Protocol 2 selects the imap provider and 3 selects imaps; every other value,
            // including 1, falls through to POP3.
            switch (data.protocol) {
				case 2:
				{
					store = session.getStore("imap");
					break;
				}
				case 3:
				{
					store = session.getStore("imaps");
					break;
				}
				default:
				{
					if (data.isSSL) {
						// For SSL POP3 the store is built directly as a POP3SSLStore, from a
						// URLName with port 995 and an empty file part.
						URLName uri = new URLName("pop3", data.hostname, 995, "",
								data.user, data.password);

						store = new POP3SSLStore(session, uri);
					} else {
						store = session.getStore("pop3");
					}
					break;
				}
			}
            // A failure in getStore, connect or the folder lookup is only printed; folder then
            // stays null and the check below turns that into a RuntimeException.
            store.connect(data.hostname, data.user, data.password);
            folder = store.getDefaultFolder().getFolder("INBOX");
        } catch(Exception e) { 
            e.printStackTrace();
        }
        
        if (folder == null) {
            throw new RuntimeException("Cannot connect to mail server");
        }
        return folder;
    }
    
    
    
    /**
     * Closing with true expunges messages flagged deleted; the store is closed after the folder so
     * that the connection is released, also when the folder could not be opened. Errors are ignored.
     */
    public static void closeFolder(Folder folder) {
        try {
            if (folder.isOpen())
                folder.close(true);
            folder.getStore().close();
        }
        catch (MessagingException e) {}
    }
    

    /**
     * Returns the first message's content converted with toString, or null for an empty INBOX or
     * any exception; the finally block runs closeFolder on every path, including the early return.
     */
    public static String getContentFirstParam(LoginData data) {
        Folder folder = getFolderParam(data);
        String content = "";
        
        try {
            folder.open(Folder.READ_ONLY);
            
            Message[] messages = folder.getMessages();
            
            if(messages.length <= 0) {
                return null;
            }
            
            content = messages[0].getContent().toString();
            
            
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        } finally {
            closeFolder(folder);
        }
        
        return content;
    }
    

    /**
     * Same flow as getContentFirstParam, but returns the first message's subject, which can itself
     * be null.
     */
    public static String getSubjectFirstParam(LoginData data) {
        Folder folder = getFolderParam(data);
        String subject = "";
        
        try {
            folder.open(Folder.READ_ONLY);
           
            Message[] message = folder.getMessages();
            
            if(message.length <= 0) {
            	return null;
            }

                subject = message[0].getSubject();
            
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        } finally {
            closeFolder(folder);
        }
        
        return subject;
    }    
    
    

    /**
     * Reads with the platform default charset and appends a newline after every line, so "a\r\nb"
     * becomes "a\nb\n". On a read error the text read so far is returned, and the stream is closed
     * in every case.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    

    /**
     * The subject must match exactly, including case; messages without a subject never match, and
     * a null argument matches nothing. On an error the count reached so far is returned.
     */
    public static int getMessagesCountSubjectParam(LoginData data, String subject){
        int count = 0;

        Folder folder = getFolderParam(data);
        try {
            folder.open(Folder.READ_WRITE);
            Message[] messages = folder.getMessages();
            
            for(Message msg : messages) {
                if(msg.getSubject() != null && msg.getSubject().equals(subject)) {
                    count++;
                }
            }
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } finally {
            closeFolder(folder);
        }
        
        return count;
    }
    

    /**
     * Returns the INBOX message count, or 0 if opening the folder fails.
     */
    public static int getMessagesCountParam(LoginData data){
        int count = 0;

        Folder folder = getFolderParam(data);
        try {
            folder.open(Folder.READ_WRITE);
            Message[] messages = folder.getMessages();
            
            count = messages.length;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } finally {
            closeFolder(folder);
        }
        
        return count;
    }
    

    
    /**
     * Returns null when opening fails. With an empty folder, the empty array is returned.
     */
    public static Message[] getMessages(LoginData data){
        Message[] msg = null;

        Folder folder = getFolderParam(data);
        try {
            folder.open(Folder.READ_WRITE);
            msg = folder.getMessages();
            // copy every message into memory while the folder is still open
            for (int i = 0; i < msg.length; i++) {
                // Each element is replaced in place in the array that is returned; the cast
                // requires the provider to return MimeMessage instances.
                msg[i] = new MimeMessage((MimeMessage) msg[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeFolder(folder);
        }
        
        return msg;
    }
}
