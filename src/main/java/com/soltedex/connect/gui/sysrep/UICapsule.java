/*
 * A mutable holder that pairs an arbitrary object with view state: selected, expanded, visible,
 * dirty, a type string and an integer appearance code. The state is set through plain setters.
 */
package com.soltedex.connect.gui.sysrep;

public class UICapsule
{
    public static final boolean SELECTED    = true;
    public static final boolean DESELECTED  = false;

    public static final boolean EXPANDED    = true;
    public static final boolean COLLAPSED   = false;
    
    public static final boolean VISIBLE     = true;
    public static final boolean INVISIBLE   = false;

    /**
     * Widget kind codes; nothing in this class checks appearance against them.
     */
    public static final int CHECKBOX        = 1001;
    public static final int RADIOBUTTON     = 1002;
    public static final int TEXTBOX         = 1003;
    public static final int LABEL           = 1004;
    public static final int SELECT			= 1005;
    public static final int LIST			= 1006;
    
    private Object 	obj;
    private boolean selected;
    private boolean expanded;
    private boolean visible;
    private String	type;
    private boolean dirty;
    /**
     * Not reset by setDefaults, so it starts at 0 and keeps its value across later setDefaults
     * calls.
     */
    private int appearance;
   
    public UICapsule( ){
    	setDefaults();
    }

    public UICapsule( Object obj)
    {
        setDefaults();
        this.obj = obj;
    }

    public void setDefaults()
    {
    	// Clears the wrapped object as well, so calling this after construction drops it; the
    	// one-argument constructor therefore calls it before storing obj.
    	obj         = null;
        selected    = DESELECTED;
        expanded 	= COLLAPSED;
        visible		= INVISIBLE;
        type        = null;
        dirty		= false;
    }

    public Object getObject()
    {
        return obj;
    }    

    public void setObject(Object obj)
    {
        this.obj = obj;
    }    

    public String getType()
    {
    	return type;
    }
 
    public void setType( String type)
    {
    	this.type = type;
    }

    public boolean isSelected ( )
    {
        return selected;
    }

    public void setSelected( boolean value )
    {
        this.selected = value;
    }

    public boolean isVisible ( )
    {
    	return visible;
    }
    
    public void setVisible( boolean value ) 
    {
    	visible = value;
    }

	/**
	 * @return Returns if the property menu is expanded
	 * or collapsed
	 */
	public boolean isExpanded() 
	{
		return expanded;
	}
	/**
	 * @param value The expanded state to set.
	 */
	public void setExpanded(boolean value) 
	{
		this.expanded = value;
	}
	
	public String toString()
	{
		// Delegates to the wrapped object, or returns the text "null" when there is none.
		return ( obj != null ) ? obj.toString() : "null";
	}
	
	/**
	 * @return Returns the appearance.
	 */
	public int getAppearance() 
	{
		return appearance;
	}
	/**
	 * @param appearance The appearance to set.
	 */
	public void setAppearance(int appearance) 
	{
		this.appearance = appearance;
	}
	
	/**
	 * @return Returns true if the view is dirty and
	 * needs refresh
	 */
	public boolean isDirty() {
		return dirty;
	}
	
	public void setDirty( boolean val){
		dirty = val;
	}
}
