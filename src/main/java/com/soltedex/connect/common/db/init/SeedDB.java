/*
 * Seeds one company's database with fixed rows that the rest of the system finds by known IDs or
 * names, then fills in default values on existing rows that lack them. execute runs every step in
 * a set order: it picks the company's first user whose login is not "server", writes the ID 0
 * placeholder and default rows, and hands that user to the targeting-query and reply-handler
 * seeders. It then writes the special segment models, segments and events, the functions and
 * profiles, the macro fields and the unregistered-link row, and finally makes sure a "server"
 * login exists. Most steps follow one get-or-create pattern: read by ID or name, create the row
 * and set its key only when missing, then overwrite the display fields and call update. A rerun of
 * those steps therefore rewrites the same rows instead of adding new ones. The update*Columns
 * passes run last, and the mail farm, language and receiver-domain passes read default rows that
 * createInvalidRows wrote earlier in the same run.
 */
package com.soltedex.connect.common.db.init;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustPreferencesRow;
import com.soltedex.connect.common.db.CustPreferencesTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.DepartmentUsersRow;
import com.soltedex.connect.common.db.DepartmentUsersTable;
import com.soltedex.connect.common.db.DomainRow;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.FunctionRow;
import com.soltedex.connect.common.db.FunctionTable;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.MacroFieldRow;
import com.soltedex.connect.common.db.MacroFieldTable;
import com.soltedex.connect.common.db.MailFarmRow;
import com.soltedex.connect.common.db.MailFarmTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.ProfileRow;
import com.soltedex.connect.common.db.ProfileTable;
import com.soltedex.connect.common.db.RecvDomainRow;
import com.soltedex.connect.common.db.RecvDomainTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.SmppServerTable;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.db.XMailerRow;
import com.soltedex.connect.common.db.XMailerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.sys.UnregisteredLink;

import java.util.UUID;

/**
 * Holds two pieces of instance state, user and adminUserInserted, that the seeding methods read.
 * Everything else is passed between methods as arguments or read back from the tables, so one
 * instance can run execute once per company.
 */
public class SeedDB {

	/**
	 * Profiles are found per company by these exact strings. A changed string makes the next run
	 * miss the existing profile and create a second one under the new name.
	 */
	public static final String PR_CRM_ADMIN = "Administrator Profile";
	public static final String PR_CRM_SEEDLIST = "Seedlist Profile";

	/**
	 * Instance-level user read by createPreference and by the seedlist-profile creation. execute
	 * and the user loop in createFunctionsAndProfiles each declare a local of the same name, so
	 * assignments to those locals do not reach this field.
	 */
	UserRow user;
	/**
	 * When true, execute creates and saves a customer for the chosen user after the
	 * unregistered-link step.
	 */
	boolean adminUserInserted = false;

	/**
	 * Runs the full seeding sequence for one company. When
	 * doNotAddSuperuserFunctionToAdministratorProfile is true, the superuser function is not added
	 * to the administrator profile, but the other twelve functions are still attached when that
	 * profile is created. Placeholder and default rows come first, the models come before the
	 * segments built from them, and the backfill passes come last so their lookups of default rows
	 * succeed.
	 */
	public void execute(CompanyRow company, boolean doNotAddSuperuserFunctionToAdministratorProfile) {

		// pick the first non-server user of the company
		DataTable.setDefaultProcess("SED");
		UserRow user = null;
		DataRowArray users = UserTable.getInstance().getRows(company);
		// Scans in the order getRows returns and stops at the first login other than "server",
		// compared case-insensitively. A "server" row resets user to null and the scan continues.
		// Example: logins [server, admin, ops] yield admin; [SERVER] alone yields null.
		for (int i = 0; i < users.size(); i++) {
			user = (UserRow) users.elementAt(i);
			if ("server".equalsIgnoreCase(user.getLogin()))
				user = null;
			else
				break;
		}
		// An empty user list, or one holding only "server" logins, ends the run here before any
		// seeding step writes a row.
		if (user == null)
			throw new RuntimeException("Cannot determine admin user for company");

		// Runs before every other seeding step because later rows point at ID 0 placeholders, and
		// the mail farm, language and receiver-domain passes at the end read the default rows
		// created inside it.
		createInvalidRows();

		// The targeting-query and reply-handler seeders both receive the chosen user and run only
		// after the placeholder rows exist.
		new SeedTQ().create(user);

		new SeedReplyHandlers().create(user);

		// create special segment models
		Log.println("create special NONE model");
		// The NONE model is reused when present and only its name is rewritten, so a rerun keeps
		// the same ID for the segment created from it below.
		com.soltedex.connect.common.db.SegmentModelRow noneModel = (com.soltedex.connect.common.db.SegmentModelRow) com.soltedex.connect.common.db.SegmentModelTable
				.getInstance().getRow(SegmentModelRow.NONE);
		if (noneModel == null) {
			noneModel = (com.soltedex.connect.common.db.SegmentModelRow) com.soltedex.connect.common.db.SegmentModelTable
					.getInstance().createRow();
			// The fixed ID is set only on a freshly created row; an existing row was found by that
			// ID and already carries it.
			noneModel.setID(SegmentModelRow.NONE);
		}
		noneModel.setName("None");
		// update is called in both branches, so a new row is written and an existing row has its
		// name reset to "None" on each run.
		noneModel.update();

		Log.println("create special ALL EXCLUDE LEFTOVER model");
		com.soltedex.connect.common.db.SegmentModelRow allExcludeLeftoverModel = (com.soltedex.connect.common.db.SegmentModelRow) com.soltedex.connect.common.db.SegmentModelTable
				.getInstance().getRow(SegmentModelRow.ALL_EXCLUDE_LEFTOVER);
		if (allExcludeLeftoverModel == null) {
			allExcludeLeftoverModel = (com.soltedex.connect.common.db.SegmentModelRow) com.soltedex.connect.common.db.SegmentModelTable
					.getInstance().createRow();
			allExcludeLeftoverModel.setID(SegmentModelRow.ALL_EXCLUDE_LEFTOVER);
		}
		allExcludeLeftoverModel.setName("All Exclude Leftover");
		allExcludeLeftoverModel.update();

		// create special segments
		{
			Log.println("create special ALL SEGMENTS segment");
			// The ALL_SEGMENTS segment is created through noneModel.createSegment, which is why
			// the NONE model is saved above before this block runs.
			com.soltedex.connect.common.db.SegmentRow seg = (com.soltedex.connect.common.db.SegmentRow) com.soltedex.connect.common.db.SegmentTable
					.getInstance().getRow(SegmentRow.ALL_SEGMENTS);
			if (seg == null) {
				seg = noneModel.createSegment();
				seg.setID(SegmentRow.ALL_SEGMENTS);
			}
			seg.setName("All Segments");
			seg.update();
		}
		{
			Log.println("create special ALL SEGMENTS EXCLUDE LEFTOVER segment");
			com.soltedex.connect.common.db.SegmentRow seg = (com.soltedex.connect.common.db.SegmentRow) com.soltedex.connect.common.db.SegmentTable
					.getInstance().getRow(SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);
			if (seg == null) {
				// Built from the ALL_EXCLUDE_LEFTOVER model saved just above, in the same way as
				// the NONE-based segment.
				seg = allExcludeLeftoverModel.createSegment();
				seg.setID(SegmentRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER);
			}
			seg.setName("All Segments except Left-Overs");
			seg.update();
		}

		// create default events for subscription/unsubscription
		// WARNING WARNING : Event ID:1 = "subscribe" AND Event ID:2 = "unsubscribe"
		{
			Log.println("create default subscribe event");
			// Both default events are looked up by their fixed EventRow IDs and are re-flagged
			// single-customer on every run, so a flag changed in the database is reset here.
			com.soltedex.connect.common.db.EventRow evt = (com.soltedex.connect.common.db.EventRow) com.soltedex.connect.common.db.EventTable
					.getInstance().getRow(EventRow.DEFAULT_SUBSCRIBE_ID);
			if (evt == null) {
				evt = (com.soltedex.connect.common.db.EventRow) com.soltedex.connect.common.db.EventTable.getInstance()
						.createRow();
				evt.setID(EventRow.DEFAULT_SUBSCRIBE_ID);
			}
			evt.setName("Subscribe");
			evt.setSingleCustomer(true);
			evt.update();
		}
		{
			Log.println("create default unsubscribe event");
			com.soltedex.connect.common.db.EventRow evt = (com.soltedex.connect.common.db.EventRow) com.soltedex.connect.common.db.EventTable
					.getInstance().getRow(EventRow.DEFAULT_UNSUBSCRIBE_ID);
			if (evt == null) {
				evt = (com.soltedex.connect.common.db.EventRow) com.soltedex.connect.common.db.EventTable.getInstance()
						.createRow();
				evt.setID(EventRow.DEFAULT_UNSUBSCRIBE_ID);
			}
			evt.setName("Unsubscribe");
			evt.setSingleCustomer(true);
			evt.update();
		}

		// create functions and default profiles
		createFunctionsAndProfiles(company, doNotAddSuperuserFunctionToAdministratorProfile);

		// create macro fields
		{
			MacroFieldRow macroFieldRow = null;

			// Macro fields are keyed by name, not ID. The name is set only on creation, while the
			// description and implementing class name are overwritten on every run, so a class
			// name changed here reaches existing rows on the next run.
			macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().getRowByName("fullname");
			if (macroFieldRow == null) {
				macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().createRow();
				macroFieldRow.setName("fullname");
			}
			macroFieldRow.setDescription("calculate user's full name based on first and last name");
			macroFieldRow.setClassName("com.soltedex.connect.common.content.FullNameMacro");
			macroFieldRow.update();

			macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().getRowByName("htmlline");
			if (macroFieldRow == null) {
				macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().createRow();
				macroFieldRow.setName("htmlline");
			}
			macroFieldRow.setDescription("insert a html line break <br> at end of each line");
			macroFieldRow.setClassName("com.soltedex.connect.common.content.HtmlLineMacro");
			macroFieldRow.update();

			macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().getRowByName("date");
			if (macroFieldRow == null) {
				macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().createRow();
				macroFieldRow.setName("date");
			}
			macroFieldRow.setDescription("display current date.");
			macroFieldRow.setClassName("com.soltedex.connect.common.content.DateMacro");
			macroFieldRow.update();

			macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().getRowByName("inviteFriend");
			if (macroFieldRow == null) {
				macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().createRow();
				macroFieldRow.setName("inviteFriend");
			}
			macroFieldRow.setDescription("Used for Invite Friend Feature.");
			macroFieldRow.setClassName("com.soltedex.connect.common.content.InviteFriendMacro");
			macroFieldRow.update();

			macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().getRowByName("unsubscribeMe");
			if (macroFieldRow == null) {
				macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().createRow();
				macroFieldRow.setName("unsubscribeMe");
			}
			macroFieldRow.setDescription("Used for Unsubscribe Feature.");
			macroFieldRow.setClassName("com.soltedex.connect.common.content.UnsubscribeMeMacro");
			macroFieldRow.update();

			macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().getRowByName("includeUrl");
			if (macroFieldRow == null) {
				macroFieldRow = (MacroFieldRow) MacroFieldTable.getInstance().createRow();
				macroFieldRow.setName("includeUrl");
			}
			macroFieldRow.setDescription("Used for URL Include Merge Tag.");
			macroFieldRow.setClassName("com.soltedex.connect.common.content.IncludeUrlMacro");
			macroFieldRow.update();
		}

		// create special link to be used for all unregistered links in the system
		{
			// Unlike the blocks above, an existing unregistered-link row is left untouched. Both
			// the lookup and the creation are scoped to the chosen user, and the row is written
			// only when it is missing.
			LinkRow link = (LinkRow) LinkTable.getInstance().getRowByName(UnregisteredLink.getInstance().getString(),
					user);
			if (link == null) {
				link = (LinkRow) LinkTable.getInstance().createRow(user);
				link.setName(UnregisteredLink.getInstance().getString());
				link.update();
			}
		}

		if (adminUserInserted) {
			// The customer row is saved first and the user row after it, the same order used for
			// the server user below.
			user.createCustomer().update(); // force a default customer for the admin user
			user.update();
		}

		// create an account that will be used by server processes
		{
			Log.println("Create server user");
			// The server account is created only when absent, so its random UUID password is set
			// once and later runs leave it unchanged.
			UserRow serverUser = UserTable.getInstance().getRowByLogin("server", false);
			if (serverUser == null) {
				serverUser = (UserRow) UserTable.getInstance().createRow();
				serverUser.setCompanyID(company.getID());
				serverUser.setLogin("server");
				serverUser.setPassword(UUID.randomUUID().toString());
				// Fixed department ID 100, the same value createInvalidRows gives to new
				// placeholder sender, targeting query, segment model, conversation and campaign
				// rows.
				serverUser.setDepartmentID(100);
				serverUser.createCustomer().update();
				serverUser.update();
			}
		}

		// The backfill passes run after createInvalidRows has written the default mail farm,
		// receiver domain and language rows that three of them read. The department pass instead
		// reads the company's own default and cross departments.
		updateDepartmentColumns(company);
		updateMailFarmColumns(company);
		updateLanguageColumns(company);
		updateRecvDomainColumns(company);
		updateUserStatusCodeColumns(company);
		updateGroupStatusCodeColumns(company);
		updateInterSendingModeColumns(company);
		updateLanguageSmppDataCoding();
	}

	/**
	 * Makes sure all thirteen function rows exist under their fixed IDs with current names, then
	 * walks the company's users. If the company has no administrator profile yet, it is created
	 * holding every function except superuser, which is added afterwards unless the flag says not
	 * to. Finally it makes sure the company has a seedlist profile.
	 */
	private void createFunctionsAndProfiles(CompanyRow company, boolean doNotAddSuperuserFunctionToAdministratorProfile) {
		// user functions

		FunctionRow campaignFunction, overrideLockDowns, contentApprovalFunction, launchApprovalFunction, adminFunction,
				reportFunction, customerFunction, securityFunction, exportFunction, connectwebFunction,
				importcustFunction, modifysmppFunction, superuserFunction;

		Log.println("create default functions");
		// Each function is found or created by its FunctionRow ID, and its display name is reset
		// on every run from the matching FunctionRow constant.
		campaignFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.CAMPAIGNS);
		if (campaignFunction == null) {
			campaignFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			campaignFunction.setID(FunctionRow.CAMPAIGNS);
		}
		campaignFunction.setName(FunctionRow.CREATE_EDIT_CAMPAIGN);
		campaignFunction.update();

		overrideLockDowns = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.LOCKDOWN_OVERRIDE);
		if (overrideLockDowns == null) {
			overrideLockDowns = (FunctionRow) FunctionTable.getInstance().createRow();
			overrideLockDowns.setID(FunctionRow.LOCKDOWN_OVERRIDE);
		}
		overrideLockDowns.setName(FunctionRow.OVERRIDE_LOCKDOWN);
		overrideLockDowns.update();

		contentApprovalFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.CONTENT_APPROVAL);
		if (contentApprovalFunction == null) {
			contentApprovalFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			contentApprovalFunction.setID(FunctionRow.CONTENT_APPROVAL);
		}
		contentApprovalFunction.setName(FunctionRow.APPROVE_CONTENT);
		contentApprovalFunction.update();

		launchApprovalFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.LAUNCH_APPROVAL);
		if (launchApprovalFunction == null) {
			launchApprovalFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			launchApprovalFunction.setID(FunctionRow.LAUNCH_APPROVAL);
		}
		launchApprovalFunction.setName(FunctionRow.APPROVE_LAUNCH);
		launchApprovalFunction.update();

		adminFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.ADMIN);
		if (adminFunction == null) {
			adminFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			adminFunction.setID(FunctionRow.ADMIN);
		}
		adminFunction.setName(FunctionRow.USE_ADMINISTRATIVE_TOOLS);
		adminFunction.update();

		reportFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.REPORTS);
		if (reportFunction == null) {
			reportFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			reportFunction.setID(FunctionRow.REPORTS);
		}
		reportFunction.setName(FunctionRow.VIEW_REPORTS);
		reportFunction.update();

		customerFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.CUSTOMER_INFORMATION);
		if (customerFunction == null) {
			customerFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			customerFunction.setID(FunctionRow.CUSTOMER_INFORMATION);
		}
		customerFunction.setName(FunctionRow.VIEW_EDIT_CUST_INFO);
		customerFunction.update();

		securityFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.SECURITY);
		if (securityFunction == null) {
			securityFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			securityFunction.setID(FunctionRow.SECURITY);
		}
		securityFunction.setName(FunctionRow.ADMINISTER_USER_PRIVILEGE);
		securityFunction.update();

		exportFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.EXPORT_CL);
		if (exportFunction == null) {
			exportFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			exportFunction.setID(FunctionRow.EXPORT_CL);
		}
		exportFunction.setName(FunctionRow.EXPORT_CUSTOMER_LISTS);
		exportFunction.update();

		connectwebFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.CONNECTWEB);
		if (connectwebFunction == null) {
			connectwebFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			connectwebFunction.setID(FunctionRow.CONNECTWEB);
		}
		connectwebFunction.setName(FunctionRow.ADMINISTER_CONNECTWEB);
		connectwebFunction.update();

		importcustFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.IMPORT_CUST);
		if (importcustFunction == null) {
			importcustFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			importcustFunction.setID(FunctionRow.IMPORT_CUST);
		}
		importcustFunction.setName(FunctionRow.IMPORT_CUSTOMERS);
		importcustFunction.update();

		modifysmppFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.MODIFY_SMPP);
		if (modifysmppFunction == null) {
			modifysmppFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			modifysmppFunction.setID(FunctionRow.MODIFY_SMPP);
		}
		modifysmppFunction.setName(FunctionRow.MODIFY_SMPP_TEXT);
		modifysmppFunction.update();

		// Superuser is created like the others but is not part of the initial administrator
		// profile below; the flag decides whether it is added.
		superuserFunction = (FunctionRow) FunctionTable.getInstance().getRow(FunctionRow.SUPERUSER);
		if (superuserFunction == null) {
			superuserFunction = (FunctionRow) FunctionTable.getInstance().createRow();
			superuserFunction.setID(FunctionRow.SUPERUSER);
		}
		superuserFunction.setName(FunctionRow.SUPERUSER_TEXT);
		superuserFunction.update();

		// make sure the company's admin profile exists and every user has a customer
		DataRowArray users = UserTable.getInstance().getRows(company);
		// The administrator profile is looked up again for each user. Only the first user reached
		// while it is missing creates it and receives it through setProfile; later users find it
		// and keep whatever profile they already had.
		for (int i = 0; i < users.size(); i++) {

			// if the company has no admin profile yet, create it and give it to this user

			UserRow user = (UserRow) users.elementAt(i);
			ProfileRow adminProfile = (ProfileRow) ProfileTable.getInstance()
					.getRowByName(SeedDB.PR_CRM_ADMIN, company.getID());
			if (adminProfile == null) {
				// createRow(user) makes the profile under the current loop user, and it is saved
				// before any function is attached to it.
				adminProfile = (ProfileRow) ProfileTable.getInstance().createRow(user);
				adminProfile.setName(SeedDB.PR_CRM_ADMIN);

				adminProfile.update();

				addFunctionToProfile(adminProfile, campaignFunction);
				addFunctionToProfile(adminProfile, overrideLockDowns);
				addFunctionToProfile(adminProfile, contentApprovalFunction);
				addFunctionToProfile(adminProfile, launchApprovalFunction);
				addFunctionToProfile(adminProfile, adminFunction);
				addFunctionToProfile(adminProfile, reportFunction);
				addFunctionToProfile(adminProfile, securityFunction);
				addFunctionToProfile(adminProfile, customerFunction);
				addFunctionToProfile(adminProfile, exportFunction);
				addFunctionToProfile(adminProfile, connectwebFunction);
				addFunctionToProfile(adminProfile, importcustFunction);
				addFunctionToProfile(adminProfile, modifysmppFunction);

				// assign the new admin profile to the user
				user.setProfile(adminProfile);
			}

			// Runs for every user in the loop, but addFunctionToProfile returns early when the
			// function is already present, so repeated passes add the superuser link at most once.
			// When the flag is true, nothing here removes a superuser function that is already on
			// the profile.
			if (!doNotAddSuperuserFunctionToAdministratorProfile) {
				addFunctionToProfile(adminProfile, superuserFunction); // make sure superuser is available
				adminProfile.update();
			}

			// Every company user ends the loop with a customer row; a user who already has one
			// keeps it. The user is then saved either way, which also stores any profile assigned
			// above.
			if (user.getCustomer() == null) {
				user.createCustomer().update();
			}
			user.update();
		}

		// Create the seedlist profile
		ProfileRow seedlistProfile = null;

		// For the default company, a seedlist profile found under company ID 0 is moved to the
		// default company and reused before a new one would be created. Other companies look only
		// under their own ID.
		if (company.getID() == CompanyRow.DEFAULT_COMPANY) {
			seedlistProfile = (ProfileRow) ProfileTable.getInstance().getRowByName(SeedDB.PR_CRM_SEEDLIST, CompanyRow.DEFAULT_COMPANY);
			if (seedlistProfile == null) {
				seedlistProfile = (ProfileRow) ProfileTable.getInstance().getRowByName(SeedDB.PR_CRM_SEEDLIST, 0);
				if (seedlistProfile != null) {
					seedlistProfile.setCompanyID(CompanyRow.DEFAULT_COMPANY);
					seedlistProfile.update();
				}
			}
			if (seedlistProfile == null) {
				seedlistProfile = (ProfileRow) ProfileTable.getInstance().createRow(user);
				seedlistProfile.setCompanyID(company.getID());
				seedlistProfile.setName(SeedDB.PR_CRM_SEEDLIST);
				seedlistProfile.update();
			}
		} else {
			seedlistProfile = (ProfileRow) ProfileTable.getInstance().getRowByName(SeedDB.PR_CRM_SEEDLIST,
					company.getID());
			if (seedlistProfile == null) {
				seedlistProfile = (ProfileRow) ProfileTable.getInstance().createRow(user);
				seedlistProfile.setCompanyID(company.getID());
				seedlistProfile.setName(SeedDB.PR_CRM_SEEDLIST);
				seedlistProfile.update();
			}
		}

	}

	/**
	 * Adds fr to pr only when no function in pr.getFunctions() has the same ID. The comparison is
	 * by ID, not object identity, so separately fetched rows still match. Example: a profile
	 * holding IDs {a, b} and fr with ID b returns without writing; fr with ID c has its link
	 * created and saved.
	 */
	private void addFunctionToProfile(ProfileRow pr, FunctionRow fr) {
		VArray vpf = pr.getFunctions();
		for (int i = 0; i < vpf.size(); i++) {
			FunctionRow fri = (FunctionRow) vpf.elementAt(i);
			if (fri.getID() == fr.getID())
				return; // found it
		}
		pr.addFunction(fr).update();
	}

	/**
	 * Creates a new preference row under the instance-level user with the given name, bounded flag
	 * and data type, and saves it at once. It does no lookup first, so each call adds a row.
	 */
	private PreferenceRow createPreference(String name, boolean bounded, int dataType) {
		PreferenceRow row = (PreferenceRow) PreferenceTable.getInstance().createRow(user);
		row.setName(name);
		row.setBounded(bounded);
		row.setDataType(dataType);
		row.update();
		return row;
	}

	/**
	 * Writes a placeholder row with ID 0 in each table handled here, most named "Invalid", plus
	 * default rows for mail farm, receiver domain, the OTHERS domain, language and SMPP server.
	 * References to ID 0 or to those defaults then resolve to a real row. Names and flags are
	 * rewritten on every run, while department ID 100 is set only when a row is first created.
	 */
	private void createInvalidRows() {

		Log.println("Create \"invalid\" rows");
		CompanyRow companyRow = (CompanyRow) CompanyTable.getInstance().getRow(0L);
		if (companyRow == null) {
			companyRow = (CompanyRow) CompanyTable.getInstance().createRow();
			companyRow.setID(0L);
		}
		companyRow.setName("Invalid");
		companyRow.update();

		FunctionRow functionRow = (FunctionRow) FunctionTable.getInstance().getRow(0L);
		if (functionRow == null) {
			functionRow = (FunctionRow) FunctionTable.getInstance().createRow();
			functionRow.setID(0L);
		}
		functionRow.setName("Invalid");
		functionRow.update();

		ProfileRow profileRow = (ProfileRow) ProfileTable.getInstance().getRow(0L);
		if (profileRow == null) {
			profileRow = (ProfileRow) ProfileTable.getInstance().createRow();
			profileRow.setID(0L);
		}
		profileRow.setName("Invalid");
		profileRow.update();

		GroupRow groupRow = (GroupRow) GroupTable.getInstance().getRow(0L);
		if (groupRow == null) {
			groupRow = (GroupRow) GroupTable.getInstance().createRow();
			groupRow.setID(0L);
		}
		groupRow.setName("Invalid");
		groupRow.update();

		SenderRow senderRow = (SenderRow) SenderTable.getInstance().getRow(0L);
		if (senderRow == null) {
			senderRow = (SenderRow) SenderTable.getInstance().createRow();
			senderRow.setID(0L);
			senderRow.setDepartmentID(100L);
		}
		senderRow.setName("Invalid");
		senderRow.update();

		PreferenceRow preferenceRow = (PreferenceRow) PreferenceTable.getInstance().getRow(0L);
		if (preferenceRow == null) {
			preferenceRow = (PreferenceRow) PreferenceTable.getInstance().createRow();
			preferenceRow.setID(0L);
		}
		preferenceRow.setName("Invalid");
		preferenceRow.update();

		InterestRow interestRow = (InterestRow) InterestTable.getInstance().getRow(0L);
		if (interestRow == null) {
			interestRow = (InterestRow) InterestTable.getInstance().createRow();
			interestRow.setID(0L);
		}
		interestRow.setName("Invalid");
		interestRow.update();

		EventRow eventRow = (EventRow) EventTable.getInstance().getRow(0L);
		if (eventRow == null) {
			eventRow = (EventRow) EventTable.getInstance().createRow();
			eventRow.setID(0L);
		}
		eventRow.setName("Invalid");
		eventRow.update();

		TargetingQueryRow targetingQueryRow = (TargetingQueryRow) TargetingQueryTable.getInstance().getRow(0L);
		if (targetingQueryRow == null) {
			targetingQueryRow = (TargetingQueryRow) TargetingQueryTable.getInstance().createRow();
			targetingQueryRow.setID(0L);
			targetingQueryRow.setDepartmentID(100);
		}
		targetingQueryRow.setName("Invalid");
		targetingQueryRow.update();

		AttributeRow attributeRow = (AttributeRow) AttributeTable.getInstance().getRow(0L);
		if (attributeRow == null) {
			attributeRow = (AttributeRow) AttributeTable.getInstance().createRow();
			attributeRow.setID(0L);
		}
		attributeRow.setName("Invalid");
		attributeRow.update();

		LinkRow linkRow = (LinkRow) LinkTable.getInstance().getRow(0L);
		if (linkRow == null) {
			linkRow = (LinkRow) LinkTable.getInstance().createRow();
			linkRow.setID(0L);
		}
		linkRow.setName("Invalid");
		linkRow.update();

		EmailClientRow email = (EmailClientRow) EmailClientTable.getInstance().getRow(0L);
		if (email == null) {
			email = (EmailClientRow) EmailClientTable.getInstance().createRow();
			email.setID(0L);
		}
		email.setName("Invalid");
		email.update();

		SegmentModelRow segmentModelRow = (SegmentModelRow) SegmentModelTable.getInstance().getRow(0L);
		if (segmentModelRow == null) {
			segmentModelRow = (SegmentModelRow) SegmentModelTable.getInstance().createRow();
			segmentModelRow.setID(0L);
			segmentModelRow.setDepartmentID(100L);
		}
		segmentModelRow.setName("Invalid");
		segmentModelRow.update();

		ReplyHandlerRow replyHandlerRow = (ReplyHandlerRow) ReplyHandlerTable.getInstance().getRow(0L);
		if (replyHandlerRow == null) {
			replyHandlerRow = (ReplyHandlerRow) ReplyHandlerTable.getInstance().createRow();
			replyHandlerRow.setID(0L);
		}
		replyHandlerRow.setName("Invalid");
		// The reply-handler placeholder also has its status set to 1 on every run, not only when
		// it is created.
		replyHandlerRow.setStatus(1);
		replyHandlerRow.update();

		SystemParametersRow systemParametersRow = (SystemParametersRow) SystemParametersTable.getInstance().getRow(0L);
		if (systemParametersRow == null) {
			systemParametersRow = (SystemParametersRow) SystemParametersTable.getInstance().createRow();
			systemParametersRow.setID(0L);
		}
		systemParametersRow.setName("Invalid");
		systemParametersRow.update();

		XMailerRow xmailer = (XMailerRow) XMailerTable.getInstance().getRow(0L);
		if (xmailer == null) {
			xmailer = (XMailerRow) XMailerTable.getInstance().createRow();
			xmailer.setID(0L);
		}
		xmailer.setName("Invalid");
		xmailer.update();

		// Customers are read through getCustomerByID and written with insert instead of update.
		// insert declares DBRowExistsException, which is ignored here because the row was just
		// found missing; the placeholder customer gets no name.
		CustomerRow customerRow = CustomerTable.getInstance().getCustomerByID(0L);
		if (customerRow == null) {
			customerRow = (CustomerRow) CustomerTable.getInstance().createRow();
			customerRow.setID(0L);
			try {
				customerRow.insert();
			} catch (DBRowExistsException e) {
				// required by DataRow.insert()
			}
		}

		// Mail farm, receiver domain, language and SMPP server use their DEFAULT IDs and name
		// constants instead of ID 0 and "Invalid". The update*Columns passes in execute check
		// these defaults and point rows at them.
		MailFarmRow mailfarmRow = (MailFarmRow) MailFarmTable.getInstance().getRow(MailFarmRow.DEFAULT);
		if (mailfarmRow == null) {
			mailfarmRow = (MailFarmRow) MailFarmTable.getInstance().createRow();
			mailfarmRow.setID(MailFarmRow.DEFAULT);
		}
		mailfarmRow.setName(MailFarmRow.DEFAULT_MAILFARM_STRING);
		mailfarmRow.update();

		RecvDomainRow recvdomainRow = (RecvDomainRow) RecvDomainTable.getInstance().getRow(RecvDomainRow.DEFAULT);
		if (recvdomainRow == null) {
			recvdomainRow = (RecvDomainRow) RecvDomainTable.getInstance().createRow();
			recvdomainRow.setID(RecvDomainRow.DEFAULT);
		}
		recvdomainRow.setName(RecvDomainRow.DEFAULT_RECVDOMAIN_STRING);
		recvdomainRow.update();

		DomainRow domainRow = (DomainRow) DomainTable.getInstance().getRow(0);
		if (domainRow == null) {
			domainRow = (DomainRow) DomainTable.getInstance().createRow();
			domainRow.setID(0);
		}
		domainRow.setName("Invalid");
		// Both domain rows, the ID 0 row and OTHERS, are hidden from display on every run.
		domainRow.setDisplay(false);
		domainRow.update();

		domainRow = (DomainRow) DomainTable.getInstance().getRow(DomainRow.OTHERS);
		if (domainRow == null) {
			domainRow = (DomainRow) DomainTable.getInstance().createRow();
			domainRow.setID(DomainRow.OTHERS);
		}
		domainRow.setName(DomainRow.OTHERS_NAME);
		domainRow.setDisplay(false);
		domainRow.update();

		LanguageRow languageRow = (LanguageRow) LanguageTable.getInstance().getRow(LanguageRow.DEFAULT);
		if (languageRow == null) {
			languageRow = (LanguageRow) LanguageTable.getInstance().createRow();
			languageRow.setID(LanguageRow.DEFAULT);
		}
		languageRow.setName(LanguageRow.DEFAULT_LANGUAGE_STRING);
		languageRow.update();

		SmppServerRow smppServerRow = (SmppServerRow) SmppServerTable.getInstance().getRow(SmppServerRow.DEFAULT);
		if (smppServerRow == null) {
			smppServerRow = (SmppServerRow) SmppServerTable.getInstance().createRow();
			smppServerRow.setID(SmppServerRow.DEFAULT);
		}
		smppServerRow.setName(SmppServerRow.DEFAULT_SMPP_STRING);
		smppServerRow.update();

		ConversationRow conversationRow = (ConversationRow) ConversationTable.getInstance().getRow(0);
		if (conversationRow == null) {
			conversationRow = (ConversationRow) ConversationTable.getInstance().createRow();
			conversationRow.setID(0);
			conversationRow.setDepartmentID(100);
		}
		conversationRow.setName("Invalid");
		conversationRow.update();

		// The placeholders are chained through ID 0: the campaign points at conversation 0, the
		// message and interaction at campaign 0, the filter at targeting query 0, the segment at
		// model 0 and the event detail at event 0. Each referenced placeholder is written before
		// the row that refers to it.
		CampaignRow campaignRow = (CampaignRow) CampaignTable.getInstance().getRow(0);
		if (campaignRow == null) {
			campaignRow = (CampaignRow) CampaignTable.getInstance().createRow();
			campaignRow.setID(0);
			campaignRow.setDepartmentID(100);
		}
		campaignRow.setName("Invalid");
		campaignRow.setConversationID(0);
		campaignRow.update();

		MessageRow messageRow = (MessageRow) MessageTable.getInstance().getRow(0);
		if (messageRow == null) {
			messageRow = (MessageRow) MessageTable.getInstance().createRow();
			messageRow.setID(0);
		}
		messageRow.setCampaignID(0);
		messageRow.setName("Invalid");
		messageRow.update();

		TQFilterRow tQFilterRow = (TQFilterRow) TQFilterTable.getInstance().getRow(0);
		if (tQFilterRow == null) {
			tQFilterRow = (TQFilterRow) TQFilterTable.getInstance().createRow();
			tQFilterRow.setID(0);
		}
		tQFilterRow.setTargetingQueryID(0);
		tQFilterRow.update();

		SegmentRow segmentRow = (SegmentRow) SegmentTable.getInstance().getRow(0L);
		if (segmentRow == null) {
			segmentRow = (SegmentRow) SegmentTable.getInstance().createRow();
			segmentRow.setID(0L);
		}
		segmentRow.setSegmentModelID(0L);
		segmentRow.setName("Invalid");
		segmentRow.update();

		InteractionRow interactionRow = (InteractionRow) InteractionTable.getInstance().getRow(0);
		if (interactionRow == null) {
			interactionRow = (InteractionRow) InteractionTable.getInstance().createRow();
			interactionRow.setID(0);
		}
		interactionRow.setName("Invalid");
		interactionRow.setCampaignID(0);
		// The interaction placeholder's active deployment is also pinned to 0 on every run.
		interactionRow.setActiveDeployment(0);
		interactionRow.update();

		EventDetailRow eventDetailRow = (EventDetailRow) EventDetailTable.getInstance().getRow(0);
		if (eventDetailRow == null) {
			eventDetailRow = (EventDetailRow) EventDetailTable.getInstance().createRow();
			eventDetailRow.setID(0);
		}
		eventDetailRow.setEventID(0);
		eventDetailRow.setName("Invalid");
		eventDetailRow.update();

		// Links placeholder customer 0 to placeholder preference 0 with the value "Invalid". The
		// row is built with createRow and saved with update, with no lookup beforehand.
		CustPreferencesRow custPrefs = (CustPreferencesRow) CustPreferencesTable.getInstance().createRow();
		custPrefs.setCustomerID(0);
		custPrefs.setPreferenceID(0);
		custPrefs.setValue("Invalid");
		custPrefs.update();

		// The subscription is keyed by the (customer, conversation) pair (0, 0) and is inserted
		// only when missing. The exists exception is ignored, as for the customer above.
		CustSubscriptionRow custSubs = CustSubscriptionTable.getInstance().getCustSubscription(0, 0);
		if (custSubs == null) {
			custSubs = (CustSubscriptionRow) CustSubscriptionTable.getInstance().createRow();
			custSubs.setCustomerID(0);
			custSubs.setConversationID(0);
			try {
				custSubs.insert();
			} catch (DBRowExistsException e) {
				// required by DataRow.insert()
			}
		}

	}

	// Department related
	public void updateDepartmentColumns(CompanyRow companyRow) {

		// Get the company's default department
		DepartmentRow defaultDept = null;
		// Fills in department IDs for one company. Users with no department link are linked to the
		// company's default department, and conversations and campaigns without a department go to
		// that default. Targeting queries, segment models and senders without one go to the cross
		// department when the company has more than one department. Both department IDs come from
		// the company row, and kcassert is given whether the default was found.
		defaultDept = (DepartmentRow) DepartmentTable.getInstance().getRow(companyRow.getDeptDefault());
		Debug.kcassert(defaultDept != null, "Default Department not available");

		// Make sure all the users are tied with the default department
		DataRowArray tempRow = UserTable.getInstance().getRows(companyRow);
		DepartmentUsersRow deptUser = null;
		DepartmentUsersTable duTable = DepartmentUsersTable.getInstance();
		// A user with a DepartmentUsers row already is left as is; only users without one get a
		// link, so a rerun adds nothing.
		for (int i = 0; i < tempRow.size(); i++) {
			UserRow _user = (UserRow) tempRow.elementAt(i);
			deptUser = duTable.getRow(_user);
			if (deptUser == null) {
				deptUser = duTable.createRow(defaultDept.getID(), _user.getID());
				deptUser.update();
			}
			deptUser = null;
		}

		// Make sure all rows without a department are set to the default department
		ConversationRow conRow = null;
		CampaignRow camRow = null;
		TargetingQueryRow tarRow = null;
		SegmentModelRow segModelRow = null;
		SenderRow senderRow = null;

		tempRow = null;
		tempRow = ConversationTable.getInstance().getRowsWithoutDepartment(companyRow);
		// Conversations and campaigns always go to the default department, whatever the department
		// count, unlike the three shared kinds handled below.
		for (int i = 0; i < tempRow.size(); i++) {
			conRow = (ConversationRow) tempRow.elementAt(i);
			conRow.setDepartmentID(defaultDept.getID());
			conRow.update();
			conRow = null;
		}

		tempRow = null;
		tempRow = CampaignTable.getInstance().getRowsWithoutDepartment(companyRow);
		for (int i = 0; i < tempRow.size(); i++) {
			camRow = (CampaignRow) tempRow.elementAt(i);
			camRow.setDepartmentID(defaultDept.getID());
			camRow.update();
			camRow = null;
		}

		/*
		 * Segment models, targeting queries and senders are shared if there is more
		 * than 1 department. 1. If the company has more than 1 department, assign all
		 * the records without a department to the cross-department. 2. Else assign
		 * them to the default department.
		 */

		// Does the company have more than 1 department?
		DataRowArray deptArray = DepartmentTable.getInstance().getRows(companyRow);
		// Example: departments {default, cross} give a size of 2, so deptUsed is true and the
		// shared kinds go to the cross department; a company with one department sends them to the
		// default.
		boolean deptUsed = deptArray.size() > 1;

		tempRow = TargetingQueryTable.getInstance().getRowsWithoutDepartment(companyRow);
		// crossDept is fetched even when the company has one department, but getID is called on it
		// only when deptUsed is true.
		DepartmentRow crossDept = (DepartmentRow) DepartmentTable.getInstance().getRow(companyRow.getDeptCross());
		for (int i = 0; i < tempRow.size(); i++) {
			tarRow = (TargetingQueryRow) tempRow.elementAt(i);
			if (deptUsed)
				tarRow.setDepartmentID(crossDept.getID());
			else
				tarRow.setDepartmentID(defaultDept.getID());
			tarRow.update();
			tarRow = null;
		}

		tempRow = SegmentModelTable.getInstance().getRowsWithoutDepartment(companyRow);
		for (int i = 0; i < tempRow.size(); i++) {
			segModelRow = (SegmentModelRow) tempRow.elementAt(i);
			if (deptUsed)
				segModelRow.setDepartmentID(crossDept.getID());
			else
				segModelRow.setDepartmentID(defaultDept.getID());
			segModelRow.update();
			segModelRow = null;
		}

		tempRow = SenderTable.getInstance().getRowsWithoutDepartment(companyRow);
		for (int i = 0; i < tempRow.size(); i++) {
			senderRow = (SenderRow) tempRow.elementAt(i);
			if (deptUsed)
				senderRow.setDepartmentID(crossDept.getID());
			else
				senderRow.setDepartmentID(defaultDept.getID());
			senderRow.update();
			senderRow = null;
		}
	}

	/**
	 * Points conversations, campaigns and interactions of the company that have no mail farm at
	 * MailFarmRow.DEFAULT. The fetched default row is only passed to kcassert; the ID constant is
	 * what each row receives.
	 */
	private void updateMailFarmColumns(CompanyRow companyRow) {
		// Get the default mailfarm
		MailFarmRow defaultMailfarm = (MailFarmRow) MailFarmTable.getInstance().getRow(MailFarmRow.DEFAULT);
		Debug.kcassert(defaultMailfarm != null, "Default MailFarm not available");

		// Conversation , Campaign and Interaction have Mailfarm associated with it.
		ConversationRow conRow = null;
		CampaignRow camRow = null;
		InteractionRow interRow = null;
		DataRowArray tempArray = null;

		tempArray = ConversationTable.getInstance().getRowsWithoutMailFarm(companyRow);
		for (int i = 0; i < tempArray.size(); i++) {
			conRow = (ConversationRow) tempArray.elementAt(i);
			conRow.setMailFarmID(MailFarmRow.DEFAULT);
			conRow.update();
			conRow = null;
		}

		tempArray = null;
		tempArray = CampaignTable.getInstance().getRowsWithoutMailFarm(companyRow);
		for (int i = 0; i < tempArray.size(); i++) {
			camRow = (CampaignRow) tempArray.elementAt(i);
			camRow.setMailFarmID(MailFarmRow.DEFAULT);
			camRow.update();
			camRow = null;
		}

		tempArray = null;
		tempArray = InteractionTable.getInstance().getRowsWithoutMailFarm(companyRow);
		for (int i = 0; i < tempArray.size(); i++) {
			interRow = (InteractionRow) tempArray.elementAt(i);
			interRow.setMailFarmID(MailFarmRow.DEFAULT);
			interRow.update();
			camRow = null;
		}
	}

	/**
	 * Campaigns and messages of the company that have no language receive LanguageRow.DEFAULT;
	 * rows that already have a language are not returned by the lookups and stay unchanged.
	 */
	private void updateLanguageColumns(CompanyRow company) {
		// Get the default language
		LanguageRow defaultLanguage = (LanguageRow) LanguageTable.getInstance().getRow(LanguageRow.DEFAULT);
		Debug.kcassert(defaultLanguage != null, "Default Language not available");

		// Campaign table and Message table have languageID associated with it.
		MessageRow messageRow = null;
		CampaignRow camRow = null;
		DataRowArray tempArray = null;

		tempArray = CampaignTable.getInstance().getRowsWithoutLanguage(company);
		for (int i = 0; i < tempArray.size(); i++) {
			camRow = (CampaignRow) tempArray.elementAt(i);
			camRow.setLanguageID(LanguageRow.DEFAULT);
			camRow.update();
			camRow = null;
		}

		tempArray = MessageTable.getInstance().getRowsWithoutLanguage(company);
		for (int i = 0; i < tempArray.size(); i++) {
			messageRow = (MessageRow) tempArray.elementAt(i);
			messageRow.setLanguageID(LanguageRow.DEFAULT);
			messageRow.update();
			messageRow = null;
		}

	}

	/**
	 * Only conversations are filled in here. Each one without a receiver domain gets the default
	 * domain and has email signing turned off in the same write.
	 */
	private void updateRecvDomainColumns(CompanyRow companyRow) {
		RecvDomainRow defaultRecvDomain = (RecvDomainRow) RecvDomainTable.getInstance().getRow(RecvDomainRow.DEFAULT);
		Debug.kcassert(defaultRecvDomain != null, "Default Receiver Domain not available");

		ConversationRow conRow = null;
		InteractionRow interRow = null;
		DataRowArray tempArray = null;

		tempArray = ConversationTable.getInstance().getRowsWithoutReceiverDomain(companyRow);
		for (int i = 0; i < tempArray.size(); i++) {
			conRow = (ConversationRow) tempArray.elementAt(i);
			conRow.setRecvDomainID(RecvDomainRow.DEFAULT);
			conRow.setSignEmails(false);
			conRow.update();
			conRow = null;
		}
	}

	/**
	 * Users returned by getRowsWithoutStatusCode become STATUS_ACTIVE; users with an existing
	 * status are not returned and keep it.
	 */
	private void updateUserStatusCodeColumns(CompanyRow company) {
		UserRow usrRow = null;
		DataRowArray tempArray = null;

		tempArray = UserTable.getInstance().getRowsWithoutStatusCode(company);
		for (int i = 0; i < tempArray.size(); i++) {
			usrRow = (UserRow) tempArray.elementAt(i);
			usrRow.setStatus(UserRow.STATUS_ACTIVE);
			usrRow.update();
			usrRow = null;
		}
	}

	/**
	 * Same pass as for users: groups without a status code are set to GroupRow.STATUS_ACTIVE and
	 * saved one at a time.
	 */
	private void updateGroupStatusCodeColumns(CompanyRow company) {
		GroupRow grpRow = null;
		DataRowArray tempArray = null;

		tempArray = GroupTable.getInstance().getRowsWithoutStatusCode(company);
		for (int i = 0; i < tempArray.size(); i++) {
			grpRow = (GroupRow) tempArray.elementAt(i);
			grpRow.setStatus(GroupRow.STATUS_ACTIVE);
			grpRow.update();
			grpRow = null;
		}
	}

	/**
	 * Interactions of the company without a sending mode get mode 0 and are saved one at a time.
	 */
	private void updateInterSendingModeColumns(CompanyRow company) {
		InteractionRow interRow = null;
		DataRowArray tempArray = null;

		tempArray = InteractionTable.getInstance().getRowsWithoutSendingMode(company);
		for (int i = 0; i < tempArray.size(); i++) {
			interRow = (InteractionRow) tempArray.elementAt(i);
			interRow.setMsgSendingMode(0);
			interRow.update();
			interRow = null;
		}
	}

	/**
	 * Takes no company, so its lookup is not limited to the company being seeded. Every language
	 * returned without an SMPP data coding gets USE_SMSC_DEFAULT_DATA_CODING, and a rerun finds
	 * nothing left to change.
	 */
	private void updateLanguageSmppDataCoding() {

		LanguageRow langRow = null;
		// languages without an SMPP data coding
		DataRowArray tempArray = LanguageTable.getInstance().getRowsWithoutSmppDataCode();
		for (int i = 0; i < tempArray.size(); i++) {
			langRow = (LanguageRow) tempArray.elementAt(i);
			langRow.setSmppDataCoding(SmppServerRow.USE_SMSC_DEFAULT_DATA_CODING);
			langRow.update();
			langRow = null;
		}
	}
}
