/*
 * Holds the content URLs of a message as plain strings, ready for
 * MessageValidator.validateContentUrls to read through the getters. One constructor takes values
 * as given. The other reads each named body of a Message and keeps its content URL, and collects
 * the additional bodies and attachments into lists. Nothing changes after construction. A missing
 * body leaves its field null, and a list with no non-null entries stays null rather than empty.
 */
package com.soltedex.connect.common.content;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.bl.conversation.MessageAttachmentList;
import com.soltedex.connect.common.bl.conversation.MessageBody;

import java.util.ArrayList;
import java.util.List;

public class MessageUrls {
    /**
     * This is the message's own body array, not a copy. MessageValidator matches it by index
     * against the results of the handler's validation.
     */
    private VArray allBodies;
    private String html;
    private String text;
    private String aol;
    private String shorttext;
    private String referral;
    private List<String> additionalUrls;
    private List<String> attachmentUrls;

    public MessageUrls(VArray allBodies, String html, String text, String aol, String shorttext, String referral,
                       List<String> additionalUrls, List<String> attachmentUrls){
        this.allBodies = allBodies;
        this.html = html;
        this.text = text;
        this.aol = aol;
        this.shorttext = shorttext;
        this.referral = referral;
        this.additionalUrls = additionalUrls;
        this.attachmentUrls = attachmentUrls;
    }

    /**
     * Each single body passes through getBodyLocation, so an absent body gives null. The two lists
     * come from the loops below and follow their null rule.
     */
    public MessageUrls(Message message){
        this.allBodies = message.getBodies();
        this.html = getBodyLocation(message.getHtmlBody());
        this.text = getBodyLocation(message.getTextBody());
        this.aol = getBodyLocation(message.getAOLBody());
        this.shorttext = getBodyLocation(message.getShortTextBody());
        this.referral = getBodyLocation(message.getReferralBody());

        this.additionalUrls = getBodyLocations(message.getAdditionalBodies());
        this.attachmentUrls = getAttachLocations(message.getMessageAttachments());
    }


    public VArray getAllBodies() {
        return allBodies;
    }
    public String getHtml() {
        return html;
    }
    public String getText() {
        return text;
    }
    public String getAol() {
        return aol;
    }
    public String getShorttext() {
        return shorttext;
    }
    public String getReferral() {
        return referral;
    }
    public List<String> getAdditionalUrls() {
        return additionalUrls;
    }
    public List<String> getAttachmentUrls() {
        return attachmentUrls;
    }

    /**
     * Null elements are skipped and the list is created only on the first real body. An empty
     * array, or one holding only nulls, therefore returns null, so callers must null-check. For
     * example, [null, b1] gives a one-element list holding b1's URL.
     */
    private List<String> getBodyLocations(VArray bodies){
        List<String> result = null;
        for (int i = 0; i < bodies.size(); i++) {
            MessageBody body = (MessageBody)bodies.elementAt(i);
            if (null != body) {
                if (null == result) {
                    result = new ArrayList<String>();
                }
                result.add(body.getContentURL());
            }
        }
        return result;
    }
    /**
     * Uses the same lazy-list rule as getBodyLocations, applied to the attachment list instead of
     * a body array.
     */
    private List<String> getAttachLocations(MessageAttachmentList attachList){
        List<String> result = null;
        for (int i = 0; i < attachList.size(); i++) {
            MessageAttachment attachment = (MessageAttachment)attachList.elementAt(i);
            if (null != attachment) {
                if (null == result) {
                    result = new ArrayList<String>();
                }
                result.add(attachment.getContentURL());
            }
        }
        return result;
    }
    private String getBodyLocation(MessageBody body){
        return null != body ? body.getContentURL() : null;
    }
}
