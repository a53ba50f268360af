/*
 * Edits one customer-attribute parameter of the message attachment held by the campaign navigator.
 * The constructor takes the parameter the navigator has selected, or creates one bound to the
 * attachment and registers it with the navigator, and forces its type to 1. The JSP builds the
 * attribute dropdown through getAttrHtmlSelect, which has to run before setValues because
 * setValues resolves the posted attribute index against that same select. On save the posted name
 * and attribute are written to the parameter, which is then appended to the attachment or merged
 * into a stored parameter of the same name.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.bl.conversation.AttachmentParameter;
import com.soltedex.connect.common.bl.conversation.AttachmentParameterList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class AttachmentAttrParamPage extends NewJspPage implements OKCancelPage
{	
	public static final String	P_ATTR = "attribute";
	private AttachmentParameter	_mParam;
	private HtmlSelect			_mAttrSelect;
	private Attribute			_mSelectedAttr;
	private Campaign			_mCamp;
	/**
	 * True only between creating a fresh parameter and the type set-up later in the constructor,
	 * which clears it again.
	 */
	private boolean				_mCreatedNew;
	private MessageAttachment	_msgAttach;
	private Locale				locale = Localizer.getBrowserLocale();  
	
	public AttachmentAttrParamPage ( CampNavigator nav, HttpServletRequest request ) {
		super (nav, request);
		_mParam = null;
		_mAttrSelect = null;
		_mSelectedAttr = null;
		_mCamp = null;
		_mCreatedNew = false;
		
		_mCamp = nav.getCampaign();
		_msgAttach = nav.getSelectedAttachment();
		if (_msgAttach == null )
		{
			// Without a selected attachment there is nothing to attach a parameter to, so
			// construction fails with a localized error.
			throw new BusinessObjectException(I18n.get("message.content.attachment.parameter.error.definition", locale)); //$NON-NLS-1$
		}
		// AttachmentParamOverviewPage clears this selection when it is built and sets it when a
		// listed parameter is picked, so null here means a new parameter is being added.
		_mParam = (AttachmentParameter) nav.getSelectedObject();
		if (_mParam == null) {


			MessageAttachment msgAttach = nav.getSelectedAttachment();
			_mParam = new AttachmentParameter (msgAttach);
			nav.setSelectedObject(_mParam);
			setObject (_mParam);
			_mCreatedNew = true;
		}

		if (getCreatedNew()) {
			// customer attribute parameter
			_mParam.setType(1);
			setCreatedNew(false);
		}

		_mSelectedAttr = _mParam.getAttribute();
	}
		
	
	/**
	 * Built once per page: attributes are sorted by name and each option's value is its position
	 * in the sorted list, e.g. Zip, Age, City become Age=0, City=1, Zip=2. With no attribute on
	 * the parameter, option "0", the first by name, is preselected.
	 */
	public HtmlSelect getAttrHtmlSelect() {
		if (_mAttrSelect == null) {
			_mAttrSelect = new HtmlSelect();
			AttributeList list = _mParam.getAllAttributes();	
			list.sort( new CompareByName() );
			Attribute attrib = null;
			for (int i=0; i<list.size(); i++) {
				attrib = (Attribute) list.elementAt(i);
				_mAttrSelect.addElement(attrib.getName(), i, attrib);
			}
		}
		if (_mSelectedAttr == null)
			_mSelectedAttr = (Attribute) _mAttrSelect.getObject("0");
		_mAttrSelect.setSelectedObject(_mSelectedAttr);
		return _mAttrSelect;
	}
	
	public boolean getCreatedNew() {
		return _mCreatedNew;
	}
	
	public void setCreatedNew(boolean flag) {
		_mCreatedNew = flag;
	}
	
	public void setParam(AttachmentParameter param)
	{
		_mParam = param;
	}
	
	protected void setValues ()
	throws BusinessObjectException
	{
		String name = getStringParam("name");
		
		_mParam.setVariableName(name, _mParam);

		String attr_index = getStringParam(P_ATTR);
		// Maps the posted index back to the Attribute object stored in the select by
		// getAttrHtmlSelect.
		Attribute attr = (Attribute) _mAttrSelect.getObject(attr_index);
				
		// always stored as a customer attribute parameter
		_mParam.setType(1);
		_mParam.setAttribute(attr);
		
		// Checked before the parameter is added to or merged into the attachment, so a name
		// containing a space never reaches the attachment's list.
		if(spaceTest())
		{
 			throw new BusinessObjectException(I18n.get("message.content.attachment.parameter.error.name", locale)); //$NON-NLS-1$
  		}
		
		
		// Names act as the key: an unknown name appends this parameter, while a known name copies
		// name, type and attribute onto the stored one.
		AttachmentParameter p = getAttachmentParameter(name);
		if (p == null)
		{			
			_msgAttach.addParameter(_mParam);
		}
		else
		{
			p.setVariableName(_mParam.getName(), p);
			p.setType(_mParam.getType());
			p.setAttribute(_mParam.getAttribute());
		}
	}
	
	/**
	 * Returns the first parameter whose name equals the given one exactly, or null when the
	 * attachment, its list or a match is absent.
	 */
	private AttachmentParameter getAttachmentParameter(String paramName )
	{
		AttachmentParameter result = null;
		AttachmentParameterList list = null;
		if (_msgAttach != null)
		{
			list = _msgAttach.getParameters();
			if (list != null )
			{
				for (int i=0; i<list.size();i++ )
				{
					AttachmentParameter p = (AttachmentParameter)list.elementAt(i);
					if (p.getName().equals(paramName))
					{
						result = p;
						break;
					}
				}
			}
		}
		return result;
	}
	
	public String getParameterName()
	{
		return _mParam.getName();
	}
	
	public void setVariableName()
	throws BadValueException
	{
		String name=getStringParam("name");
		_mParam.setVariableName(name, _mParam);		
	}
	
	/**
	 * True when the posted name contains a plain space, e.g. "first name"; tabs and other
	 * whitespace are not detected.
	 */
	public boolean spaceTest()
	{
		String spaceTest=getStringParam("name");
		int spaceNum=spaceTest.indexOf(" ");
		if(spaceNum != -1)
		{return true;}
		else
		{return false;}
	}
}
