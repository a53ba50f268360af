/*
 * Lists system parameters for an admin page, filtered by a category index and an access-level
 * index that the AdminNavigator holds. The constructor runs init, which loads the categories from
 * a SysParamManager, sorts them by name, loads the access levels and builds the first list. It
 * then sets the initialized flag under this object's monitor and wakes any thread blocked in
 * waitForInit. A UIEvent reads both filter indexes from the request, stores them on the navigator
 * and rebuilds the list. A ListSelectAndGoEvent picks one parameter by its position in the current
 * list and hands it to the navigator.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysparam.SysParamBusinessObject;
import com.soltedex.connect.common.bl.sysparam.SysParamCategoryBusinessObject;
import com.soltedex.connect.common.bl.sysparam.SysParamCategoryList;
import com.soltedex.connect.common.bl.sysparam.SysParamList;
import com.soltedex.connect.common.bl.sysparam.SysParamManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Password;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class SysParameterListPage extends ListPage
{
    /**
     * Request parameter names that processEvent(UIEvent) reads; the posted values are the option
     * indexes written by getCategoryList and getFrequencyList.
     */
    public static final String P_CATEGORY_FILETER          = "categoryFilter";
    public static final String P_ACCESSLEVEL_FILETER       = "accessFilter";

    SysParamManager sysParamManager;
    
    SysParamCategoryList categoryList;
    /**
     * Access-level labels, cast to String in getFrequencyList; a label's position in this array is
     * the zero-based frequency index the navigator stores.
     */
    VArray frequencyList;
    
    /**
     * Read and written only while holding this object's monitor, so a thread in waitForInit sees
     * the fields that init set before the flag.
     */
    private boolean initialized = false;
    
    public SysParameterListPage( AdminNavigator nav,  HttpServletRequest request )
    {
        super( nav, request );
        init();
    }
    
    private void init()
    {
        synchronized ( this )
        {
            sysParamManager = new SysParamManager();
            categoryList = sysParamManager.getCategoryList();
            // The sort must come before any lookup, because the navigator's category index and the
            // select option values are positions in this sorted order.
            categoryList.sort( categoryList.new CompareByName() );
            frequencyList = SysParamManager.getAccessLevels();
            // The navigator's frequency index is zero-based but the usage frequency code starts
            // one higher, so index 0 asks for code 1 and index 2 asks for code 3.
            SysParamList list = getSystemList( ( (AdminNavigator) nav ).getCategoryIndex(), ( (AdminNavigator) nav ).getFrequencyIndex()+1 );
		    setList( list );
			initialized = true;
			notifyAll();
		}
    }
    
    private SysParamList getSystemList( int category, int frequency ) 
    {
        // category is a position in the sorted categoryList and is not range-checked here.
        SysParamCategoryBusinessObject sysObject = categoryList.getCategoryAt( category );
        return sysObject.getSysParamListByUsageFrequencyCode( frequency );
    }
    
    /**
     * Loops on wait so that a wakeup before the flag is set just waits again; an interrupt is
     * swallowed and the wait continues.
     */
    public void waitForInit()
	{
		synchronized( this )
		{
			while( !initialized )
			{
				try
				{
					wait();
				}
				catch ( InterruptedException e ) {}
			}
		}
	}
 
    public void processEvent( UIEvent ev )
    {
        int categoryIndex = getIntParam( P_CATEGORY_FILETER );
        int frequencyIndex = getIntParam( P_ACCESSLEVEL_FILETER );
        ( (AdminNavigator) nav ).setSelectedValues( categoryIndex, frequencyIndex );
        SysParamList slist = getSystemList( ( (AdminNavigator) nav ).getCategoryIndex(), ( (AdminNavigator) nav ).getFrequencyIndex()+1 );
        setList( slist );
    }
    
    public void processEvent( ListSelectAndGoEvent ev) 
    {
        int selectedParamIndex = ev.getParam1AsInt();
        // param1 is used as a position in the current list, which may have been re-sorted, not as
        // a parameter id.
        SysParamBusinessObject param = (SysParamBusinessObject) getList().elementAt( selectedParamIndex ); 
        Debug.kcassert( param != null ); //If value is wrong, likely getParam1 is not what one thinks of as its id.
        ((AdminNavigator)nav).setParameter(param);
        nav.setSelectedObject(param);
    }
    
    public SysParamList postInstallList()
    {
        return sysParamManager.getPostInstallList();
    }
    
    /**
     * Builds the display text from the type code. Codes 1 to 4 break to the shared return, while
     * code 5 and any unknown code return directly.
     */
    public String getParameterValue(SysParamBusinessObject sysobject)
    {
        String value = null;
        switch (sysobject.getType())
        {
            case 1: // boolean
                value = new Boolean(sysobject.getBoolean()).toString();
                break;
            case 2: // int
                value = Integer.toString(sysobject.getInt());
                break;
            case 3: // string
                // Only the parameter labelled exactly "Currency Locale" takes its text from
                // Localizer instead of the stored string.
                if(sysobject.getLabel().equals("Currency Locale"))
                {
                    value = Localizer.initializeCurrencyLocale(sysobject);
                }
                else
                {
                    value = sysobject.getString();
                }
                break;
            case 4: // array, one element per line
                VArray params = sysobject.getArray();
                for(int i =0;i<params.size();i++)
                {
                    // The first element starts the text and each later one is prefixed with
                    // Util.newLine, so there is no leading separator: elements a and b give "a",
                    // newline, "b". An empty array leaves value null, so null is returned.
                    if(value == null) value = params.elementAt(i).toString();
                    else value = value+Util.newLine+params.elementAt(i).toString();
                }
                break;
            case 5: // encrypted password
                // The string read with the false flag is passed to Password.decrypt, and the
                // decrypted text is returned.
                value = sysobject.getString(false);
                return Password.decrypt(value);
            default :
                return "Nothing";
                
        }
        return value;
    }
     
    protected Compare getCompareObject( int index )
    {
        // Only column 0 has a sort order (by label); any other column index returns null.
        switch ( index )
        {
            case 0:
                return new CompareByLabel(); 
        }
        return null;
    }
    
    /**
     * get list of categories
     * 
     * @return HtmlSelect
     */
    public HtmlSelect getCategoryList()
    {
        HtmlSelect catList = new HtmlSelect();

        String name = null;
        SysParamCategoryBusinessObject catObject = null;
        for (int i = 0; i < categoryList.size(); i++)
        {
            catObject = (SysParamCategoryBusinessObject) categoryList.elementAt(i);
            name = catObject.getName();
            // The option value is the loop position, which is what getCategoryAt expects when the
            // filter is posted back.
            catList.addElement(name, i);
        }
        
        catList.setSelectedIndex( ( (AdminNavigator) nav ).getCategoryIndex() );
        return catList;
    }

    /**
     * get list of frequencies 
     * 
     * @return HtmlSelect
     */
    public HtmlSelect getFrequencyList()
    {
        HtmlSelect freList = new HtmlSelect();

        String freObject = null;
        for (int i = 0; i < frequencyList.size(); i++)
        {
            freObject = (String) frequencyList.elementAt(i);
            freList.addElement(freObject, i);
        }
        // Preselects using the navigator's zero-based index, not the plus-one code passed to
        // getSystemList.
        freList.setSelectedIndex( ( (AdminNavigator) nav ).getFrequencyIndex() );
        return freList;
    }
    
    public class CompareByLabel implements Compare
    {

        /**
         * Compares the labels without regard to case by uppercasing both, and treats a null label
         * as empty so it sorts first. For example, "alpha" and "Beta" become "ALPHA" and "BETA",
         * so "alpha" comes first.
         */
        public int compare(Object obj1, Object obj2)
        {
            Debug.kcassert( obj1 != null );
            Debug.kcassert( obj2 != null );
            String name1 = ( (SysParamBusinessObject) obj1 ).getLabel();
            String name2 = ( (SysParamBusinessObject) obj2 ).getLabel();
            if ( name1 == null ) name1 = "";
            if ( name2 == null ) name2 = "";
            name1 = name1.toUpperCase(); name2 = name2.toUpperCase();
            return name1.compareTo(name2);
        }
    }

}
