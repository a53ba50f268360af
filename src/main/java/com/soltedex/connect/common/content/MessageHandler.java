/*
 * Prepares a campaign message's content for sending. The handler downloads each message body from
 * its URL and expands includeUrl macros. It then stores the body's links, images and merge tags as
 * message items (types 1, 3 and 4), and registers each link in the company's link table. It also
 * collects merge fields from stored type-4 items, subject, sender, event settings and content
 * URLs, splits them into attribute, event and macro fields, and validates URLs and items through
 * configured proxies. The constructors load the message, campaign prefix, company id, bodies and
 * proxies into fields that every method shares. getMergeFields only sees content fields that an
 * earlier parseItems run has stored.
 */
package com.soltedex.connect.common.content;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.MessageAttachmentRow;
import com.soltedex.connect.common.db.MessageBodyRow;
import com.soltedex.connect.common.db.MessageItemRow;
import com.soltedex.connect.common.db.MessageItemTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.lib.Task;
import com.soltedex.connect.common.lib.TaskManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageHandler extends CRMObject
{
    /**
     * Stays -1 unless a non-null row was found or given; getEventFields copies it onto each event
     * field.
     */
    private long messageId = -1;
    /**
     * Every method except the static helpers and the MessageBody overload of validateMessageURLs
     * reads this row or the bodies taken from it. A handler built without a row is therefore only
     * usable for those.
     */
    private MessageRow messageRow=null;
    private VArray bodies = null;
    /**
     * Campaign prefix put in front of relative content URLs by getRealURL; parseItems and
     * parseItemsByType reload the campaign and overwrite it, so later calls use the refreshed
     * value.
     */
    private String urlPrefix =null;
    /**
     * Company scope for link lookups and merge-field parsing; new LinkRows and every attribute or
     * event field returned here are stamped with it.
     */
    private long companyId =-1;
    /**
     * Proxy for fetching and validating body content; validateUrl loads it lazily when a null-row
     * constructor left it unset.
     */
    Proxy proxyContent;
    /**
     * Proxy used only when validating stored message items, in ValidateTask and
     * validateItemsOldWay.
     */
    Proxy proxyLinks;

    public MessageHandler(long messageId)
    {
        this.messageId = messageId;
        // A missing id yields a null row and leaves every other field at its default.
        messageRow = (MessageRow)MessageTable.getInstance().getRow(messageId);

        if (messageRow == null) return;

        CampaignRow campaignRow = messageRow.getCampaign();
        // The campaign supplies both the URL prefix and the company id, so both describe the
        // message's own campaign.
        urlPrefix = campaignRow.getUrlPrefix();

        companyId =  campaignRow.getCompanyID();
        bodies = messageRow.getBodies();

        proxyContent = URLLink.getProxyFromConfig("GuiContent");
        proxyLinks = URLLink.getProxyFromConfig("GuiLinks");
    }

    public MessageHandler(MessageRow msg_row)
    {
        // messageId is taken from the row; it stays -1 when the row is null.
        messageRow = msg_row;

        if (messageRow == null) return;
        // Unlike the id-based constructor, the id here comes from the row itself, so both
        // constructors leave messageId and messageRow consistent.
        messageId = messageRow.getID();
        
        CampaignRow campaignRow = messageRow.getCampaign();
        urlPrefix = campaignRow.getUrlPrefix();

        companyId =  campaignRow.getCompanyID();
        bodies = messageRow.getBodies();

        proxyContent = URLLink.getProxyFromConfig("GuiContent");

        proxyLinks = URLLink.getProxyFromConfig("GuiLinks");
    }

    /***************************************************************************
     * saves the specified URLS into the database
     * if the link already exists it returns the existing linkrow
     * @param urls the URLs
     * @param updateFlag whether update the links in the DB
     * @return a VArray of LinkRows
     **************************************************************************/
    private VArray getLinkRows(VArray urls,boolean updateFlag)
    {
        // urls是Urllink数组
        VArray results = new VArray();
        // The result keeps the same order as urls, one row per input URL. parseItems relies on
        // that by pairing rows.elementAt(i) with urls.elementAt(i).
        int i=0;
        while(i<urls.size())
        {
            URLLink url = (URLLink) urls.elementAt(i);
            String urlText = url.getUrlNoMergeTag();
            // The lookup-then-create for each URL runs under the handler's monitor, so two threads
            // sharing this handler cannot both miss the same URL and create two rows for it.
            synchronized (this)
            {
                // 获取既获一条包含某个url文件
                LinkRow row = LinkTable.getInstance().getAnyLinkByUrl(urlText,companyId);
                // Links are matched by the URL text from getUrlNoMergeTag within this company, so
                // URLs that differ only in their merge tags share one LinkRow.
                if(row != null)
                {
                    // 修改某些属性
                    if (updateFlag)
                    {
                        // A deleted link is revived with status 0 and takes the incoming name when
                        // there is one. A live link only gets a name when it has none, so an
                        // existing name is never overwritten.
                        if (row.getStatus() == LinkRow.STATUS_DELETED)
                        {
                            if (url.getName() != null)
                            {
                                row.setName(url.getName());
                            }
                            row.setStatus(0);
                        }
                        else if (row.getName() == null && url.getName() != null)
                        {
                            row.setName(url.getName());
                        }
                        row.update();
                    }
                }
                else
                {
                    // 增加某些属性
                    row = (LinkRow)LinkTable.getInstance().createRow();
                    row.setURL(urlText);
                    row.setCompanyID(companyId);
                    if (url.getName() != null)
                        row.setName(url.getName());
                    if (updateFlag)
                        row.update();
                }
                
                // 把新的row 加入到results Varray里
                results.addElement(row);
                
                // 循环i++
                i++;
            }
        }
        return results;
    }

    /***************************************************************************
     * Returns all merge fields for a message
     * @return VArray of merge fields
     * @throws InvalidFieldException
     **************************************************************************/
    public VArray getMergeFields()
        throws InvalidFieldException
    {
        VArray fields = new VArray();
        // Type 4 items are the merge-tag texts that parseItems stored, so content fields reflect
        // the last parse, not the current page at the URL.
        VArray messageItems = MessageItemTable.getInstance().getItemsByType(messageRow,4);

        // Items are read from last to first; fields.merge combines each item's parsed fields into
        // one collection.
        for (int iItem = messageItems.size() ; iItem-- > 0 ; )
        {
            MessageItemRow itemRow = (MessageItemRow)messageItems.elementAt(iItem);

            // 解析出item中的 merge_tag fields
            VArray itemFields = MergeTag.parseFields(itemRow.getContentItem(),companyId,true);

            fields.merge(itemFields);
        }


        // 合并subject merge emaildfields
        fields.merge(getSubjectMergeFields());

        // 合并sender merge emaildfields
        fields.merge(getSenderMergeFields());

        // 合并event-based emaildfields
        if (messageRow.getCampaign().isEventBased())
        {
            // Event-based campaigns add the fields of the FromEmailAddress merge text, but only
            // when that event has a FromEmailAddress detail row.
            long eventId = messageRow.getCampaign().getEventID();
            // 查询event id 和From Email Address
            EventDetailRow edr = EventDetailTable.getInstance().getRowByEventIdAndName(eventId, "FromEmailAddress");

            if (edr != null)
            {
                // 解析出From Email Address 中的fields
                VArray emailField = MergeTag.parseFields(EventField.FROM_EMAIL_ADDRESS_MT,companyId,false);

                fields.merge(emailField);
            }
        }

        // Content URLs of bodies and attachments can carry merge tags themselves, so their fields
        // are collected too; null entries are skipped.
        for (int i = 0; i < bodies.size(); i++)
        {
            MessageBodyRow mbr = (MessageBodyRow) bodies.elementAt(i);
            if (mbr != null)
            {
                // 把其他地址类型加入
                fields.merge(getMessageBodyContentUrlMergeFields(mbr.getContentURL()));
            }
        }

        List<MessageAttachmentRow> attachments = messageRow.getAttachments();
        for (MessageAttachmentRow mar : attachments) {
            if (mar != null) {
                // 把其他地址类型加入
                fields.merge(getMessageBodyContentUrlMergeFields(mar.getContentURL()));
            }
        }

        return fields;
    }

    private VArray getMessageBodyContentUrlMergeFields(String bodyContentUrl) {
        // Returns null, not an empty VArray, when the URL is null or empty.
        VArray fields = null;
        if(bodyContentUrl != null && bodyContentUrl.length() > 0)
            // 把其他地址类型加入
            fields = MergeTag.parseFields(bodyContentUrl,companyId,true);
        return fields;
    }

    public VArray getSubjectMergeFields()
        throws InvalidFieldException
    {
        VArray fields = new VArray();
        // The VArray created above is replaced by the parser's result.
        String subject = messageRow.getSubject();
        fields = MergeTag.parseFields(subject, companyId, true);
        return fields;
    }

    public VArray getSenderMergeFields()
    	throws InvalidFieldException
    {
    	VArray fields = new VArray();
    	// A sender id of 0 means the message has no sender, and the empty VArray is returned.
    	if (messageRow.getSenderID() != 0)
    	{
            String senderName = messageRow.getSender().getName();
            fields = MergeTag.parseFields(senderName, companyId, false);
    	}
    	return fields;
    }
    
    
    public VArray getSubjectMergeTags()
    {
    	return parseAndValidateTags(messageRow.getSubject());
    }
    
    
    /**
     * Parses the merge tags in the text and validates them.
     * @param text the text to parse
     * @return VArray of MergeTag, empty if the text is blank
     */
    private VArray parseAndValidateTags(String text) {
    	// Null or whitespace-only text gives an empty VArray without calling the parser.
    	VArray tags = null;
        
        if (text == null || text.trim().equals("")) 
        {
        	tags = new VArray();
        } else {
        	
            tags = MergeTag.parseTags(text);

            // Each tag is stamped with this company and this message's id before MergeTag.validate
            // runs, so validation sees both values.
            for (int i = 0; i<tags.size(); i++) 
            {
                MergeTag tag = (MergeTag) tags.elementAt(i);
                tag.setCompanyId(companyId);
                tag.setMessageId(messageRow.getID());
            }

            MergeTag.validate(tags);
        }
        
        return tags;
    }
    
    public VArray getSenderMergeTags()
    {
    	SenderRow sender = messageRow.getSender();
        // A message without a sender row yields an empty VArray instead of failing on the null
        // sender.
        return (sender == null) ? new VArray() : parseAndValidateTags(sender.getName());
    }

    /***************************************************************************
     * get attribute merge fields
     * input mergefields
     * @return VArray
     * @throws InvalidFieldException 
     **************************************************************************/
    public VArray getAttributeFields(VArray fields) throws InvalidFieldException
    {
        return getattributeFieldsbyCompanyId(fields, companyId);
    }

    /**
     * Scans fields from last to first, so output order is reversed. Attribute fields are taken
     * directly, event fields skipped, and macros contribute the attribute fields among their basic
     * fields. Any element of another type is cast to MacroField, so the list may hold only these
     * three kinds, or a ClassCastException follows. contains keeps each field once, e.g. the same
     * attribute listed alone and inside a macro appears once.
     */
    public static VArray getattributeFieldsbyCompanyId(VArray fields ,long compId) throws InvalidFieldException
    {
        VArray dbFields = new VArray();
        for (int i= fields.size() ; i-- >0 ; )
        {
            Object obj = fields.elementAt(i);
            if (obj instanceof AttributeField)
            {
                AttributeField field = (AttributeField)obj;
                // The company id is set on the caller's field objects themselves, including those
                // found inside macros.
                field.setCompanyId(compId);
                if (!dbFields.contains(field))
                {
                    dbFields.addElement(field);
                }
            }
            else if (obj instanceof EventField)
            {
                continue;
            }
            else  // MacroField
            {
                VArray depandFields = ((MacroField)obj).getBasicFields();
                for (int j =depandFields.size() ; j-- >0 ; )
                {
                    Object objj = depandFields.elementAt(j);
                    if (objj instanceof AttributeField)
                    {
                        AttributeField field = (AttributeField)objj;
                        field.setCompanyId(compId);
                        if (!dbFields.contains(field))
                        {
                            dbFields.addElement(field);
                        }
                    }
                }
            }
        }
        return dbFields;
    }

    public VArray getEventFields(VArray fields) throws InvalidFieldException
    {
        // Mirrors getattributeFieldsbyCompanyId with the roles swapped: attribute fields are
        // skipped, event fields are taken directly and from macros' basic fields, each stamped
        // with company and message id and kept once.
        VArray dbFields = new VArray();
        for (int i= fields.size() ; i-- >0 ; )
        {
            Object obj = fields.elementAt(i);
            if (obj instanceof AttributeField)
            {
                continue;
            }
            else if (obj instanceof EventField)
            {
                EventField field = (EventField)obj;
                field.setCompanyId(companyId);
                // Event fields are also stamped with messageId, which stays -1 when the handler
                // was built from a null MessageRow.
                field.setMessageId(messageId);
                if (!dbFields.contains(field))
                {
                    dbFields.addElement(field);
                }
            }
            else  // MacroField
            {
                VArray depandFields = ((MacroField)obj).getBasicFields();
                for (int j =depandFields.size() ; j-- >0 ; )
                {
                    Object objj = depandFields.elementAt(j);

                    if (objj instanceof EventField)
                    {
                        EventField field = (EventField)objj;
                        field.setCompanyId(companyId);
                        field.setMessageId(messageId);
                        if (!dbFields.contains(field))
                        {
                            dbFields.addElement(field);
                        }
                    }
                }
            }
        }
        return dbFields;
    }

    public static VArray getMacroField(VArray fields) 
    {
        // Keeps only macro fields whose getStatus() is true, each once, in reverse input order;
        // attribute and event fields are ignored.
        VArray macroFields = new VArray();
        for (int i=fields.size() ; i-- >0 ; )
        {
            Object obj = fields.elementAt(i);
            if (obj instanceof AttributeField)
            {
                //don't care
            }
            else if (obj instanceof EventField)
            {
                //it's not macroField either.
                // don't care either
            }
            else  // MacroField
            {
                if (((MacroField)obj).getStatus())
                {
                    if (!macroFields.contains(obj))
                    {
                        macroFields.addElement(obj);
                    }
                }
            }
        }
        return macroFields;
    }

    /***************************************************************************
     * Loads the contents of a body into the messageItems table. Also saves any
     * linkrecords not already in the db  <br>
     * This call deletes all message items
     *
     * @throws MalformedURLException
     **************************************************************************/
    public void parseItems()
        throws MalformedURLException, IOException, UnsupportedEncodingException
    {
        // All items of the whole message are cleared first; parseItems for each body then only
        // deletes that body's items again before rebuilding them.
        MessageItemTable.getInstance().deleteMessageItems(messageRow);

        // Bodies are processed from last to first; an exception from one body's fetch stops the
        // loop, and bodies not yet reached keep no items because of the delete above.
        for (int i=bodies.size() ; i-- > 0 ;)
        {
            parseItems((MessageBodyRow) bodies.elementAt(i));
        }
    } // end parseItems

    /***************************************************************************
     * Loads the contents of a body into the messageItems table. Also saves any
     * linkrecords not already in the db  This call deletes the items for the
     * specified message body only
     * @param bodyRow the MessageBodyRow
     **************************************************************************/
    public void parseItems(MessageBodyRow bodyRow) throws MalformedURLException, 
        IOException, UnsupportedEncodingException
    {
        String urlBase = null;
        String content = null;

        /* 从campaign给urlPrefix赋值 (i.e.: http://www.site.example/) */
        CampaignRow campaignRow = messageRow.getCampaign();
        // Reloading the campaign picks up a prefix changed since this handler was built; the field
        // is updated too, so later validations use it.
        campaignRow.reload(); // get latest urlPrefix
        urlPrefix = campaignRow.getUrlPrefix();        

        /* 获取相关的字符解码，以正确读取链接内容的载入 */
        String contentCharset = null;
        // The language's content charset is passed to the decoder together with the HTTP header
        // charset and the body's content type.
        LanguageRow language = messageRow.getLanguage();
        if (language != null)
        {
            contentCharset = language.getContentCharset();
        }

        /* 从body传递真正url地址 */        
        String url = getRealURL(bodyRow.getContentURL(), urlPrefix);
        
        /* 从真正url地址创建一个URLConnect */        
        HttpURLConnection urlconn = URLLink.fetchURL(url, proxyContent);        
        urlconn.connect();

        /* 从http返回真正字符集 */
        String headerCharset = URLLink.getHttpCharset(urlconn);
        
        /* 从连接中获取内同 */                
        byte [] contentBytes = URLLink.fetchURLBytes(urlconn);
        
        /* 取出内容里的字符串  */        
        if (contentBytes == null) return;
        if (contentBytes != null)
        {
            content = ContentDecoder.getContentString(
                contentBytes, 
                headerCharset,
                bodyRow.getContentType(),
                contentCharset);
            
            // Empty content marks the body with status 2, unless the URL contains a merge-tag
            // start mark; such a URL leaves the status unchanged. Either way the old items are
            // kept.
            if(contentBytes.length==0){
                if (url.indexOf(MergeTag.TAG_LEFT_MARK) < 0) {
                    bodyRow.setStatus(2);
                    bodyRow.update();
                }
                return;
            }
        }

        /* 从url新建一个URL对像，并输出url */         
        urlBase  = URLLink.getURL(url).toString();            

        /* 为新的消息删除body中存在的消息 */        
        MessageItemTable table = MessageItemTable.getInstance();
        // Old items of this body are removed only after a successful fetch, so a failing download
        // or empty content leaves them in place.
        table.deleteBodyItems(bodyRow);

        /* 解析includeUrl Macro */
        content = parseIncludeUrlMacro(content, bodyRow);

        /* 保存链接（给定的内容类型从html中提取) */        
        EmailClientRow emailClientRow = bodyRow.getEmailClient();
        VArray urls = URLLink.parseUrls(content, emailClientRow.getContentType(), urlBase);

        // 获取既urlLink row数组,参数2 表示update表
        VArray rows = getLinkRows(urls,true);

        /* 保存此消息项(每个link一行) */        
        for(int i=rows.size(); i-->0;)
        {
            LinkRow linkRow = (LinkRow) rows.elementAt(i);
            URLLink link = (URLLink) urls.elementAt(i);

            // A link with mail merge is keyed by its full URL text as a type 1 item. Two different
            // merged URLs that map to one LinkRow therefore get two items, and each item still
            // stores the LinkRow's id.
            if (link.containMailMerge())
            {
                // 已经存在一样的urllink link ,检查是不是存在此链接
                MessageItemRow itemRow = table.getRow(bodyRow, link.getUrl(), 1);

                if(itemRow == null)
                {
                    // create a new bodyrow only if it doesn't already exist
                    itemRow = table.createRow(bodyRow);
                    itemRow.setLinkID(linkRow.getID());
                    itemRow.setContentItem(link.getUrl());
                    itemRow.setItemType(1);
                    itemRow.update();
                }
                // allow duplicate links with mail merge 
                continue;
            }

            // A plain link is keyed by its LinkRow, so repeated occurrences of the same URL in one
            // body produce a single item.
            MessageItemRow itemRow = table.getRow(bodyRow, linkRow);
            
            if(itemRow == null)
            {
                // create a new bodyrow only if it doesn't already exist
                table.createRow(bodyRow, linkRow).update();
            }
        } // end for

        /* 保存所有的图片  */        
        VArray gifs = URLLink.parseGifs(content, urlBase);

        for(int i=gifs.size(); i-->0;)
        {
            URLLink urlLink = (URLLink) gifs.elementAt(i);

            // Images are type 3 items keyed by URL text, one per distinct URL in the body.
            MessageItemRow itemRow = table.getRow(bodyRow, urlLink.getUrl(), 3);
            if(itemRow == null)
            {
                // create a new row only if it doesn't already exist
                itemRow = table.createRow(bodyRow);
                itemRow.setContentItem(urlLink.getUrl());
                itemRow.setItemType(3);
                itemRow.update();
            }
        } // end for

        /* 保存Merge Tags所有记录 */
        VArray mergeTags = MergeTag.parseTags(content);
        for(int i=mergeTags.size(); i-->0;)
        {
            MergeTag mergeTag = (MergeTag) mergeTags.elementAt(i);

            // Each distinct merge-tag text becomes one type 4 item, the rows getMergeFields later
            // reads.
            MessageItemRow itemRow = table.getRow(bodyRow, mergeTag.getText(), 4);
            if(itemRow == null)
            {
                // 如果不存在，创造一个新的
                itemRow = table.createRow(bodyRow);
                itemRow.setContentItem(mergeTag.getText());
                itemRow.setItemType(4);
                itemRow.update();
            }
        } // end for

        // 更新row
        bodyRow.setStatus(1);
        bodyRow.update();
    } // end parseItems

    // 只重新解析指定类型的 message item
    public void parseItemsByType(MessageBodyRow bodyRow, int type) throws MalformedURLException,
                                                             IOException,
                                                             UnsupportedEncodingException {
        // Same fetch and decode steps as parseItems, but only items of the given type are deleted
        // and rebuilt; items of other types in the body are left as they are.
        String urlBase = null;
        String content = null;

        /* 从campaign给urlPrefix赋值 (i.e.: http://www.site.example/) */
        CampaignRow campaignRow = messageRow.getCampaign();
        campaignRow.reload(); // get latest urlPrefix
        urlPrefix = campaignRow.getUrlPrefix();

        /* 获取相关的字符解码，以正确读取链接内容的载入 */
        String contentCharset = null;
        LanguageRow language = messageRow.getLanguage();
        if (language != null)
            contentCharset = language.getContentCharset();

        /* 从body传递真正url地址 */
        String url = getRealURL(bodyRow.getContentURL(), urlPrefix);

        /* 从真正url地址创建一个URLConnect */
        HttpURLConnection urlconn = URLLink.fetchURL(url, proxyContent);
        urlconn.connect();

        /* 从http返回真正字符集 */
        String headerCharset = URLLink.getHttpCharset(urlconn);

        /* 从连接中获取内同 */
        byte[] contentBytes = URLLink.fetchURLBytes(urlconn);

        /* 取出内容里的字符串  */
        if (contentBytes != null) {
            content =
                    ContentDecoder.getContentString(contentBytes, headerCharset, bodyRow.getContentType(),
                                                    contentCharset);

            if (contentBytes.length == 0) {
                if (url.indexOf(MergeTag.TAG_LEFT_MARK) < 0) {
                    bodyRow.setStatus(2);
                    bodyRow.update();
                }
                return;
            }
        }

        /* 从url新建一个URL对像，并输出url */
        urlBase = URLLink.getURL(url).toString();

        /* 为新的消息删除body中存在的消息 */
        MessageItemTable table = MessageItemTable.getInstance();
        // Only items of this type are cleared. A type other than 1, 3 or 4 deletes those items and
        // matches no case, so nothing is recreated, yet the body is still marked status 1.
        table.deleteBodyItemsByType(bodyRow, type);

        /* 解析includeUrl Macro */
        content = parseIncludeUrlMacro(content, bodyRow);

        /* 保存链接（给定的内容类型从html中提取) */
        EmailClientRow emailClientRow = bodyRow.getEmailClient();
        
        switch (type){  
            case 1: {        
                VArray urls = URLLink.parseUrls(content, emailClientRow.getContentType(), urlBase);

                // 获取既urlLink row数组,参数2 表示update表
                VArray rows = getLinkRows(urls, true);

                /* 保存此消息项(每个link一行) */
                for (int i = rows.size(); i-- > 0;) 
                {
                    LinkRow linkRow = (LinkRow)rows.elementAt(i);
                    // rows and urls line up by index because getLinkRows returns one row per URL
                    // in input order.
                    URLLink link = (URLLink)urls.elementAt(i);

                    if (link.containMailMerge()) 
                    {
                        // 已经存在一样的urllink link ,检查是不是存在此链接
                        MessageItemRow itemRow =
                            table.getRow(bodyRow, link.getUrl(), 1);

                        if (itemRow == null) 
                        {
                            // create a new bodyrow only if it doesn't already exist
                            itemRow = table.createRow(bodyRow);
                            itemRow.setLinkID(linkRow.getID());
                            itemRow.setContentItem(link.getUrl());
                            itemRow.setItemType(1);
                            itemRow.update();
                        }
                        // allow duplicate links with mail merge
                        continue;
                    }

                    MessageItemRow itemRow = table.getRow(bodyRow, linkRow);

                    if (itemRow == null) 
                    {
                        // create a new bodyrow only if it doesn't already exist
                        table.createRow(bodyRow, linkRow).update();
                    }
                } // end for

                break;
            }
            case 3: {        
                /* 保存所有的图片  */
                VArray gifs = URLLink.parseGifs(content, urlBase);

                for (int i = gifs.size(); i-- > 0;) 
                {
                    URLLink urlLink = (URLLink)gifs.elementAt(i);
               
                    MessageItemRow itemRow = table.getRow(bodyRow, urlLink.getUrl(), 3);
               
                    if (itemRow == null) 
                    {
                        // create a new row only if it doesn't already exist
                        itemRow = table.createRow(bodyRow);
                        itemRow.setContentItem(urlLink.getUrl());
                        itemRow.setItemType(3);
                        itemRow.update();
                    }
                } // end for

                break;  
            }  
            
            case 4: {        
                /* 保存Merge Tags所有记录 */
                VArray mergeTags = MergeTag.parseTags(content);

                for (int i = mergeTags.size(); i-- > 0;) 
                {
                    MergeTag mergeTag = (MergeTag)mergeTags.elementAt(i);
               
                    // Tags are matched by their text, so an expanded includeUrl tag, already
                    // stored as type 4 by parseIncludeUrlMacro, is found and not added twice.
                    MessageItemRow itemRow = table.getRow(bodyRow, mergeTag.getText(), 4);

                    if (itemRow == null) 
                    {
                        // 如果不存在，创造一个新的
                        itemRow = table.createRow(bodyRow);
                        itemRow.setContentItem(mergeTag.getText());
                        itemRow.setItemType(4);
                        itemRow.update();
                    }
                } // end for
              
                break;  
            }          
        }  // end switch

        // 更新row
        bodyRow.setStatus(1);
        bodyRow.update();
    } // end parseItemsByType
    
    /**
     * parseIncludeUrlMacro<br>
     * 解析nested的Macro + merge tag 或 Macro。
     * 
     * 注意，当merge tag是nested时，有些情况无法解析并防止无穷循环，如下
     * ${includeUrl(${CRM.EMAIL}/${CRM.FNAME}.html)}
     * 
     * @param content
     * @return the content with the includeUrl macros replaced
     */
    private String parseIncludeUrlMacro(String content, MessageBodyRow bodyRow) 
    {
        MessageItemTable table = MessageItemTable.getInstance();
        // Tags are re-parsed after each pass, because the included text can add new tags,
        // including further includeUrl macros.
        VArray includeTags = MergeTag.parseTags(content);
        IncludeUrlMacro macro = new IncludeUrlMacro();
        
        String macroStart = "includeUrl"+MergeTag.PARAM_LEFT_MARK;
        
        // Loops until no remaining tag text contains "includeUrl(", so included content that
        // itself holds includeUrl macros is expanded too; each distinct tag text is expanded at
        // most once, and the loop stops when a pass expands nothing new.
        Set<String> expanded = new HashSet<String>();
        boolean progress = true;
        while(progress && (includeTags.toString()).contains(macroStart))
        {
            progress = false;
            int i = includeTags.size();
            
            while(i-->0)
            {
                MergeTag mergeTag = (MergeTag) includeTags.elementAt(i);
                
                // The first test checks the tag's toString form, the second records its text in
                // expanded; a text seen before is skipped, and that stops self-including content
                // from looping.
                if(!mergeTag.toString().contains(macroStart) || !expanded.add(mergeTag.getText())) 
                {
                    continue;
                }
                progress = true;
                
                // For a tag text like includeUrl followed by the left mark, "a.html" and the right
                // mark, params is "a.html", the argument handed to the macro.
                String params = getMergeTagParams(mergeTag.getText());
                
                String includeContent = macro.calculate(params);
                
                String includeText = MergeTag.TAG_LEFT_MARK + mergeTag.getText() + MergeTag.TAG_RIGHT_MARK;
                // String.replace swaps every occurrence of the delimited tag at once, so one
                // calculate call serves all repeats of the same include.
                content = content.replace(includeText, includeContent);
                
                // The includeUrl tag itself is stored as a type 4 item. Its text is gone from the
                // content after the replace, so the tag parsing in parseItems would not find it.
                MessageItemRow includeItemRow = table.getRow(bodyRow, mergeTag.getText(), 4);
                if(includeItemRow == null)
                {
                    // 如果不存在，创造一个新的
                    includeItemRow = table.createRow(bodyRow);
                    includeItemRow.setContentItem(mergeTag.getText());
                    includeItemRow.setItemType(4);
                    includeItemRow.update();
                }
            }
            
            includeTags = MergeTag.parseTags(content);
        }
        
        return content;
    }
    
    /**
     * parseIncludeUrlMacro
     * 
     * 解析nested的Macro + merge tag 或 Macro。
     * 注意，当merge tag是nested时，有些情况无法解析并防止无穷循环，如下
     * ${includeUrl(${CRM.EMAIL}/${CRM.FNAME}.html)}
     * 
     * 这个方法是为GUI预览使用。不要创建MessageItemRow
     *
     * @param content
     * @return the content with the includeUrl macros replaced
     */
    public static String parseIncludeUrlMacro(String content ) 
    {
    
        // Same expansion loop as the instance method: tags re-parsed after each pass, each
        // distinct text expanded once, stopping when a pass expands nothing. It never touches the
        // item table, so it needs no message or body.
        VArray includeTags = MergeTag.parseTags(content);
        IncludeUrlMacro macro = new IncludeUrlMacro();
        
        String macroStart = "includeUrl"+MergeTag.PARAM_LEFT_MARK;
        
        Set<String> expanded = new HashSet<String>();
        boolean progress = true;
        while(progress && (includeTags.toString()).contains(macroStart))
        {
            progress = false;
            int i = includeTags.size();
            
            while(i-->0)
            {
                MergeTag mergeTag = (MergeTag) includeTags.elementAt(i);
                
                if(!mergeTag.toString().contains(macroStart) || !expanded.add(mergeTag.getText())) 
                {
                    continue;
                }
                progress = true;
                
                String params = getMergeTagParams(mergeTag.getText());
                
                String includeContent = macro.calculate(params);
                
                String includeText = MergeTag.TAG_LEFT_MARK + mergeTag.getText() + MergeTag.TAG_RIGHT_MARK;
                content = content.replace(includeText, includeContent);
            }

            includeTags = MergeTag.parseTags(content);
        }
        
        return content;
    }

    /**
     * getMergeTagParams
     * 
     *  从mergetag获取参数字符串
     *  example
     *  CRM.abc(xbc,1234,234)
     *  
     *  会返回 "xbc,1234,234"，没有参数时返回空字符串
     *
     */
    public static String getMergeTagParams(String text)
    {
        // The first left mark and the last right mark bound the result, so marks nested inside the
        // parameters are kept whole.
        int index = text.indexOf(MergeTag.PARAM_LEFT_MARK);
        
        int rightIndex = -1;
        // The left mark must sit after position 0; text starting with it, or without it, yields
        // the empty string.
        if(index>0)
        {
            rightIndex = text.lastIndexOf(MergeTag.PARAM_RIGHT_MARK);
        }
        
        String params = "";
        
        // A right mark that is missing or lies before the left mark also yields the empty string.
        if(rightIndex > index)
        {
            params = text.substring(index+MergeTag.PARAM_LEFT_MARK.length(), rightIndex);
        }
        
        return params;
    } // end getMergeTagParams

    /***************************************************************************
     * gets an update on the url status <br>
     * Doesn't update the db
     *
     * @return VArray containing URLinks
     **************************************************************************/
    public VArray validateMessageURLs()
    {
        VArray vr = new VArray();
        // Each body URL is resolved with the current prefix and checked through the content proxy;
        // the body row is attached so a caller can later store the outcome.
        for (int i=0 ; i< bodies.size() ; i++)
        {
            MessageBodyRow bodyRow = (MessageBodyRow) bodies.elementAt(i);

            String url = getRealURL(bodyRow.getContentURL(), urlPrefix);
            URLLink link = new URLLink(url);
            link.setMessageBodyRow(bodyRow); // for later update
            link.validate(proxyContent);
            vr.addElement(link);
        }
        return vr;
    } // end validateMessageURLs

    /**************************************************************************
     * Validate a VArray of MessageBody objects, get the status report in a VArray. 
     * 
     * @param bodies - VArray of MessageBody.
     * @return a VArray of url status.
     ****************************************************************************/
    public VArray validateMessageURLs(VArray bodies)
    {
        VArray vr = new VArray();
        for (int i=0 ; i< bodies.size() ; i++)
        {
            MessageBody body = (MessageBody) bodies.elementAt(i);

            // An empty prefix leaves relative URLs exactly as given, and a null content URL
            // becomes the empty string.
            String url = getRealURL(body.getContentURL(), "");
            URLLink link = new URLLink(url);
            link.validate(proxyContent);
            vr.addElement(link);
        }
        return vr;
    }
    /***************************************************************************
     * Updates the links status It completely updates the messageitem record
     *
     * @param body MessageBodyRow
     * @param itemType indicates the type of messageitem to validate
     **************************************************************************/
    public void validateItems(MessageBodyRow body,int itemType)
    {
        // Each item becomes a ValidateTask on the TaskManager, and the method blocks in
        // waitAllComplete until every task has finished, so all updates are stored when it
        // returns.
        TaskManager manager = new TaskManager("Message Validator");
        VArray rows = MessageItemTable.getInstance().getBodyItemsByType(body, itemType);

        for(int i=rows.size();i-->0;)
        {
            MessageItemRow row = (MessageItemRow) rows.elementAt(i);
            manager.startTask(new ValidateTask(row));
        }
        manager.waitAllComplete();
    }
    
    /***************************************************************************
     * Updates the links status It completely updates the messageitem record
     *
     * @param body MessageBodyRow
     * @param itemType indicates the type of messageitem to validate
     **************************************************************************/
    public void validateItemsOldWay(MessageBodyRow body,int itemType)
    {
        // Same result as validateItems, but the items are checked and updated one after another on
        // the calling thread.
        VArray rows = MessageItemTable.getInstance().getBodyItemsByType(body, itemType);

        for(int i=rows.size();i-->0;)
        {
            MessageItemRow row = (MessageItemRow) rows.elementAt(i);

            row.validate(proxyLinks);
            row.update();
        }
    } // end validateItemsOldWay

    /***************************************************************************
     * Gets the actual complete URL from what is inserted in the gui. (ie:
     * prepends the prefix field if necessary
     *
     * @param urlPrefix String
     * @param actualURL
     * @return the complete URL
     **************************************************************************/
    public static String getRealURL(String actualURL, String urlPrefix)
    {
        // 如果url 是null,那么url等于urlPrefix
        if (actualURL == null) return urlPrefix;

        // 如果urlPrefix ,并且url的前缀不是http://或https://
        // 那么prefix追加到url前面
        if (urlPrefix != null && (actualURL.trim().toLowerCase().indexOf("http://") != 0)
                && (actualURL.trim().toLowerCase().indexOf("https://") != 0))
        {
            return urlPrefix + actualURL;
        }
        else
        {
            return actualURL;
        }
    }

    /**
     * Inner class, so each task reads the enclosing handler's proxyLinks when it runs.
     */
    class ValidateTask implements Task{
        private MessageItemRow row;
        ValidateTask(MessageItemRow row)
        {
            this.row = row;
        }
        
        @Override
        public void doTask()
        {
            // The item validates itself through the links proxy, then update writes the result to
            // its row.
            row.validate(proxyLinks);
            row.update();
        }
    }// end ValidateTask

    /***************************************************************************
     * Validates the given url, prefixed with the campaign url prefix if needed.
     * @param url
     * @return the validated URLLink
     **************************************************************************/
    public URLLink validateUrl(String url)
    {
        // A relative URL gets the campaign prefix held in the field, which the latest parseItems
        // call may have refreshed.
        url = getRealURL(url,urlPrefix);
        
        URLLink link = new URLLink(url);
        // A handler built from a null row never loaded this proxy; it is read from the GuiContent
        // configuration on first use and kept for later calls.
        if(proxyContent == null)
            proxyContent = URLLink.getProxyFromConfig("GuiContent");
        link.validate(proxyContent);
        return link;
    }//end validateUrl

} //MessageHandler
