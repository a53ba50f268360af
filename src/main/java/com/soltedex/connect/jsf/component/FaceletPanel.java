package com.soltedex.connect.jsf.component;

import ecruiser.component.Div;

import javax.faces.component.NamingContainer;
import javax.faces.context.FacesContext;

/**
 * Component which renders containing tags while applying the specified facelet.
 * 
 */
public class FaceletPanel extends Div implements NamingContainer {
	
	    /* ------------------------------------------------------------- 
     * Component specific / extended element attribute variables
     * ------------------------------------------------------------- */
    /** The name of the source file. */
    private String src;

    /**
     * Get this component's renderer type.
     * 
     * @return the renderer type string.
     */
    public String getRendererType() {
        // Renders its children by applying the facelet named by src.
        return "FaceletPanel";
    }
    
    /**
     * Indicates that children are rendered by the component
     * such that the conventional JSF framework should not
     * render them on its own.
     *
     * @return true.
     */
    @Override
    public boolean getRendersChildren() {
        return true;
    }
    
    /**
     * Saves the current state.
     * 
     * @param context The facesContext.
     * @return this instance's state as an object.
     */
    public Object saveState(FacesContext context) {
        // The array has three slots, but only slot 0 (the superclass state) and slot 1 (src) are
        // filled; slot 2 stays null.
        Object values[] = new Object[3];
        values[0] = super.saveState(context);
        values[1] = this.src;
        return values;
    }

    
    /**
     * Restores state to the component.
     * 
     * @param context The facesContext.
     * @param state The incoming state as an object.
     */
    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
        this.src = (String)values[1];
    }
    
    /**
     * @return the src
     */
    public String getSrc() {
        return (String)checkValueBinding("src", src);
    }

    /**
     * @param src the src to set
     */
    public void setSrc(String src) {
        // Dirty only when src actually changes, with null treated as a value.
        if (src != null) {
            if (!src.equals(this.src)) {
                setDirty(true);   
            }
        } else if (this.src != null) {
            setDirty(true);   
        }
        this.src = src;
    }

    /**
     * Mark this panel as "dirty", to force re-application of the facelet to this
     * component.
     */
    public void forceRefresh() {
        // Clearing the recorded source makes the next checkSrc see a change and apply the facelet
        // again, even if src is the same.
        setAttribute("lastRenderedSrc", null);
    }
    
}
