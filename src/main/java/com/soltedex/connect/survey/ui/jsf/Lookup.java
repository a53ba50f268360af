package com.soltedex.connect.survey.ui.jsf;

import ecruiser.component.Input;

import javax.faces.context.FacesContext;

/**
 * This component is rendering a read-only text input showing the label and
 * an image which can be clicked to activate lookup action without submitting
 * whole form.
 * 
 * Component contains hidden field to store custom value.
 * 
 */
public class Lookup extends Input {
	
	private String label;
	
	private String onlookup;
	
	public Lookup() {
		super();
		// The component's own value travels in a hidden field; the visible label is rendered as a
		// separate read-only text input.
		setType("hidden");
	}

	public String getRendererType() {
		return "Lookup";
	}
	
	/**
	 * The slot order here must match restoreState.
	 */
	public Object saveState(FacesContext context) {
	    Object[] state = new Object[3];
	    state[0] = super.saveState(context);
	    state[1] = label;
	    state[2] = onlookup;
	    return state;
	}
	
	public void restoreState(FacesContext context, Object state) {
	    Object[] values = (Object[]) state;
	    super.restoreState(context, values[0]);
	    label = (String) values[1];
	    onlookup = (String) values[2];
	}
	
	public void setLabel(String label) {
        if(label != null) {
            // Marks the component dirty only on an actual change, including a change to or from
            // null.
            if(!label.equals(this.label))
                setDirty(true);
        } else 
        if(this.label != null) {
            setDirty(true);
        }
		this.label = label;
	}

	public String getLabel() {
		return (String) checkValueBinding("label", label);
	}

	public String getOnlookup() {
		return (String) checkValueBinding("onlookup", onlookup);
	}

	public void setOnlookup(String onlookup) {
        if(onlookup != null) {
            if(!onlookup.equals(this.onlookup)) {
                setDirty(true);
                // Registers the new script as the handler for the "onlookup" client event that the
                // renderer queues during decode.
                whenDo("onlookup", onlookup);
            }
        } else 
        if(this.onlookup != null) {
            setDirty(true);
        }
		this.onlookup = onlookup;
	}
}
