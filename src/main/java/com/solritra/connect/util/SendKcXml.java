/*
 * Reads a whole message body from a named file or from standard input and mails it as plain text
 * over SMTP to one fixed event-listener recipient, using the host and port given on the command
 * line. main calls initArgs first, which stores the host, the port and the text in fields. It then
 * calls sendMsg, which builds a JavaMail session from those fields, so sending depends on initArgs
 * having returned true. The process exits with status 0 only when the send succeeds, and with 1
 * otherwise.
 */
package com.solritra.connect.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * This class is for reading KanaConnect XML from a file 
 * and sending it to the Connect event listener via SMTP.
 *
 */
public class SendKcXml {

  private String host;
  private int port;
  private String msgToSend;
  
  public String getHost() {
      return this.host;
  }

  public void setHost(String host) {
      this.host = host;
  }

  public int getPort() {
      return this.port;
  }

  public void setPort(int port) {
      this.port = port;
  }

  protected String readToString(InputStream in) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    byte[] buf = new byte[2048];
    int cc;
    // Each read returns up to 2048 bytes and -1 at end of stream; only cc bytes are written
    // because the last chunk is usually partial.
    while (-1 != (cc = in.read(buf,0,2048))) {
      baos.write(buf,0,cc);
    }
    
    // The bytes are decoded with the platform default charset, so non-ASCII XML in another
    // encoding may not come through unchanged.
    return new String(baos.toByteArray());
    
  }

  public boolean initArgs(String[] args) {
      
    // Fewer than two arguments returns false, which main turns into the usage message and exit
    // status 1.
    if (args.length < 2) {
        return false;
    }

    setHost(args[0]);
    try {
        // A non-numeric port such as "abc" throws NumberFormatException, which is caught below.
        int parsed_port = Integer.parseInt(args[1]);
        setPort(parsed_port);
    }
    catch(Exception x) {
        System.err.println("Invalid port: " + args[1]);
        return false;
    }

    // Standard input stays the source when there is no third argument or when it is "-".
    InputStream input = System.in;
    boolean closeStream = false;
    try {
    
        if (args.length > 2) {
            String fname0 = args[2];
            if (!("-".equals(fname0))) {
                File file0 = new File(fname0);
                if (!file0.exists()) {
                    System.err.println("File " + file0.getAbsolutePath() + " does not exist");
                    return false;
                }
                input = new FileInputStream(file0);
                    closeStream = true;
            }
        }

        msgToSend = readToString(input);
        return true;
    }
    catch (Exception x) {
        x.printStackTrace();
        return false;
    }
    finally {
        // Only a stream opened from a file is closed; System.in is left open.
        if (closeStream) {
            try {
                input.close();
            }
            catch (Exception x) { }
        }

    }
 }

  public boolean sendMsg() {

    Properties mailProps = new Properties();
    
    // trans.connect() is called with no arguments, so it relies on these two session properties
    // for the server.
    mailProps.setProperty("mail.smtp.host",host);
    mailProps.setProperty("mail.smtp.port",Integer.toString(port));
    
    try {
        // Create mail session and activate
        Session session = Session.getInstance(mailProps);

        // Create the message object
        MimeMessage msg = new MimeMessage(session);
        msg.setHeader("to","eventlistener@events.example");
        msg.setRecipients(Message.RecipientType.TO,"eventlistener@events.example");
        msg.setText(msgToSend);
        Transport trans = session.getTransport("smtp");
        trans.connect();
        trans.sendMessage(msg,msg.getRecipients(Message.RecipientType.TO));
        trans.close();
        return true;
    }
    catch(Exception x) {
        x.printStackTrace();
        return false;
    }
    
 }
 
 public static void main(String[] args) {
    SendKcXml sender = new SendKcXml();
    if (!sender.initArgs(args)) {
        System.err.println("Usage: host port [kcxml-file]");
        System.exit(1);
    }
    
    if (sender.sendMsg()) {
        System.exit(0);
    }
    else {
        System.exit(1);
    }

  }
  
}
