/*
 * Wraps one message-body row, exposes its email client, content URL and parse status, and counts
 * its link, merge-tag and image items as good or bad. Each count method first reloads the matching
 * item rows from the item table through getAllLinks, getAllMergeTags or getAllImages. It wraps
 * each row and tallies it by status. Parsing and validation are handed to a MessageHandler
 * together with the body row, so the counts show whatever item statuses the table holds when they
 * are called. Changes to the body row and its email client are written through update under the
 * caller's transaction.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageBodyTable;
import com.soltedex.connect.common.db.MessageItemRow;
import com.soltedex.connect.common.db.MessageItemTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

public class MessageBody extends MasterBusinessObject {

    /**
     * Backing row for this body; every getter, count and handler call reads it or passes it on, so
     * it must be non-null before any method is used.
     */
    private MessageBodyRow _mBodyRow = null;
    /**
     * These three fields hold the item rows from the latest getAllLinks, getAllMergeTags and
     * getAllImages calls respectively; each call replaces its own field and nothing else reads
     * them.
     */
    private VArray _mItemRows = null;
    private VArray _mMergeTagRows = null;
    private VArray _mImageRows = null;

    /**
     * Creates an Object of type MessageBody
     * @param body_row  A MessageBodyRow object
     */
    public MessageBody(MessageBodyRow body_row) {
        _mBodyRow = body_row;
    }

    public MessageBody(MessageRow message_row, long email_client_id) {
        // Builds a new body row for the message and email client through the body table rather
        // than wrapping an existing one.
        _mBodyRow = MessageBodyTable.getInstance().createRow(message_row, email_client_id);

    }

    public void update(TransactionManager tm) {
        // Writes the body row first, then its email client, both through the same transaction tm.
        _mBodyRow.update(tm);
        _mBodyRow.getEmailClient().update(tm);
    }
    /**
     * Returns the email client name
     * @return String
     */
    public String getEmailClientName() {
        return (_mBodyRow.getEmailClient().getName());
    }

    /**
     * Returns the email client ID
     * @return long
     */
    public long getEmailClientID() {
        return (_mBodyRow.getEmailClient().getID());
    }

    /**
     * Returns the content URL, or an empty string if none is set
     * @return String
     */
    public String getContentURL() {
        String url = _mBodyRow.getContentURL();
        // A missing URL comes back as an empty string, so callers of this getter never receive
        // null.
        if (url == null) {
            url = "";
        }
        return url;
    }

    /**
     * Sets the content URL
     * @param url  A String value
     */
    public void setContentURL(String url) {
        _mBodyRow.setContentURL(url);
    }

    /**
     * this method retrieves all the links associated with this message body
     * @return the links
     */
    public VArray getAllLinks() {
        VArray links = new VArray();
        // Reloads link rows on every call; only rows of type URL that carry a link row become Link
        // objects, so three URL rows where one has no link row yield two Links.
        _mItemRows = MessageItemTable.getInstance().getLinkRows(_mBodyRow);
        for (int i = 0; i < _mItemRows.size(); i++) {
            MessageItemRow row = (MessageItemRow)_mItemRows.elementAt(i);
            if (row.getItemType() == MessageItemRow.URL) {
                LinkRow link_row = row.getLink();
                if (link_row != null) {
                    Link my_link = new Link(link_row);
                    links.addElement(my_link);
                }
            }
        }
        return links;

    }

    public VArray getAllMergeTags() {
        VArray tags = new VArray();
        // The table is asked for merge-tag rows only, and the type is checked again before each
        // row is wrapped.
        _mMergeTagRows = MessageItemTable.getInstance().getBodyItemsByType(_mBodyRow, MessageItemRow.MERGETAG);
        for (int i = 0; i < _mMergeTagRows.size(); i++) {
            MessageItemRow row = (MessageItemRow)_mMergeTagRows.elementAt(i);
            if (row.getItemType() == MessageItemRow.MERGETAG) {
                MessageMergeTag my_tag = new MessageMergeTag(row);
                tags.addElement(my_tag);
            }
        }
        return tags;

    }

    public VArray getAllImages() {
        VArray tags = new VArray();
        // Image rows are wrapped in MessageMergeTag too, which gives them the isValid and
        // isUnverifiable checks that the image counts rely on.
        _mImageRows = MessageItemTable.getInstance().getBodyItemsByType(_mBodyRow, MessageItemRow.IMAGE);
        for (int i = 0; i < _mImageRows.size(); i++) {
            MessageItemRow row = (MessageItemRow)_mImageRows.elementAt(i);
            if (row.getItemType() == MessageItemRow.IMAGE) {
                MessageMergeTag my_tag = new MessageMergeTag(row);
                tags.addElement(my_tag);
            }
        }
        return tags;
    }

    public int getBadLinkCount() {
        VArray links = getAllLinks();
        int bad = 0;
        for (int i = 0; i < links.size(); i++) {
            Link my_link = (Link)links.elementAt(i);
            // A link is bad only when it is neither valid nor unverifiable, so unverifiable links
            // fall into the good count; getGoodLinkCount applies the opposite test.
            if ((!my_link.isLinkValid(this)) && (!my_link.isLinkUnverifiable(this))) {
                bad++;
            }
        }
        return bad;
    }

    /**
     * This method returns all the bad merge tags
     * @return bad
     */
    public int getBadMergeTagCount() {
        VArray tags = getAllMergeTags();
        int bad = 0;
        for (int i = 0; i < tags.size(); i++) {
            MessageMergeTag my_tag = (MessageMergeTag)tags.elementAt(i);
            // Only VALID passes, so unlike links and images an unverifiable merge tag counts as
            // bad.
            if (!my_tag.isValid()){
                bad++;
            }
        }
        return bad;
    }

    /**
     * This method returns all the bad images
     * @return bad
     */
    public int getBadImageCount() {
        VArray tags = getAllImages();
        int bad = 0;
        for (int i = 0; i < tags.size(); i++) {
            MessageMergeTag my_tag = (MessageMergeTag)tags.elementAt(i);
            // Images follow the link rule: an unverifiable image is not bad, only one that is
            // neither valid nor unverifiable.
            if (!my_tag.isValid() && !my_tag.isUnverifiable()){
                bad++;
            }
        }
        return bad;
    }

    public int getGoodLinkCount() {
        VArray links = getAllLinks();
        int good = 0;
        for (int i = 0; i < links.size(); i++) {
            Link my_link = (Link)links.elementAt(i);
            if (my_link.isLinkValid(this) || my_link.isLinkUnverifiable(this)) {
                good++;
            }
        }
        return good;
    }

    public int getGoodMergeTagCount() {
        VArray tags = getAllMergeTags();
        int good = 0;
        for (int i = 0; i < tags.size(); i++) {
            MessageMergeTag my_tag = (MessageMergeTag)tags.elementAt(i);
            // Only VALID counts here, matching getBadMergeTagCount, so every tag lands in exactly
            // one of the two counts.
            if (my_tag.isValid()) {
                good++;
            }
        }
        return good;
    }

    public int getGoodImageCount() {
        VArray tags = getAllImages();
        int good = 0;
        for (int i = 0; i < tags.size(); i++) {
            MessageMergeTag my_tag = (MessageMergeTag)tags.elementAt(i);
            if (my_tag.isValid() || my_tag.isUnverifiable()) {
                good++;
            }
        }
        return good;
    }

    /**
     * This method checks the status in body for pass or zero size
     * @return true if status is pass or zero size else return false
     */
    public boolean isParsed() {
        // A zero-size body also counts as parsed; isZeroSize is the way to tell the two statuses
        // apart.
        if (_mBodyRow.getStatus() == MessageBodyRow.PARSED ||
            _mBodyRow.getStatus() == MessageBodyRow.ZERO_SIZE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method checks the status in body for zero size
     * @return true if status is zero size else return false
     */
    public boolean isZeroSize() {
            return _mBodyRow.getStatus() == MessageBodyRow.ZERO_SIZE;
    }

    /**
     * Validates the link items of this body
     * @param mh the message handler doing the validation
     */
    public void validateLinks(MessageHandler mh) {
        // Passes the body row with item kind code 1 to the handler, which does the checking;
        // validateImages and validateMergeTags differ only in the code they pass.
        mh.validateItems(_mBodyRow, 1);
    }

    public void validateImages(MessageHandler mh) {
        mh.validateItems(_mBodyRow, 3);
    }

    public void validateMergeTags(MessageHandler mh) {
        mh.validateItems(_mBodyRow, 4);
    }

    public void parseMsgItems(MessageHandler mh)  {
        if (getContentURL() == null) return;
        // MalformedURLException and UnsupportedEncodingException are subclasses of IOException, so
        // they must be caught before it; every failure is only logged, and only when BL debugging
        // is enabled, so the caller gets no signal.
        try {
            mh.parseItems(_mBodyRow);
        } catch (MalformedURLException ex) {
            if(Debug.BL.isEnabled())
                Debug.BL.printException(ex, "error parsing content");
        } catch (UnsupportedEncodingException ie) {
            if(Debug.BL.isEnabled())
                Debug.BL.printException(ie, "UnsupportedEncodingException " + ie + "- do nothing");
        } catch (IOException ex) {
            if(Debug.BL.isEnabled())
                Debug.BL.printException(ex, "error parsing content");
        }
    }

    public void parseMsgItemsByType(MessageHandler mh, int item_type)  {
        if (getContentURL() == null) return;
        try {
            // Works like parseMsgItems, but the handler parses only items of item_type, with the
            // same catch order and logging.
            mh.parseItemsByType(_mBodyRow, item_type);
        } catch (MalformedURLException ex) {
            if(Debug.BL.isEnabled())
                Debug.BL.printException(ex, "error parsing content");
        } catch (UnsupportedEncodingException ie) {
            if(Debug.BL.isEnabled())
                Debug.BL.printException(ie, "UnsupportedEncodingException " + ie + "- do nothing");
        } catch (IOException ex) {
            if(Debug.BL.isEnabled())
                Debug.BL.printException(ex, "error parsing content");
        }

     }
     /**
      * Package-private accessor to the backing row; deleteBody goes through it.
      */
     MessageBodyRow getBodyRow() {
            return _mBodyRow;
     }
     public void deleteBody() {
         getBodyRow().delete();
     }
     /**
      * Returns Content Type
      * @return int
      */

     public int getContentType() {
         return _mBodyRow.getContentType();
     }

     /**
      * Returns the number of good and bad link items
      */

     public int[] getGoodBadLinkCount() {
         VArray links = getAllLinks();
         int good = 0;
         int bad = 0;
         for (int i = 0; i < links.size(); i++) {
             Link my_link = (Link)links.elementAt(i);
             int status = my_link.getItemStatus(this);
             // Status codes 1 and 2 count as good and any other code as bad, so every link lands
             // in one bucket; statuses 1, 2 and 0 give {2, 1}.
             if (status == 1 ||
                 status == 2) {
                 good++;
             } else {
                 bad++;
             }
         }
         // Index 0 holds the good count and index 1 the bad count, as in the two sibling methods
         // below.
         return new int[] {good, bad};
     }

     /**
      * Returns the number of good and bad merge tag items
      */

     public int[] getGoodBadMergeTagCount() {
         VArray tags = getAllMergeTags();
         int good = 0;
         int bad = 0;
         for (int i = 0; i < tags.size(); i++) {
             MessageMergeTag my_tag = (MessageMergeTag)tags.elementAt(i);
             // Only VALID is good here; an unverifiable tag goes to the bad count.
             if (my_tag.isValid()) {
                 good++;
             } else {
                 bad++;
             }
         }
         return new int[] {good, bad};
     }


     /**
      * Returns the number of good and bad image items
      */

     public int[] getGoodBadImageCount() {
         VArray tags = getAllImages();
         int good = 0;
         int bad = 0;
         for (int i = 0; i < tags.size(); i++) {
             MessageMergeTag my_tag = (MessageMergeTag)tags.elementAt(i);
             // Unverifiable images count as good, the same split used by getGoodImageCount and
             // getBadImageCount.
             if (my_tag.isValid() || my_tag.isUnverifiable()) {
                 good++;
             } else {
                 bad++;
             }
         }
         return new int[] {good, bad};
     }
}
