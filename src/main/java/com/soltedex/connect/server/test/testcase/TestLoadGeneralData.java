/*
 * Seeds a test CRM database with reference data in ordered stages: profiles with function grants,
 * then users, each backed by a customer record and most placed in groups, then reply handlers,
 * senders and an X-mailer tied to an email client. loadData starts at the stored progress code and
 * runs every later stage, advancing the code and committing after each one, so a rerun resumes at
 * the first unfinished stage. Later stages depend on earlier ones: users look up profiles by name,
 * and the X-mailer looks up an email client. Most writes go through the shared transaction manager
 * field, which loadData must set before any helper runs. checkResult verifies nothing.
 */
package com.soltedex.connect.server.test.testcase;

import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.FunctionRow;
import com.soltedex.connect.common.db.FunctionTable;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.ProfileRow;
import com.soltedex.connect.common.db.ProfileTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.SenderRow;
import com.soltedex.connect.common.db.SenderTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.db.XMailerRow;
import com.soltedex.connect.common.db.XMailerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.util.Date;

/**
 * Test Load CRM general data.
 */
public class TestLoadGeneralData extends CRMTest {



    /**
     * Shared by every helper that calls update(tm); it stays null until loadData assigns it, so
     * the helpers must only be called from loadData.
     */
    private TransactionManager tm = null;

    ////////////////////////////////Constant///////////////////////////////////////////
    /**
     * Predefined profiles
     */
    public static final String PR_MARKETING_MANAGER = "Marketing Manager";
    /**
     * Profile names are used both to create profiles in createProfile and to look them up by name
     * in createUserGroup, so a change here must keep both sides in step.
     */
    public static final String PR_MARKETING_ANALYST = "Marketing Analyst";
    public static final String PR_MARKETING_REPORTER = "Marketing Reporter";
    public static final String PR_SYSTEM_ADMIN = "System Administration";
    public static final String PR_CRM_ADMIN = "Administrator Profile";

    /**
     * Predefined reply handlers
     */
    public static final String RH_CUST_SURVEY = "Customer Survey";

    /**
     * createReplyHandler writes these same names as string literals rather than through these
     * constants, so renaming one means editing both places.
     */
    public static final String RH_ZIPCODE_CAPTURE = "ZipCode capture";
    public static final String RH_TELE_CAPTURE = "Telephone capture";
    public static final String RH_SPORTS_PREF = "Sports Preferences";

    /**
     * Constructor
     */
    public TestLoadGeneralData() {
        // Passes the test's name to CRMTest, which holds the testRow and user fields that this
        // class reads.
        super("TestLoadGeneralData");
    }

    /**
     * Create profiles, users, groups, reply handlers, senders and X-mailers,
     * resuming from the stored progress code
     */
    public TestResult loadData() {

        // Must run before the switch because every stage helper writes through tm.
        tm = Database.getDB().getTransactionManager();

        // The cases have no break, so execution falls through from the matched stage to the end.
        // For example, a stored code of 3 runs reply handlers, senders and X-mailers, and finishes
        // with code 6. Codes 0 and 1 both start at profiles, and a code of 6 or more matches no
        // case, so nothing is created.
        switch (testRow.getProgressCode()) {
        case 0:
        case 1:
            updateProgress("Create test profiles");
            Debug.TE.println("Create test profiles");
            createProfile();
            // The next stage's code is written through tm before the commit, so a stage's rows and
            // its progress marker are committed together and a failed stage is repeated on the
            // next run.
            updateProgressCode(tm, 2);
            tm.commit();
        case 2:
            updateProgress("Create test users and user groups");
            Debug.TE.println("Create test users and user groups");
            createUserGroup();
            updateProgressCode(tm, 3);
            tm.commit();
        case 3:
            updateProgress("Create reply handler");
            Debug.TE.println("Create reply handler");
            createReplyHandler();
            updateProgressCode(tm, 4);
            tm.commit();
        case 4:
            updateProgress("Create senders");
            Debug.TE.println("Create senders");
            createSenders();
            updateProgressCode(tm, 5);
            tm.commit();
        case 5:
            updateProgress("Create X-mailers");
            Debug.TE.println("Create X-mailers");
            createXMailers();
            updateProgressCode(tm, 6);
            tm.commit();
        }

        // Reached only after the switch, whichever stage it started from.
        tm.close();
        return TestResult.Success;
    }

    /**
     * Nothing is checked; always reports success
     */
    public TestResult checkResult() {

        // Returns Success unconditionally, so this test's outcome depends only on loadData.
        return TestResult.Success;
    }

    /**
     * Create reply handlers
     */
    private void createReplyHandler() {
        // All four handlers share one class name and the MSGREPLY type and differ only by name.
        // They are created with no-argument createRow and saved with update() instead of
        // update(tm), unlike the rows in the other stages.
        ReplyHandlerRow replyHandlerRow = (ReplyHandlerRow) ReplyHandlerTable
                .getInstance().createRow();

        replyHandlerRow.setName("Customer Survey");
        replyHandlerRow
                .setClassName("com.soltedex.connect.server.receiver.TestMessageHandler");
        replyHandlerRow.setHandleType(ReplyHandlerRow.MSGREPLY);
        replyHandlerRow.update();

        replyHandlerRow = (ReplyHandlerRow) ReplyHandlerTable.getInstance()
                .createRow();
        replyHandlerRow.setName("ZipCode capture");
        replyHandlerRow
                .setClassName("com.soltedex.connect.server.receiver.TestMessageHandler");
        replyHandlerRow.setHandleType(ReplyHandlerRow.MSGREPLY);
        replyHandlerRow.update();

        replyHandlerRow = (ReplyHandlerRow) ReplyHandlerTable.getInstance()
                .createRow();
        replyHandlerRow.setName("Telephone capture");
        replyHandlerRow
                .setClassName("com.soltedex.connect.server.receiver.TestMessageHandler");
        replyHandlerRow.setHandleType(ReplyHandlerRow.MSGREPLY);
        replyHandlerRow.update();

        replyHandlerRow = (ReplyHandlerRow) ReplyHandlerTable.getInstance()
                .createRow();
        replyHandlerRow.setName("Sports Preferences");
        replyHandlerRow
                .setClassName("com.soltedex.connect.server.receiver.TestMessageHandler");
        replyHandlerRow.setHandleType(ReplyHandlerRow.MSGREPLY);
        replyHandlerRow.update();

    }

    /**
     * Create users and user groups
     */
    private void createUserGroup() {
        // Get profiles
        ProfileRow mrktManager = (ProfileRow) ProfileTable.getInstance()
                .getRowByName(PR_MARKETING_MANAGER, user);
        // These lookups depend on stage 1 having created the profiles under the same names and the
        // same user.
        ProfileRow mrktAnalyst = (ProfileRow) ProfileTable.getInstance()
                .getRowByName(PR_MARKETING_ANALYST, user);
        ProfileRow mrktReporter = (ProfileRow) ProfileTable.getInstance()
                .getRowByName(PR_MARKETING_REPORTER, user);
        ProfileRow sysAdmin = (ProfileRow) ProfileTable.getInstance()
                .getRowByName(PR_SYSTEM_ADMIN, user);
        ProfileRow crmAdmin = (ProfileRow) ProfileTable.getInstance()
                .getRowByName(PR_CRM_ADMIN, user);

        // Create some core users
        createUser("alan", "alan", "Hartwell", "Alan", crmAdmin);
        // These first users are created without being added to any group.
        createUser("guest", "guest", "guest", "guest", mrktAnalyst);
        createUser("nico", "nico", "Brandt", "Nico", crmAdmin);
        createUser("otto", "otto", "Lindqvist", "Otto", sysAdmin);

        // Each group is saved before members are added, and the result of each addUser call is
        // then saved with update(tm).
        GroupRow group = (GroupRow) GroupTable.getInstance().createRow(user);
        group.setName("Test Accounts");
        group.update(tm);

        group.addUser(createUser("walter", "walter", "Pemberton", "Walter",
                mrktManager)).update(tm);
        group.addUser(createUser("peter", "peter", "Carlson", "Peter", sysAdmin))
                .update(tm);
        group.addUser(createUser("felix", "felix", "Archer", "Felix", mrktReporter))
                .update(tm);
        group.addUser(createUser("gavin", "gavin", "Holloway", "Gavin", mrktAnalyst))
                .update(tm);
        group.addUser(createUser("leon", "leon", "Vasquez", "Leon", crmAdmin))
                .update(tm);

        group = (GroupRow) GroupTable.getInstance().createRow(user);
        group.setName("Executives");
        group.update(tm);
        group.addUser(createUser("victor", "victor", "Moretti", "Victor", mrktManager)).update(tm);
        group.addUser(createUser("simon", "simon", "Falk", "Simon", mrktReporter)).update(tm);
        group.addUser(createUser("oliver", "oliver", "Radley", "Oliver", crmAdmin)).update(tm);
        group.addUser(createUser("ryan", "ryan", "Park", "Ryan", mrktAnalyst))
                .update(tm);
        group.addUser(createUser("yuki", "yuki", "Tanabe", "Yuki", sysAdmin))
                .update(tm);

        // Marketing
        group = (GroupRow) GroupTable.getInstance().createRow(user);
        group.setName("Marketing");
        group.update(tm);
        group.addUser(createUser("dean", "dean", "Whitford", "Dean", mrktManager))
                .update(tm);
        group.addUser(createUser("clara", "clara", "Bennett", "Clara", mrktAnalyst)).update(tm);
        group.addUser(createUser("irene", "irene", "Calloway", "Irene", mrktReporter)).update(tm);
        group.addUser(createUser("tqr", "tqr", "TQR", "TQR", sysAdmin))
        .update(tm);
        group.addUser(createUser("martin", "mwagner", "Martin", "Wagner", sysAdmin)).update(tm);

        // QA Team
        group = (GroupRow) GroupTable.getInstance().createRow(user);
        group.setName("QA Testers");
        group.update(tm);
        group.addUser(createUser("hugo", "hugo", "Ferris", "Hugo", crmAdmin))
                .update(tm);
        group.addUser(createUser("elena", "elena", "Marquez", "Elena", mrktManager))
                .update(tm);
        group.addUser(createUser("rhys", "rhys", "Dorset", "Rhys", sysAdmin))
                .update(tm);
        group.addUser(createUser("edwin", "edwin", "Ashby", "Edwin", sysAdmin)).update(tm);
        group.addUser(
                createUser("hjlim", "hjlim", "Lim", "Hj", mrktAnalyst)).update(
                tm);
        group.addUser(createUser("arjun", "arjun", "Raman", "Arjun", mrktReporter)).update(tm);

        // Production Team
        group = (GroupRow) GroupTable.getInstance().createRow(user);
        // This group is saved with no members.
        group.setName("Production Team");
        group.update(tm);
    }

    /**
     * Create predefined profiles
     */
    private void createProfile() {

        // Get functions
        FunctionRow reportFunction = (FunctionRow) FunctionTable.getInstance()
                .getRow(6L);
        // Functions are fetched by fixed numeric IDs, so those rows must already exist in the
        // function table before this stage runs.
        FunctionRow campaignFunction = (FunctionRow) FunctionTable
                .getInstance().getRow(1L);
        FunctionRow securityFunction = (FunctionRow) FunctionTable
                .getInstance().getRow(8L);
        FunctionRow adminFunction = (FunctionRow) FunctionTable.getInstance()
                .getRow(5L);
        FunctionRow launchApprovalFunction = (FunctionRow) FunctionTable
                .getInstance().getRow(4L);
        FunctionRow contentApprovalFunction = (FunctionRow) FunctionTable
                .getInstance().getRow(3L);
        FunctionRow customerFunction = (FunctionRow) FunctionTable.getInstance()
        .getRow(7L);

        // Create Marketing Manager
        ProfileRow profile = (ProfileRow) ProfileTable.getInstance().createRow(
                user);
        // The profile row is saved first, then each addFunction result is saved separately.
        // Permissions therefore differ only by which of the fetched functions are attached.
        profile.setName(PR_MARKETING_MANAGER);
        profile.update(tm);
        profile.addFunction(campaignFunction).update(tm);
        profile.addFunction(reportFunction).update(tm);
        profile.addFunction(launchApprovalFunction).update(tm);
        profile.addFunction(contentApprovalFunction).update(tm);

        // Create Marketing Analyst
        profile = (ProfileRow) ProfileTable.getInstance().createRow(user);
        profile.setName(PR_MARKETING_ANALYST);
        profile.update(tm);
        profile.addFunction(campaignFunction).update(tm);
        profile.addFunction(reportFunction).update(tm);
        profile.addFunction(contentApprovalFunction).update(tm);

        // Create Marketing Reporter
        profile = (ProfileRow) ProfileTable.getInstance().createRow(user);
        profile.setName(PR_MARKETING_REPORTER);
        profile.update(tm);
        profile.addFunction(reportFunction).update(tm);

        // Create System Admin
        profile = (ProfileRow) ProfileTable.getInstance().createRow(user);
        profile.setName(PR_SYSTEM_ADMIN);
        profile.update(tm);
        profile.addFunction(adminFunction).update(tm);
        profile.addFunction(securityFunction).update(tm);
        profile.addFunction(customerFunction).update(tm);
    }

    int currentEmailID = 100;

    /**
     * Create a new user object
     */
    private UserRow createUser(String login, String password, String lastName,
            String firstName, ProfileRow profile) {
        // Create customer under the site where the user currently is
        UserRow row = (UserRow) UserTable.getInstance().createRow(user);
        // The user row is filled here but saved only after its customer row exists, because it
        // needs that customer's ID.
        row.setLogin(login);
        row.setPassword(password);
        row.setProfile(profile);

        CustomerRow cust = (CustomerRow) CustomerTable.getInstance().createRow(
                user);
        cust.setFirstName(firstName);
        cust.setLastName(lastName);
        cust.setAddressLine1("100 Example Way");
        cust.setAddressLine2("Suite 10");
        cust.setCity("Springfield");
        cust.setState("CA");
        cust.setPostalCode("12345");
        cust.setEffectiveDate(new java.util.Date());
        // 100 days in milliseconds is 100 × 24 × 60 × 60 × 1000 = 8,640,000,000, which is beyond
        // int range. The 100L literal makes the whole product long arithmetic, so it does not
        // overflow.
        long future100Days = System.currentTimeMillis() + 100L * 24 * 60 * 60 * 1000;
        cust.setTerminationDate(new java.util.Date(future100Days));
        // Every test customer points to email client ID 2, a fixed row that must already exist.
        cust.setEmailClientID(2L);
        cust.setEmailAddress("test" + currentEmailID++ + "@mail.example");

        // The customer is saved first and its ID is then copied to the user, which is saved last.
        // The saved user row is returned so callers can pass it straight to addUser.
        cust.update(tm);
        row.setCustomerID(cust.getID());
        row.update(tm);

        return row;
    }

    /**
     * Load Default Senders
     * 
     */
    private void createSenders() {
        // createSender returns an unsaved row, so each call must be followed by update(tm) or the
        // sender is never written.
        createSender("Peter Carlson").update(tm);
        createSender("Walter Pemberton").update(tm);
        createSender("Alan Hartwell").update(tm);
        createSender("Climber's Workshop").update(tm);
        createSender("Pacific Sunset Order Department").update(tm);
        createSender("Pacific Sunset Membership Services").update(tm);
        createSender("Bill Bradley").update(tm);
        createSender("Pacific Sunset").update(tm);
        createSender("Pacific Sunset Order Department").update(tm);
        createSender("Pacific Sunset Ski Patrol").update(tm);
        createSender("ClickRewards Statement").update(tm);
    }

    /**
     * Create Sender row
     * 
     * @param name
     *            description
     */
    private SenderRow createSender(String name) {
        // The row is created under the current user and named, but not saved; the caller is
        // responsible for saving it.
        SenderRow row = (SenderRow) SenderTable.getInstance()
                .createRow(user);
        row.setName(name);
        return row;
    }

    /**
     * Load the AOL X-mailer
     * 
     */
    private void createXMailers() {

        // AOL 4.0 as X-Mailer from the AOL email client
        long id = 3L;
        // The email client is fetched by fixed ID 3. Only its name is passed on, and createXMailer
        // resolves that name back to a row to get the ID.
        EmailClientRow emailCliRow = (EmailClientRow) EmailClientTable
                .getInstance().getRow(id);
        createXMailer("AOL 4.0 for Windows 95 sub 13", emailCliRow.getName()).update(tm);
    }

    /**
     * Add an Xmailer to the table
     * 
     * @param name :
     *            xmailer name
     * @param emailClient :
     *            the email client name
     */
    private XMailerRow createXMailer(String name, String emailClient) {

        // The X-mailer links to its email client by storing the ID of the row found under the
        // given name. The row is returned unsaved for the caller to update through tm.
        XMailerRow row = (XMailerRow) XMailerTable.getInstance().createRow();
        row.setName(name);
        EmailClientRow ecr = (EmailClientRow) EmailClientTable.getInstance()
                .getRowByName(emailClient);

        row.setEmailClientID(ecr.getID());

        return row;
    }
}
