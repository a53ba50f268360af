/*
 * Shared base for the message parameter pages. The constructor decides which parameter is edited:
 * the navigator's selected object, or, when nothing is selected, a fresh parameter for the
 * interaction's message. That fresh parameter is stored back in the navigator and flagged as
 * created new, so subclass constructors that read the navigator get the same object and can set
 * its type once. The other methods read the entered name, check it for spaces, and build cached
 * interest and time drop-downs whose selection is refreshed from the parameter on every call.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.NewJspPage;

import javax.servlet.http.HttpServletRequest;

abstract public class MessageParamBasePage extends NewJspPage
{
	private MessageParameter         _mParam              = null;
	private HtmlSelect               _mInterestSelect     = null;  // interest select without any
	private HtmlSelect               _mInterestSelectWithAll      = null;  // interest select with "Any Interest"
	private HtmlSelect               _mTimeSelect         = null;
	private boolean                  _mCreatedNew		  = false;
	private VArray                   _mAllInterest        = null;
	private CampNavigator                   _mNav				= null;
	
	public MessageParamBasePage(CampNavigator nav, HttpServletRequest request)
	{
		super(nav, request);

		_mParam = (MessageParameter) nav.getSelectedObject();
		
		// The selected object will be null if this is a new parameter
		if (_mParam == null)
		{
			Interaction inter = nav.getInteraction();
			_mParam = new MessageParameter(inter.getMessage());
			// Storing the parameter in the navigator lets subclasses, which read
			// nav.getSelectedObject() after this constructor, see the new parameter instead of
			// null.
			nav.setSelectedObject(_mParam);
			this.setObject(_mParam);
			_mCreatedNew = true;
		}
		_mNav				= nav;
		_mAllInterest        = _mParam.getAllInterests();
	}
	
	public boolean getCreatedNew()
	{
		return _mCreatedNew;
	}
	
	public void setCreatedNew(boolean flag)
	{
		_mCreatedNew = flag;
	}

	public void setParam(MessageParameter param)
	{
		_mParam = param;
	}
	
	public String getParameterName()
	{
		return _mParam.getName();
	}
	
	public void setVariableName() throws BadValueException 
	{
		// Get the variable name entered by the user and set it
		String name = getStringParam("name");
		_mParam.setVariableName(name, _mParam);
	}
	
	public HtmlSelect getInterestSelectNoAny()
	{
		if (_mInterestSelect == null)
		{
			_mInterestSelect = new HtmlSelect(_mAllInterest);
		}

		long int_id = _mParam.getInterestID();

		// An unset interest id of 0 is shown as the entry with value 1, because this list has no
		// Any Interest entry.
		if (int_id == 0)
		{
			int_id = 1;
		}

		_mInterestSelect.setSelectedValue(int_id);

		return _mInterestSelect;
	}

	public HtmlSelect getInterestSelect()
	{
		if (_mInterestSelectWithAll == null)
		{
			_mInterestSelectWithAll = new HtmlSelect(_mAllInterest);
			// In this list the entry at position 0 has value 0 and stands for any interest, and it
			// is preselected for an unset parameter.
			_mInterestSelectWithAll.insertElementAt(0, "Any Interest", 0L);
		}

		long int_id = _mParam.getInterestID();

		_mInterestSelectWithAll.setSelectedValue(int_id);

		return _mInterestSelectWithAll;
	}
	
	public HtmlSelect getTimeSelectNoAny()
	{
		if (_mTimeSelect == null)
		{
			VArray all_time = _mParam.getAllTime();

			_mTimeSelect = new HtmlSelect(all_time);
			// The divider is added only when the list is first built, so later calls do not repeat
			// it.
			_mTimeSelect.insertDividerAt(4);
		}

		int selectedTime = _mParam.getTime();
		_mTimeSelect.setSelectedValue(selectedTime);

		return _mTimeSelect;
	}
	
	public HtmlSelect getTimeSelect()
	{
		// This works on the same cached select object that getTimeSelectNoAny returns, and adds an
		// Any Time entry with value 0 at position 0.
		HtmlSelect select = getTimeSelectNoAny();
		select.insertElementAt(0, "Any Time", 0);

		int selectedTime = _mParam.getTime();
		_mTimeSelect.setSelectedValue(selectedTime);

		return select;
	}

	public void processEvent(GoNoUpdateEvent ev)
	{
		// Clearing the selection means the next parameter page built through this navigator
		// creates a new parameter.
		_mNav.setSelectedObject(null);
	}


	// Checks whether the entered parameter name contains a space
	public boolean spaceTest()
	{		
		
		String spaceTest = getStringParam("name");
		// Only the space character counts: "a b" returns true, while "ab" returns false.
		int spaceNum = spaceTest.indexOf(" ");
		if(spaceNum !=-1)
			return true;
		else
			return false;
		
	}

}
