package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.gui.lib.Navigator;

import java.util.Hashtable;

/**
 * Defines a Navigator for use in various Reporter pages. This is a custom
 * navigator 'cause the entire thing is one page with lots of JavaScript.
 */
public class ReportNavigator extends Navigator
{
	/** Data list to be used in this page */
	private DataList _mDataList = null;
	/** Base conversation page associated with this navigator */
	private BaseConversationPage _mFromPageClass = null;
  /** User Data when a new user is selected. */
	private UserRow previousUser = null;
  
  /**
   * Null means the conversation display defaults are used.
   */
  private Hashtable convDisplayTable;

	/**
	 * Returns instance of Navigator
	 */
	public ReportNavigator(UserRow u)
	{
		super(u);
	}

	/**
	 * Sets the data list for this navigator
  * @param list data list associated with the navigator
	 */
	public void setDataList(DataList list)
	{
		_mDataList = list;
	}

	/**
	 * Returns the data list used in this navigator
	 * @return Data list for this navigator
	 */
	public DataList getDataList()
	{
		return _mDataList;
	}

	/**
	 * Returns the base detail page for this navigator
	 * @return BaseConversationPage  for this navigator.
	 */
	public BaseConversationPage getFromPageClass()
  {
    return _mFromPageClass;
  }
  
	/**
	 * Sets this base page for this navigator
  * @param p page used by this navigator
	 */
	public void setFromPageClass(BaseConversationPage p)
  {
    _mFromPageClass = p;
  }
  
	/**
	 * Returns the current navigator type. Which in this case is Reports
	 * @return ID for the navigator
	 */
	public int currentNav()
	{
		// The value 3 is the reports navigator id; ReportsNavigator returns the same value.
		return 3;
	}

	/**
	 * Returns the display Hashtable used on the conversation pages
	 * @return Location of the columns for display.
	 */
	public Hashtable getConversationDisplayTable()
	{
		return convDisplayTable;
	}

	/**
	 * Sets the display
	 * @param table Call after getting parameters.
	 * 						 If set to null then system defaults to the system default for a conversation.
	 */
	public void setConversationDisplayTable(Hashtable table)
	{
		convDisplayTable = table;
	}

	/**
	 * Set the user for the navigator and preserve the current one as previous.
	 */
	public void setUser(UserRow user)
	{
		// The current user is saved before the change, so getPreviousUser returns the one
		// replaced.
		setPreviousUser(getUser());
		super.setUser(user);
	}

	/**
	 * Saves the user info for use in case of a change later.
	 */
	private void setPreviousUser(UserRow user)
  {
    // Only setUser writes this, so it is null until the user changes for the first time.
    previousUser = user;
  }
  
	/**
	 * Returns the previous user information
	 */
	public UserRow getPreviousUser()
  {
    return previousUser;
  }
  
}// end ReportNavigator class
