/*
 * Checks a message's content URLs in stages and stops at the first failure by throwing a
 * BusinessObjectException with a localized text. The stages are URL syntax, reachability through
 * the message's handler, attachments, SMS length and, for XSL messages, a trial render.
 * validateContentUrls is the entry point and runs the stages in that fixed order. Only when all of
 * them pass does it flag the interaction as validated. The campaign URL prefix, company id,
 * interaction, message and locale are captured once at construction and shared by every stage.
 */
package com.soltedex.connect.common.content;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.net.xml.tools.DebugMessageDefinition;
import com.soltedex.connect.common.net.xml.tools.LimitedTraceCollector;
import com.soltedex.connect.common.net.xml.tools.LoggingErrorListener;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.composer.ContentCache;
import com.soltedex.connect.server.composer.MsMessageBodyPart;
import com.soltedex.connect.server.composer.PreparedContent;
import com.soltedex.connect.server.lib.EmailUrl;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class MessageValidator {

    /**
     * These alert texts are resolved for the locale once per instance, in the constructor, and
     * reused by the syntax and SMS checks.
     */
    private final String CONTENT_URL_ALERT_MSG;
    private final String ATTACHMENT_CONTENT_URL_ALERT_MSG;
    private final String NON_SMS_ONLY_CONTENT_URL_ALERT_MSG;
    private final String SHORT_TEXT_LENGTH_EXCEEDED;
    /**
     * Error codes passed as the second BusinessObjectException argument, so callers can tell the
     * kind of failure apart. The syntax checks throw without a code.
     */
    public static final int NO_NAME = 1;
    public static final int INVALID_CONTENT = 2;
    public static final int INVALID_ATTACHMENT = 3;
    public static final int INVALID_SHORT_CONTENT = 4;
    public static final int INVALID_REFERRAL_CONTENT = 5;
    public static final int NO_CONTENT = 10;
    public static final int NO_SMS_CONTENT = 11;
    public static final int INVALID_XHTML_CONTENT = 12;
    public static final int INVALID_XSL_CONTENT = 13;
    public static final int TLS_INCOMPATIPLE = 14;

    private Locale locale;
    private String campaignUrlPrefix;
    private long companyId;
    /**
     * May be null. Every stage that uses it guards for null and then skips its
     * interaction-dependent rule.
     */
    private Interaction interaction;
    private Message message;

    public MessageValidator(CampaignRow campaignRow, Interaction interaction, Message message, Locale locale){
        this.campaignUrlPrefix = campaignRow.getUrlPrefix();
        this.companyId = campaignRow.getCompanyID();
        this.interaction = interaction;
        this.message = message;
        this.locale = locale;
        CONTENT_URL_ALERT_MSG = I18n.get("message.content.error.url", locale);
        ATTACHMENT_CONTENT_URL_ALERT_MSG = I18n.get("message.content.attachment.error.url", locale);
        NON_SMS_ONLY_CONTENT_URL_ALERT_MSG = I18n.get("message.content.error.htmlText", locale);
        SHORT_TEXT_LENGTH_EXCEEDED = I18n.get("message.content.label.shortTextLengthExceeded", locale);
    }

    /**
     * The order matters: syntax runs first, so the handler and SMS stages only see well-formed
     * URLs. setUrlsValidated is reached only if no earlier stage throws.
     */
    public void validateContentUrls(MessageUrls messageUrls) throws BusinessObjectException{
        validateUrlSyntax(messageUrls);
        validateContent(messageUrls.getAllBodies());
        validateAttachments(messageUrls.getAttachmentUrls());
        validateSMS(messageUrls.getShorttext());
        setUrlsValidated();
    }

    /**
     * Checks if the syntax of urls is correct.
     * URLs must be http:// or https://
     *
     * @throws BusinessObjectException if there's wrong url syntax
     */
    private void validateUrlSyntax(MessageUrls messageUrls) {
        // Each single URL is checked only when it holds a non-space character, so blank fields
        // pass. urlNotEmpty runs before urlStartWrong, so urlStartWrong never receives null.
        if (urlNotEmpty(messageUrls.getHtml()) &&
                urlStartWrong(messageUrls.getHtml())) {
            throw new BusinessObjectException(CONTENT_URL_ALERT_MSG);
        }

        if (urlNotEmpty(messageUrls.getText()) &&
                urlStartWrong(messageUrls.getText())) {
            throw new BusinessObjectException(CONTENT_URL_ALERT_MSG);
        }

        if (urlNotEmpty(messageUrls.getAol()) &&
                urlStartWrong(messageUrls.getAol())) {
            throw new BusinessObjectException(CONTENT_URL_ALERT_MSG);
        }

        // The attachment and additional lists may be null when the message had no such entries, so
        // null is treated as nothing to check.
        if (null != messageUrls.getAttachmentUrls()) {
            for (String attachUrl : messageUrls.getAttachmentUrls()) {
                if (urlNotEmpty(attachUrl) && urlStartWrong(attachUrl)) {
                    throw new BusinessObjectException(ATTACHMENT_CONTENT_URL_ALERT_MSG);
                }
            }
        }

        if (urlNotEmpty(messageUrls.getShorttext()) &&
                urlStartWrong(messageUrls.getShorttext())) {
            throw new BusinessObjectException(CONTENT_URL_ALERT_MSG);
        }

        if (urlNotEmpty(messageUrls.getReferral()) &&
                urlStartWrong(messageUrls.getReferral())) {
            throw new BusinessObjectException(CONTENT_URL_ALERT_MSG);
        }

        if (null != messageUrls.getAdditionalUrls()) {
            for (String url : messageUrls.getAdditionalUrls()) {
                if (urlNotEmpty(url) && urlStartWrong(url)) {
                    throw new BusinessObjectException(CONTENT_URL_ALERT_MSG);
                }
            }
        }

        // For interactions that are not SMS-only, at least one of the text and HTML URLs must be
        // non-blank. With a null interaction this rule is skipped.
        if (interaction != null &&
                !interaction.isSMSOnly() &&
                !urlNotEmpty(messageUrls.getText()) &&
                !urlNotEmpty(messageUrls.getHtml())) {
            throw new BusinessObjectException(NON_SMS_ONLY_CONTENT_URL_ALERT_MSG);
        }
    }


    /**
     * Dynamic messages skip this whole stage. For the rest, the handler returns one URLLink per
     * body, in the same order as allBodies, which is why index iDetail is used on both arrays.
     */
    private void validateContent(VArray allBodies) {
        if (!message.isDynamic()){
            Debug.CE.println("msg is NOT dynamic");

            MessageHandler handler = message.getMessageHandler();
            VArray urls = handler.validateMessageURLs(allBodies);
            if (urls != null) {
                Debug.kcassert(urls.size() == allBodies.size(), "The arrays have to be correlated");
            }

            for(int iDetail = 0; urls != null && iDetail < urls.size(); iDetail++){

                URLLink url_link = (URLLink)urls.elementAt(iDetail);
                // A status of 0 is treated as failure. The exception carries the failing URL in
                // its text and the body's email client name as the "client_name" parameter.
                if (url_link.getStatus() == 0) {
                    String client_name = ((MessageBody)allBodies.elementAt(iDetail)).getEmailClientName();
                    BusinessObjectException boe = new BusinessObjectException
                            (I18n.get("message.content.label.validate", locale, url_link.getUrl()), INVALID_CONTENT);
                    boe.setParameter("client_name", client_name);
                    throw boe;
                }

                // The XSL render runs only for XSL messages whose link is not marked unverifiable.
                // It follows the status check, so only bodies that passed it are rendered.
                if (message.isXSL() && !url_link.isUnverifiable()) {
                    xslContentValidation((MessageBody)allBodies.elementAt(iDetail));
                }
            }
        }
    }

    /**
     * Unlike the syntax check, every listed entry is sent to the handler here, including blank
     * ones, and the dynamic flag is not consulted. The first link with status 0 throws
     * INVALID_ATTACHMENT.
     */
    private void validateAttachments(List<String> attachmentUrls) {
        if (attachmentUrls != null) {
            for (String attachUrl : attachmentUrls) {
                MessageHandler handler = message.getMessageHandler();
                URLLink link = handler.validateUrl(attachUrl);
                if (link.getStatus() == 0) {
                    BusinessObjectException boe = new BusinessObjectException
                            (I18n.get("message.content.label.validate.attachment", locale), INVALID_ATTACHMENT);
                    throw boe;
                }

            }
        }
    }

    /**
     * Runs only for a non-blank short text on a message that is neither dynamic nor XSL.
     */
    private void validateSMS(String shortText) {
        if (urlNotEmpty(shortText) && !message.isDynamic() && !message.isXSL()) {
            // The charset comes from the message language only when the interaction uses SMS
            // Unicode. Otherwise null is passed along with isUnicode false.
            boolean isUnicode = interaction != null && interaction.isSMSUnicodeUsed(message);
            String contentCharset = null;
            if (isUnicode) {
                Language language = message.getLanguage();
                contentCharset = language.getContentCharset();
            }
            boolean isValidSMSContent = URLLink.validateSMSContentFromGUI(shortText, contentCharset, isUnicode);
            if (!isValidSMSContent) {
                throw new BusinessObjectException(SHORT_TEXT_LENGTH_EXCEEDED, INVALID_SHORT_CONTENT);
            }
        }
    }

    /**
     * The flag is set only when the validated message has the same ID as the interaction's current
     * message. Validating some other message leaves the interaction untouched.
     */
    private void setUrlsValidated() {
        if (interaction != null) {
            Message msg = interaction.getMessage();
            if (msg != null && message.getID() == interaction.getMessage().getID()) {
                interaction.setUrlsValidated(true);
            }
        }
    }

    /**
     * Delegates to the message's handler with the stored bodies and returns its result unchanged,
     * the same call validateContent makes.
     */
    private VArray retrieveMessageHandlerUrls(MessageUrls messageUrls) {
        MessageHandler handler = message.getMessageHandler();
        return handler.validateMessageURLs(messageUrls.getAllBodies());
    }

    /**
     * Applies only when the interaction has a positive send handler id whose row's class name
     * contains "faxsenderplugin", compared in lower case. A null class name becomes an empty
     * string and so never matches.
     */
    private void xhtmlValidation(Interaction interaction, Message message) {
        if (interaction != null && message != null) {
            long sendHandlerId = interaction.getSendHandlerId();
            if (sendHandlerId > 0) {
                SendHandlerRow sendHandlerRow = (SendHandlerRow) SendHandlerTable.getInstance().getRow(sendHandlerId);
                String className = sendHandlerRow.getClassName();
                if (className == null) {
                    className = "";
                }
                className = className.toLowerCase();

                if (className.indexOf("faxsenderplugin") != -1) {
                    String contentCharset = null;

                    // A message language row is optional. Without one the charset stays null.
                    LanguageRow language = message.getMessageRow().getLanguage();
                    if (language != null) {
                        contentCharset = language.getContentCharset();
                    }

                    // validate the XHTML file
                    MessageBody htmlBody = message.getHtmlBody();
                    if (htmlBody != null) {
                        String contentURL = htmlBody.getContentURL();
                        if (contentURL != null && contentURL.length() > 0) {
                            // The HTML body URL is resolved against the campaign URL prefix before
                            // validation. Only the HTML body is checked, and a blank URL skips the
                            // check.
                            String url = MessageHandler.getRealURL(contentURL, this.campaignUrlPrefix);
                            if (!URLLink.validateXHTMLContentFromGUI(url,
                                    contentCharset,
                                    htmlBody.getContentType())) {
                                // Only one HTML body will be validated.
                                String client_name = htmlBody.getEmailClientName();
                                BusinessObjectException boe = new BusinessObjectException
                                        (I18n.get("message.content.label.xhtml.validate", locale, client_name), INVALID_XHTML_CONTENT);
                                boe.setParameter("client_name", client_name);
                                throw boe;
                            }
                        }
                    }
                }
            }
        }
    }

    private void xslContentValidation(MessageBody msgBody) {
        // Each listener collects errors from the content fetch and render. They are read
        // separately after rendering and closed in the finally block on every path, including the
        // early return for a blank URL.
        LoggingErrorListener compEL = new LoggingErrorListener(new LimitedTraceCollector(10));
        LoggingErrorListener tranEL = new LoggingErrorListener(new LimitedTraceCollector(10));
        try {
            String contentURL = msgBody.getContentURL();
            if (contentURL == null || contentURL.length() == 0) {
                return;
            }
            String client_name = msgBody.getEmailClientName();
            if (Debug.CE.isEnabled()) {
                Debug.CE.println("XSL validation for " + client_name + " url " + contentURL);
            }
            EmailUrl emailUrl = new EmailUrl();
            emailUrl.setUrl(contentURL);
            emailUrl.setCompanyId(companyId);
            // The content is prepared against a minimal XML document with a single empty root
            // element.
            emailUrl.setXml("<?xml version=\"1.0\" ?><kanaRoot></kanaRoot>");

            // The link aliaser is started and its cache updated without broadcast, passing the
            // current date for both arguments, before the content is fetched.
            LinkAliaser.getInstance().startNoBroadcast();
            LinkAliaser.getInstance().updateCacheNoBroadcast(CRMTime.getCurrentDate(), CRMTime.getCurrentDate());

            PreparedContent prepContent = null;
            if (Debug.CEV.isEnabled()) {
                Debug.CEV.println("XSL Validator: fetching " + emailUrl);
            }
            prepContent = ContentCache.getInstance().get(emailUrl, compEL, tranEL, "GuiContent");
            if (Debug.CEV.isEnabled()) {
                Debug.CEV.println("XSL Validator: got content for " + emailUrl + " [[["  + prepContent + "]]]");
            }
            // A null result from the content cache is treated as invalid XSL content for this
            // body's email client.
            if (prepContent == null) {
                BusinessObjectException boe = new BusinessObjectException
                        (I18n.get("message.content.label.validate", locale, client_name), INVALID_XSL_CONTENT);
                boe.setParameter("client_name", client_name);
                throw boe;
            }

            // Every macro definition is attached to a debug message definition so the body part
            // can be built. The return value of getContent is discarded, and the listeners are
            // read only after it.
            Hashtable macros = MacroField.getAllMacroDefinitions();
            DebugMessageDefinition msgProtocolObj = new DebugMessageDefinition("Debug",
                    null,
                    null);
            msgProtocolObj.setMacros(macros);
            MsMessageBodyPart part = prepContent.createBodyPart(msgProtocolObj);
            part.getContent();
            String compErrors = compEL.getErrorMessages();
            if (compErrors != null && compErrors.length() > 0) {
                throw new BusinessObjectException(compErrors, INVALID_XSL_CONTENT);
            }
            String tranErrors = tranEL.getErrorMessages();
            if (tranErrors != null && tranErrors.length() > 0) {
                throw new BusinessObjectException(tranErrors, INVALID_XSL_CONTENT);
            }
        } catch (Exception e) {
            Debug.CE.println("XSL Validation error :");
            Debug.CE.println(e);
            String client_name = msgBody.getEmailClientName();
            BusinessObjectException boe = new BusinessObjectException
                    (I18n.get("message.content.label.xsl.validate", locale, client_name), INVALID_XSL_CONTENT);
            boe.setParameter("client_name", client_name);
            throw boe;
        } finally {
            compEL.close();
            tranEL.close();
        }
    }

    /**
     * Only the space character counts as blank. "   " gives false, while " x" or a tab gives true.
     */
    public static boolean urlNotEmpty(String url) {
        if (url == null || url.length() <= 0) {
            return false;
        }
        // the url isn't empty only if there's more than spaces inside
        boolean empty = true;
        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            if (ch != ' ') {
                empty = false;
                break;
            }
        }
        return !empty;
    }

    public static boolean urlStartWrong(String url) {
        String my_url = url.toLowerCase();
        if (my_url.startsWith("http://")) {
            return false;
        } else if (my_url.startsWith("https://")) {
            return false;
        } else {
            return true;
        }
    }
}
