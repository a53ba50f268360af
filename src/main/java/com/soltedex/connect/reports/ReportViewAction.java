package com.soltedex.connect.reports;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.conversation.AllCampaignList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.campaign.CampaignEditData;
import com.soltedex.connect.gui.lib.GUIRuntime;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.reports.beans.ReportViewBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.calendar.DateInput;
import ecruiser.advanced.window.Window;
import ecruiser.component.CheckboxInput;
import ecruiser.component.Div;
import ecruiser.component.ECComponent;
import ecruiser.component.FieldLayout;
import ecruiser.component.Input;
import ecruiser.util.FacesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JRException;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.web.RequestParameter;

/**
 * The view action for the report view. Reused for all report types.
 */
@Name("ReportViewAction")
public class ReportViewAction {

  private static Log log = LogFactory.getLog(ReportViewAction.class);

  private static final String DYNAMIC_INPUTS_SET = "com.solritra.reporting.DYNAMIC_INPUTS_SET";
  private static final String IS_DYNAMIC_INPUT   = "com.solritra.reporting.IS_DYNAMIC_INPUT";

  @RequestParameter("report_name")
  private String reportName;

  private Window filterWindow;
  private FieldLayout fieldLayout;
  private Div reportViewDiv;
  private String exportFormat;
  private List<SelectItem> campaignItems;
  private List<SelectItem> timeScaleItems;
  private AtomicBoolean reportInitialized = new AtomicBoolean(false);

  /**
   * Access to the report view bean for the current request.
   *
   * @return The ReportViewBean for the current request.
   */
  public ReportViewBean getReportViewBean() {
    return ReportViewBean.getReportViewBean((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest());
  }

  /**
   * Builds a script that opens the export url for the chosen export format.
   *
   * @return The script, "" if no export format has been chosen.
   * @throws IOException
   * @throws JRException 
   */
  public String getExportUrl() throws IOException, JRException {
    if (null != exportFormat) {
      String url = buildExportUrl(exportFormat);
      return "<script language='javascript' type='text/javascript'>window.open('" + url + "');</script>";
    } else {
      return "";
    }
  }

  /**
   * Builds the url of the report servlet for the given export format.
   *
   * @param exportFormat The export format, e.g. pdf, xls or csv.
   * @return The export url.
   */
  private String buildExportUrl(String exportFormat) {
    String url = "";
    FacesContext context = FacesContext.getCurrentInstance();
    ExternalContext extContext = context.getExternalContext();
    HttpServletRequest request = (HttpServletRequest) extContext.getRequest();
    url = request.getContextPath() + ReportViewServlet.SERVLET_MAPPING + "/" + "?format=" + exportFormat;
    return url;
  }

  /**
   * Selects pdf as the export format.
   */
  public void exportToPdf() {
    exportFormat = "pdf";
  }

  /**
   * Selects xls as the export format.
   */
  public void exportToXls() {
    exportFormat = "xls";
  }

  /**
   * Selects csv as the export format.
   */
  public void exportToCsv() {
    exportFormat = "csv";
  }

  public String getExportUrlForCsv() {
    return buildExportUrl("csv");
  }

  public String getExportUrlForPdf() {
    return buildExportUrl("pdf");
  }

  /**
   * Compute the path to the report, does any initialization needed based
   * on what request param is present, live during request for report view.
   *
   * @return The path to the report, "" if there is not valid report.
   */
  public String getReportUrl() {
    checkReportStateInitialized();

    ReportViewBean reportViewBean = getReportViewBean();

    HttpServletRequest request =
        (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();

    // With no report info the page gets "" rather than a path.
    return (null != reportViewBean.getReportInfo())
        ? reportViewBean.getReportInfo().getPresentationFileName(request)
        : "";
  }

  /**
   * Initialize the state for the report once per action instance. The report_name
   * request parameter is used only for this first initialization.
   */
  private void checkReportStateInitialized() {
    // getAndSet makes the check and the marking one step, so only the first caller in this
    // instance runs the setup even if several getters trigger it.
    if (!reportInitialized.getAndSet(true)) {
      setupInitialStateForReport(reportName);
      // The report_name parameter is cleared after use, so later calls on this instance never
      // register the report again.
      reportName = null;
    }
  }

  /**
   * Does the work to initialize the state of the report in the ReportViewBean.
   * If a report name is given, the report is registered with the request parameters
   * as initial parameters; otherwise the report info of the request is used.
   *
   * @param reportName The name of the report, or null.
   */
  private void setupInitialStateForReport(String reportName) {
    ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
    HttpServletRequest request = (HttpServletRequest)externalContext.getRequest();
    ReportInfo reportInfo;
    long userId = GUIRuntime.getInstance().getUser().getID();
    if (null != reportName) {
      Map<String,String> requestMap = externalContext.getRequestParameterMap();
      // The request map is copied into a new map, so the report's initial parameters can be
      // changed without touching the request parameters.
      Map<String,Object> initialParameters = new HashMap<String,Object>(requestMap);
      ReportsBridge reportsBridge = ReportsBridge.getBridge(request);
      reportInfo = reportsBridge.addReportInfo(reportName, initialParameters, userId);
    } else {
      reportInfo = ReportsBridge.getBridge(request).getRequestReportInfo(request);
      // Before its frame has rendered a report, the session's report view keeps the one the menu set.
      if (null == reportInfo) {
        return;
      }
    }
    getReportViewBean().initializeForReport(reportInfo);
  }

  // Called on open of the filter window button
  public void showCampaignFilterWindow() {
    // Stale submitted values are cleared first, so the window shows the current bean values and
    // not the input from a previous open.
    KCFacesUtils.clearSubmitedValues(filterWindow);
    setupDynamicInputsForReportParams(fieldLayout);
    filterWindow.open();
  }
  // Refreshes the report, saves the user's report options and closes the filter window
  public void filterByCampaign(ActionEvent ae) {

    FacesContext facesContext = FacesContext.getCurrentInstance();
    HttpServletRequest request = (HttpServletRequest)facesContext.getExternalContext().getRequest();

    // The report is refreshed before the options are saved, so the saved parameters are the ones
    // the user just submitted.
    getReportViewBean().refresh(request);
    // Marking the div dirty makes it render again with the refreshed report.
    reportViewDiv.setDirty(true);

    ReportInfo reportInfo = getReportViewBean().getReportInfo();
    reportInfo.getUserReportOptions().saveToDb(getSaveParameters(),
        getReportViewBean().getReportParameters(), getEmailThisDaily());

    filterWindow.close();
  }

  public void cancel(ActionEvent ae) {
    filterWindow.close();
  }

  public List<SelectItem> getCampaignItems() {
    if (null == campaignItems) {
      campaignItems = new ArrayList<SelectItem>();
      // The first item has the value "", which stands for all campaigns.
      campaignItems.add(new SelectItem("", I18n.get("campaign.list.filter.allCampaigns")));
      AllCampaignList campList = new AllCampaignList();
      campList.sort(new Compare() {
        public int compare(Object obj1, Object obj2) {
          // Prefixing "" turns a null name into "null", so the comparison never fails on a missing
          // name.
          String n1 = "" + ((Campaign) obj1).getName();
          String n2 = "" + ((Campaign) obj2).getName();
          return n1.compareToIgnoreCase(n2);
        }
      });
      for (Campaign row : campList.toList()) {
        campaignItems.add(new SelectItem("" + row.getID(), row.getName()));
      }
    }
    return campaignItems;
  }

  public Window getFilterWindow() {
    return filterWindow;
  }

  public void setFilterWindow(Window filterWindow) {
    this.filterWindow = filterWindow;
  }

  public Div getReportViewDiv() {
    return reportViewDiv;
  }

  public void setReportViewDiv(Div reportViewDiv) {
    this.reportViewDiv = reportViewDiv;
  }

  public FieldLayout getFieldLayout() {
    return fieldLayout;
  }

  public void setFieldLayout(FieldLayout fieldLayout) {
    this.fieldLayout = fieldLayout;
  }

  public Boolean getSaveParameters() {
    checkReportStateInitialized();
    return getReportViewBean().isSaveParameters();
  }

  public void setSaveParameters(Boolean saveParameters) {
    getReportViewBean().setSaveParameters(saveParameters);
  }

  public Boolean getEmailThisDaily() {
    checkReportStateInitialized();
    return getReportViewBean().isEmailThisDaily();
  }

  public void setEmailThisDaily(Boolean emailThisDaily) {
    getReportViewBean().setEmailThisDaily(emailThisDaily);
  }

  public void setCurrentReport(ReportRegistry.ReportType currentReport) {
    if (null != currentReport) {
      // The setup runs on every call, unlike checkReportStateInitialized, so a new report can
      // replace the one already set; it marks the state initialized, so the page keeps it.
      reportInitialized.set(true);
      setupInitialStateForReport(currentReport.name());
    }
  }

  public void setupForCampaignCountsDetailReport(ActionEvent event) {
    Campaign campaign = ((CampaignEditData)FacesUtils.resolveVariable("CampaignEditData")).getCampaign();
    // The campaign is read before the report is switched, and its id is put in after, so the setup
    // does not overwrite the campaign filter.
    setCurrentReport(ReportRegistry.ReportType.CampaignCountsDetail);
    ReportViewBean reportViewBean = getReportViewBean();
    reportViewBean.getReportParameters().put("campaignId", "" + campaign.getID());
    reportViewBean.setShowCampaignFilterWindow(false);
  }

  public List<SelectItem> getTimeScaleItems() {
    if (null == timeScaleItems) {
      timeScaleItems = new ArrayList<SelectItem>();
      // The time scale codes 1 to 14 are decoded from the "rptime" code table into their labels.
      for (Integer i = 1; i <= 14; i++) {
        String label = CodeTable.getInstance().decode("rptime", i);
        timeScaleItems.add(new SelectItem(i, label));
      }
    }
    return timeScaleItems;
  }

  public List<ECComponent> setupDynamicInputsForReportParams(ECComponent parent) {
      FacesContext context = FacesContext.getCurrentInstance();
      HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
      ExpressionFactory factory = context.getApplication().getExpressionFactory();
      Locale locale = (null != context.getViewRoot())
                      ? context.getViewRoot().getLocale()
                      : request.getLocale();
      ReportInfo reportInfo = getReportViewBean().getReportInfo();
      // When the parent already holds the inputs for a known report, nothing is added again, so
      // repeated opens do not duplicate fields.
      if (null != reportInfo && Boolean.valueOf("" + parent.getAttribute(DYNAMIC_INPUTS_SET))) {
        return Collections.emptyList();
      }
      Map<String,Class> eligibleParams = ReportsBridge.getParamsForPrompt(reportInfo);
      List<String> names = new ArrayList<String>(eligibleParams.keySet());
      // The names are sorted, so the inputs appear in the same order on every open.
      Collections.sort(names);
      List<ECComponent> result = new ArrayList<ECComponent>();
      for (String name : names) {
        Class valueClass = eligibleParams.get(name);
        // Parameter names have the form "label#/#key"; without a key the label is the key
        String[] paramInfo = name.split("#/#");
        String componentLabel = paramInfo[0];
        String parameterKey = (paramInfo.length > 1) ? paramInfo[1] : paramInfo[0];
        Input component = null;
        if (Number.class.isAssignableFrom(valueClass)) {
          component = new Input();
          component.setConverter(context.getApplication().createConverter(valueClass));
        } else if (Date.class.isAssignableFrom(valueClass)) {
          component = new DateInput();
          component.setAttribute("pattern", Localizer.getDateFormatterString(locale));
        } else if (String.class.isAssignableFrom(valueClass)) {
          component = new Input();
        } else if (Boolean.class.isAssignableFrom(valueClass)) {
          component = new CheckboxInput();
        } else {
          // Only Number, Date, String and Boolean parameters can be prompted for; any other type
          // stops the whole build.
          throw new IllegalArgumentException(
              "Don't know how to find an input for jasper report parameter value class " + valueClass.getName());
        }
        // Each input is bound to the bean's parameter map under its key, so submitted values go
        // straight into the report parameters.
        String expressionString = "#{ReportViewBean.reportParameters['" + parameterKey + "']}";
        ValueExpression vl = factory.createValueExpression(context.getELContext(), expressionString, valueClass);
        component.setAutoId();
        component.setLabelText(WordUtils.capitalize(componentLabel));
        component.setValueExpression("value", vl);
        // This marker lets cleanupDynamicInputs remove only these inputs and keep the fixed
        // fields.
        component.setAttribute(IS_DYNAMIC_INPUT, true);
        result.add(component);
        parent.getChildren().add(component);
        component.setDirty(true);
      }
      parent.setAttribute(DYNAMIC_INPUTS_SET, true);
      return result;
  }

  private void cleanupDynamicInputs(ECComponent parent) {
    // Children are walked from the end, so removing one does not shift the indexes still to be
    // visited.
    for (int compIndex = parent.getChildCount() - 1; compIndex >= 0; compIndex--) {
      UIComponent comp = parent.getChild(compIndex);
      if (Boolean.valueOf("" + comp.getAttributes().get(IS_DYNAMIC_INPUT))) {
        parent.removeChild(compIndex);
      }
    }
    // The flag is reset, so the next open builds the inputs again.
    parent.setAttribute(DYNAMIC_INPUTS_SET, false);
  }

  public void onWindowClose(ActionEvent event) {
    cleanupDynamicInputs(fieldLayout);
  }

  /**
   * Will validate if the entry of setting a checkbox is valid for submit. It does this by
   * determining the customer of the current user and checking if that customer has a valid
   * email address.
   *
   * @param context The current faces context.
   * @param component The current input component.
   * @param value Checkbox val.
   * @throws ValidatorException If there is no customer or no valid email address.
   */
  public void currentUserHasValidEmail(FacesContext context, UIComponent component, Object value)
      throws ValidatorException
  {
    // An unchecked box always passes; the email is checked only when the box is set.
    if (!Boolean.valueOf("" + value)) {
      return;
    }
    UserRow user = GUIRuntime.getInstance().getUser();
    CustomerRow customerRow = (CustomerRow) CustomerTable.getInstance().getRow(user.getCustomerID());
    if (null == customerRow) {
      FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, I18n.get("user.error.noCustomerAssociated"), null);
      throw new ValidatorException(msg);
    }
    try {
      // Any failure to parse the address, null included, is reported as an invalid email address.
      new InternetAddress(customerRow.getEmailAddress());
    } catch (Throwable t) {
      FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, I18n.get("user.error.invalidEmailAddress"), null);
      throw new ValidatorException(msg);
    }
  }

}
