/*
 * Holds the constants the customer pages use to navigate: integer tab identifiers and the JSP file
 * name of each page. The class is abstract and has only static final members, so callers refer to
 * the constants through the class name. The tab identifiers and file names are grouped by area:
 * conversations, segmentation and audience models, filters, and the customer browser.
 */
package com.soltedex.connect.gui.cust;

public abstract class PageNames
{
    //Tab Definitions
    public static final int TAB_CONVERSATION         =  1;
    /**
     * Tab identifiers are distinct values from 1 to 11. The CB entries belong to the customer
     * browser, whose sub-tabs run from 7 to 11.
     */
    public static final int TAB_AUDIENCE_MODEL       =  2;
    public static final int TAB_SEGMENT_MODEL        =  3;
    public static final int TAB_EVENT                =  4;
    public static final int TAB_CB                   =  5;
    public static final int TAB_CB_SEARCH            =  6;
    public static final int TAB_CB_PROFILE           =  7;
    public static final int TAB_CB_CONVERSATIONS     =  8;
    public static final int TAB_CB_ATTRIBUTES        =  9;
    public static final int TAB_CB_HISTORY           = 10;
    public static final int TAB_CB_IMPORT            = 11;

    //Main Page
    public static final String J_MAIN = "customerMain.jsp";

    //Conversations
    public static final String J_CONV_LIST = "conversationList.jsp";
    public static final String J_CONV_EDIT = "conversationEdit.jsp";

    //<!-- Segmentation Model-->
	public static final String J_SEGMODEL_LIST     = "segmentModelList.jsp";
    public static final String J_SEGMODEL_TYPE     = "segmentModelType.jsp";
    public static final String J_SEGMODEL_DEFINE   = "segmentModelDefine.jsp";
    public static final String J_SEGMODEL_CAMPAIGN_LIST = "segmentETCampaignList.jsp";

    //<!-- Audience Model-->
    public static final String J_AUDI_LIST         = "audienceList.jsp";
    public static final String J_AUDI_DEFINE       = "audienceDefine.jsp";

    //filter
    public static final String J_FILTER_TYPE       = "filterType.jsp";
    public static final String J_FILTER_VAL        = "filterVal.jsp";

    //Customer Browser
    //<!-- Customer Browser-->
    public static final String J_CB_SEARCH         = "cbSearch.jsp";
    public static final String J_CB_PROFILE        = "cbProfile.jsp";
    /**
     * The customer browser's conversations view is served by the subscription page, so this
     * constant's name and its file name differ.
     */
    public static final String J_CB_CONVERSATIONS  = "cbSubscription.jsp";
    public static final String J_CB_ATTRIBUTES     = "cbAttributes.jsp";    
    public static final String J_CB_ATTRIBUTE_VALUE = "cbAttributeValue.jsp";
    public static final String J_CB_HISTORY        = "cbHistory.jsp";  
    public static final String J_CB_ARCHIVED       = "cbArchivedMessage.jsp";
    public static final String J_CB_IMPORT         = "cbImport.jsp";
}
