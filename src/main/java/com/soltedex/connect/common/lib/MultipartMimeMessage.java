package com.soltedex.connect.common.lib;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.sysparam.composer.MessageBodyCharset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/*
 * This is the sub class of SimpleEmailMessage, used to supporting sending attachment
 * of a file into an email message.
 */

public class MultipartMimeMessage extends SimpleEmailMessage {

    private List<String> attachmentFileNames = new ArrayList<String>();

    // add the attachment
    public void addAttachment(String filename) {
        attachmentFileNames.add(filename);
    }

    // This method is to compose the message. It overrides composeMessage()
    // in the parent class.
    @Override
    protected void composeMessage() {
        //set the charset
        String charset = bodyCharset;
        if (charset == null){
            //Get the defaultCharset
            charset = MessageBodyCharset.getInstance().getString();
        }
        String charsetSpecifier = 
            "; charset=" + MimeUtility.quote(charset, "");
        
        //Create a new message
        if (jMessage == null) {
            jMessage = new MimeMessage(getSession());
        }
        
        try {
            //If there are both PlainTextMessageBody and HtmlMessageBody, or any attachment,
            //multiple MimeBodyPart can exists in one MimeMultipart.
            if ((textBody != null && htmlBody != null)
                    || attachmentFileNames.size() > 0) {
                MimeMultipart mpart = new MimeMultipart();

                //Set the content of PlainTextMessageBody as a MimeBodyPart of MimeMultipart
                if (null != textBody) {
                    MimeBodyPart text = new MimeBodyPart();
                    text.setContent(textBody, "text/plain" + charsetSpecifier);
                    mpart.addBodyPart(text);
                }

                //Set the content of HtmlMessageBody as a MimeBodyPart of MimeMultipart
                if (null != htmlBody) {
                    MimeBodyPart html = new MimeBodyPart();
                    html.setContent(htmlBody, "text/html" + charsetSpecifier);
                    mpart.addBodyPart(html);
                }

                //Add the attachments as MimeBodyParts of MimeMultipart.
                //Each attachment is read from a file on the local disk.
                for (String filename : attachmentFileNames) {
                    MimeBodyPart fAttach = new MimeBodyPart();
                    fAttach.setDataHandler(new DataHandler(new FileDataSource(
                            filename)));
                    fAttach.setFileName(new File(filename).getName());
                    mpart.addBodyPart(fAttach);
                }
                jMessage.setContent(mpart);
            } else {
                //Because there is either Plain text or Html in the message body. Just use javamail
                //api to set text or content.
                if (textBody != null) {
                    jMessage.setText(textBody, charset);
                } else if (htmlBody != null) {
                    jMessage.setContent(htmlBody, "text/html" + charsetSpecifier);
                }

            }

            //In case the date is not set.
            if (jMessage.getSentDate() == null) {
                jMessage.setSentDate(CRMTime.getCurrentDate());
            }

            jMessage.saveChanges();
        } catch (MessagingException e) {
            Debug.MIME.println(e.getMessage());
        } catch (Exception e) {
            Debug.MIME.println(e.getMessage());
        }
    }
}
