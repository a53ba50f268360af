package com.soltedex.connect.gui.lib;

/**
 * Constants tied to the HTML Form processing of the high level GUI
 * 
 */
public interface ParametersConstants {
    /** The current user, who is performing the GUI */
    static final String S_CURRENT_USER = "current_user";

    static final String S_GO_TO_WIZARD = "gotoWizard";
    /** Name for the event that is a next to some page */
    static final String P_TO_PAGE = "tpage";
    /** Name for the current location (used for some events) */
    static final String P_FROM_PAGE = "fpage";
    /** Name of parameter that tells if this from button or cancel */
    static final String P_NAV_BUTTON = "nav_button";

    /** Name for the submit button (Used to check what event was triggered) */
    static final String P_SUBMIT = "submit";

    static final String P_NAME = "name";

    static final String P_OBJECTIVE = "objective";

    static final String P_DESCRIPTION = "description";

    static final String P_TYPE = "type";

    /**
     * Matches the parameter name NewJspPage.loadEvent reads to find the event class.
     */
    static final String P_EVENT = "event";

    static final String P_INDEX = "index";

    static final String P_DMS = "dms";

    static final String P_EVENT_TYPE = "eventType";

    /**
     * Interface fields are implicitly public static final. The event codes 1 to 13 below are
     * distinct and all lie below E_GLOBAL_TYPES (100).
     */
    final int E_START = 0;

    final int E_GLOBAL_TYPES = 100;

    final int E_LIST_TYPES = 200;

    final int E_EDIT_TYPES = 300;

    /* Static Event Values */
    final int E_DELETE = 1;

    final int E_SELECT = 2;

    final int E_SORT = 3;

    final int E_TAB = 4;

    final int E_UPDATE = 5;

    final int E_NEXT = 6;

    final int E_BREAD_CRUMB = 7;

    final int E_EDIT = 8;

    final int E_OK = 9;

    final int E_CANCEL = 10;

    final int E_NEW = 11;

    final int E_YES = 12;

    final int E_NO = 13;

}
