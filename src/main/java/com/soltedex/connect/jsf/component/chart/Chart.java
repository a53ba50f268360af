/*
 * Holds the settings for a chart component: an in-memory chart model or a URL to load model data
 * from, an asynchronous flag and a refresh interval. The flag and interval come from the value set
 * locally when there is one, and otherwise from a value binding. The model and URL setters mark
 * the component dirty only when the value actually changes. All four fields travel through
 * saveState and restoreState.
 */
package com.soltedex.connect.jsf.component.chart;

import com.soltedex.connect.jsf.component.chart.model.OpenFlashChart;

import ecruiser.component.Div;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class Chart extends Div {

    private OpenFlashChart chartModel;
    private String chartModelUrl;
    /**
     * Boxed so that null means not set locally, which lets the getter fall back to a value
     * binding.
     */
    private Boolean asyncronous;
    private Integer refreshInterval;

    public String getRendererType() {
        return "Chart";
    }

    /**
     * Returns false when the flag is neither set locally nor bound.
     */
    public boolean getAsyncronous() {

        if (asyncronous != null) {
            return asyncronous.booleanValue();
        }

        ValueBinding vb = getValueBinding("asyncronous");
        return vb != null ? ((Boolean) vb.getValue(getFacesContext())).booleanValue() : false;
    }

    public void setAsyncronous(boolean _asyncronous) {
        this.asyncronous = _asyncronous;
    }

    public int getRefreshInterval() {

        if (refreshInterval != null) {
            return refreshInterval.intValue();
        }

        ValueBinding vb = getValueBinding("refreshInterval");
        // 3000 is returned when the interval is neither set locally nor bound.
        return vb != null ? ((Integer) vb.getValue(getFacesContext())).intValue() : 3000;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    @Override
    public void setValueBinding(String name, ValueBinding binder) {
        super.setValueBinding(name, binder);

        // When the bound name is "chartModel", it is removed from the value binding attributes
        // immediately after being registered.
        if ("chartModel".equals(name)) {
            getValueBindingAttributes().remove("chartModel");
        }
    }

    public OpenFlashChart getChartModel() {
        return (OpenFlashChart) checkValueBinding("chartModel", chartModel);
    }

    public void setChartModel(OpenFlashChart chartModel) {
        // Dirty is set when the value changes in either direction, including to or from null; for
        // example, passing null when the field is already null leaves the dirty flag unchanged.
        if (chartModel != null) {
            if (!chartModel.equals(this.chartModel)) {
                setDirty(true);
            }
        } else if (this.chartModel != null) {
            setDirty(true);
        }

        this.chartModel = chartModel;
    }

    /**
     * Get the URL the chart model data is loaded from
     */
    public String getChartModelUrl() {
        return (String) checkValueBinding("chartModelUrl", chartModelUrl);
    }

    /**
     * Set the URL the chart model data is loaded from
     */
    public void setChartModelUrl(String chartModelUrl) {
        if (chartModelUrl != null) {
            if (!chartModelUrl.equals(this.chartModelUrl)) {
                setDirty(true);
            }
        } else if (this.chartModelUrl != null) {
            setDirty(true);
        }

        this.chartModelUrl = chartModelUrl;
    }

    @Override
    public Object saveState(FacesContext context) {
        // The index layout here (super state, flag, interval, model, URL) must match restoreState
        // exactly.
        Object[] state = new Object[5];

        state[0] = super.saveState(context);
        state[1] = this.asyncronous;
        state[2] = this.refreshInterval;
        state[3] = this.chartModel;
        state[4] = this.chartModelUrl;

        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;

        super.restoreState(context, values[0]);
        this.asyncronous = (Boolean) values[1];
        this.refreshInterval = (Integer) values[2];
        this.chartModel = (OpenFlashChart) values[3];
        this.chartModelUrl = (String) values[4];
    }
}
