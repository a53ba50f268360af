package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.CampaignGroup;
import com.soltedex.connect.common.bl.conversation.CampaignGroupList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

/**
    Server side Logic for CampaignGroupPage.
*/
public class CampaignGroupPage extends NewJspPage implements OKCancelPage
{
    private Campaign camp = null;

  /**
    Constructor. It sets the values for the current Campaign object directly
    from the Campaign object for that class.<br>
    @param nav The Navigator for the class.
    @param request HttpServletRequest for the page that is using the
        Template.
  */
    public CampaignGroupPage( CampNavigator nav, HttpServletRequest request )
    {
        super( nav, request );
        camp = nav.getCampaign();
        Debug.kcassert( camp != null );
        setObject( camp );
    }
  /**
    Returns the checkbox html for the CampaignGroup at the given index,
    checked when the group is selected.<br>
    @param index The index for the CampaignGroup.
    @return The checkbox html for the group.
  */
    public String getHtml( int index )
    {
        // index must lie within the campaign's group list.
        CampaignGroup group = (CampaignGroup)camp.getGroups().elementAt( index );
        boolean checked = group.isSelected();
        boolean disabled = false;
        return getHtmlNameValue( "index", index, checked, disabled );
    }

  /**
    This method is called by the NewJspPage when you change pages or close
    the form.<br>
    This method sets the values from the HTTP request to the server side
    object for this class. It compars the array from the server side with
    array from the HTTP request.<br>
  */
    protected void setValues()
    {
        // Expects the selected indices in ascending order and walks them with a single cursor. For
        // groups 0 to 3, [1,3] selects groups 1 and 3 and clears 0 and 2. An out-of-order entry
        // never matches.
        long[] selectList = getArryLongParam( "index" );

        int index = 0;
        CampaignGroupList list = camp.getGroups();
        CampaignGroup group = null;
        for( int i = 0; i < list.size(); i++ )
        {
            group = (CampaignGroup)list.elementAt( i );

            //simply debug assert, in case of incorrect order of list.
            Debug.kcassert( index >= selectList.length ||
                selectList[index] >= i, "Somthing wrong with the order" );

            // The cursor advances only on a match, so each selected index is consumed once.
            if( index < selectList.length && selectList[index] == i )
            {
                group.setSelected( true );
                index++;
            }
            else
            {
                group.setSelected( false );
            }
        }
    }
}
