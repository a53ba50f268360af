/*
 * Backs the form for a message parameter of type 3, whose value is a frequency type plus one of
 * three choices: any, a time, or an interest. The constructor takes the parameter from the
 * navigator's selected object. setValues copies the submitted request values into it.
 * getFrequencySelect and getCheckedString read it back to redraw the select box and the radio
 * buttons.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class MessageFrequencyParamPage extends MessageParamBasePage {	

	public static final String P_FREQUENCY = "frequency";
	public static final String P_INTEREST = "interest";
	public static final String P_TIME = "time";
	public static final String P_CHOICE = "choice";
	/**
	 * Values of the P_CHOICE radio group; getCheckedString takes the same numbers as its index.
	 */
	public static final int ANY = 0;
	public static final int TIME = 1;
	public static final int INTEREST = 2;

	private Campaign _mCamp = null;
	private Interaction _mInter = null;
	private HtmlSelect _mFrequencySelect = null;
	private HtmlSelect _mInterestSelect = null;

	private MessageParameter _mParam = null;	

	private boolean _mCanChangeInterest = false;
	private int _mType = ANY;
    /**
     * The locale is fixed when the page is built and is used only to localize the name-validation
     * error.
     */
    private Locale locale = Localizer.getBrowserLocale();
	public MessageFrequencyParamPage(CampNavigator nav, HttpServletRequest request) {
		super(nav, request);
		_mCamp = nav.getCampaign();
		_mInter = nav.getInteraction();	
		_mParam = (MessageParameter) nav.getSelectedObject();

		// Only a freshly created parameter is stamped with type 3 here, and the created-new flag
		// is cleared straight after.
		if(getCreatedNew()) {
			// 3 = frequency parameter type
			_mParam.setType(3);
			setCreatedNew(false);
		}
	}

	protected void setValues() throws BusinessObjectException {
		super.setVariableName();
		int frequency_type = getIntParam(P_FREQUENCY);

		int time = 0;
		long interest = 0;

		int choice = getIntParam(P_CHOICE);
		// Time and interest start at 0 and only the chosen option fills one of them, so at most
		// one is non-zero. An unrecognised choice value leaves both at 0, as ANY does. Example:
		// choice 1 with time 30 stores interest 0 and time 30.
		switch(choice) {
		case ANY:
			interest = 0;
			break;
		case TIME:
			time = getIntParam(P_TIME);
			interest = 0;
			break;
		case INTEREST:
			interest = getLongParam(P_INTEREST);
			break;
		}		

		_mParam.setType(3);		
		// The values are stored before the name check below, so a rejected name still leaves them
		// on the parameter.
		_mParam.setFrequency(frequency_type, interest, time);

		// Validate the parameter name
		if (spaceTest())
		throw new BusinessObjectException( I18n.get("message.content.attachment.parameter.error.name", locale));

	}

	/**
	 * Builds the select from all frequency types once, with dividers at positions 3 and 8, but
	 * re-syncs the selection from the parameter on every call. A stored type of 0 selects the
	 * first entry; any other type selects the entry with that value.
	 */
	public HtmlSelect getFrequencySelect() {
		if(_mFrequencySelect == null) {
			_mFrequencySelect = new HtmlSelect(_mParam.getAllMsgFrequencyTypes());
			_mFrequencySelect.insertDividerAt(3);
			_mFrequencySelect.insertDividerAt(8);
		}

		_mType = _mParam.getMsgFrequencyType();
		if (_mType == 0) _mFrequencySelect.setSelectedIndex(0);
		else _mFrequencySelect.setSelectedValue(_mType);
		return _mFrequencySelect;
	}


	/**
	 * Returns "checked" or "" for the radio button at index. For ANY the condition reduces to the
	 * interest ID being 0, whatever the time; TIME and INTEREST each test their own field for a
	 * non-zero value.
	 */
	public String getCheckedString(int index) {
		String ret = "";
		long interest_id = _mParam.getInterestID();
		int time = _mParam.getTime();

		switch(index) {
		case ANY:
			if(interest_id == 0 && time == 0 || interest_id == 0 && time != 0)  ret = "checked";			
			break;
		case TIME:
			if(_mParam.getTime() != 0) ret = "checked";			
			break;
		case INTEREST:
			if(_mParam.getInterestID() != 0) ret = "checked";
			break;		
		default:
			break;
		};	

		return ret;
	}
}
