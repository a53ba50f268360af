/*
 * Session-scoped state for the XSL message debugger. wire() loads the campaign, message and body
 * from the chosen ids and builds parallel lists of parameters and default values. generate()
 * merges those values with the user-entered XML into one document. transform() runs the body's
 * content URL through the content cache with that document, producing output text and an HTML
 * errors string. The expected order is wire, then generate, then transform, and transform calls
 * generate itself when nothing has been generated. reset() returns every field to its starting
 * value.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.content.MacroField;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.MessageParameterTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlDocument;
import com.soltedex.connect.common.net.xml.KcXmlExternalEntity;
import com.soltedex.connect.common.net.xml.tools.DebugMessageDefinition;
import com.soltedex.connect.common.net.xml.tools.LimitedTraceCollector;
import com.soltedex.connect.common.net.xml.tools.LoggingErrorListener;
import com.soltedex.connect.gui.html.HtmlHelper;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.composer.ContentCache;
import com.soltedex.connect.server.composer.MessageParameterData;
import com.soltedex.connect.server.composer.MsMessageBodyPart;
import com.soltedex.connect.server.composer.PreparedContent;
import com.soltedex.connect.server.lib.EmailUrl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("XSLMessageDebugData")
@Scope(ScopeType.SESSION)
public class XSLMessageDebugData {

  /**
   * Starting value of the user XML. generate() strips the kanaRoot wrapper, so only its inner
   * ExternalXML element is passed on.
   */
  private static String DEFAULT_XML = "<?xml version=\"1.0\"?>\n"
      + "<kanaRoot>\n"
      + "<ExternalXML>\n"
      + "</ExternalXML>\n"
      + "</kanaRoot>";

  /**
   * Ids set from the request, where 0 means not chosen. wire() stops at the first one that is
   * zero.
   */
  private long campaignId;
  private long messageId;
  private long bodyId;

  /**
   * Loaded by wire(). A non-null message makes later wire() calls return at once until reset().
   */
  private Campaign campaign;
  private Message message;
  private MessageBody body;

  /**
   * output holds the raw transformed content. errors holds an HTML fragment that the page shows in
   * an information window.
   */
  private String output = "";
  private String errors = "";
  private String kcXML = DEFAULT_XML;

  /**
   * Result of generate(). transform() sends it as the XML of the EmailUrl and regenerates when it
   * is empty.
   */
  private String generatedKcXML = "";

  private String url = "";
  /**
   * Parallel lists: parametersValue[i] is the value entered for parameters[i]. The page binds its
   * inputs by that index.
   */
  private List<MessageParameterData> parameters = null;
  private List parametersValue = null;

  public XSLMessageDebugData() {

  }

  /**
   * Parameter values go into the document first. The inner part of the user XML follows as an
   * external entity. The link aliaser is started and refreshed with the current date as both
   * arguments before building.
   */
  public void generate() {
    this.errors = "";
    LinkAliaser.getInstance().startNoBroadcast();
    LinkAliaser.getInstance().updateCacheNoBroadcast(CRMTime.getCurrentDate(), CRMTime.getCurrentDate());
    VArray messageParameters = getMessageParameters(this.parameters, this.parametersValue);

    KcXmlDocument doc = new KcXmlDocument();
    
    // The null check covers a bean that has not been wired, where no parameter list exists.
    for (int i = 0; messageParameters != null && i < messageParameters.size(); i++) {
      MessageParameterData mpd = (MessageParameterData)messageParameters.elementAt(i);
      doc.addChildren(mpd.getXmlElements());
    }

    String xml = getKcXML();

    if (xml != null && xml.length() > 0) {
      int idx = xml.indexOf("<kanaRoot>");
      if (idx >= 0) {
        // 10 is the length of "<kanaRoot>". With the default XML this keeps
        // "\n<ExternalXML>\n</ExternalXML>\n". Without a kanaRoot tag the text is used as it is.
        xml = xml.substring(idx + 10, xml.indexOf("</kanaRoot>"));
      }
      KcXmlExternalEntity ee = new KcXmlExternalEntity(xml);
      doc.addChild(ee);
    }
    xml = doc.toString();
    this.generatedKcXML = xml;
  }

  /**
   * Clears errors and generates when needed, then builds macro and URL data and fetches prepared
   * content. Failures are reported through errors rather than thrown.
   */
  public void transform() {
    this.errors = "";
    if (this.generatedKcXML == null || this.generatedKcXML.length() == 0) {
      generate();
    }
    if (this.errors != null && this.errors.length() > 0) {
      return;
    }

    // Compile and transform diagnostics are collected separately, each limited to 10 traces. Both
    // listeners are closed in the finally block.
    LoggingErrorListener compEL = new LoggingErrorListener(new LimitedTraceCollector(10));
    LoggingErrorListener tranEL = new LoggingErrorListener(new LimitedTraceCollector(10));
    try {
      this.output = "";
      // This needs a wired message. If none is loaded, the exception reaches the outer catch and
      // its message goes into errors.
      MessageHandler handler = new MessageHandler(this.message.getID());
      VArray fields = handler.getMergeFields();
      VArray macroFields = MessageHandler.getMacroField(fields);
      Hashtable macros = new Hashtable();
      if (macroFields != null) {
        // Walks the list backwards and maps field name to class name, skipping fields without a
        // class name. Because of this order, for duplicate names the entry with the lowest index
        // wins.
        for (int i = macroFields.size(); i-- > 0; ) {
          MacroField field = (MacroField)macroFields.elementAt(i);
          if (field.getClassName() != null) {
            macros.put(field.getName(), field.getClassName());
          }
        }

      }


      EmailUrl emailUrl = new EmailUrl();
      emailUrl.setUrl(this.url);
			// Company id 0 is used when no campaign is loaded.
			emailUrl.setCompanyId(this.campaign != null?this.campaign.getCampaignRow().getCompanyID():0);
      emailUrl.setXml(this.generatedKcXML);

      emailUrl.calculateUrl(new Hashtable(), macros);


      PreparedContent prepContent = null;
      try {
        // A null result means the URL gave no content, which is reported as an invalid content
        // URL.
        prepContent = ContentCache.getInstance().get(emailUrl, compEL, tranEL, "GuiContent");
        if (prepContent != null) {
          DebugMessageDefinition msgProtocolObj = new DebugMessageDefinition("Debug", null, null);
          msgProtocolObj.setMacros(macros);
          MsMessageBodyPart part = prepContent.createBodyPart(msgProtocolObj);
          this.output = part.getContent();
          // Non-empty logs are appended as HTML sections, compiler errors before transformation
          // errors.
          String s = compEL.getLogger().toString();
          if (s != null && s.length() > 0) {
            this.errors += "<b>Compiler Errors:</b><br>";
            this.errors += s + "<br>";
          }
          s = tranEL.getLogger().toString();
          if (s != null && s.length() > 0) {
            this.errors += "<b>Transformation Errors:</b><br>";
            this.errors += s + "<br>";
          }
        } else {
          this.errors = "<b>Invalid content URL</b>";
        }
      } catch (InvalidFieldException e) {
        Debug.CE.println("XSL transformation error :");
        Debug.CE.println(e);
        this.errors = "Invalid XSL Content : " + e.getMessage();
      }
    } catch (Exception e) {
      Debug.CE.println("XSL transformation error :");
      Debug.CE.println(e);
      this.errors = "Invalid XSL Content : " + e.getMessage();
    } finally {
      compEL.close();
      tranEL.close();
    }

  }

  /**
   * After reset the message is null, so the next wire() reloads everything from the ids.
   */
  public void reset() {
    this.message = null;
    this.campaign = null;
    this.body = null;
    this.bodyId = 0;
    this.messageId = 0;
    this.campaignId = 0;
    this.url = "";
    this.errors = "";
    this.output = "";
    this.kcXML = DEFAULT_XML;
    this.parameters = null;
    this.parametersValue = null;
    this.generatedKcXML = "";
  }

  /**
   * Loads the campaign, then the message, then the body. It returns early when already wired or
   * when an id is 0, so partial loading is possible, for example a campaign but no message.
   */
  public void wire() {
    if (this.message != null) {
      return;
    }
    if (this.campaignId == 0) {
      return;
    }
    CampaignRow campaignRow = (CampaignRow)CampaignTable.getInstance().getRow(this.campaignId);
    this.campaign = Campaign.loadCampaign(campaignRow);
    if (this.messageId == 0) {
      return;
    }
    MessageRow messageRow = (MessageRow)MessageTable.getInstance().getRow(this.messageId);
    this.message = new Message(messageRow, this.campaign);
    // bodyId 0 selects the HTML body. Otherwise the body whose email client id equals bodyId is
    // used, and if several match, the last one wins. If none matches, the body keeps its previous
    // value.
    if (this.bodyId == 0) {
      setBody(this.message.getHtmlBody());
    } else {
      VArray msg_bodies = this.message.getBodies();
      for (int i = 0; i < msg_bodies.size(); i++) {
        MessageBody body = (MessageBody)msg_bodies.elementAt(i);
        if (body.getEmailClientID() == this.bodyId) {
          setBody(body);
        }
      }
    }
    this.url = this.body.getContentURL();
    // Both lists are rebuilt together: message parameters first, then, for event-based campaigns,
    // the forward event details. Defaults are the current Date for TIMESTAMP, 0.0 for DECIMAL and
    // "" for any other type.
    this.parameters = new ArrayList();
    VArray vmp = MessageParameterTable.getInstance().getRows(messageRow);
    this.parametersValue = new ArrayList(vmp.size());
    for (int i = 0; i < vmp.size(); i++) {
      MessageParameterRow mpr = (MessageParameterRow)vmp.elementAt(i);
      MessageParameterData mpd = new MessageParameterData(mpr.getVariableName());
      mpd.setDataType(mpr.getType());
      this.parameters.add(mpd);
      if (mpd.getDataType() == java.sql.Types.TIMESTAMP) {
        this.parametersValue.add(new Date());
      } else if (mpd.getDataType() == java.sql.Types.DECIMAL) {
        this.parametersValue.add(new Double(0));
      } else {
        this.parametersValue.add("");
      }
    }
    if (campaignRow.isEventBased()) {
      long eventID = campaignRow.getEventID();
      EventRow er = (EventRow)EventTable.getInstance().getRow(eventID);
      VArray vep = EventDetailTable.getInstance().getForwardEventsRow(er);
      for (int i = 0; i < vep.size(); i++) {
        EventDetailRow edr = (EventDetailRow)vep.elementAt(i);
        MessageParameterData mpd = new MessageParameterData(edr.getName());
        mpd.setDataType(edr.getDataType());
        this.parameters.add(mpd);
        if (mpd.getDataType() == java.sql.Types.TIMESTAMP) {
          this.parametersValue.add(new Date());
        } else if (mpd.getDataType() == java.sql.Types.DECIMAL) {
          this.parametersValue.add(new Double(0));
        } else {
          this.parametersValue.add("");
        }
      }
    }
  }

  /**
   * Merges entries with the same name into one parameter that holds several values in list order.
   * For example, names [a, b, a] with values [x, y, z] give a = x, z and b = y. Dates become epoch
   * milliseconds and null becomes "". values must be at least as long as mps, and the result
   * follows HashMap order, not list order.
   */
  private VArray getMessageParameters(List<MessageParameterData> mps, List values) {
    if (mps == null) {
      return null;
    }
    Map dynamicContent = new HashMap();
    int index = 0;
    for (MessageParameterData mpd : mps) {
      MessageParameterData mpdCopy = (MessageParameterData)dynamicContent.get(mpd.getName());
      Object value = values.get(index++);
      if (mpdCopy == null) {
        mpdCopy = new MessageParameterData(mpd.getName(), false);
        mpdCopy.setDataType(mpd.getDataType());
      }
      if (value instanceof Date) {
        mpdCopy.addValue(((Date)value).getTime() + "");
      } else {
        mpdCopy.addValue(value == null ? "" : value.toString());
      }
      dynamicContent.put(mpd.getName(), mpdCopy);

    }
    VArray messageParameters = new VArray();
    for (Object element : dynamicContent.values())
      messageParameters.addElement(element);
    return messageParameters;

  }

  /**
   * Wires first and returns "valid" only when a message was loaded.
   */
  public String validateEntityFound() {
    wire();
    return this.message != null ? "valid" : "invalid";
  }
  
  /**
   * Escapes the output so the markup is shown as text. getOutputHtml wraps the same output without
   * escaping.
   */
  public String getOutputSource() {
    if (this.output == null) {
      return "";
    }
    return "<html><body>" + HtmlHelper.escape(this.output) + "</body></html>";
  }

  public String getOutputHtml() {
    if (output == null) {
      return "";
    }
    return "<html><body>" + output + "</body></html>";
  }

  /**
   * @return Returns the parameters.
   */
  public List<MessageParameterData> getParameters() {
    return parameters;
  }

  /**
   * @param parameters The parameters to set.
   */
  public void setParameters(List<MessageParameterData> parameters) {
    this.parameters = parameters;
  }

  /**
   * @return Returns the parametersValue.
   */
  public List getParametersValue() {
    return parametersValue;
  }

  /**
   * @param parametersValue The parametersValue to set.
   */
  public void setParametersValue(List parametersValue) {
    this.parametersValue = parametersValue;
  }

  /**
   * @return Returns the body.
   */
  public MessageBody getBody() {
    return body;
  }

  /**
   * @param body The body to set.
   */
  public void setBody(MessageBody body) {
    this.body = body;
  }

  /**
   * @return Returns the output.
   */
  public String getOutput() {
    return this.output;
  }

  /**
   * @param output The output to set.
   */
  public void setOutput(String output) {
    this.output = output;
  }

  /**
   * @return Returns the errors.
   */
  public String getErrors() {
    return this.errors;
  }

  /**
   * @param errors The errors to set.
   */
  public void setErrors(String errors) {
    this.errors = errors;
  }

  /**
   * @return Returns the kcXML.
   */
  public String getKcXML() {
    return this.kcXML;
  }

  /**
   * @param kcXML The kcXML to set.
   */
  public void setKcXML(String kcXML) {
    this.kcXML = kcXML;
  }

  /**
   * @return Returns the url.
   */
  public String getUrl() {
    return this.url;
  }

  /**
   * @param url The url to set.
   */
  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * @return Returns the campaignId.
   */
  public long getCampaignId() {
    return this.campaignId;
  }

  /**
   * @param campaignId The campaignId to set.
   */
  public void setCampaignId(long campaignId) {
    this.campaignId = campaignId;
  }

  /**
   * @return Returns the messageId.
   */
  public long getMessageId() {
    return this.messageId;
  }

  /**
   * @param messageId The messageId to set.
   */
  public void setMessageId(long messageId) {
    this.messageId = messageId;
  }

  /**
   * @return Returns the bodyId.
   */
  public long getBodyId() {
    return this.bodyId;
  }

  /**
   * @param bodyId The bodyId to set.
   */
  public void setBodyId(long bodyId) {
    this.bodyId = bodyId;
  }

  /**
   * @return Returns the message.
   */
  public Message getMessage() {
    return this.message;
  }

  /**
   * @param message The message to set.
   */
  public void setMessage(Message message) {
    this.message = message;
  }

  /**
   * @return Returns the generatedKcXML.
   */
  public String getGeneratedKcXML() {
    return generatedKcXML;
  }

  /**
   * @param generatedKcXML The generatedKcXML to set.
   */
  public void setGeneratedKcXML(String generatedKcXML) {
    this.generatedKcXML = generatedKcXML;
  }
}
