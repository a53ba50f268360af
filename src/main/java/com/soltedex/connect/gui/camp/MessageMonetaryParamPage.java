/*
 * Page bean for editing a monetary-value message parameter, the type the overview page numbers 5.
 * The constructor takes the parameter from the navigator's selected object and sets type 5 on it
 * once, when the inherited created-new flag is set. setValues reads the submitted form, stores a
 * monetary type, an interest and a time in the parameter, and rejects a name containing a space.
 * getMonetarySelect builds the drop-down for the form.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;

import javax.servlet.http.HttpServletRequest;

public class MessageMonetaryParamPage
               extends MessageFrequencyParamPage
{
	public static final String       P_MONETARY                 = "monetary";

	private Campaign                 _mCamp           = null;
	private Interaction              _mInter          = null;
	private HtmlSelect               _mMonetarySelect = null;
	private HtmlSelect               _mInterestSelect = null; 
	private MessageParameter         _mParam          = null;
    private int                      _mType           = 0;	

	public MessageMonetaryParamPage(CampNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		
		_mCamp  = nav.getCampaign();
		_mInter = nav.getInteraction();
		_mParam = (MessageParameter) nav.getSelectedObject();
		
		if (getCreatedNew())
		{
			_mParam.setType(5);
			setCreatedNew(false);
		}
	}



	protected void setValues() throws BusinessObjectException
	{
	    super.setVariableName();

	    // The choice field decides which of time and interest are read, and any value not read
	    // stays 0. For example, choice 1 with time 3 gives (type, 0, 3), choice 2 with interest 7
	    // gives (type, 7, 0), and any other choice gives (type, 0, 0).
	    int   monetary_type   = this.getIntParam(P_MONETARY);
	    int   time     = 0;
	    long   interest = 0;
        
        int   choice_option = this.getIntParam("choice");

		// Identify the choice option
		switch (choice_option)
		{
			case 0:
			{
				interest = 0;

				break;
			}
			case 1:
			{
				time   = this.getIntParam("time");
				interest = 0;

				break;
			}
			case 2:
			{
				interest = this.getLongParam("interest");

				break;
			}
			default:
			{
				break;
			}
		}

		_mParam.setType(5);
		
		
		_mParam.setMonetary(monetary_type, interest, time);
		
		// The space check runs after setMonetary, so the parameter already holds the new values
		// when the exception is thrown.
		if(spaceTest())
		{
			throw new BusinessObjectException(I18n.get("message.content.attachment.parameter.error.name",this.loc));
			
		}
	}

	
	public HtmlSelect getMonetarySelect()
	{
		if (_mMonetarySelect == null)
		{
			
			// The select is built once from the parameter's monetary types and then reused; only
			// its selection is refreshed on each call.
			_mMonetarySelect = new HtmlSelect(_mParam.getAllMonetaryTypes());
			
		}
		
		// get the monetary type of the parameter
		_mType = _mParam.getMonetaryType();
				
		/**
		 * For a parameter newly created, the type is 0, so the first entry is selected
		 */

				
		if (_mType == 0)
		{				
			_mMonetarySelect.setSelectedIndex(0);
		}			
		else
		{
			_mMonetarySelect.setSelectedValue(_mType);
		}
		
		return _mMonetarySelect;
	}

}
