/*
 * Page bean for editing a recency message parameter, type 2. The recency type chosen in the form
 * decides whether an interest can be picked: type 1 disables the interest field and stores
 * interest 0, and any other type enables it. processEvent re-reads the type and saves the form at
 * once. getRecencySelect and getInterestDisableString share _mType and _mCanChangeInterest, so the
 * select must be built, or an event handled, before the disable string is read.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class MessageRecencyParamPage
               extends MessageParamBasePage
{
	public static final String       P_RECENCY         = "recency";
	public static final String       P_INTEREST        = "interest";

	private Campaign                 _mCamp            = null;
	private Interaction              _mInter           = null;
	private HtmlSelect               _mRecencySelect   = null;
	private HtmlSelect               _mInterestSelect  = null;
	private MessageParameter         _mParam           = null;
	private boolean					 _mCanChangeInterest   = false;
	private int						 _mType				= 0;

	public MessageRecencyParamPage(CampNavigator nav, HttpServletRequest request)
	{
		super(nav, request);

		_mCamp  = nav.getCampaign();
		_mInter = nav.getInteraction();
		_mParam = (MessageParameter) nav.getSelectedObject();
		
		if (getCreatedNew())
		{
			_mParam.setType(2);
			setCreatedNew(false);
		}
	}

	/**
	 * Set the values from input on this page
	 */
	protected void setValues() throws BusinessObjectException
	{

		// Get the variable name entered by the user and set it
		super.setVariableName();

		// get the recency type
		int   type = this.getIntParam(P_RECENCY);
		long   interest = this.getLongParam(P_INTEREST);
		
		_mParam.setType(2);
		
		// Type 1 ignores the submitted interest; for example, (1, 9) is stored as (1, 0).
		if(type == 1)
			interest = 0;
		
		_mParam.setRecencyType(type, interest);
		
		if(spaceTest())
		{
			throw new BusinessObjectException(I18n.get("message.content.attachment.parameter.error.name",this.loc));
		}
	}	


	public HtmlSelect getRecencySelect()
	{
		if (_mRecencySelect == null)
		{
			
			_mRecencySelect = new HtmlSelect(_mParam.getAllRecencyTypes());
		
		}
		
		// get the recency type
		if(_mType == 0)
			_mType = _mParam.getRecencyType();
		if(_mType == 0)
			_mType = 1;
		_mRecencySelect.setSelectedValue(_mType);
		
		//set the Can Select Interest boolean
		
		if(_mType == 1)
		{
			_mCanChangeInterest = false;
					}
		else 
		{
			_mCanChangeInterest = true;
			}
		
		return _mRecencySelect;
	}
	
	public void processEvent(UIEvent evt)
	{
		// get the recency type
		_mType = this.getIntParam(MessageRecencyParamPage.P_RECENCY);
		
		//set the Can Select Interest boolean
		
		if(_mType == 1)
		{
			_mCanChangeInterest = false;
					
		}
		else 
		{
			_mCanChangeInterest = true;
			
			
			
		}
		
		// A BusinessObjectException, such as the one for a name with a space, is dropped here;
		// values set before it was thrown stay on the parameter.
		try {
			this.setValues();
		}
		catch (BusinessObjectException error) {
			
		}
	}
	
	/**
	* Set "Disable" String.
	**/
	public String getInterestDisableString()
	{
		// Until getRecencySelect or processEvent has run, the flag is false, so "disabled" is
		// returned.
		if (_mCanChangeInterest)
		{
			return "";
		}
		else
		{
			return "disabled";
		}
	}
}
