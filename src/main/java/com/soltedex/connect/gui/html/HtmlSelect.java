/*
 * Keeps the entries of an HTML select list and renders them as option tags. Four VArrays hold, at
 * the same index, the shown text, the submitted value, an attached object and a suppress flag.
 * Every add, insert and remove changes all four, and getHTML walks them together. Selection is
 * either one index, set by the setSelected methods, or a set of values given to
 * setSelectedvalueForMultiple. Suppressed entries stay in the lists, so indexes do not shift, but
 * they are left out of the output.
 */
package com.soltedex.connect.gui.html;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.lib.Debug;

import java.util.StringTokenizer;

/**
 * Generates a choice box or selection list.
 */
public class HtmlSelect extends CRMObject
{
	/**
	 * Parallel lists: entry i of each describes option i. Any list swapped in through setItems,
	 * setValues or setObjects must keep the same length as the others, since getHTML reads
	 * booleans and values by the item index.
	 */
	private VArray items    				= new VArray();
	private VArray values   				= new VArray();
    private VArray objects                  = new VArray();
	/**
	 * Suppress flag per entry; only entries holding Boolean.FALSE are rendered.
	 */
	private VArray booleans					= new VArray(); //suppress
	/**
	 * Starts at 0, so the first entry is marked selected unless another index is set; -1 selects
	 * none.
	 */
	private int    selected_index   		= 0;
    /**
     * Values, not indexes, used for multiple selection; the list stays empty unless
     * setSelectedvalueForMultiple is called.
     */
    private VArray selected_values          = new VArray();

	public HtmlSelect()
	{
	}
	
	//-----------------------------------------------------------------------------
	// HtmlSelect 
	//-----------------------------------------------------------------------------
	public HtmlSelect(VArray list)
	{
		NameIDCouple nid = null;
		for( int i=0; i < list.size(); i++ )
		{
			// Each element must be a NameIDCouple, which gives the shown name and the value.
			nid = (NameIDCouple) list.elementAt(i);
			addElement( nid.getName(), nid.getID() );
		}
	}
	
	//-----------------------------------------------------------------------------
	// HtmlSelect
	//-----------------------------------------------------------------------------
	public HtmlSelect(String items)
	{
		// Each token gets its position as its value, so "Red,Green" gives Red/0 and Green/1.
		// StringTokenizer skips empty tokens, so "a,,b" gives a/0 and b/1.
		StringTokenizer it = new StringTokenizer( items, ",\u3001" );
		for( int i = 0; it.hasMoreTokens(); i++ )
		{
			addElement( it.nextToken(), String.valueOf(i) );
		}
	}	
	
	//-----------------------------------------------------------------------------
	// getSize
	//-----------------------------------------------------------------------------
	public int getSize()
	{
		return items.size();
	}
		
	//-----------------------------------------------------------------------------
	// addElement
	//-----------------------------------------------------------------------------
	public void addElement(String item)
	{
		// The shown text doubles as the submitted value.
		addElement(item, item);
	}	
    
    //-----------------------------------------------------------------------------
    // addElement
    //-----------------------------------------------------------------------------
    public void addElement(String item, Object object)
    {
        // Here too the text is the value, and the second argument is stored as the attached
        // object. A String second argument selects the (String, String) overload instead, because
        // that one is more specific.
        addElement(item, item, object, Boolean.FALSE);
    }   

	//-----------------------------------------------------------------------------
	// addElement
	//-----------------------------------------------------------------------------
	public void addElement(String item, String value)
	{
        addElement(item, value, null, Boolean.FALSE);
	}
    
    //-----------------------------------------------------------------------------
    // addElement
    //-----------------------------------------------------------------------------
    public void addElement(String item, long value)
    {
        // Numbers are stored as their decimal text, so later lookups by value must pass that text,
        // as setSelectedValue(long) does.
        String val = ""+value;
        addElement(item, val, null, Boolean.FALSE);
    }    
    

    //-----------------------------------------------------------------------------
    // addElement
    //-----------------------------------------------------------------------------
    public void addElement(String item, int value)
    {
        String val = ""+value;
        addElement(item, val, null, Boolean.FALSE);
    }    

	//-----------------------------------------------------------------------------
	// addElement
	//-----------------------------------------------------------------------------
	public void addElement(String item, long value, Object object)
	{
		addElement(item, "" + value, object, Boolean.FALSE);
	}
    
    //-----------------------------------------------------------------------------
    // addElement
    //-----------------------------------------------------------------------------
    public void addElement(String item, String value, Object object)
    {
        addElement(item, value, object, Boolean.FALSE);
    }    
     
    //-----------------------------------------------------------------------------
    // addElement
    //-----------------------------------------------------------------------------
    public void addElement(String item, String value, Object object, Boolean supress)
    {
        // Every add ends here and appends to all four lists at once, which keeps them aligned.
        items.addElement(item);
        values.addElement(value);
        objects.addElement(object);
        booleans.addElement(supress);
    } 	

	//-----------------------------------------------------------------------------
	// removeElement
	//-----------------------------------------------------------------------------
	public void removeElement(String item)
	{
		// Item and value are removed by content, each at its first match, while object and flag
		// are removed at the item's index. A missing item changes nothing.
		int index = items.indexOf(item);
		Debug.DB.println("item: "+ item + "has index of: "+ index );
		if(index >= 0)
		{
			Debug.DB.println("value: "+ getValueForItem(item) + "has index of: "+ values.indexOf(getValueForItem(item)));
			values.removeElement(getValueForItem(item));
			items.removeElement(item);
			objects.removeElementAt(index);
			booleans.removeElementAt(index);
		}
	}

    //-----------------------------------------------------------------------------
    // suppressElement
    //-----------------------------------------------------------------------------
    public void suppressElement(String item)
    {
    	Debug.CE.println("suppressing element: "+ item);
    	int index = items.indexOf(item);
    	if(index >= 0)
    	{
    		// Only the flag changes, so indexes, and with them selected_index, still count
    		// suppressed entries.
    		booleans.setElementAt(Boolean.TRUE,index);
    	}
    }
     
	//-----------------------------------------------------------------------------
	// addDivider
	//-----------------------------------------------------------------------------	
	public void addDivider()
	{
		// A divider is an ordinary entry whose text and value are both "---".
		addElement("---", "---");
	}
	
	//-----------------------------------------------------------------------------
	// insertElementAt
	//-----------------------------------------------------------------------------	
	public void insertElementAt(int index, String item )
	{
		insertElementAt( index, item, item);
	}
	
	//-----------------------------------------------------------------------------
	// insertElementAt
	//-----------------------------------------------------------------------------	
	public void insertElementAt(int index, String item, long value)
	{
		insertElementAt(index, item, "" + value );
	}
    
    //-----------------------------------------------------------------------------
    // insertElementAt
    //-----------------------------------------------------------------------------  
    public void insertElementAt(int index, String item, int value)
    {
        insertElementAt(index, item, "" + value );
    }    
		
	//-----------------------------------------------------------------------------
	// insertElementAt
	//-----------------------------------------------------------------------------	
	public void insertElementAt(int index, String item, String value )
	{
		// index must lie between 0 and the current size. The new entry has no object and is not
		// suppressed.
		items.insertElementAt(item, index);
		values.insertElementAt(value, index);
		objects.insertElementAt(null, index);
		booleans.insertElementAt(Boolean.FALSE, index);
	}
	
	//-----------------------------------------------------------------------------
	// insertDividerAt
	//-----------------------------------------------------------------------------	
	public void insertDividerAt(int index)
	{
		insertElementAt(index, "---", "---");
	}
	
	//-----------------------------------------------------------------------------
	// getItems
	//-----------------------------------------------------------------------------
	public VArray getItems()
	{
		return items;
	}

	//-----------------------------------------------------------------------------
	// setItems
	//-----------------------------------------------------------------------------
	public void setItems(VArray items)
	{
		this.items = items;
	}

	//-----------------------------------------------------------------------------
	// getValues
	//-----------------------------------------------------------------------------	
	public VArray getValues()
	{
		return values;
	}

	//-----------------------------------------------------------------------------
	// setValues
	//-----------------------------------------------------------------------------
	public void setValues(VArray values)
	{
		this.values = values;
	}
    
	//-----------------------------------------------------------------------------
	// getObjects
	//-----------------------------------------------------------------------------	
	public VArray getObjects()
	{
		return objects;
	}
    
    //-----------------------------------------------------------------------------
    // setObjects
    //-----------------------------------------------------------------------------
    public void setObjects(VArray objects)
    {
        this.objects = objects;
    }

	//-----------------------------------------------------------------------------
	// getSelectedIndex
	//-----------------------------------------------------------------------------
	public int getSelectedIndex()
	{
		return selected_index;
	}

	//-----------------------------------------------------------------------------
	// setSelectedIndex
	//-----------------------------------------------------------------------------
	public void setSelectedIndex(int selected)
	{
		this.selected_index = selected;
	}
    
    //-----------------------------------------------------------------------------
    // setSelectedvalueForMultiple
    //-----------------------------------------------------------------------------
    public void setSelectedvalueForMultiple(VArray values)
    {
        // Setting -1 clears the single selection, so getHTML marks only entries whose value is in
        // the given list.
        this.selected_index = -1;
        selected_values = values;
    }    
	
	//-----------------------------------------------------------------------------
	// setSelectedItem
	//-----------------------------------------------------------------------------
	public void setSelectedItem(String item)
	{
		// A null or unknown item gives -1, so nothing is selected by index.
		setSelectedIndex( (item != null) ? items.indexOf(item) : -1 );
	}
	
	//-----------------------------------------------------------------------------
	// setSelectedValue
	//-----------------------------------------------------------------------------
	public void setSelectedValue(String value)
	{
		setSelectedIndex( (value != null) ? values.indexOf(value) : -1 );		
	}
    
    //-----------------------------------------------------------------------------
    // setSelectedObject
    //-----------------------------------------------------------------------------
    public void setSelectedObject(Object value)
    {
        // A null value selects nothing, and so does an object that is not in the list.
        setSelectedIndex( (objects != null && value != null) ? objects.indexOf(value) : -1 );       
    }    
	
	//-----------------------------------------------------------------------------
	// setSelectedValue
	//-----------------------------------------------------------------------------
	public void setSelectedValue(long value)
	{
		setSelectedValue(Long.toString(value));
	}

	//-----------------------------------------------------------------------------
	// getItem
	//-----------------------------------------------------------------------------
	public String getItem(String value)
	{
		// Reverse lookups use the first match, so with duplicate values or items only the earliest
		// entry is found. They return null when nothing matches.
		int index = values.indexOf(value);
		return index == -1 ? null : (String)items.elementAt(index);
	} 
    
    //-----------------------------------------------------------------------------
    // getValueForItem
    //-----------------------------------------------------------------------------
    public String getValueForItem(String item)
    {
        int index = items.indexOf(item);
        return index == -1 ? null : (String)values.elementAt(index);
    } 
    
    //-----------------------------------------------------------------------------
    // getObjectForItem
    //-----------------------------------------------------------------------------
    public Object getObjectForItem(String item)
    {
        int index = items.indexOf(item);
        return index == -1 ? null : objects.elementAt(index);
    }    
	
	//-----------------------------------------------------------------------------
	// getObject
	//-----------------------------------------------------------------------------
	public Object getObject(String value)
	{
		int index = values.indexOf(value);
		return index == -1 ? null : objects.elementAt(index);
    } 
		
	//-----------------------------------------------------------------------------
	// getItem
	//-----------------------------------------------------------------------------
	public String getItem(int index)
	{
		// Unlike the lookups by value, these read by position and do not check the index.
		return (String)items.elementAt(index);
	}
	
	//-----------------------------------------------------------------------------
	// getValue
	//-----------------------------------------------------------------------------
	public String getValue(int index)
	{
		return (String)values.elementAt(index);
	}
	
	//-----------------------------------------------------------------------------
	// getValueAsInt
	//-----------------------------------------------------------------------------
	public int getValueAsInt(int index)
	{
		try
		{
			// A value that is not an integer, such as "---" for a divider, gives 0.
			return Integer.parseInt( (String)values.elementAt(index) );
		}
		catch( Exception ex )
		{
			return 0;
		}
	}

	//-----------------------------------------------------------------------------
	// getHTML
	//-----------------------------------------------------------------------------
	public String getHTML()
	{
		StringBuffer buff = new StringBuffer(100);
		for( int i = 0; i < items.size(); i++ )
		{
			// The flag is compared by identity, so only the Boolean.FALSE constant counts as
			// visible. Suppressed entries are skipped but keep their index.
			if(booleans.elementAt(i)== Boolean.FALSE )
			{
				buff.append("<option");
				// An entry is marked selected by the single index, by the value list, or by both.
				if(  i == selected_index )
				{
					buff.append(" selected");
				}

				if( selected_values.size()>0 && selected_values.contains((String)values.elementAt(i)))
				{
					buff.append(" selected");
				}

				buff.append(" value=\"");
				// Value and text are escaped through HtmlHelper. For value "1" and text "Red" at
				// the selected index, the output is <option selected value="1">Red</option>
				// followed by a space and a newline.
				buff.append( HtmlHelper.escape( (String) values.elementAt(i) ) ).append("\">");
				buff.append( HtmlHelper.escape( (String)items.elementAt(i) ) );
				buff.append("</option> \n");
			}
		}
		return buff.toString();
	}	
}
