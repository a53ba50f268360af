/*
 * IconButton is a Button component with icon settings: a scale, an icon alignment, an icon class,
 * a class for the disabled look and an inline flag. IconButtonRenderer reads these to build its
 * table markup. Getters fill in defaults where the stored or bound value is null, and setters mark
 * the component dirty only on a real change. saveState and restoreState carry the five fields
 * after the Button state.
 */
package com.soltedex.connect.jsf.component;

import ecruiser.component.Button;

import javax.faces.context.FacesContext;

public class IconButton extends Button {

	/**
	 * Public values for scale; the renderer puts the scale into CSS class names such as
	 * x-btn-medium.
	 */
	public static final String SMALL_SCALE = "small";
	public static final String MEDIUM_SCALE = "medium";
	public static final String LARGE_SCALE = "large";
	
	/**
	 * Public values for iconAlign, used in the class suffix -icon-<scale>-<align>.
	 */
	public static final String TOP_ALIGN = "top";
	public static final String RIGHT_ALIGN = "right";
	public static final String BOTTOM_ALIGN = "bottom";
	public static final String LEFT_ALIGN = "left";

    private static final String DEFAULT_SCALE = MEDIUM_SCALE;
	private static final String DEFAULT_ALIGN = LEFT_ALIGN;
	private static final String DEFAULT_DISABLED_CLASS="x-item-disabled";

    /**
     * The defaults sit in the fields themselves, so they are also what a fresh component saves.
     */
    private String scale=DEFAULT_SCALE;
    private String iconAlign=DEFAULT_ALIGN;
    private String iconClass;
    private String disabledClass;
    private Boolean inline;

	public String getRendererType() {
		return "IconButton";
	}

    public Object saveState(FacesContext context) {
        // Slot order must match restoreState exactly.
        Object values[] = new Object[6];
        values[0] = super.saveState(context);
        values[1] = scale;
        values[2] = iconAlign;
        values[3] = iconClass;
        values[4] = disabledClass;
        values[5] = inline;
        return (values);
    }

    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        scale = (String) values[1];
        iconAlign = (String) values[2];
        iconClass = (String) values[3];
        disabledClass = (String) values[4];
        inline = (Boolean) values[5];
    }

    /**
     * Falls back to x-btn, so the renderer always gets a non-null base class.
     */
    public String getStyleClass() {
        String tmpStyle = super.getStyleClass();
        if (tmpStyle == null) {
            tmpStyle="x-btn";
        }
        return tmpStyle;
    }

    /**
     * Defaults the button type to button when none is set.
     */
    public String getType() {
        String tmpType = super.getType();
        if (tmpType == null) {
            tmpType="button";
        }
        return tmpType;
    }

    public String getScale() {
        return (String) checkValueBinding("scale", scale);
    }

    public void setScale(String scale) {
        // The comparison handles null: null over null is no change, and any other difference marks
        // dirty. The field is assigned in every case.
        if (scale!=null) {
            if (!scale.equals(this.scale)) {
                setDirty(true);
            }
        } else {
            if (this.scale!=null)
                setDirty(true);
        }

        this.scale = scale;
    }

    public String getIconAlign() {
        return (String) checkValueBinding("iconAlign", iconAlign);
    }

    public void setIconAlign(String iconAlign) {
        if (iconAlign!=null) {
            if (!iconAlign.equals(this.iconAlign)) {
                setDirty(true);
            }
        } else {
            if (this.iconAlign!=null)
                setDirty(true);
        }

        this.iconAlign = iconAlign;
    }

    public String getIconClass() {
        return (String) checkValueBinding("iconClass", iconClass);
    }

    public void setIconClass(String iconClass) {
        if (iconClass!=null) {
            if (!iconClass.equals(this.iconClass)) {
                setDirty(true);
            }
        } else {
            if (this.iconClass!=null)
                setDirty(true);
        }

        this.iconClass = iconClass;
    }

    public String getDisabledClass() {
        // Null resolves to x-item-disabled, so this never returns null.
        String tmpStyle = (String) checkValueBinding("disabledClass", disabledClass);
        if (tmpStyle == null) {
            tmpStyle=DEFAULT_DISABLED_CLASS;
        }
        return tmpStyle;
    }

    public void setDisabledClass(String disabledClass) {
        if (disabledClass!=null) {
            if (!disabledClass.equals(this.disabledClass)) {
                setDirty(true);
            }
        } else {
            if (this.disabledClass!=null)
                setDirty(true);
        }

        this.disabledClass = disabledClass;
    }

    public Boolean isInline() {
        Boolean tmpInline = (Boolean) checkValueBinding("inline", inline);
        // A missing value counts as false, so the Boolean returned is never null.
        return tmpInline!=null && tmpInline;
    }

    public void setInline(Boolean inline) {
        // Boolean.equals compares values, so setting TRUE over TRUE leaves the dirty flag alone.
        if (inline!=null) {
            if (!inline.equals(this.inline)) {
                setDirty(true);
            }
        } else {
            if (this.inline!=null)
                setDirty(true);
        }

        this.inline = inline;
    }


}
