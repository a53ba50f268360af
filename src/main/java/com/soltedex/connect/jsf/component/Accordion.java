package com.soltedex.connect.jsf.component;

import ecruiser.component.Div;

import javax.faces.context.FacesContext;

import simplica.util.CommonUtils;

/**
 * This component implements an accordion container, an enhanced Div whose
 * children are Divs rendered as the accordion's panels. The normal layout and 
 * content rules of a Div apply to the accordion container.
 */
public class Accordion extends Div {
    
    /* ------------------------------------------------------------- 
     * Component specific / extended element attribute variables
     * ------------------------------------------------------------- */
    /** The expandable flag */
    private Boolean expandable;
    /** The expanded flag */
    private Boolean expanded;    
    /** The hide collapse tool flag */
    private Boolean hideCollapseTool;
    /** The animate flag */
    private Boolean animate;
    
    /**
     * Get this component's renderer type.
     * 
     * @return the renderer type string.
     */
    public String getRendererType() {
        return "Accordion";
    }
    
    /**
     * Returns the css class used by the component.
     * 
     * @return the css class of this component, "x-panel" if none is set.
     */
    @Override
    public String getStyleClass() {
    	String style = super.getStyleClass();
    	if (style == null) style = "x-panel";
    	return style;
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
     * Saves the current component state.
     * 
     * @param ctx The facesContext.
     * @return this instance's state as an object.
     */
    @Override
    public Object saveState(FacesContext ctx) {
        // The slot order here must match restoreState: 0 is the superclass state, then expandable,
        // expanded, hideCollapseTool, animate.
        Object[] values = new Object[5];
        values[0] = super.saveState(ctx);
        values[1] = this.expandable;
        values[2] = this.expanded;
        values[3] = this.hideCollapseTool;
        values[4] = this.animate;
        return values;
    }

    /**
     * Restores state to the component.
     * 
     * @param ctx The facesContext.
     * @param state The incoming state as an object.
     */
    @Override
    public void restoreState(FacesContext ctx, Object state) {
        Object[] values = (Object[])state;
        super.restoreState(ctx, values[0]);
        expandable = (Boolean)values[1];
        expanded = (Boolean)values[2];
        hideCollapseTool = (Boolean)values[3];
        animate = (Boolean)values[4];
    }
    
	/**
	 * Indicates whether or not accordion can expand
	 */
    public boolean isExpandable() {
        // An unset flag (null from both the binding and the field) counts as true here, so
        // accordions are expandable by default.
        Boolean value = (Boolean)checkValueBinding("expandable", expandable);
        return (value == null || value);
    } 

    /**
     * Marks the component dirty only when the value actually changes; the first call always
     * differs because the field starts out null.
     */
    public void setExpandable(boolean expandable) {
        if (!CommonUtils.isSame(expandable, this.expandable)) {
            setDirty(true);
        }
        this.expandable = Boolean.valueOf(expandable);
    }
    
    /**
     * Indicates whether or not accordion is expanded
     */
    public boolean isExpanded() {
        // Unset means expanded, so panels render open unless expanded is set to false.
        Boolean value = (Boolean)checkValueBinding("expanded", expanded);
        return (value == null || value);
    } 

    public void setExpanded(boolean expanded) {
        if (!CommonUtils.isSame(expanded, this.expanded)) {
            setDirty(true);
        }
        this.expanded = Boolean.valueOf(expanded);
    }
    
    /**
     * Indicates whether or not collapse area should be hidden
     */
    public boolean isHideCollapseTool() {
        // Unlike the other flags, an unset value means false, so the collapse tool is shown by
        // default.
        Boolean value = (Boolean)checkValueBinding("hideCollapseTool", hideCollapseTool);
        return (value != null && value);
    } 

    public void setHideCollapseTool(boolean hideCollapseTool) {
        if (!CommonUtils.isSame(hideCollapseTool, this.hideCollapseTool)) {
            setDirty(true);
        }
        this.hideCollapseTool = Boolean.valueOf(hideCollapseTool);
    }
    
    /**
     * Indicates whether or not accordion should be animated
     */
    public boolean isAnimate() {
        // Unset means animated.
        Boolean value = (Boolean)checkValueBinding("animate", animate);
        return (value == null || value);
    } 

    public void setAnimate(boolean animate) {
        if (!CommonUtils.isSame(animate, this.animate)) {
            setDirty(true);
        }
        this.animate = Boolean.valueOf(animate);
    }
    
}
