/*
 * Runs the window that edits a single dashboard element, keeping its state in the session-scoped
 * DashboardElementEditData. Saving appends a new element to the shared list in memory, then sends
 * a DashboardElement event so DashboardEditPage rebuilds its table, and closes. The isShow methods
 * decide from the element type which fields appear; changing the type marks the field layout dirty
 * so those flags are read again. The type and report select lists are built on first request and
 * then cached in this event-scoped component.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.dashboard.DashboardElement;
import com.soltedex.connect.common.bl.dashboard.DashboardElementList;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.reports.ReportRegistry;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.FieldLayout;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;
import javax.servlet.http.HttpServletRequest;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import com.soltedex.connect.common.db.DashboardElementRow;

@Name("DashboardElementEditPage")
@Scope(ScopeType.EVENT)
public class DashboardElementEditPage extends WindowPage {

    @In(value = "GUINotifier", create = true)
    private GUINotifier guiNotifier;

    @In(value = "DashboardElementEditData", create = true, required = false)
    private DashboardElementEditData dashboardElementEditData;

    private Collection<SelectItem> elementTypes;
    private Collection<SelectItem> reports;

    private FieldLayout fieldLayout;


    public DashboardElementEditPage() {
    }

    public void editDashboardElement(DashboardElement dashboardElement, DashboardElementList elementsList) {
        dashboardElementEditData.editDashboardElement(dashboardElement, elementsList);
        open();
    }

    public void newDashboardElement(DashboardElementList elementsList) {
        dashboardElementEditData.newDashboardElement(elementsList);
        open();
    }

    public void saveDashboardElement(ActionEvent evt) {
        try {
            DashboardElementList list = dashboardElementEditData.getElementsList();
            DashboardElement element = dashboardElementEditData.getDashboardElement();

            // Only new elements are appended; an edited element is already in the list and was
            // changed in place.
            if (!dashboardElementEditData.isEditMode())
                list.addObjectToList(element);

            // notify change
            guiNotifier.notify(DashboardElement.class,
                    dashboardElementEditData.isEditMode() ? GUIEventType.OBJECT_UPDATED : GUIEventType.OBJECT_CREATED,
                    dashboardElementEditData.getDashboardElement().getElementID());

            close();
        } catch (RuntimeException e) {
            KCFacesUtils.handleException(e);
        }
    }

    public void cancelEdit(ActionEvent evt) {
        close();
    }

    @Override
    public void close() {
        dashboardElementEditData.reset();
        super.close();
    }

    public void validateUrl(FacesContext context, UIComponent component, Object value) {
        if (value != null && !value.toString().startsWith("http://")) {
            FacesMessage message = new FacesMessage(KCFacesUtils.i18n("dashboard.element.edit.error.url"));
            throw new ValidatorException(message, null);
        }
    }

    /**
     * The new value is cast to Integer, matching the Integer values in getElementTypes.
     */
    public void onTypeChanged(ValueChangeEvent evt) {
        DashboardElement dashboardElement = dashboardElementEditData.getDashboardElement();

        if (dashboardElement != null)
            dashboardElement.setElementType((Integer) evt.getNewValue());

        // Marking the layout dirty makes it re-read the isShow flags for the new type.
        if (fieldLayout != null)
            fieldLayout.setDirty(true);

    }

    /**
     * @return True if we need to show refresh interval
     */
    public boolean isShowRefreshInterval() {
        // The refresh interval is shown for every type except URL and report; with no element it
        // is hidden.
        DashboardElement element = dashboardElementEditData.getDashboardElement();
        if (element != null)
            return element.getElementType() != DashboardElementRow.ELT_TYPE_URL
                    && element.getElementType() != DashboardElementRow.ELT_TYPE_REPORT;

        return false;
    }

    /**
     * @return True if we need to show URL
     */
    public boolean isShowUrl() {
        // The URL field is shown only for URL and chart URL types.
        DashboardElement element = dashboardElementEditData.getDashboardElement();
        if (element != null)
            return element.getElementType() == DashboardElementRow.ELT_TYPE_CHART_URL ||
                    element.getElementType() == DashboardElementRow.ELT_TYPE_URL;

        return false;
    }

    /**
     * @return True if we need to display the reports list
     */
    public boolean isShowReports() {
        DashboardElement element = dashboardElementEditData.getDashboardElement();
        if (element != null)
            return element.getElementType() == DashboardElementRow.ELT_TYPE_REPORT;

        return false;
    }

    /**
     * @return Collection of custom reports for this user
     */
    public Collection<SelectItem> getReports() {
        // The report title serves as both value and label of each item.
        if (reports != null)
            return reports;

        reports = new LinkedList<SelectItem>();

        List<ReportRegistry.CustomerDefinedReport> list = 
            ReportRegistry.getCustomerDefinedReports(
                    (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest(), 
                    CRMRuntime.getInstance().getUser());

        for (ReportRegistry.CustomerDefinedReport report : list)
            reports.add(new SelectItem(report.getReportTitle(), report.getReportTitle(), null));

        return reports;
    }

    /**
     * @return  A collection of select items, corresponding to the Dashboard chart elements
     */
    public Collection<SelectItem> getElementTypes() {
        // Chart types come from the registry first, followed by three fixed entries labelled
        // report, URL and chart URL.
        if (elementTypes != null)
            return elementTypes;

        elementTypes = new LinkedList<SelectItem>();

        ChartRegistry chartRegistry = ChartRegistry.getInstance();
        Set<Integer> types = chartRegistry.getChartTypes();
        for (Integer type : types)
            elementTypes.add(new SelectItem(type, chartRegistry.getChartName(type), null));

        elementTypes.add(new SelectItem(Integer.valueOf(3), KCFacesUtils.i18n("dashboard.element.type.report"), null));
        elementTypes.add(new SelectItem(Integer.valueOf(1), KCFacesUtils.i18n("dashboard.element.type.url"), null));
        elementTypes.add(new SelectItem(Integer.valueOf(2), KCFacesUtils.i18n("dashboard.element.type.chartUrl"), null));

        return elementTypes;
    }

    public FieldLayout getFieldLayout() {
        return fieldLayout;
    }

    public void setFieldLayout(FieldLayout fieldLayout) {
        this.fieldLayout = fieldLayout;
    }
}
