/*
 * Backs a click heatmap page for one message. It reads the selected message and instance IDs from
 * the request, then loads the message row and, for a locked message, its body row. getLinkClicks
 * and getLinks sum TOTAL_LINKS_CLICKED per link from MsgSegLinkAggTable, narrowed to one instance
 * when an instance ID is set. getMessageUrl, getBaseUrl and getMessageContent resolve the body's
 * content URL against the campaign URL prefix, and getMessageContent also fetches the page over
 * HTTP. The two select builders render the message and instance pickers, where the value 0 means
 * no selection.
 */
package com.soltedex.connect.gui.reporter;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.conversation.Link;
import com.soltedex.connect.common.content.ContentDecoder;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.DataSummation;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.HtmlUtils;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.BaseJspPage;
import com.soltedex.connect.server.vc.MsgSegLinkAggTable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HeatmapReport extends BaseJspPage {

    /**
     * Request parameter name for the selected message ID, read by both constructors.
     */
    public final String P_MESSAGE="selectedMessage";
    /**
     * Request parameter name for the selected instance ID; 0 or absent means clicks from all
     * instances are summed.
     */
    public final String P_INSTANCE="selectedInstance";

    private long selectedMessageId = 0;
    private long selectedInstanceId = 0;
    /**
     * getBody and getMessage reuse these cached rows only while the row's message ID equals
     * selectedMessageId. getLinkClicks, getLinks, getCampaignName and getMessageName read the
     * fields directly, so after setSelectedMessageId they keep the old rows until getBody or
     * getMessage runs again.
     */
    private MessageBodyRow selectedBodyRow = null;
    private MessageRow selectedMessageRow = null;


    public HeatmapReport(ReportNavigator nav, HttpServletRequest request) {
        super(request);

        String messageId = (String)this.params.get(P_MESSAGE);
        String instanceId = (String) this.params.get(P_INSTANCE);

        // These locals shadow the fields of the same name and reach the fields only through the
        // setters below; a missing parameter leaves 0.
        long selectedMessageId = 0;
        long selectedInstanceId = 0;
        if (messageId != null) {
            // Long.parseLong throws NumberFormatException for a non-numeric value, so a bad
            // parameter fails the constructor.
            selectedMessageId = Long.parseLong(messageId);
        }

        if (instanceId != null) {
            selectedInstanceId = Long.parseLong(instanceId);
        }

        setSelectedMessageId(selectedMessageId);
        setSelectedInstanceId(selectedInstanceId);

        // The IDs must be set before these calls, since both look up rows by selectedMessageId.
        selectedBodyRow = getBody();
        selectedMessageRow = getMessage();
    }

    public HeatmapReport(HttpServletRequest request) {
        super(request);

        // This constructor has no null check, so both parameters are expected to be present and
        // numeric.
        setSelectedMessageId(Long.parseLong(params.get(P_MESSAGE).toString()));
        setSelectedInstanceId(Long.parseLong(params.get(P_INSTANCE).toString()));

        selectedBodyRow = getBody();
        selectedMessageRow = getMessage();
    }
    
    private MessageBodyRow getBody() {

        // The cached body is reused only when it belongs to the current message; otherwise the
        // message is looked up again.
        if (selectedBodyRow != null && selectedBodyRow.getMessageID() == selectedMessageId) {
            return selectedBodyRow;
        }

        MessageRow message = (MessageRow) MessageTable.getInstance().getRow(getSelectedMessageId());
        // Only a locked message yields a body. An unlocked or unknown message returns null without
        // clearing the previously cached body.
        if (message != null && message.isLocked()) {
            selectedBodyRow = message.getBodyByContent(2, false);
            return selectedBodyRow;
        } else {
            return null;
        }
    }

    private MessageRow getMessage() {

        // Same ID-matched cache as getBody, but any message row found is cached, locked or not.
        if (selectedMessageRow != null && selectedMessageRow.getID() == selectedMessageId) {
            return selectedMessageRow;
        }

        selectedMessageRow = (MessageRow) MessageTable.getInstance().getRow(getSelectedMessageId());
        return selectedMessageRow;
    }

        public String getLinkClicks() {

            // Builds one script statement per clicked link. For example, a link whose URL is a"b
            // with 3 clicks gives map["a\"b"]=3; and a newline. Returns an empty string when no
            // body is selected.
            StringBuilder map = new StringBuilder();

            MessageBodyRow bodyRow = selectedBodyRow;

            if (bodyRow == null) {
                return map.toString();
            }

        MsgSegLinkAggTable msgSegLinkAggTable = MsgSegLinkAggTable.getInstance();

            VArray allLinks = LinkTable.getInstance().getAllLinksWithClicksForMessage(selectedMessageId);

        for (int j = 0; j < allLinks.size(); j++) {

            Link link = (Link) allLinks.elementAt(j);
            String where = "MESSAGE_ID = ? and LINK_ID = ?";

                // With instance 0 the sum covers every instance of the message.
                if (selectedInstanceId != 0)
                    where += " and INSTANCE_ID = ? ";

            DataSummation dsum = new DataSummation("TOTAL_LINKS_CLICKED");
            dsum.setWhere(where);
            dsum.addParam(selectedMessageId);
            dsum.addParam(link.getID());

                // Parameters bind in placeholder order, so the instance ID must be added after the
                // message and link IDs.
                if (selectedInstanceId != 0)  dsum.addParam(selectedInstanceId);

            long clickCount = msgSegLinkAggTable.getSum(dsum);
            
            // Links whose sum is 0 are left out of the output.
            if (clickCount > 0) {
                    String linkUrl = link.getURL();
                map.append("map[\"").append(escapeScriptString(linkUrl)).append("\"]=").append(clickCount).append(";\n");
            }
        }

        return map.toString();
    }

    /**
     * Escapes backslashes before quotes. In the other order the backslash added before each quote
     * would itself be doubled, so a"b would become a\\"b instead of a\"b. A null URL stays null,
     * which StringBuilder.append writes as the text null.
     */
    private static String escapeScriptString(String s) {
        if (s == null) return null;
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public Map<Link, Long> getLinks() {

        // Same per-link sums as getLinkClicks, keyed by the Link object instead of rendered as
        // script. Links with 0 clicks are absent, and no body gives an empty map.
        Map<Link, Long> links = new HashMap<Link, Long>();

        MessageBodyRow bodyRow = selectedBodyRow;

        if (bodyRow == null) {
            return links;
        }

        MsgSegLinkAggTable msgSegLinkAggTable = MsgSegLinkAggTable.getInstance();

        VArray allLinks = LinkTable.getInstance().getAllLinksWithClicksForMessage(selectedMessageId);

        for (int j = 0; j < allLinks.size(); j++) {

            Link link = (Link) allLinks.elementAt(j);
            String where = "MESSAGE_ID = ? and LINK_ID = ?";

                if (selectedInstanceId != 0)
                    where += " and INSTANCE_ID = ? ";

            DataSummation dsum = new DataSummation("TOTAL_LINKS_CLICKED");
            dsum.setWhere(where);
            dsum.addParam(selectedMessageId);
            dsum.addParam(link.getID());

                if (selectedInstanceId != 0)  dsum.addParam(selectedInstanceId);

            long clickCount = msgSegLinkAggTable.getSum(dsum);

            if (clickCount > 0) {
                links.put(link, clickCount);
            }
        }

        return  links;
    }

    protected String getHtmlNameValue(String name, String value, boolean disabled) {
        // Only the value is attribute-encoded; the name is inserted as given. For example, name
        // sel, value 5 and disabled give name="sel" value="5" DISABLED.
        String ret = "name=\""+name+"\"";
        if (value != null) ret += " value=\""+HtmlUtils.encodeAttributeValue(value)+"\"";
        if (disabled) ret += " DISABLED";
        return ret;
    }

    public String getHtmlName(String name) {
        return getHtmlNameValue(name, null, false);
    }
    
    public String getHtmlMessageSelect() {

        VArray options = new VArray();
        VArray messages = MessageTable.getInstance().getRowsByDepartment(CRMRuntime.getInstance().getUser());

        // ID 0 stands for no message. Only locked messages that have a body for 2L are listed,
        // matching the 2 that getBody passes.
        options.addElement(new NameIDCouple("None", 0));
        for (int i = 0; i < messages.size(); i++) {
            MessageRow message = (MessageRow) messages.elementAt(i);

            if (message.isLocked() && message.getBody(2L) != null) {
                options.addElement(new NameIDCouple(message.getName(), message.getID()));
            }
        }

        HtmlSelect select = new HtmlSelect(options);

        // options always holds the None entry, so this branch always runs; with no message
        // selected the pre-selected value is 0.
        if (options.size() >0) {
            if (this.getSelectedMessageId() > 0) {
                select.setSelectedValue(this.getSelectedMessageId());
            } else {
                select.setSelectedValue(((NameIDCouple)options.elementAt(0)).getID());
            }
        }
        return select.getHTML();

    }

    public String getHtmlInstanceSelect() {
        VArray options = new VArray();
        VArray instances = InstanceQueueTable.getInstance().getAllByMessageID(this.getSelectedMessageId());

        // ID 0 matches the selectedInstanceId value that drops the INSTANCE_ID filter from the
        // click sums.
        options.addElement(new NameIDCouple("All Instances", 0));

        for (int i = 0; i < instances.size(); i++) {
            InstanceQueueRow instance = (InstanceQueueRow) instances.elementAt(i);

            // For example, an instance named Run with ID 12 is labelled Run (instance id: 12).
            options.addElement(new NameIDCouple(instance.getName() + " (instance id: " + instance.getID() + ")", instance.getID()));
        }

        HtmlSelect select = new HtmlSelect(options);

        if (options.size() >0) {
            if (this.getSelectedInstanceId() > 0) {
                select.setSelectedValue(this.getSelectedInstanceId());
            } else {
                select.setSelectedValue(((NameIDCouple)options.elementAt(0)).getID());
            }
        }

        return select.getHTML();

    }

    public long getSelectedMessageId() {
        return selectedMessageId;
    }

    public void setSelectedMessageId(long selectedMessageId) {
        this.selectedMessageId = selectedMessageId;
    }

    public String getBaseUrl() {
        MessageRow messageRow = getMessage();

        // Returns an empty string for an unknown or unlocked message.
        if (messageRow == null || getBody() == null) {
            return "";
        }

        CampaignRow campaignRow = messageRow.getCampaign();
        campaignRow.reload();

        String urlPrefix = campaignRow.getUrlPrefix();
        // getBody returns null for an unlocked message; that case returns early above.
        String url = MessageHandler.getRealURL(getBody().getContentURL(), urlPrefix);

        // Keeps everything up to and including the last slash, so a/b/page.html becomes a/b/; a
        // URL without a slash yields an empty string.
        return url.substring(0, url.lastIndexOf("/") + 1);
    }

    public String getMessageUrl() {

        MessageRow messageRow = getMessage();

        if (messageRow == null || getBody() == null) {
            return "";
        }

        CampaignRow campaignRow = messageRow.getCampaign();
        campaignRow.reload();

        String urlPrefix = campaignRow.getUrlPrefix();
        return MessageHandler.getRealURL(getBody().getContentURL(), urlPrefix);

    }

    public String getMessageContent() {
        String content = null;
        MessageRow messageRow = getMessage();

        if (messageRow == null || getBody() == null) {
            return "";
        }

        CampaignRow campaignRow = messageRow.getCampaign();
        campaignRow.reload();

        String urlPrefix = campaignRow.getUrlPrefix();
        String contentCharset = null;
        // The language charset, the HTTP header charset and the body content type are all passed
        // to ContentDecoder, which chooses between them.
        LanguageRow language = messageRow.getLanguage();

        if (language != null) {
            contentCharset = language.getContentCharset();
        }
        String url =  MessageHandler.getRealURL(getBody().getContentURL(), urlPrefix);

        try {

            // Fetches through the proxy configured under GuiContent.
            Proxy proxyContent = URLLink.getProxyFromConfig("GuiContent");
            final HttpURLConnection urlconn = URLLink.fetchURL(url, proxyContent);
            urlconn.connect();

		    final String headerCharset = URLLink.getHttpCharset(urlconn);
            final byte[] contentBytes = URLLink.fetchURLBytes(urlconn);

            // When no bytes are read, content stays null and null is returned.
            if (contentBytes != null) {
                content = ContentDecoder.getContentString(contentBytes, headerCharset, getBody().getContentType(), contentCharset);
            }

            return  content;
            
        } catch (MalformedURLException ex) {
            return "Malformed URL";
        } catch (UnsupportedEncodingException e) {
            return "Error: Unsupported Encoding";
        } catch (IOException e) {
            return "Error fetching message content: "+e.getMessage();
        }
    }

    public String getCampaignName() {

        // Uses the row cached at construction rather than calling getMessage.
        if (selectedMessageRow == null) return "";

        return selectedMessageRow.getCampaign().getName();
    }

    public String getMessageName() {
        if (selectedMessageRow == null) return "";

        return selectedMessageRow.getName();
    }

    public long getSelectedInstanceId() {
        return selectedInstanceId;
    }

    public void setSelectedInstanceId(long selectedInstanceId) {
        this.selectedInstanceId = selectedInstanceId;

    }
}
