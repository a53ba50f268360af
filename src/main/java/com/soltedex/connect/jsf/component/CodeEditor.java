package com.soltedex.connect.jsf.component;

import ecruiser.component.TextArea;

import javax.faces.context.FacesContext;

/**
 * A TextArea that is rendered as a code editor.
 */
public class CodeEditor extends TextArea {
    
    /* ------------------------------------------------------------- 
     * Component specific / extended element attribute variables
     * ------------------------------------------------------------- */
    /** The height of the editor */
    private String height;
    /** The width of the editor */
    private String width;
    
    // Additional config
    private boolean lineNumbers;
    /**
     * The fields from here on are not read by the code shown and are not saved by saveState.
     */
    private int continuousScanning;
    private int undoDepth;
    private int indentUnit; 
    private String tabMode;
    private String enterMode;
    
    /**
     * Get this component's renderer type.
     * 
     * @return the renderer type string.
     */
    public String getRendererType() {
        return "CodeEditor";
    }
    

    /**
     * Saves the current state.
     * 
     * @param context The facesContext.
     * @return this instance's state as an object.
     */
    public Object saveState(FacesContext context) {
        // Only height and width are persisted, in slots 1 and 2 after the superclass state.
        Object values[] = new Object[3];
        values[0] = super.saveState(context);
        values[1] = this.height;
        values[2] = this.width;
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
        this.height = (String)values[1];
        this.width = (String)values[2];
    }
    
    /**
     * @param width the width to set
     */
    public void setWidth(String width) {
        // Marks the component dirty only on a real change, and treats null as a distinct value.
        if (width != null) {
            if (!width.equals(this.width)) {
                setDirty(true);   
            }
        } else if (this.width != null) {
            setDirty(true);   
        }
        this.width = width;
    }

    /**
     * @return the width
     */
    public String getWidth() {
        // A value binding named "width", when present, takes precedence over the stored field.
        return (String)checkValueBinding("width", width);
    }

    /**
     * @param height the height to set
     */
    public void setHeight(String height) {
        if (height != null) {
            if (!height.equals(this.height)) {
                setDirty(true);   
            }
        } else if (this.height != null) {
            setDirty(true);   
        }
        this.height = height;
    }

    /**
     * @return the height
     */
    public String getHeight() {
        return (String)checkValueBinding("height", height);
    }

    
}
