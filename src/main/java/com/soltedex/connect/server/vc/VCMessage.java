/*
 * Wraps an incoming SMTP message as MIME and extracts tracking data from it. The constructor
 * parses a MessageContext from the envelope sender, leaving it null when there is no sender.
 * getLinks lists the URLs in the first text body, parsed as HTML or plain text by MIME type. The
 * two detector methods scan image URLs in the HTML body, decode each one and resolve it through
 * AliasedLinkCache. They return the match nearest the end of the parsed list whose link id is -3
 * (read) or -2 (HTML).
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMString;
import com.solritra.common.lib.VArray;
import com.solritra.smtp.protocol.SmtpMessage;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.lib.URLDecoder;
import com.soltedex.connect.common.mime.KcMimeBodyPart;
import com.soltedex.connect.common.mime.KcMimeMessage;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.aliaser.UnaliasingResult;

/**
 * This class is responsible for retrieving relevent info from
 * incoming messages.  Its primary use is to retrieve a
 * MessageContext.
 */
final class VCMessage extends KcMimeMessage
{
    private MessageContext context = null;

    public VCMessage(SmtpMessage msg)
    {
        super(msg);

        // Validity is asserted before any body is read by the methods below.
        Debug.kcassert(isValidMimeMessage(), "Mail Composer generated invalid MIME message: " + msg);

        String from = getEnvelopeSender();

        // With no envelope sender, context stays null and getMessageContext returns null, so
        // callers must allow for a message without context.
        if( from != null )
        {
            context = new MessageContext();
            context.parseContextFromString(from);
        }
    }

    /**
     * The size is the length of the raw message data.
     */
    public long getSize()
    {
        return getData().length;
    }

    public MessageContext getMessageContext()
    {
        return context;
    }

    /**
     * Returns null when there is no text body; otherwise one string per parsed URL, or an empty
     * array when the body holds no links.
     */
    public String[] getLinks()
    {
        KcMimeBodyPart bodyPart = super.getFirstTextBody();
        // A message with no text body part has no links.
        if (bodyPart == null)
            return null;

        String content = bodyPart.getContent();

        Debug.kcassert(content != null);

        VArray links = null;

        if (bodyPart.isMimeType("text/html")) {
            links = URLLink.parseHtmlUrls(content, "");
        } else {
            links = URLLink.parseTextUrls(content);
        }
        
        String[] outLinks = new String[links.size()];
        
        int i = links.size();
        // Filling from the end keeps positions aligned: outLinks[i] holds list element i, so the
        // output order matches the parser's.
        while (i-- > 0)
        {
            outLinks[i] = ((CRMString) links.elementAt(i)).getText();
        }

        return outLinks;
    }

    /**
     * Returns null when the HTML body is missing or empty, or when no image link resolves to the
     * read-detector id.
     */
    public String getReadDetector() 
    {
        String detector = null;
        VArray links = null;
        
        String content = super.getHtmlBody();
        if( content != null && content != ""){
            // look for a link that has the read tracker id
            links = URLLink.parseGifs(content,"");
            UnaliasingResult result = null;
            String link = null;
            
            // Scanning backwards means that with several read detectors, the one latest in the
            // parsed list is returned.
            int i = links.size();
            while (i-- > 0) 
            {
                // remember to decode these guys
                link = URLDecoder.decode(((CRMString)links.elementAt(i)).getText());
                
                // now check this link
                result = AliasedLinkCache.getInstance().getIDs(link);
                
                // Unknown links and links with any other id are skipped; only link id -3 ends the
                // search.
                if( result == null || result.getLinkId() != -3L )
                    continue;
                else {
                    // found one;
                    detector = link;
                    break;
                }
            }
        }
        
        return detector;
    }
    
    /**
     * Same scan as getReadDetector, but a match needs link id -2; returns null on the same empty
     * or no-match cases.
     */
    public String getHTMLDetector() 
    {
        String detector = null;
        VArray links = null;
        
        String content = super.getHtmlBody();
        if( content != null && content != ""){
            // look for a link that has the HTML detector id
            links = URLLink.parseGifs(content,"");
            UnaliasingResult result = null;
            String link = null;
            
            int i = links.size();
            while (i-- > 0) 
            {
                // remember to decode these guys
                link = URLDecoder.decode(((CRMString)links.elementAt(i)).getText());
                
                // now check this link
                result = AliasedLinkCache.getInstance().getIDs(link);
                
                // Only link id -2 ends the search; unknown links and any other id are skipped.
                if( result == null || result.getLinkId() != -2L )
                    continue;
                else {
                    // found one;
                    detector = link;
                    break;
                }
            }
        }
        
        return detector;
    }
}
