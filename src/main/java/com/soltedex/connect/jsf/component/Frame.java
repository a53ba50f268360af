/*
 * Frame is a JSF component for an HTML iframe. It keeps width, height, src, frameborder, scrolling
 * and a resize flag as fields that FrameRenderer writes out. Each getter resolves its value
 * through checkValueBinding, passing the field as the second argument. Each setter marks the
 * component dirty only when the value changes. saveState and restoreState carry the six fields
 * after the Div state in one array.
 */
package com.soltedex.connect.jsf.component;

import ecruiser.component.Div;

import javax.faces.context.FacesContext;

/**
 *
 * Wrapper around the HTML iframe tag.
 *
 */
public class Frame extends Div {

    private String width;
    private String height;
    private String src;
    private String frameborder;
    private String scrolling;
    private Boolean resizeFrame;

    public String getRendererType() {
        return "Frame";
    }

    public String getWidth() {
        return (String) checkValueBinding("width", width);
    }

    public void setWidth(String width) {
        // Concatenating with "" lets null be compared without a null check: setting null over null
        // compares "null" with "null" and leaves the dirty flag alone.
        if (!("" + width).equals("" + this.width)) {
            this.width = width;
            setDirty(true);
        }
    }

    public String getHeight() {
        return (String) checkValueBinding("height", height);
    }

    public void setHeight(String height) {
        if (!("" + height).equals("" + this.height)) {
            this.height = height;
            setDirty(true);
        }
    }

    public String getSrc() {
        return (String) checkValueBinding("src", src);
    }

    public void setSrc(String src) {
        if (!("" + src).equals("" + this.src)) {
            this.src = src;
            setDirty(true);
        }
    }

    public String getFrameborder() {
        return (String) checkValueBinding("frameborder", frameborder);
    }

    public void setFrameborder(String frameborder) {
        if (!("" + frameborder).equals("" + this.frameborder)) {
            this.frameborder = frameborder;
            setDirty(true);
        }
    }

    public String getScrolling() {
        return (String) checkValueBinding("scrolling", scrolling);
    }

    public void setScrolling(String scrolling) {
        if (!("" + scrolling).equals("" + this.scrolling)) {
            this.scrolling = scrolling;
            setDirty(true);
        }
    }

    /**
     * An unset flag means resizing is on: with a null result from checkValueBinding this returns
     * true.
     */
    public boolean isResizeFrame() {
        Boolean b = (Boolean) checkValueBinding("resizeFrame", resizeFrame);
        if (b == null)
            return true;
        return b.booleanValue();
    }

    public void setResizeFrame(boolean newResizeFrame) {
        //While resizeFrame is null the default (true) applies, so only a
        //different value is stored then.
        if (resizeFrame == null ? !newResizeFrame : newResizeFrame != resizeFrame.booleanValue()) {
            // Example: from null, setResizeFrame(false) stores FALSE and marks dirty, while
            // setResizeFrame(true) changes nothing.
            resizeFrame = newResizeFrame;
            setDirty(true);
        }
    }

    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state, and restoreState reads slots 1 to 6 in this same
        // order, so both methods must change together.
        Object values[] = new Object[7];
        values[0] = super.saveState(context);
        values[1] = width;
        values[2] = height;
        values[3] = src;
        values[4] = frameborder;
        values[5] = scrolling;
        values[6] = resizeFrame;
        return (values);
    }

    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        width = (String) values[1];
        height = (String) values[2];
        src = (String) values[3];
        frameborder = (String) values[4];
        scrolling = (String) values[5];
        resizeFrame = (Boolean) values[6];
    }

}
