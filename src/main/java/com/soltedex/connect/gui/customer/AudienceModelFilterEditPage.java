/*
 * Filter editor for audience models. It gives the base editor this screen's session filter data
 * and shows the editing in a popup window. The window is supplied through setFiltersCreateWindow
 * and must be set before an edit starts. onStartEdit clears stale submitted values and opens the
 * window, and onEndEdit closes it.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.window.Window;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("AudienceModelFilterEditPage")
public class AudienceModelFilterEditPage extends BaseFilterEditPage{
	
	@In(value="AudienceModelFilterEditData", required=false)
	private AudienceModelFilterEditData audienceModelFilterEditData;
	
	private Window filtersCreateWindow;
	
	
	public Window getFiltersCreateWindow() {
		return filtersCreateWindow;
	}

	public void setFiltersCreateWindow(Window filtersCreateWindow) {
		this.filtersCreateWindow = filtersCreateWindow;
	}

	@Override
	protected AudienceModelFilterEditData getFilterEditData() {
		return audienceModelFilterEditData;
	}

	@Override
	protected void onStartEdit() {
		Window w = filtersCreateWindow;
		// Clears values left from an earlier edit, so the window shows the filter that is now
		// being edited.
		KCFacesUtils.clearSubmitedValues(w);
		w.open();
	}

	@Override
	protected void onEndEdit() {
		filtersCreateWindow.close();
	}

}
