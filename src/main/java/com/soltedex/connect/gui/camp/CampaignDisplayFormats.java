/*
 * Turns a campaign's settings into display strings for a page: seed group names, tracking
 * attribute names, expiration, conversation, audience and segment. Each getter handles a null
 * campaign and falls back to placeholder text, which is localized with the browser locale read
 * when this object is built. setCampaign swaps the campaign, so one instance can serve several
 * campaigns. prepareTQObject picks the business object that matches a navigation event's target
 * page and passes it to the event together with the campaign.
 */
package com.soltedex.connect.gui.camp;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.lib.GoAndReturnToCampaignNoUpdateEvent;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Date;
import java.util.Locale;

public class CampaignDisplayFormats extends CRMObject
{
    private Campaign camp = null;
    /**
     * Read once at construction and not refreshed by setCampaign, so every placeholder text uses
     * the locale that was in effect when this object was created.
     */
    private Locale currentBrowserLocale = Localizer.getBrowserLocale();

    public CampaignDisplayFormats( Campaign camp )
    {
        this.camp = camp;
    }

    public void setCampaign( Campaign camp )
    {
        this.camp = camp;
    }

    private String getCommaSeperatedNames( String[] names, int maxNum )
    {
        // Joins at most maxNum names with ", " and falls back to the "not.set" text when nothing
        // was joined. It appends " ... " whenever names were cut off. For example, {"A","B","C"}
        // with maxNum 2 gives "A, B ... ". An empty array gives only the placeholder, and a
        // non-empty array with maxNum 0 gives the placeholder followed by " ... ".
        String ret = null;
        for( int i = 0; i < names.length && i < maxNum; i++ )
        {
            if( ret == null )
            {
                ret = names[i];
            }
            else
            {
                ret = ret + ", " + names[i];
            }
        }
        if( ret == null )
        {
            ret = I18n.get( "not.set", currentBrowserLocale );
        }

        if( names.length > maxNum )
        {
            ret += " ... ";
        }
        return ret;
    }


    public String getHtmlSeed( int maxNum )
    {
        String[] names = null;
        if ( camp != null )
        {
            names = camp.getSelectedGroupNames();
        }
        else
        {
            // An empty array sends the helper into its placeholder branch, so a missing campaign
            // shows the "not.set" text.
            names = new String[0];
        }
        return getCommaSeperatedNames( names, maxNum );
    }


    public String getHtmlTracking( int maxNum )
    {
        String[] names = null;
        if ( camp != null )
        {
            names = camp.getSelectedAttributeNames();
        }
        else
        {
            names = new String[0];
        }
        return getCommaSeperatedNames( names, maxNum );
    }


    public String getHtmlExpiration()
    {
        String ret = null;
        Date date = null;
        if( camp != null )
        {
            date = camp.getExpirationDate();
            // Is a never expires expiry date set?
            if( date == null && camp.isExpirationChosen() )
                return I18n.get( "edit.expiration.neverExpires", currentBrowserLocale );
        }
        // A null date gets here when there is no campaign or when no expiration was chosen, and
        // both cases show "not.set".
        if( date == null )
        {
            ret = I18n.get( "not.set", currentBrowserLocale );
        }
        else
        {
            ret = CRMUtils.getHtmlTimeDate( date );
        }
        return ret;
    }

    public String getHtmlConversation()
    {
        String name = null;
        Conversation conv = null;

        if ( camp != null )
        {
            conv = camp.getConversation();
        }

        if ( conv != null )
        {
            name = conv.getName();
        }
        else
        {
            name = I18n.get( "not.set", currentBrowserLocale );
        }
        return name;
    }


    public String getHtmlAudience()
    {
        String name = null;
        AudienceModel audience = null;
        if ( camp != null )
        {
            audience = camp.getAudienceModel();
        }
        if ( audience != null )
        {
            name = audience.getName();
        }
        else
        {
            // A missing audience is shown with the "none" text, while a missing conversation shows
            // "not.set".
            name = I18n.get( "none", currentBrowserLocale );
        }
        return name;
    }

    public String getHtmlSegment()
    {
        String name = null;
        SegmentModel segment = null;

        if ( camp != null )
        {
            segment = camp.getSegmentModel();
        }

        if ( segment != null )
        {
            name = segment.getName();
        }
        else
        {
            name = "None";
        }
        return name;
    }


    public void prepareTQObject( GoAndReturnToCampaignNoUpdateEvent ev )
    {
        BaseBusinessObject obj = null;
        String toPage = ev.getNextPage();
        
        // Only these three target pages select an object. For any other page, obj stays null and
        // the event still receives the campaign.
        if ( toPage.equals( "conversationEdit.jsp" ) )
        {
            obj = camp.getConversation();
        }
        else if ( toPage.equals( "audienceDefine.jsp" ) )
        {
            obj = camp.getAudienceModel();
        }
        else if ( toPage.equals( "segmentModelDefine.jsp" ) )
        {
            obj = camp.getSegmentModel();
        }
        ev.setTargetNavigator( obj, camp );
    }
}
