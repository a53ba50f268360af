/*
 * Event-scoped page behind the XSL debug window, delegating all data work to the session-scoped
 * XSLMessageDebugData. Its actions show errors in an information window and open popups by writing
 * a script into contentWindowLauncher. Most popups load a URL from an XSLDebugResponder bound to
 * one property of the data bean. The page also builds one input per parameter in fieldLayout.
 * close() resets the data bean and then either closes the window or redirects to the campaign
 * page.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xhtml.ValidationHandler;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.server.composer.MessageParameterData;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.calendar.DateTimeInput;
import ecruiser.advanced.window.Window;
import ecruiser.component.Div;
import ecruiser.component.FieldLayout;
import ecruiser.component.Input;
import ecruiser.component.Span;
import ecruiser.control.ResponderManager;
import ecruiser.util.FacesUtils;

import java.io.IOException;
import java.sql.Types;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("XSLMessageDebugPage")
@Scope(ScopeType.EVENT)
public class XSLMessageDebugPage extends WindowPage {
  /**
   * Declared with required=false, so injection may leave this null.
   */
  @In(value="WindowsBean", required=false)
  private WindowsBean windowsBean;

  @In(value="JSPNavigationState", create=true)
  private JSPNavigationState jspNavigationState;
  @In(value = "XSLMessageDebugData", create = true)
  private XSLMessageDebugData xslMessageDebugData;
  @In(value="MessageContentBodyEditPage", create=true)
  private MessageContentBodyEditPage messageContentBodyEditPage;

  /**
   * Component bindings set by the view. fieldLayout holds the generated parameter inputs.
   */
  private FieldLayout fieldLayout;
  private Span contentWindowLauncher;
  private Window xhtmlValidationWindow;
  private Div validationResultsCell;

  public XSLMessageDebugPage() {
  }

  /**
   * Runtime exceptions are logged and passed to KCFacesUtils.handleException instead of
   * propagating.
   */
  public void generate(ActionEvent evt) {
    try {
      this.xslMessageDebugData.generate();
      showErrors();
    } catch (RuntimeException e) {
      Debug.CE.println("XSL generation error :");
      Debug.CE.println(e);
      KCFacesUtils.handleException(e);
    }
  }
  /**
   * Shows the window only for a non-empty errors string, which is already HTML.
   */
  private void showErrors() {
    String errors = this.xslMessageDebugData.getErrors();
    if (errors != null && errors.length() > 0) {
      this.windowsBean.showInformationWindow(KCFacesUtils.i18n("message.content.debug.window.error.title"), errors, null, null);
    }
  }
  public void transform(ActionEvent evt) {
    try {
      this.xslMessageDebugData.transform();
      showErrors();
    } catch (RuntimeException e) {
      Debug.CE.println("XSL transformation error :");
      Debug.CE.println(e);
      KCFacesUtils.handleException(e);
    }
  }
  /**
   * Opens the body's content URL in a window named 'xsl'. setDirty makes the span render again
   * with the new script. This needs a wired body.
   */
  public void viewXSL(ActionEvent evt) {
    this.contentWindowLauncher.setValue("<script language='javascript' type='text/javascript'>window.open('" + toJsStringContent(this.xslMessageDebugData.getBody().getContentURL()) + "', 'xsl');</script>");
    this.contentWindowLauncher.setDirty(true);
  }
  private static String toJsStringContent(String value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
  public void viewKxXml(ActionEvent evt) {
    // Serves the user-entered XML as text/xml in a window named 'kcxml'.
    XSLDebugResponder responder = new XSLDebugResponder("#{XSLMessageDebugData.kcXML}","text/xml") ;
    
    String url = ResponderManager.encodeResponder(responder, FacesContext.getCurrentInstance());
    this.contentWindowLauncher.setValue("<script language='javascript' type='text/javascript'>window.open('" + url + "', 'kcxml');</script>");
    this.contentWindowLauncher.setDirty(true);
  }
  public void viewGeneratedXml(ActionEvent evt) {
    XSLDebugResponder responder = new XSLDebugResponder("#{XSLMessageDebugData.generatedKcXML}","text/xml") ;
    String url = ResponderManager.encodeResponder(responder, FacesContext.getCurrentInstance());
    this.contentWindowLauncher.setValue("<script language='javascript' type='text/javascript'>window.open('" + url + "', 'generated_xml');</script>");
    this.contentWindowLauncher.setDirty(true);
  }
  public void viewTransformation(ActionEvent evt) {
    // Uses the default text/html, so the browser renders the unescaped output.
    XSLDebugResponder responder = new XSLDebugResponder("#{XSLMessageDebugData.outputHtml}") ;
    
    String url = ResponderManager.encodeResponder(responder, FacesContext.getCurrentInstance());
    this.contentWindowLauncher.setValue("<script language='javascript' type='text/javascript'>window.open('" + url + "', 'output');</script>");
    this.contentWindowLauncher.setDirty(true);
  }
  public void viewTransformationSource(ActionEvent evt) {
    // The outputSource property escapes the markup, so this window shows the source as text.
    XSLDebugResponder responder = new XSLDebugResponder("#{XSLMessageDebugData.outputSource}") ;
    
    String url = ResponderManager.encodeResponder(responder, FacesContext.getCurrentInstance());
    this.contentWindowLauncher.setValue("<script language='javascript' type='text/javascript'>window.open('" + url + "', 'output_source');</script>");
    this.contentWindowLauncher.setDirty(true);
  }
  public void close(ActionEvent evt) {
    close();
  }
  /**
   * Resets the data bean and clears the inputs, so the next setFieldLayout rebuilds them for the
   * next message. Without a window it redirects with the saved navigation parameters, and an
   * IOException is rethrown as a FacesException.
   */
  @Override
  public void close() {
    this.xslMessageDebugData.reset();
    this.fieldLayout.clearChildren();
    if (getWindow() != null) {
      super.close();
    } else {

      try {
        FacesContext.getCurrentInstance().getExternalContext().redirect("../camp/campaign.jsp?" 
            + this.jspNavigationState.getNavigationStateParams());
      } catch (IOException e) {
        throw new FacesException(e);
      }

    }

  }
  
  public void wire(){
    this.xslMessageDebugData.wire();
  }

  /**
   * @return Returns the fieldLayout.
   */
  public FieldLayout getFieldLayout() {
    return this.fieldLayout;
  }

  /**
   * @param fieldLayout The fieldLayout to set.
   */
  public void setFieldLayout(FieldLayout fieldLayout) {
    // Builds inputs only while the layout is empty, so binding it again in the same request does
    // not duplicate them.
    this.fieldLayout = fieldLayout;
    if (fieldLayout.getChildCount() == 0) {
      createEventParamsFields();
    }
  }


  /**
   * Adds one input per parameter. Each input's value is bound to parametersValue at the same
   * index, so it relies on the two lists staying parallel.
   */
  private void createEventParamsFields() {
    this.fieldLayout.clearChildren();
    // for events for this message
    List<MessageParameterData> paramList = this.xslMessageDebugData.getParameters();
    if (paramList == null) {
      return;
    }
    int index = 0;
    for (MessageParameterData param : paramList) {
      String name = param.getName();
      String label = null;
      Input input = null;
      // Timestamps get a date-time input labelled with the date pattern. Other types get a plain
      // size-25 input.
      if (param.getDataType() == java.sql.Types.TIMESTAMP) {
        String datePattern = KCFacesUtils.getDateFormat();
        DateTimeInput di = new DateTimeInput();
        di.setAttribute("input_style", "width:70px");
        di.setPattern(datePattern);

        input = di;
        label = name + " (" + datePattern +")";
      } else {
        input = new Input();
        input.setSize("25");

      }
      ValueBinding vb = FacesUtils.createValueBinding("#{XSLMessageDebugData.parametersValue["+index+"]}");
      input.setValueBinding("value", vb);
      input.setRequired(false);
      String type =""; // additional info to show on screen in field name.
      // Maps the SQL type to a label suffix. Unknown types leave it empty, for example "city ()",
      // while VARCHAR gives "city (String)".
      switch (param.getDataType()) {
        case Types.CHAR:
          type="Char";
          break;
        case Types.VARCHAR:
          type="String";
          break;
          
        case Types.LONGVARCHAR:
          type="LONGVARCHAR";
          break;
        case Types.DECIMAL:
          type="Number";
          break;
        case Types.TIMESTAMP:
          type="Timestamp";
          break;
        case Types.BINARY:
          type="BINARY";
          break;
        case Types.BLOB:
          type="BLOB";
          break;
        case Types.CLOB:
          type="CLOB";
          break;
        case Types.NCHAR:
          type="NCHAR";
          break;
        case Types.NVARCHAR:
          type="NVARCHAR";
          break;
        case Types.LONGNVARCHAR:
          type="LONGNVARCHAR";
          break;
        default: // unknown type
          break;
        }
      if (label == null) {
        label = name +" (" + type +")";
      }
      input.setLabelText(label);
      // Inputs are named param0, param1 and so on. The index grows only here, after the binding
      // above has used it.
      input.setName("param" + index++);
      this.fieldLayout.getChildren().add(input);
    }
    this.fieldLayout.setDirty(true);

  }

  /**
   * Passes the current body to the content editor. A NumberFormatException is ignored.
   */
  public void editContent(ActionEvent evt) {
    try {
      MessageBody body = this.xslMessageDebugData.getBody();
      this.messageContentBodyEditPage.editContent(body);
    } catch (NumberFormatException e) {
    }
  }

  /**
   * Validates the transformed output against the content URL and shows the report HTML in the
   * validation window. IOExceptions are logged to the QA channel, and empty output shows an
   * information window instead.
   */
  public void xhtmlValidation(ActionEvent evt) {
    String content = this.xslMessageDebugData.getOutput();
    String url = this.xslMessageDebugData.getUrl();
    if (content != null && content.length() > 0) {
      try {
        ValidationHandler vh = new ValidationHandler(content, url);
        vh.parse();
        this.validationResultsCell.setValue(vh.getReportHtml());
        this.xhtmlValidationWindow.open();
      } catch (IOException e) {
        Debug.QA.println("Error during xhtml validation for " + url + " : " + e.getStackTrace());
      }
    } else {
      this.windowsBean.showInformationWindow("XHTML Validation Error", "Content is empty", null, null);
    }

  }

  public void closeXhtmlValidation(ActionEvent evt) {
    this.xhtmlValidationWindow.close();

  }

  /**
   * @return Returns contentWindowLauncher.
   */
  public Span getContentWindowLauncher() {
    return contentWindowLauncher;
  }
  /**
   * @param contentWindowLauncher The contentWindowLauncher to set.
   */
  public void setContentWindowLauncher(Span contentWindowLauncher) {
    this.contentWindowLauncher = contentWindowLauncher;
  }
  /**
   * @return Returns the xhtmlValidationWindow.
   */
  public Window getXhtmlValidationWindow() {
    return xhtmlValidationWindow;
  }
  /**
   * @param xhtmlValidationWindow The xhtmlValidationWindow to set.
   */
  public void setXhtmlValidationWindow(Window xhtmlValidationWindow) {
    this.xhtmlValidationWindow = xhtmlValidationWindow;
  }
  /**
   * @return Returns the validationResultsCell.
   */
  public Div getValidationResultsCell() {
    return validationResultsCell;
  }
  /**
   * @param validationResultsCell The validationResultsCell to set.
   */
  public void setValidationResultsCell(Div validationResultsCell) {
    this.validationResultsCell = validationResultsCell;
  }

}
