/*
 * Edits a message parameter whose value comes from an attribute. The constructor takes the
 * parameter selected in the navigator and, if the page was reached by creating a new one, sets its
 * type to 1 and clears the created-new flag. getAttrHtmlSelect builds a name-sorted select of all
 * attributes once and preselects one of them. setValues maps the posted option back to an
 * attribute through that same select, so the select must be built on this page object before
 * setValues runs.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class MessageAttrParamPage extends MessageParamBasePage
                                                      implements OKCancelPage
{
   public static final String P_ATTR	= "attribute";
   private MessageParameter _mParam = null;
   private HtmlSelect _mAttrSelect = null;
   private Attribute _mSelectedAttr = null;

   private Campaign _mCamp = null;

   public MessageAttrParamPage(CampNavigator nav, HttpServletRequest request) 
    {
        super(nav,request);
        _mCamp = nav.getCampaign();

        _mParam = (MessageParameter)nav.getSelectedObject();

        if (getCreatedNew())
        {
            _mParam.setType(1);
            setCreatedNew(false);
        }

        // Keeps the parameter's current attribute as the starting selection for the select box.
        _mSelectedAttr = _mParam.getAttribute();
    }
   /**
     * getAttrHtmlSelect: gets the select box
     * 
     * @return HtmlSelect containing list of attributes.
     */
    public HtmlSelect getAttrHtmlSelect()
    {
        Attribute attrib = null;
     
        if (_mAttrSelect == null)
        {
            _mAttrSelect = new HtmlSelect();

            AttributeList list = _mParam.getAllAttributes();
            list.sort(new CompareByName());
            
            for (int i = 0; i < list.size(); i++)
            {
                attrib = (Attribute)list.elementAt(i) ;
                // Each option's value is its position i in the name-sorted list, and setValues
                // looks the attribute up again by that value.
                _mAttrSelect.addElement(attrib.getName(), i, attrib);
            }
        }

        // if nothing select then select first
        if (_mSelectedAttr == null)
        {
            // Key "0" is the first attribute in name order.
            _mSelectedAttr = (Attribute)_mAttrSelect.getObject("0");
        }
        _mAttrSelect.setSelectedObject(_mSelectedAttr);

        return _mAttrSelect;
    }
     
   protected void setValues () throws BusinessObjectException
   {
       // Set name and id
       super.setVariableName();

       // set the attribute
       String attr_index = getStringParam(P_ATTR);
       // The posted value is the option position written in getAttrHtmlSelect, for example "2" for
       // the third attribute by name.
       Attribute attr = (Attribute) _mAttrSelect.getObject(attr_index);
       _mParam.setType(1);
       _mParam.setAttribute(attr);

       // reject names that fail the space test
      if (spaceTest())
         throw new BusinessObjectException(
            I18n.get("message.content.attachment.parameter.error.name",
            Localizer.getBrowserLocale(), new Object[0]));
    }

}
