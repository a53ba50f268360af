/*
 * Shows one checkbox per campaign attribute and writes the submitted choices back to the
 * navigator's campaign. getHtml gives each checkbox its list position as its value, checks it when
 * the attribute is selected and disables it when the attribute is read-only. setValues walks the
 * attributes in list order alongside the submitted positions.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.CampaignAttribute;
import com.soltedex.connect.common.bl.conversation.CampaignAttributeList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class CampaignAttributePage extends NewJspPage implements OKCancelPage {
    private static final String P_ATT_INDEX = "attIndex";
    private Campaign camp = null;

    public CampaignAttributePage(CampNavigator nav, HttpServletRequest request) {
        super (nav, request);
        camp = nav.getCampaign();
        Debug.kcassert(camp != null);
        setObject(camp);
    }

    public String getHtml(int index) {
        CampaignAttribute att = (CampaignAttribute)camp.getAttributes().elementAt(index);
        Debug.kcassert(att != null, "no attribute at index=" + index);
        boolean checked = att.isSelected();
        boolean disabled = att.isReadOnly();
        return getHtmlNameValue(P_ATT_INDEX, index, checked, disabled);
    }

    protected void setValues() {
        // The submitted positions must be ascending; a cursor steps through them as attributes
        // match. Example: four attributes and [0, 2] select attributes 0 and 2 and clear 1 and 3,
        // because the cursor is past the end by position 3.
        long[] selectList = getArryLongParam(P_ATT_INDEX);
        int index = 0;

        CampaignAttributeList list = camp.getAttributes();
        CampaignAttribute att = null;
        for (int i = 0; i < list.size(); i++) {
            att = (CampaignAttribute)list.elementAt(i);
            Debug.kcassert(((index >= selectList.length) ||
                                (selectList[index] >= i)), "Somthing wrong with the order");
            if ((index < selectList.length) && (selectList[index] == i)) {
                att.setSelected(true);
                index++;
            }
            else {
                att.setSelected(false);
            }
        }
    }

}
