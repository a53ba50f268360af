package com.soltedex.connect.gui.admin;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.BaseJspPage;
import com.soltedex.connect.gui.lib.Navigator;

import javax.servlet.http.HttpServletRequest;

/**

  This class handles the page flow navigation within the admin pages.

  The goal of this class is to abstract the page ordering logic so that
  the individual presentation/logic jsps do not need to worry about where to
  go next by having forward tags inside them.  Instead they either pass the
  destination page directly (tpage) or the current page (fpage) when doing a
  form submit or anchor ref. This class then parses the page and the
  button that was pressed and figures out the next page to send to.

  The page numbers defined in this class are grouped in "tens", so that
  pages belonging to the same flow share the same base number.

*/
public class AdminManager extends BaseJspPage {
	public static final int ADMIN_MAIN = 0;
	public static final int PREFERENCES = 10;
	public static final int INTERESTS = 20;
	public static final int ATTRIBUTES = 30;
	public static final int SENDERS = 40;
	public static final int REPLY_HANDLERS = 50;
	public static final int USERS = 60;
	public static final int GROUPS = 70;
	public static final int SECURITY_PROFILE = 80;
	public static final int SYSTEM_PARAMS = 90;
	public static final int DISABLED_INTERACTIONS = 100;
	public static final int LINK_OVERVIEW = 110;
	public static final int DEPLOY_HISTORY_OVERVIEW = 120;
	public static final int DEPLOY_NAME = 121;
	public static final int DEPLOY_ENTRY = 122;
	public static final int DEPLOY_OVERVIEW = 123;
	public static final int DEPLOY_SERVICE_OVERVIEW = 124;
	public static final int DEPLOY_GLOBAL_ENV = 125;
	public static final int DEPLOY_MACHINE_EDIT = 126;
	public static final int DEPLOY_NODE_COMPONENTS = 127;
	public static final int DEPLOY_NODE_ENV = 128;
	public static final int DEPLOY_SERVICE_EDIT = 130;
	public static final int DEPLOY_DELETE = 131;
	public static final int DEPLOY_MACHINE_DELETE = 132;
	public static final int DEPLOY_INSTALL = 133;
	public static final int DEPLOY_FLUSH = 134;
	public static final int DEPLOY_ACTIVATE = 135;
    public static final int ADMINISTER_DEPLOY = 136;
    public static final int VIEW_LOGS = 137;
    public static final int DEPLOY_STORAGE_DELETE = 138;
    public static final int DEBUG_SETTINGS = 139;


	private Navigator nav = null;

	public AdminManager(Navigator i_nav, HttpServletRequest request) {
		super(request);
		nav = i_nav;
	}

	public int getPageToDisplay() {
		int retVal = ADMIN_MAIN;

		// Two page flow types: Either the destination page is sent (tpage),
		// or the origin page is sent (fpage) and the buttons direct the flow.

		// Destination.
		int pageNum = getIntParam("tpage");
		Debug.CE.println("AdminManager: pageNum = " + pageNum);
		// A destination page (tpage) wins over the origin page; fpage is read only when tpage is
		// zero or less.
		if (pageNum > 0) {
			retVal = pageByDestination(pageNum);
			
		} else {
			// Origin.

			// Get the Current Page (passed in as fpage).
			pageNum = getIntParam("fpage");

			if (pageNum > 0) {
				retVal = pageByOrigin(pageNum);
			}
		}

		Debug.CE.println("AdminManager: pageToDisplay = " + retVal);
		return retVal;
	}

	// In this simplified method, the page numbers are assumed to be sent in
	// through tpage, so we can just return the value (same thing).
	private int pageByDestination(int pageNum) {
		return pageNum;

	}

	// In this method, based on what button was clicked, return some number.
	// Edit and Next go to the following page (+1), OK, Cancel and Prev go
	// back to the preceding page (-1), and Done returns to the main admin
	// page. A later check overrides an earlier one.
	private int pageByOrigin(int pageNum) {
		int nextPage = 0;

		if (editClicked()) {
			// Moving by one depends on related pages having neighbouring numbers within their
			// group of ten.
			nextPage = pageNum + 1;

		}

		if (okClicked()) {
			nextPage = pageNum - 1;

		}

		if (cancelClicked()) {
			nextPage = pageNum - 1;

		}

		if (nextClicked()) {
			nextPage = pageNum + 1;

		}

		if (prevClicked()) {
			nextPage = pageNum - 1;

		}

		if (doneClicked()) {
			nextPage = ADMIN_MAIN;

		}

		Debug.CE.println("nextPage=" + nextPage);
		return nextPage;
	}
	public void save() {}
}
