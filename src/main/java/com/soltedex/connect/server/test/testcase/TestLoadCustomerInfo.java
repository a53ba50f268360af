/*
 * Seeds a test database with the reference data that customer-targeting tests depend on:
 * attributes and preferences with their allowed values, interests, saved audiences, segment models
 * and tracked links. loadData runs the phases in a fixed order, because audiences and segment
 * models look up attributes, preferences and interests by name and need those rows to exist first.
 * Most batched writes go through the transaction manager held in the tm field; each phase assigns
 * a fresh one and closes it when done. A customer flag read through getValue adds an extra set of
 * attributes, interests, audiences and segment models when it equals "yes"; each extra is gated by
 * that same check.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.AttributeValueRow;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.PreferenceValueRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Test case whose work is all in loadData. The instance fields carry state from one creation step
 * to the next and each step overwrites them, so two loads running at once on one instance would
 * interfere with each other.
 */
public class TestLoadCustomerInfo extends CRMTest
{

/**
 * Registers the test under the name TestLoadCustomerInfo. The user, getValue and updateProgress
 * members used throughout are not declared in this class, so they come from CRMTest or its
 * ancestors.
 */
public TestLoadCustomerInfo()
{
	super("TestLoadCustomerInfo");
}


/**
 * Names of the criteria-based segment models, each passed to setName by one creation method below.
 * The constants are public, so any other code that finds a model by name has to use the same text.
 */
public static final String SEGMODEL_STATEMENT_FREQUENCY	=	 "Statements Model";
public static final String SEGMODEL_STATEMENT_FREQUENCY2	=	 "Statements Model2";
public static final String SEGMODEL_CUST_BY_SPORT		=	 "Customers by Sport";
public static final String SEGMODEL_MEMBERSHIP			=	 "Membership Model";
public static final String SEGMODEL_GENDER				=	 "Gender Model";
public static final String SEGMODEL_PURCHASE_MEMBERSHIP =	 "Purchase/Membership Model";
public static final String SEGMODEL_TEST_MAIL			=	 "Test Mail";
public static final String SEGMODEL_SINGLE_FILTER		=	 "Single Filters";
public static final String SEGMODEL_MULTIPLE_FILTER		=	 "Multiple Filters";
public static final String SEGMODEL_BEHAVIOR			=	 "Behavior";
public static final String SEGMODEL_LINKS_CLICKED		=	 "Links Clicked";
public static final String SEGMODEL_ATTRIB_BEHAVIOR		=	 "Attrib & Behavior";
public static final String SEGMODEL_SAMPLE_2			=	 "Sample for CustomerSet#2";
public static final String SEGMODEL_ME_RECENCY			=	 "ME Recency";
public static final String SEGMODEL_ME_CLICKVALUE		=	 "ME Click Value";
public static final String SEGMODEL_SCHWAB_1			=	 "Welcome Message Model";
public static final String SEGMODEL_SCHWAB_2			=	 "7 Day Message Model";

/**
 * Names for the random-split models. The equal-split names go to createEqualSegModel and the
 * custom-size names go to createCustomSegModel. The leading number in each name matches the count
 * of explicit segments passed with it; the custom models also get a leftover segment on top of
 * that count.
 */
public static final String THREE_EQUAL_RAND		=	 "3 Equal Random Segments";
public static final String FOUR_EQUAL_RAND		=	 "4 Equal Random Segments";
public static final String TWO_CUSTOM_RAND		=	 "2 Custom Sized Segments";
public static final String THREE_CUSTOM_RAND		=	 "3 Custom Sized Segments";
public static final String FOUR_CUSTOM_RAND		=	 "4 Custom Sized Segments";
public static final String TEN_CUSTOM_RAND		=	 "10 Custom Sized Segments";

/**
 * Names of the saved audiences (targeting query rows of type 2) built by createAudiences; the last
 * four are created only when the customer flag is "yes". AUDIENCE_BEHAVIOR has the same text as
 * SEGMODEL_BEHAVIOR but names a row in a different table.
 */
public static final String AUDIENCE_ALL_MEN 		=	"All Men";
public static final String AUDIENCE_MEMBER			= 	"Member";
public static final String AUDIENCE_BEHAVIOR		=	"Behavior";
public static final String AUDIENCE_ATTRIB_BEHAVIOR	=	"Attributes & Behavior";
public static final String AUDIENCE_SPECIAL_FUNNEL	=	"Special Funnel";
public static final String AUDIENCE_NOT_STEPHANIE 	=	"Not Stephanie";
public static final String AUDIENCE_SCHWAB_1		=	"Welcome Message Target Audience";
public static final String AUDIENCE_SCHWAB_2		=	"7 Day Message Target Audience";
public static final String AUDIENCE_SCHWAB_3		=	"30 Day Message Target Audience";
public static final String AUDIENCE_SCHWAB_4		=	"60 Day Message Target Audience";

/**
 * Runs the creation phases in dependency order. Attributes and preferences come first, then
 * interests, then the audiences and segment models that read those rows by name, and links last.
 * There is no failing return path: Success is returned once every phase has returned.
 */
public TestResult loadData() {

    Debug.TE.println("Create test attributes");
    updateProgress("Create attributes");
    createAttributes();
    Debug.TE.println("Create test preferences");
    updateProgress("Create preferences");
    createPreferences();
    Debug.TE.println("Create interests");
    updateProgress("Create interests");
    createInterests();
    Debug.TE.println("Create audiences");
    // The audience, segment model and link phases log to Debug.TE but do not call updateProgress,
    // so the progress text stays at the interests stage until the method returns.
    createAudiences();
    Debug.TE.println("Create segment models");
    createSegmentModels();
	Debug.TE.println("Create links");
    createLinks();
     
    return TestResult.Success;
}

/**
 * Stores one tracked link row per named landing page. Each row is filed under the company named
 * Default and points at a page under the configured test URL. Unlike the batched phases, this
 * method commits after every row instead of once at the end.
 */
private void createLinks(){

	// The process default and Config are set up before any config value or table row is read in
	// this method, so these two calls have to stay ahead of the getValue call and the company
	// lookup.
	DataTable.setDefaultProcess("SED");
	Config.init();
	// The base URL is the test.URL setting with links/ appended and no separator added. A value
	// ending in app/ gives app/links/, and the Webmail entry becomes app/links/webmail.html. The
	// setting therefore needs its own trailing slash.
	String baseURL=getValue("test.URL")+"links/";
	// HashMap iteration order is unspecified, so the six link rows may be created in any order
	// from one run to the next.
	Map<String, String> nameToUrl = new HashMap<String, String>();
	nameToUrl.put("Women in Business",baseURL+"women.html");
	nameToUrl.put("Seniors",baseURL+"seniors.html");
	nameToUrl.put("Families Essentials",baseURL+"families.html");
	nameToUrl.put("Community",baseURL+"community.html");
	nameToUrl.put("Webmail",baseURL+"webmail.html");
	nameToUrl.put("ClickRewards", baseURL+"click.html");
	// The company is found by the literal name Default. If it is missing, the method stops with a
	// NullPointerException before any link is written. Otherwise its ID is stamped on every link
	// row.
	CompanyRow company = (CompanyRow)CompanyTable.getInstance().getRowByName("Default");
     if(company==null) {
		throw(new NullPointerException("company cannot be null"));
	}
	long companyId=company.getID();	
    // Replaces the shared tm field, so whatever manager the previous phase left there is not
    // reused.
    tm = Database.getDB().getTransactionManager();
    // Each pass creates the row, sets company, name and URL, writes it through tm, and then calls
    // commit for that row alone.
    for(String name:nameToUrl.keySet()){       		   	
		LinkRow linkRow = (LinkRow)LinkTable.getInstance().createRow(user);
    	linkRow.setCompanyID(companyId);
    	linkRow.setName(name);
    	linkRow.setURL(nameToUrl.get(name));
    	linkRow.update(tm);      
    	tm.commit();
		
    }
    // Closes the manager once, after the loop. The field still refers to the closed instance until
    // the next phase replaces it.
    tm.close();
}

/**
 * Always reports Success; no check of the loaded rows is made here.
 */
public TestResult checkResult() {return TestResult.Success;}

/**
 * Transaction manager shared by the creation methods. Each batched phase assigns a new one and
 * closes it at the end. createSchwabAttribs and createSchwabAudiences write through whatever their
 * caller assigned, so they must run inside those callers after the assignment.
 */
private TransactionManager tm = null;
/**
 * Scratch reference to the attribute being built. Both createAttributes and createSchwabAttribs
 * reassign it, so after a call it holds only the last attribute created.
 */
private AttributeRow attributeRow = null;

/**
 * Defines the customer attribute catalogue. Each attribute row is written first and its allowed
 * values after it, all through one transaction manager, and the whole batch is committed once at
 * the loop test. Attributes with no addValue calls carry only a name, a bounded flag and a data
 * type code; the codes 1, 3, 12 and 93 are passed through as given.
 */
private void createAttributes()
{
	Debug.TE.println("Create attributes");
    // If commit returns false, the loop starts over with a new manager and re-runs every createRow
    // and addValue call from the top.
    do
    {
        tm = Database.getDB().getTransactionManager();

        // createExtAttribute only fills in the name, bounded flag and data type. The row is stored
        // by the update(tm) on the next line, and in every case here values are added only after
        // that write.
        attributeRow = createExtAttribute ("Customer Number", false, 3);
        attributeRow.update(tm);

        // The optional attribute block is written inside this same transaction, between Customer
        // Number and Statement Frequency, by reusing tm and attributeRow. It has to stay after tm
        // is assigned above.
        if (getValue("customer.schwab").equals("yes"))
            createSchwabAttribs();

        // HERE PUT TABLE TYPE TO STRING
        attributeRow = createExtAttribute ("Statement Frequency", true, 12);
        attributeRow.update(tm);
        // addValue returns a value row, which is written straight away through the same manager
        // and not kept; the ordering of the calls is the only order recorded.
        attributeRow.addValue("Weekly").update(tm);
        attributeRow.addValue("Bi-monthly").update(tm);
        attributeRow.addValue("Monthly").update(tm);
        attributeRow.addValue("Quarterly").update(tm);
        attributeRow.addValue("Never").update(tm);

        attributeRow = createExtAttribute ("Automobiles", true, 12);
        attributeRow.update(tm);
        attributeRow.addValue("Yes").update(tm);
        attributeRow.addValue("No").update(tm);

        attributeRow = createExtAttribute ("Last Active Merchant Shopped At", true, 12);
        attributeRow.update(tm);
        attributeRow.addValue("Barnes & Noble").update(tm);
        attributeRow.addValue("Music Blvd").update(tm);

        attributeRow = createExtAttribute ("Available Redemption Points", true, 12);
        attributeRow.update(tm);
        attributeRow.addValue("0-1000 points").update(tm);
        attributeRow.addValue("1001 - 5000 points").update(tm);
        attributeRow.addValue("5001+ points").update(tm);

        attributeRow = createExtAttribute ("Airline Tickets", true, 12);
        attributeRow.update(tm);
        attributeRow.addValue("Yes").update(tm);
        attributeRow.addValue("No").update(tm);

        attributeRow = createExtAttribute ("Books", true, 12);
        attributeRow.update(tm);
        attributeRow.addValue("Yes").update(tm);
        attributeRow.addValue("No").update(tm);

        attributeRow = createExtAttribute ("Member State", true, 12);
        attributeRow.update(tm);
        attributeRow.addValue("S - Sign Up").update(tm);
        attributeRow.addValue("P - Participated").update(tm);
        attributeRow.addValue("A  - Authenticated").update(tm);
        attributeRow.addValue("FA - Fully Authenticated").update(tm);
        attributeRow.addValue("LP - Locked Participated").update(tm);
        attributeRow.addValue("LA - Locked Authenticated").update(tm);
        attributeRow.addValue("LFA - Locked Fully Authenticated").update(tm);
        attributeRow.addValue("LSA - Locked to Secret Phrase Auth").update(tm);
        attributeRow.addValue("LSF - Locked to Secret Phrase Fully Auth").update(tm);

    	// The attributes from here to Last Purchased Click Miles take no value list, only a name
    	// and a data type code. Dates use code 93, text uses 12 and counts use 3.
    	attributeRow = createExtAttribute ("Last Statement Date",false,93);
    	attributeRow.update(tm);
    	
    	attributeRow = createExtAttribute ("Last Requested Supplier Name",false,12);
    	attributeRow.update(tm);
    	
    	attributeRow = createExtAttribute ("Last Requested Redemption Miles",false,3);
    	attributeRow.update(tm);
    	
    	attributeRow = createExtAttribute ("Last Active Merchant",false,12);
    	attributeRow.update(tm);
    	
    	attributeRow = createExtAttribute ("Last Redemption Recd Trans Date",false,93);
    	attributeRow.update(tm);
    	
    	attributeRow = createExtAttribute ("Last Processed Redemption Error Desc",false,12);
    	attributeRow.update(tm);
    	
    	attributeRow = createExtAttribute ("Last Redemption Error Transaction Date",false,93);
    	attributeRow.update(tm);

		attributeRow = createExtAttribute ("Last Bonus Promotion Name",false,12);
    	attributeRow.update(tm);

		attributeRow = createExtAttribute ("Last Bonus Tansaction Date",false,93);
    	attributeRow.update(tm);

		attributeRow = createExtAttribute ("Last Bonus Credit Miles",false,3);
    	attributeRow.update(tm);

		attributeRow = createExtAttribute ("Total Click Miles Account Balance",false,3);
    	attributeRow.update(tm);
    	
    	attributeRow = createExtAttribute ("Last Reversal Merchant Name",false,12);
    	attributeRow.update(tm);

		attributeRow = createExtAttribute ("Last Reversal Transaction Date",false,93);
    	attributeRow.update(tm);

    	attributeRow = createExtAttribute ("Last Purchased Merchant Name",false,12);
    	attributeRow.update(tm);

		attributeRow = createExtAttribute ("Last Purchased Transaction Date",false,93);
    	attributeRow.update(tm);

    	attributeRow = createExtAttribute ("Last Purchased Click Miles",false,3);
    	attributeRow.update(tm);
		
    	// The three perfSimple attributes get ten values each, and the suffixes keep running
    	// across attributes. Attribute 0 gets perfSimple_value_0 to _9, attribute 1 gets _10 to
    	// _19 and attribute 2 gets _20 to _29, so no value text repeats between them.
    	String[] count =
	        { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	    attributeRow = createExtAttribute ("perfSimple_attribute_0", true, 12);
	    attributeRow.update(tm);
	    for(int i = 0; i < count.length; i++)
	        attributeRow.addValue("perfSimple_value_" + count[i]).update(tm);

	    // Assigns a new array to count rather than editing the old one; the loop below reads only
	    // the current array's ten entries.
	    count = new String[] { "10","11","12","13","14","15","16","17","18","19" };
	    attributeRow = createExtAttribute ("perfSimple_attribute_1", true, 12);
	    attributeRow.update(tm);
	    for(int i = 0; i < count.length; i++)
	        attributeRow.addValue("perfSimple_value_" + count[i]).update(tm);

	    count = new String[] { "20","21","22","23","24","25","26","27","28","29" };
	    attributeRow = createExtAttribute ("perfSimple_attribute_2", true, 12);
	    attributeRow.update(tm);
	    for(int i = 0; i < count.length; i++)
	        attributeRow.addValue("perfSimple_value_" + count[i]).update(tm);

	    attributeRow = createExtAttribute ("Household Income", true, 12);
	    attributeRow.update(tm);
	    // Household Income values pass an explicit second argument that rises by 10 per band, from
	    // 10 for the lowest band to 110 for the top one. Most other attributes call the
	    // one-argument addValue instead.
	    attributeRow.addValue("$0 - $10,000", 10).update(tm);
	    attributeRow.addValue("$10,001 - $20,000", 20).update(tm);
	    attributeRow.addValue("$20,001 - $30,000", 30).update(tm);
	    attributeRow.addValue("$30,001 - $40,000", 40).update(tm);
	    attributeRow.addValue("$40,001 - $50,000", 50).update(tm);
	    attributeRow.addValue("$50,001 - $60,000", 60).update(tm);
	    attributeRow.addValue("$60,001 - $70,000", 70).update(tm);
	    attributeRow.addValue("$70,001 - $80,000", 80).update(tm);
	    attributeRow.addValue("$80,001 - $90,000", 90).update(tm);
	    attributeRow.addValue("$90,001 - $100,000", 100).update(tm);
	    attributeRow.addValue("$100,000+", 110).update(tm);
	
	    attributeRow = createExtAttribute ("Hair Color", true, 12);
	    attributeRow.update(tm);
	    attributeRow.addValue("Blond").update(tm);
	    attributeRow.addValue("Brunette").update(tm);
	    attributeRow.addValue("Black").update(tm);
	    attributeRow.addValue("Red").update(tm);
	    attributeRow.addValue("Blue").update(tm);
	    
	    // Occupation is created unbounded yet still gets three listed values. In this class the
	    // bounded flag and the value list are set independently of each other.
	    attributeRow = createExtAttribute ("Occupation", false, 12);
	    attributeRow.update(tm);
	    attributeRow.addValue("Consultant").update(tm);
	    attributeRow.addValue("Developer").update(tm);
	    attributeRow.addValue("Chief Executive Officer").update(tm);
	
	    attributeRow = createExtAttribute ("Age Range", true, 12);
	    attributeRow.update(tm);
	    attributeRow.addValue("under 18").update(tm);
	    attributeRow.addValue("19-25").update(tm);
	    attributeRow.addValue("25-40").update(tm);
	    attributeRow.addValue("40-65").update(tm);
	    attributeRow.addValue("over 65").update(tm);
	    
	    attributeRow = createExtAttribute ("Marital Status", true, 12);
	    attributeRow.update(tm);
	    // Marital Status also uses explicit second arguments, 10 through 50 in steps of 10 across
	    // its five values, in the order they are added.
	    attributeRow.addValue("Single", 10).update(tm);
	    attributeRow.addValue("Married", 20).update(tm);
	    attributeRow.addValue("Domestic Partnership", 30).update(tm);
	    attributeRow.addValue("Divorced", 40).update(tm);
	    attributeRow.addValue("Widowed", 50).update(tm);
	
	    // Presence of Children is the only attribute in this class created with data type code 1;
	    // its values are the one-letter strings Y and N.
	    attributeRow = createExtAttribute ("Presence of Children", true, 1);
	    attributeRow.update(tm);
	    attributeRow.addValue("Y").update(tm);
	    attributeRow.addValue("N").update(tm);
	    
	    attributeRow = createExtAttribute ("Education Level", true, 12);
	    attributeRow.update(tm);
	    attributeRow.addValue("High School").update(tm);
	    attributeRow.addValue("Some College").update(tm);
	    attributeRow.addValue("College").update(tm);
	    attributeRow.addValue("Post Graduate").update(tm);
	
	    attributeRow = createExtAttribute ("Account Type", true, 12);
	    attributeRow.update(tm);
	    attributeRow.addValue("Home").update(tm);
	    attributeRow.addValue("Business").update(tm);
	    
	    attributeRow = createExtAttribute ("Profession", true, 12);
	    attributeRow.update(tm);
	    attributeRow.addValue("Engineering").update(tm);
	    attributeRow.addValue("Banking").update(tm);
	    attributeRow.addValue("Retail").update(tm);
	    attributeRow.addValue("Services").update(tm);
	    attributeRow.addValue("Athletics").update(tm);
	    
	
	    // Number of Children is unbounded with data type code 3, yet its values are still passed
	    // as the strings 1 to 5.
	    attributeRow = createExtAttribute ("Number of Children", false, 3);
	    attributeRow.update(tm);
	    attributeRow.addValue("1").update(tm);
	    attributeRow.addValue("2").update(tm);
	    attributeRow.addValue("3").update(tm);
	    attributeRow.addValue("4").update(tm);
	    attributeRow.addValue("5").update(tm);
	
		attributeRow = createExtAttribute ("Annual Purchase Level", true, 12);
	    attributeRow.update(tm);
	    attributeRow.addValue("0-100").update(tm);
	    attributeRow.addValue("101-250").update(tm);
	    attributeRow.addValue("251-500").update(tm);
	    attributeRow.addValue("501-1000").update(tm);
	    attributeRow.addValue("1000+").update(tm);
	
	    attributeRow = createExtAttribute ("Date of Enrollment",false, 93);
	    attributeRow.update(tm);
	    
	    attributeRow = createExtAttribute ("Date of Un-enrollment",false, 93);
	    attributeRow.update(tm);

	    // Area Code is bounded, and its whole value list comes from the array below in array
	    // order.
	    attributeRow = createExtAttribute ("Area Code", true, 12);
	    attributeRow.update(tm);

	    String[] areaCode={"201","203","205","206","207","208","209","210","213","214","215","216","217","218",
	                             "219","224","225","228","240","248","250","252","253","254","256","267","281",
	                             "301","302","303","304","305","307","308","309","310","313","314","315","316",
	                             "317","318","319","320","323","330","334","336","352","360","361","401","402",
	                             "404","405","406","407","408","409","410","412","413","414","415","417","419",
	                             "423","425","435","440","443","484","501","502","503","504","505","507","508",
	                             "509","510","512","513","515","516","517","518","520","530","536","540","541",
	                             "559","561","562","570","573","580","601","602","603","605","606","607","608",
	                             "609","610","612","614","615","616","617","618","619","626","630","650","651",
	                             "660","661","678","701","702","703","704","706","707","708","712","713","714",
	                             "715","716","717","719","720","724","727","732","734","740","757","760","765",
	                             "770","773","775","781","785","786","787","801","802","803","804","805","806",
	                             "808","810","812","813","814","815","816","817","818","828","830","831","832",
	                             "843","847","850","860","864","870","901","903","904","906","907","908","909",
	                             "910","912","913","914","915","916","918","919","920","925","931","937","940",
	                             "941","949","954","956","970","972","973","978"  };

	    // Each code becomes one value row inside the still-open transaction, so a longer array
	    // adds more writes to the single commit that follows.
	    for (int i = 0; i < areaCode.length; i++)
	        attributeRow.addValue(areaCode[i]).update(tm);
    }
    while (!tm.commit());
    // Reached only after commit returns true; the manager is closed and left in the field.
    tm.close();
}

/**
 * Adds the optional attributes into the caller's open transaction. It neither fetches, commits nor
 * closes a manager, so outside createAttributes it would write through whatever tm last held. The
 * four Source Promotion Name values are the same strings that the optional audiences and segment
 * models filter on, so a change to one must be made in all of them.
 */
private void createSchwabAttribs()
{
    // Source ID and Promotion Participated are unbounded and have no values. Segment filters later
    // compare them with literal strings.
    attributeRow = createExtAttribute ("Source ID", false, 12);
    attributeRow.update(tm);

    attributeRow = createExtAttribute ("Promotion Participated", false, 12);
    attributeRow.update(tm);
    
    // This bounded Yes/No attribute is the one that createSchwabAudiences reads into isSchwab and
    // filters to No.
    attributeRow = createExtAttribute ("Is Schwab Customer", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Yes").update(tm);
    attributeRow.addValue("No").update(tm);

    attributeRow = createExtAttribute ("Source Promotion Name", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Analyst Center").update(tm);
    attributeRow.addValue("Equity Report Cards").update(tm);
    attributeRow.addValue("Mutual Fund Report Cards").update(tm);
    attributeRow.addValue("Stock Screener").update(tm);

    attributeRow = createExtAttribute ("Source Promotion Effective Date", false, 93);
    attributeRow.update(tm);

    attributeRow = createExtAttribute ("ERC Allowed Access", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Yes").update(tm);
    attributeRow.addValue("No").update(tm);

    // The ERC and MFRC counters use data type code 3 and list the values 0 to 3 as strings, as
    // bounded attributes.
    attributeRow = createExtAttribute ("ERC Counter", true, 3);
    attributeRow.update(tm);
    attributeRow.addValue("0").update(tm);
    attributeRow.addValue("1").update(tm);
    attributeRow.addValue("2").update(tm);
    attributeRow.addValue("3").update(tm);

    attributeRow = createExtAttribute ("MFRC Allowed Access", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Yes").update(tm);
    attributeRow.addValue("No").update(tm);

    attributeRow = createExtAttribute ("MFRC Counter", true, 3);
    attributeRow.update(tm);
    attributeRow.addValue("0").update(tm);
    attributeRow.addValue("1").update(tm);
    attributeRow.addValue("2").update(tm);
    attributeRow.addValue("3").update(tm);

    attributeRow = createExtAttribute ("MFRC Extended", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Yes").update(tm);
    attributeRow.addValue("No").update(tm);
    
    attributeRow = createExtAttribute ("SS Allowed Access", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Yes").update(tm);
    attributeRow.addValue("No").update(tm);

    attributeRow = createExtAttribute ("SS Extended", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Yes").update(tm);
    attributeRow.addValue("No").update(tm);

    attributeRow = createExtAttribute ("AC Allowed Access", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Yes").update(tm);
    attributeRow.addValue("No").update(tm);

    attributeRow = createExtAttribute ("AC Extended", true, 12);
    attributeRow.update(tm);
    attributeRow.addValue("Yes").update(tm);
    attributeRow.addValue("No").update(tm);

}

/**
 * Builds an unsaved attribute row owned by the test user, with the name, bounded flag and data
 * type set. Callers write it with update(tm) before adding values. Nothing here checks whether an
 * attribute with that name already exists.
 */
private AttributeRow createExtAttribute(String name, boolean bounded, int dataType)
{
    AttributeRow attributeRow = (AttributeRow)AttributeTable.getInstance().createRow(user);
    attributeRow.setName(name);
    attributeRow.setBounded(bounded);
    attributeRow.setDataType(dataType);
    return attributeRow;
}

/**
 * Scratch reference to the preference being built, reassigned for each preference in
 * createPreferences.
 */
private PreferenceRow preferenceRow = null;
/**
 * Mirrors createAttributes for preferences. Every preference row and its values go through one
 * manager and are committed once, and a false commit reruns the whole block. Membership (Discount
 * Club), Snow Sports and Consumer Source are read by name in later phases, so their names and
 * value strings must stay in step with those lookups.
 */
private void createPreferences()
{
    Debug.TE.println("Create preferences");
    do
    {
        // A fresh manager for each attempt, so a retried pass never writes through a manager from
        // the failed one.
        tm = Database.getDB().getTransactionManager();

        preferenceRow = createExtPreference ("Consumer Source", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Airline").update(tm);
        preferenceRow.addValue("Automobiles").update(tm);
        preferenceRow.addValue("Flowers").update(tm);

        // TV Shows is unbounded but still gets five values, just as Occupation does among the
        // attributes.
        preferenceRow = createExtPreference ("TV Shows", false, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Friends").update(tm);
        preferenceRow.addValue("Seinfeld").update(tm);
        preferenceRow.addValue("Frasier").update(tm);
        preferenceRow.addValue("Wings").update(tm);
        preferenceRow.addValue("NYPD Blue").update(tm);

        preferenceRow = createExtPreference ("TV Networks", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("ABC").update(tm);
        preferenceRow.addValue("CBS").update(tm);
        preferenceRow.addValue("NBC").update(tm);
        preferenceRow.addValue("FOX").update(tm);
        preferenceRow.addValue("WB").update(tm);
        preferenceRow.addValue("UPN").update(tm);

        preferenceRow = createExtPreference ("Active Customer Status", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);

        // The three membership values written here drive createNLSegModel, which builds one
        // segment per stored value, and two of them are matched literally by audience and segment
        // filters.
        preferenceRow = createExtPreference ("Membership (Discount Club)", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Non-Member").update(tm);
        preferenceRow.addValue("Member").update(tm);
        preferenceRow.addValue("Charter Member").update(tm);
        
        preferenceRow = createExtPreference ("Camping/Hiking", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);
        
        preferenceRow = createExtPreference ("Climbing", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);
        
        preferenceRow = createExtPreference ("Cycling", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);
        
        preferenceRow = createExtPreference ("Paddling", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);

        preferenceRow = createExtPreference ("Snow Sports", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);

        preferenceRow = createExtPreference ("Travel", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);

        preferenceRow = createExtPreference ("Books/Maps", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);

        preferenceRow = createExtPreference ("Beginning Climbing Q2 99", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);
        
        preferenceRow = createExtPreference ("Beginning Camping Q2 99", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);
        
        preferenceRow = createExtPreference ("Beginning Whitewater Q2 99", true, 12);
        preferenceRow.update(tm);
        preferenceRow.addValue("Yes").update(tm);
        preferenceRow.addValue("No").update(tm);
        
        preferenceRow = createExtPreference ("Favorite Parks", true, 12);
        preferenceRow.update(tm);
        // The three Favorite lists come from arrays and are written in array order, one value row
        // each: 12 parks, 12 mountain ranges and 31 resorts.
        String parks[] = {"Yosemite","Yellowstone","Grand Canyon", "Acadia","Denali","Glacier","Kings Canyon",
                                "Arches","Bryce Canyon","Canyonlands","Natural Bridges","Zion"};
        
        for(int i=0;i < parks.length; i++)
        	preferenceRow.addValue(parks[i]).update(tm);
       
        preferenceRow = createExtPreference ("Favorite Mountains", true, 12);
        preferenceRow.update(tm);
        String mountains[] = {"Rockies","Sierra-Nevada","Cascade","Applachian","Alps","Yukon",
                                    "Himalayas","Andes","Urul","Pyrenees","Black","Copper"};        
        for(int i=0;i < mountains.length; i++)
        	preferenceRow.addValue(mountains[i]).update(tm);
        
        preferenceRow = createExtPreference ("Favorite Ski Resorts", true, 12);
        preferenceRow.update(tm);
        String resorts[] = {"Taos","Big Sky","Sunday River","Sugarloaf","Whistler/Blackcomb","Vail","Aspen",
                                    "Breckenridge","Copper Mountain","Beaver Creek","Crested Butte","Keystone",
                                    "Snowmass","Steamboat","Telluride","Winter Park","Alta","Snowbird","Park City",
                                    "The Canyons","Sun Valley","Jackson Hole","Alpine Meadows","Bear Mountain",
                                    "Kirkwood","Mammoth","Northstar-at-Tahoe","Sierra-at-Tahoe","Squaw Valley",
                                    "Homewood","Sugarbowl"};
        
        for(int i=0;i < resorts.length; i++)
        	preferenceRow.addValue(resorts[i]).update(tm);        		
    }                                   
    while (!tm.commit());
    // Closed only after a successful commit, as in createAttributes.
    tm.close();                                 
}

/**
 * Preference counterpart of createExtAttribute. It returns an unsaved row owned by the user with
 * the name, bounded flag and data type set, and the caller stores it.
 */
private PreferenceRow createExtPreference(String name, boolean bounded, int dataType)
{
    PreferenceRow preferenceRow = (PreferenceRow)PreferenceTable.getInstance().createRow(user);
    preferenceRow.setName(name);
    preferenceRow.setBounded(bounded);
    preferenceRow.setDataType(dataType);
    return preferenceRow;
}

/**
 * Last interest row created; createInterest overwrites it on each pass.
 */
private InterestRow interestRow = null;
/**
 * Creates the standard interests and, when the customer flag is "yes", four message interests.
 * Statement Sent is read by name by several segment models, and the four message interests are
 * read by createSchwabAudiences, so this method must run before those.
 */
public void createInterests()
{
    Debug.TE.println("Create Interest");
    // 38 names, including the seven sport names also used as preferences, Statement Sent, and two
    // lower-case entries; each name becomes a separate row.
    String standardInterests[] =
        { "Backpacks", "Tents", "Sleeping bags", "Camping accessories", "Climbing clothing",
          "Climbing hardware", "Climbing accessories", "Bicycles", "Cycling clothing", "Cycling accessories",
          "Canoes/kayaks", "Wetsuits", "Water gear/accessories", "Alpine Skiwear", "Nordic Skiwear",
          "Snowboard clothing", "Undergarments/socks", "Skiing Accessories", "Pants/shorts", "Shirts",
          "Sweaters/vests", "Fleece", "Shoes/boots", "Raingear/shells", "Men's", "Women's", "Kid's", "Outlet Store",
          "Camping/Hiking", "Climbing", "Cycling", "Paddling", "Snow Sports", "Travel", "Books/Maps",
          "Statement Sent","lower_case1","lower_case2"};

    createInterest(standardInterests);

    // The message interests exist only under this flag. createSchwabAudiences reads them by name,
    // which is why it is gated by the same check.
    if (getValue("customer.schwab").equals("yes"))
    {
        String schwabInterests[] =
            { "Welcome Message", "7 Day Message", "30 Day Message", "60 Day Message" };
        createInterest(schwabInterests);
    }
}

/**
 * Writes one interest row per array entry, in order. An empty array writes nothing, and each
 * duplicate name in the array gets its own createRow call.
 */
private void createInterest(String interest[])
{
    for (int i = 0; i < interest.length; i++)
    {
        interestRow = (InterestRow)InterestTable.getInstance().createRow(user);
        interestRow.setName(interest[i]);
        // The no-argument update is used here rather than tm, so interests are not part of any
        // batched commit and there is no retry loop.
        interestRow.update();
    }
}

/**
 * Public scratch fields for the audience and filter under construction. Both audience methods
 * reassign them for each new row, so after a load they hold only the last audience and filter
 * built.
 */
public TargetingQueryRow audience = null;
public TQFilterRow filter = null;

/**
 * Builds saved audiences. Each is a targeting query of type 2 whose filters are written right
 * after the query row, all in one transaction that is retried until commit returns true. Attribute
 * filters point at a row through setAttribute and preference filters through setPreference.
 * Statistics filters set type 4 and name a table and column directly. Returns true once the commit
 * succeeds.
 */
public boolean createAudiences()
{
    do
    {
        // A fresh manager for this phase. The optional audiences write into it first, ahead of the
        // standard ones.
        tm = Database.getDB().getTransactionManager();

        if (getValue("customer.schwab").equals("yes"))
            createSchwabAudiences();

        // In this audience and every one below, the query row is written before createFilter is
        // called on it.
        audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
        audience.setType (2);
        audience.setName(AUDIENCE_ALL_MEN);
        audience.update(tm);

        // Gender is read by name for the user's company and is not created in this class, so it
        // has to be present before this runs. The lookup sits inside the loop, so a retry repeats
        // it.
        AttributeRow gender = (AttributeRow)AttributeTable.getInstance().getRowByName("Gender", user.getCompanyID());
        filter = audience.createFilter();
        filter.setAttribute(gender);
        filter.setOperator("=");
        filter.update(tm);
        // The second argument is 10 for a single value. Filters with several values use 10, 20, 30
        // and so on in the order added, as the membership filter below shows.
        filter.addValue("Male", 10).update(tm);

        audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
        audience.setType (2);
        audience.setName(AUDIENCE_MEMBER);
        audience.update(tm);

        // Two filters on one audience: membership in Charter Member or Member, and Snow Sports
        // equal to Yes. The Snow Sports row fetched below is reused by the Attributes & Behavior
        // audience, so that lookup must stay ahead of its second use.
        PreferenceRow membership = (PreferenceRow)PreferenceTable.getInstance().getRowByName("Membership (Discount Club)", user.getCompanyID());
        filter = audience.createFilter();
        filter.setPreference(membership);
        filter.setOperator("in");
        filter.update(tm);
        filter.addValue("Charter Member", 10).update(tm);
        filter.addValue("Member", 20).update(tm);

        PreferenceRow snowSports = (PreferenceRow)PreferenceTable.getInstance().getRowByName("Snow Sports", user.getCompanyID());
        filter = audience.createFilter();
        filter.setPreference(snowSports);
        filter.setOperator("=");
        filter.update(tm);
        filter.addValue("Yes", 10).update(tm);

        audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
        audience.setType (2);
        audience.setName(AUDIENCE_BEHAVIOR);
        audience.update(tm);

        // The Behavior audience combines two type 4 statistics filters: TOTAL_LINKS_CLICKED in
        // CUST_AGG_STAT_V greater than 2, and TOTAL_MSGS_SENT in CUST_CURR_WEEK_STAT_V less than
        // 20. The values are strings, with data type code 3 set on the filter.
        filter = audience.createFilter();
        filter.setType (4);
        filter.setColumnName("TOTAL_LINKS_CLICKED");
        filter.setTableName("CUST_AGG_STAT_V");
        filter.setOperator(">");
        filter.setDataType(3);
        filter.update(tm);
        filter.addValue("2", 10).update(tm);

        filter = audience.createFilter();
        filter.setType (4);
        filter.setColumnName("TOTAL_MSGS_SENT");
        filter.setTableName("CUST_CURR_WEEK_STAT_V");
        filter.setOperator("<");
        filter.setDataType(3);
        filter.update(tm);
        filter.addValue("20", 10).update(tm);

        audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
        audience.setType (2);
        audience.setName(AUDIENCE_ATTRIB_BEHAVIOR);
        audience.update(tm);

        // Mixes a statistics filter with the Snow Sports preference filter, using the row fetched
        // earlier in this same pass.
        filter = audience.createFilter();
        filter.setType (4);
        filter.setColumnName("TOTAL_LINKS_CLICKED");
        filter.setTableName("CUST_AGG_STAT_V");
        filter.setOperator(">");
        filter.setDataType(3);
        filter.update(tm);
        filter.addValue("2", 10).update(tm);

        filter = audience.createFilter();
        filter.setPreference(snowSports);
        filter.setOperator("=");
        filter.update(tm);
        filter.addValue("Yes", 10).update(tm);

        audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
        audience.setType (2);
        audience.setName(AUDIENCE_SPECIAL_FUNNEL);
        audience.update(tm);

        filter = audience.createFilter();
        filter.setType (4);
        filter.setColumnName("TOTAL_MSGS_SENT");
        filter.setTableName("CUST_CURR_WEEK_STAT_V");
        // The between filter gets two values, 1 and then 20, with second arguments 10 and 20 in
        // that order.
        filter.setOperator("between");
        filter.setDataType(3);
        filter.update(tm);
        filter.addValue("1", 10).update(tm);
        filter.addValue("20", 20).update(tm);

        audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
        audience.setType (2);
        audience.setName(AUDIENCE_NOT_STEPHANIE);
        audience.update(tm);

        // First Name is another attribute that is read by name rather than created here. The
        // filter uses <> with a single value.
        AttributeRow fname = (AttributeRow)AttributeTable.getInstance().getRowByName("First Name", user.getCompanyID());
        filter = audience.createFilter();
        filter.setAttribute(fname);
        filter.setOperator("<>");
        filter.update(tm);
        filter.addValue("Stephanie", 10).update(tm);

    }
    while (!tm.commit());
    tm.close();
    // Reached only after a successful commit, so the result is always true.
    return true;
}

/**
 * Builds four audiences. All of them share a filter on promotion name (the four listed values) and
 * an isSchwab filter equal to No, and they differ in four TOTAL_LINKS_SENT filters, one per
 * message interest. Audience n requires a count of 1 for the first n-1 messages and 0 for the
 * rest: 0,0,0,0 then 1,0,0,0 then 1,1,0,0 then 1,1,1,0. It writes through the caller's tm and
 * never commits, so it runs only inside createAudiences.
 */
public void createSchwabAudiences()
{
    // These attributes come from createSchwabAttribs and are looked up for the user's company.
    AttributeRow promoName = (AttributeRow)AttributeTable.getInstance().getRowByName("Source Promotion Name", user.getCompanyID());
    AttributeRow promoDate = (AttributeRow)AttributeTable.getInstance().getRowByName("Source Promotion Effective Date", user.getCompanyID());
    AttributeRow isSchwab  = (AttributeRow)AttributeTable.getInstance().getRowByName("Is Schwab Customer", user.getCompanyID());

    // The interest IDs are resolved once and passed to setIDColumnValue. If a lookup returns null,
    // the chained getID() call throws NullPointerException before any audience row is written in
    // this method.
    long message1ID = ((InterestRow)InterestTable.getInstance().getRowByName("Welcome Message", user.getCompanyID())).getID();
    long message2ID = ((InterestRow)InterestTable.getInstance().getRowByName("7 Day Message", user.getCompanyID())).getID();
    long message3ID = ((InterestRow)InterestTable.getInstance().getRowByName("30 Day Message", user.getCompanyID())).getID();
    long message4ID = ((InterestRow)InterestTable.getInstance().getRowByName("60 Day Message", user.getCompanyID())).getID();

    audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
    audience.setType (2);
    audience.setName(AUDIENCE_SCHWAB_1);
    audience.update(tm);

    filter = audience.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("in");
    filter.update(tm);
    filter.addValue("Analyst Center", 10).update(tm);
    filter.addValue("Equity Report Cards", 20).update(tm);
    filter.addValue("Mutual Fund Report Cards", 30).update(tm);
    filter.addValue("Stock Screener", 40).update(tm);

    filter = audience.createFilter();
    filter.setAttribute(isSchwab);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue("No", 10).update(tm);

    // Statistics filter keyed by interest: table CUST_INTEREST_STATS, column TOTAL_LINKS_SENT,
    // with INTEREST_ID fixed to the first message's ID. Unlike the filters in createAudiences,
    // these do not call setType, and the value is the long 0L rather than a string.
    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message1ID);
    filter.setDataType(3);
    // Across all four audiences, outer join is set on every filter that compares with 0 and left
    // unset on every filter that compares with 1.
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue(0L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message2ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (0L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message3ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (0L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message4ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (0L, 10).update(tm);

    audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
    audience.setType (2);
    audience.setName (AUDIENCE_SCHWAB_2);
    audience.update(tm);

    filter = audience.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("in");
    filter.update(tm);
    filter.addValue("Analyst Center", 10).update(tm);
    filter.addValue("Equity Report Cards", 20).update(tm);
    filter.addValue("Mutual Fund Report Cards", 30).update(tm);
    filter.addValue("Stock Screener", 40).update(tm);

    filter = audience.createFilter();
    filter.setAttribute(isSchwab);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue("No", 10).update(tm);

    // From here on, the first message's count must equal 1 and outer join is not set. Messages two
    // to four still compare with 0 and do set it.
    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message1ID);
    filter.setDataType(3);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (1L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message2ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue(0L , 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message3ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (0L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message4ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (0L, 10).update(tm);

    audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
    audience.setType (2);
    audience.setName (AUDIENCE_SCHWAB_3);
    audience.update(tm);

    filter = audience.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("in");
    filter.update(tm);
    filter.addValue("Analyst Center", 10).update(tm);
    filter.addValue("Equity Report Cards", 20).update(tm);
    filter.addValue("Mutual Fund Report Cards", 30).update(tm);
    filter.addValue("Stock Screener", 40).update(tm);

    filter = audience.createFilter();
    filter.setAttribute(isSchwab);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue("No", 10).update(tm);

    // Third audience: messages one and two compare with 1, messages three and four with 0.
    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message1ID);
    filter.setDataType(3);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (1L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message2ID);
    filter.setDataType(3);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue(1L , 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message3ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (0L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message4ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (0L, 10).update(tm);

    audience = (TargetingQueryRow)TargetingQueryTable.getInstance().createRow(user);
    audience.setType (2);
    audience.setName (AUDIENCE_SCHWAB_4);
    audience.update(tm);

    filter = audience.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("in");
    filter.update(tm);
    filter.addValue("Analyst Center", 10).update(tm);
    filter.addValue("Equity Report Cards", 20).update(tm);
    filter.addValue("Mutual Fund Report Cards", 30).update(tm);
    filter.addValue("Stock Screener", 40).update(tm);

    filter = audience.createFilter();
    filter.setAttribute(isSchwab);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue("No", 10).update(tm);

    // Fourth audience: messages one to three compare with 1; only the fourth message keeps the 0
    // comparison with outer join.
    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message1ID);
    filter.setDataType(3);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (1L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message2ID);
    filter.setDataType(3);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue(1L , 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message3ID);
    filter.setDataType(3);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (1L, 10).update(tm);

    filter = audience.createFilter();
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setColumnName("TOTAL_LINKS_SENT");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(message4ID);
    filter.setDataType(3);
    filter.setOuterJoin(true);
    filter.setOperator("=");
    filter.update(tm);
    filter.addValue (0L, 10).update(tm);

}

/**
 * Counter put at the front of custom-size segment names. It starts at 1 and grows by one per
 * custom model, so the four custom models in one load get the prefixes 1 to 4.
 */
private int currentCustomSegModel = 1;
/**
 * Same role for the equal-split models; the two equal models get the prefixes 1 and 2.
 */
private int currentEqRandSegModel = 1;
/**
 * Creates every segment model in a fixed order. The optional models come first, then the standard
 * criteria models of type 1, each ending with a leftover segment, then the random-split models of
 * types 2 and 3. Most criteria models write with the no-argument update. The
 * statement-frequency-2, recency and click-value models take their own manager and commit in
 * steps. Always returns true.
 */
public boolean createSegmentModels()
{
    // The optional models come first and read only attributes that exist under the same flag.
    if (getValue("customer.schwab").equals("yes"))
        createSchwabSegModels();

    // Builds, in this order, the sport, membership, gender plus purchase/membership, and test-mail
    // models; the gender call creates two models.
    createPDSegModel();
    createNLSegModel();
    createPSSegModel();
    createMCSegModel();

	createStatementFrequencSegModel();
    createStatementFrequencSegModel2();
    createSingleFilterModel();
    createMultipleFilterModel();
    createBehaviorModel();
    createLinksclickedModel();
    createAttrib_behaviorModel();
	createSample_custset2SegModel();
	createMERecencySegModel();
    createMEClickValSegModel();

    // The equal models take their segment count directly; the custom ones below take it from the
    // array length.
    createEqualSegModel(THREE_EQUAL_RAND, 3);
    createEqualSegModel(FOUR_EQUAL_RAND, 4);
    
    // Each array lists the explicit shares of one custom model, and the leftover segment gets 100
    // minus their sum: {32,24} leaves 44, {32,24,15} leaves 29 and {10,20,30,40} leaves 0.
    int percentage1[] = { 32, 24 };
    int percentage2[] = { 32, 24, 15 };
    int percentage3[] = { 10, 20, 30, 40 };
    // Ten shares that sum to 83, so this model's leftover segment gets 17.
    int percentage4[] = { 7, 6, 3, 8, 18, 9, 4, 16, 10, 2 };
    
    createCustomSegModel(TWO_CUSTOM_RAND, percentage1);
    createCustomSegModel(THREE_CUSTOM_RAND, percentage2);
    createCustomSegModel(FOUR_CUSTOM_RAND, percentage3);
    createCustomSegModel(TEN_CUSTOM_RAND, percentage4);


    return true;
    
}

/**
 * Builds four segments, one per statement frequency. Each pairs Statement Frequency equal to that
 * frequency with a Last Statement Date filter that uses column function MS, operator <= and an
 * offset string. A leftover segment follows.
 */
private void createStatementFrequencSegModel()
{
    // Offset strings passed verbatim as filter values. Their numbers 7, 14, 30 and 90 go with
    // weekly, bi-monthly, monthly and quarterly, in that order.
    final String MINUS_WEEK = "-m7";
    final String MINUS_BIMONTH = "-m14";
    final String MINUS_MONTH = "-m30";
    final String MINUS_QUARTER = "-m90";
    
    Debug.TE.println("create StatementFrequencSegModel");
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_STATEMENT_FREQUENCY);
    // Type 1 is used for every criteria model in this class; types 2 and 3 appear only for the
    // equal and custom random models.
    segmentModel.setType(1);
    segmentModel.update();

    AttributeRow statementFrequency = (AttributeRow)AttributeTable.getInstance().getRowByName("Statement Frequency", user.getCompanyID());
    AttributeRow lastStatementDate = (AttributeRow)AttributeTable.getInstance().getRowByName("Last Statement Date", user.getCompanyID());
    InterestRow statementInterest = (InterestRow)InterestTable.getInstance().getRowByName("Statement Sent", user.getCompanyID());

    SegmentRow segment = null;
    TQFilterRow filter = null;
    TargetingQueryRow tqRow = null;
    // Each segment is wired in a set order. The segment is created, its query is created and
    // written, the query is attached to the segment, the segment is written, and then filters are
    // created on the stored query.
    segment = segmentModel.createSegment();
    segment.setName("Weekly for New Members");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(statementFrequency);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Weekly", 10).update();
    filter = tqRow.createFilter();
    filter.setAttribute(lastStatementDate);
    // The date filter sets data type code 93 on itself, the same code Last Statement Date was
    // created with.
    filter.setDataType(93);
    filter.setColumnFunction("MS");
    filter.setOperator("<=");
    filter.update();
    filter.addValue(MINUS_WEEK, 10).update();
    
    segment = segmentModel.createSegment();
    segment.setName("Bi-monthly for New Members");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(statementFrequency);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Bi-monthly", 10).update();
    filter = tqRow.createFilter();
    filter.setAttribute(lastStatementDate);
    filter.setDataType(93);
    filter.setColumnFunction("MS");
    filter.setOperator("<=");
    filter.update();
    filter.addValue(MINUS_BIMONTH, 10).update();
    
    segment = segmentModel.createSegment();
    segment.setName("Monthly for New Members");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(statementFrequency);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Monthly", 10).update();
    filter = tqRow.createFilter();
    filter.setAttribute(lastStatementDate);
    filter.setDataType(93);
    filter.setColumnFunction("MS");
    filter.setOperator("<=");
    filter.update();
    filter.addValue(MINUS_MONTH, 10).update();
    
    segment = segmentModel.createSegment();
    segment.setName("Quarterly for New Customers");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(statementFrequency);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Quarterly", 10).update();
    filter = tqRow.createFilter();
    filter.setAttribute(lastStatementDate);
    filter.setDataType(93);
    filter.setColumnFunction("MS");
    filter.setOperator("<=");
    filter.update();
    filter.addValue(MINUS_QUARTER, 10).update();
    
    
    // In each standard type 1 model, createLeftOverSegment is called after the explicit segments;
    // the leftover row is only written and gets no query or filter.
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

/**
 * Builds four segments, each with a gender filter and a hair colour filter. Gender alternates by
 * index parity, and the colour comes from the Hair Color value list at the index modulo its size.
 * For example, i = 2 gives Male, the value at index 2, and the segment name Test Segment # 3.
 */
private void createPDSegModel()
{
    Debug.TE.println("Create sport segment model");

    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_CUST_BY_SPORT);
    segmentModel.setType(1);
    segmentModel.update();

    SegmentRow segment = null;
    AttributeRow gender = (AttributeRow)AttributeTable.getInstance().getRowByName("Gender", user.getCompanyID());
    AttributeRow hairColor = (AttributeRow)AttributeTable.getInstance().getRowByName("Hair Color", user.getCompanyID());

    // The values are read from the stored Hair Color attribute, so their order is whatever
    // getValues returns.
    VArray colors = hairColor.getValues();

    // Always four segments, however many colours exist. An empty value list would make i %
    // colors.size() throw ArithmeticException on the first pass.
    for (int i = 0; i < 4; i++)
    {
        segment = segmentModel.createSegment();
        segment.setName("Test Segment # " + (i + 1));
        TargetingQueryRow tqRow = segment.createTargetingQuery();
        tqRow.update();
        segment.setTargetingQuery(tqRow);
        segment.update();

        TQFilterRow filter = tqRow.createFilter();
        filter.setAttribute(gender);
        filter.setOperator("=");
        filter.update();
        // Even i gives Male and odd i gives Female, so segments 1 and 3 are male and segments 2
        // and 4 are female.
        filter.addValue((i % 2 == 0) ? "Male" : "Female", 10).update();

        filter = tqRow.createFilter();
        filter.setAttribute(hairColor);
        filter.setOperator("=");
        filter.update();
        // The modulo wraps when there are fewer than four colours: with three colours, segment i =
        // 3 reuses index 0.
        AttributeValueRow color = (AttributeValueRow)colors.elementAt(i % colors.size());
        filter.addValue(color.getValue(), 10).update();
    }

    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

/**
 * Builds one segment per stored value of Membership (Discount Club), each filtering on membership
 * equal to that value, followed by a leftover segment. With the three values written by
 * createPreferences, this gives three segments plus the leftover.
 */
private void createNLSegModel()
{
    Debug.TE.println("Create Membership Segment Model");
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_MEMBERSHIP);
    segmentModel.setType(1);
    segmentModel.update();
    SegmentRow segment = null;

    PreferenceRow membership = (PreferenceRow)PreferenceTable.getInstance().getRowByName("Membership (Discount Club)", user.getCompanyID());
    VArray members = membership.getValues();

    // The loop is driven by the stored value list, so a value added in createPreferences adds a
    // segment here with no other change.
    for (int i = 0; i < members.size(); i++)
    {
        PreferenceValueRow member = (PreferenceValueRow) members.elementAt(i);
        segment = segmentModel.createSegment();
        // The segment name and the filter value are both the stored value text; the Charter Member
        // value, for example, gives a segment named Charter Member.
        segment.setName(member.getValue());
        TargetingQueryRow tqRow = segment.createTargetingQuery();
        tqRow.update();
        segment.setTargetingQuery(tqRow);
        segment.update();

        TQFilterRow filter = tqRow.createFilter();
        filter.setPreference(membership);
        filter.setOperator("=");
        filter.update();
        filter.addValue(member.getValue(), 10).update();
    }

    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
 }

/**
 * Builds two models in one call. The first is a gender model with Men and Women segments. The
 * second crosses two purchase-level groups with two membership levels. Each model ends with a
 * leftover segment.
 */
private void createPSSegModel()
{
    Debug.TE.println("Create Gender Model");
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_GENDER);
    segmentModel.setType(1);
    segmentModel.update();

    AttributeRow gender = (AttributeRow)AttributeTable.getInstance().getRowByName("Gender", user.getCompanyID());
    AttributeRow purchaseLevel = (AttributeRow)AttributeTable.getInstance().getRowByName("Annual Purchase Level", user.getCompanyID());
    AttributeRow profession = (AttributeRow)AttributeTable.getInstance().getRowByName("Profession", user.getCompanyID());

    // Men and Women are split on the same Gender attribute, with the values Male and Female.
    SegmentRow segment = segmentModel.createSegment();
    segment.setName("Men");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    TQFilterRow filter = tqRow.createFilter();
    filter.setAttribute(gender);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Male", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Women");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(gender);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Female", 10).update();
    
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
    
    // The second model starts here, reusing the segmentModel, segment, tqRow and filter variables;
    // the gender model has already been written.
    Debug.TE.println("Create Purchase/Membership Model");
    segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_PURCHASE_MEMBERSHIP);
    segmentModel.setType(1);
    segmentModel.update();

    PreferenceRow membership = (PreferenceRow)PreferenceTable.getInstance().getRowByName("Membership (Discount Club)", user.getCompanyID());
    
    // Four segments: Member and Charter Member, each paired with the low group (0-100, 101-250,
    // 251-500) and with the high group (501-1000, 1000+). These strings must match the Annual
    // Purchase Level values written in createAttributes.
    segment = segmentModel.createSegment();
    segment.setName("Member Less than $500");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(purchaseLevel);
    filter.setOperator("in");
    filter.update();
    filter.addValue("0-100", 10).update();
    filter.addValue("101-250", 20).update();
    filter.addValue("251-500", 30).update();
    filter = tqRow.createFilter();
    filter.setPreference(membership);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Member", 10).update();
    
    segment = segmentModel.createSegment();
    segment.setName("Charter Member Less than $500");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(purchaseLevel);
    filter.setOperator("in");
    filter.update();
    filter.addValue("0-100", 10).update();
    filter.addValue("101-250", 20).update();
    filter.addValue("251-500", 30).update();
    filter = tqRow.createFilter();
    filter.setPreference(membership);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Charter Member", 10).update();
    
    segment = segmentModel.createSegment();
    segment.setName("Member More than $500");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(purchaseLevel);
    filter.setOperator("in");
    filter.update();
    filter.addValue("501-1000", 10).update();
    filter.addValue("1000+", 20).update();
    filter = tqRow.createFilter();
    filter.setPreference(membership);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Member", 10).update();
    
    segment = segmentModel.createSegment();
    segment.setName("Charter Member More than $500");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(purchaseLevel);
    filter.setOperator("in");
    filter.update();
    filter.addValue("501-1000", 10).update();
    filter.addValue("1000+", 20).update();
    filter = tqRow.createFilter();
    filter.setPreference(membership);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Charter Member", 10).update();
    
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
    
}

/**
 * Builds one segment that filters Last Name against a two-value list, plus the leftover. Last Name
 * is not created in this class, so it must already exist.
 */
private void createMCSegModel()
{
	Debug.TE.println("Create Membership Segment Model");
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_TEST_MAIL);
    segmentModel.setType(1);
    segmentModel.update();

    AttributeRow lastName = (AttributeRow)AttributeTable.getInstance().getRowByName("Last Name", user.getCompanyID());

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("LastName");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.setTargetingQuery(tqRow);
    segment.update();
    TQFilterRow filter = tqRow.createFilter();
    filter.setAttribute(lastName);
    filter.setOperator("in");
    filter.update();
    filter.addValue("Mei", 10).update();
    filter.addValue("Examplesoft", 20).update();

    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

private void createSingleFilterModel()
{
    Debug.TE.println("Create more Segment Model");
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_SINGLE_FILTER);
    segmentModel.setType(1);
    segmentModel.update();

    AttributeRow address1 = (AttributeRow)AttributeTable.getInstance().getRowByName("Address Line 1", user.getCompanyID());
    AttributeRow children = (AttributeRow)AttributeTable.getInstance().getRowByName("Presence of Children", user.getCompanyID());
    AttributeRow acctype  = (AttributeRow)AttributeTable.getInstance().getRowByName("Account Type", user.getCompanyID());

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("Address1");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    TQFilterRow filter = tqRow.createFilter();
    filter.setAttribute(address1);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Broadway", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Less than 3 Children");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(children);
    // This filter sets data type code 3, the code the statistics filters use, and compares with
    // the string 3 using <.
    filter.setOperator("<");
    filter.setDataType(3);
    filter.update();
    filter.addValue("3", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Account Home");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(acctype);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Home", 10).update();
    
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

/**
 * Builds three segments, and the targeting query of each holds two filters. The pairs are an
 * attribute with a statistics filter, an attribute with another statistics filter, or two
 * statistics filters. Type 4 filters name a view and column directly instead of a stored
 * attribute.
 */
private void createMultipleFilterModel()
{
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_MULTIPLE_FILTER);
    segmentModel.setType(1);
    segmentModel.update();

    AttributeRow address1 = (AttributeRow)AttributeTable.getInstance().getRowByName("Address Line 1", user.getCompanyID());
    AttributeRow children = (AttributeRow)AttributeTable.getInstance().getRowByName("Presence of Children", user.getCompanyID());

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("MultiFilter1");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    TQFilterRow filter = tqRow.createFilter();
    filter.setAttribute(address1);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Broadway", 10).update();
    
    // Second filter on the same query: TOTAL_MSGS_SENT in CUST_CURR_QUARTER_STAT_V greater than 2.
    filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_MSGS_SENT");
    filter.setTableName("CUST_CURR_QUARTER_STAT_V");
    filter.setOperator(">");
    filter.setDataType(3);
    filter.update();
    filter.addValue("2", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("MultiFilter2");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setAttribute(children);
    filter.setOperator("<");
    filter.setDataType(3);
    filter.update();
    filter.addValue("3", 10).update();
    
    // PRCNT_MSGS_CLICKED in CUST_AGG_STAT_V below 5, paired with the children filter above.
    filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("PRCNT_MSGS_CLICKED");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setDataType(3);
    filter.setOperator("<");
    filter.update();
    filter.addValue("5", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("MultiFilter3");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("PRCNT_MSGS_CLICKED");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setOperator(">");
    filter.setDataType(3);
    filter.update();
    filter.addValue("0", 10).update();
    
    filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_LINKS_CLICKED");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setOperator("=");
    filter.setDataType(3);
    filter.update();
    filter.addValue("2", 10).update();

    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

/**
 * Builds three statistics segments and a leftover: links clicked above 2, messages sent this week
 * equal to 2, and a date filter on LAST_MSG_SENT_DATE in CUST_RECENT_STATS.
 */
private void createBehaviorModel()
{
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_BEHAVIOR);
    segmentModel.setType(1);
    segmentModel.update();

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("Behavior1");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    TQFilterRow filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_LINKS_CLICKED");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setOperator(">");
    filter.setDataType(3);
    filter.update();
    filter.addValue("2", 10).update();

	segment = segmentModel.createSegment();
    segment.setName("Behavior2");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
	filter = tqRow.createFilter();
	filter.setType(4);
	filter.setColumnName("TOTAL_MSGS_SENT");
	filter.setTableName("CUST_CURR_WEEK_STAT_V");
	filter.setOperator("=");
	filter.setDataType(3);
	filter.update();
	filter.addValue("2", 10).update();

	segment = segmentModel.createSegment();
    segment.setName("Behavior3");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
	filter = tqRow.createFilter();
	// This filter uses type 2 with data type code 93 and the text value -3, unlike the type 4
	// numeric filters above.
	filter.setType(2);
	filter.setColumnName("LAST_MSG_SENT_DATE");
	filter.setTableName("CUST_RECENT_STATS");
	filter.setOperator(">");
	filter.setDataType(93);
	filter.update();
	filter.addValue("-3", 10).update();
	
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

/**
 * Splits on TOTAL_LINKS_CLICKED into equal to 0, equal to 1 and at least 2, then the leftover.
 */
private void createLinksclickedModel()
{
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_LINKS_CLICKED);
    segmentModel.setType(1);
    segmentModel.update();

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("Clicked0");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
   
	TQFilterRow filter = tqRow.createFilter();
	filter.setType(4);
	filter.setColumnName("TOTAL_LINKS_CLICKED");
	filter.setTableName("CUST_AGG_STAT_V");
	filter.setDataType(3);
	filter.setOperator("=");
	// Only the zero bucket sets outer join, the same pairing as the zero comparisons in
	// createSchwabAudiences.
	filter.setOuterJoin(true);
	filter.update();
	filter.addValue("0", 10).update();

	segment = segmentModel.createSegment();
	segment.setName("Clicked1");
	tqRow = segment.createTargetingQuery();
	tqRow.update();
	segment.update();
	filter = tqRow.createFilter();
	filter.setType(4);
	filter.setColumnName("TOTAL_LINKS_CLICKED");
	filter.setTableName("CUST_AGG_STAT_V");
	filter.setDataType(3);
	filter.setOperator("=");
	filter.update();
	filter.addValue("1", 10).update();

	segment = segmentModel.createSegment();
	segment.setName("Clicked>=2");
	tqRow = segment.createTargetingQuery();
	tqRow.update();
	segment.update();
	filter = tqRow.createFilter();
	filter.setType(4);
	filter.setColumnName("TOTAL_LINKS_CLICKED");
	filter.setTableName("CUST_AGG_STAT_V");
	filter.setDataType(3);
	filter.setOperator(">=");
	filter.update();
	filter.addValue("2", 10).update();
	
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

/**
 * Builds two single-filter segments, one on an attribute (Gender equal to Male) and one on a
 * statistics view (TOTAL_MSGS_CLICKED in CUST_CURR_QUARTER_STAT_V above 2), plus the leftover.
 */
private void createAttrib_behaviorModel()
{
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_ATTRIB_BEHAVIOR);
    segmentModel.setType(1);
    segmentModel.update();

    AttributeRow gender = (AttributeRow)AttributeTable.getInstance().getRowByName("Gender", user.getCompanyID());

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("Men");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    TQFilterRow filter = tqRow.createFilter();
    filter.setAttribute(gender);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Male", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("clicked in 2 months");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
	filter = tqRow.createFilter();
	filter.setType(4);
	filter.setColumnName("TOTAL_MSGS_CLICKED");
	filter.setTableName("CUST_CURR_QUARTER_STAT_V");
	filter.setOperator(">");
	filter.setDataType(3);
	filter.update();
	filter.addValue("2", 10).update();
    
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

/**
 * Builds two segments, Statement Frequency equal to Monthly and Consumer Source equal to Airline,
 * plus the leftover. Both value strings must match those written in createAttributes and
 * createPreferences.
 */
private void createSample_custset2SegModel()
{
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_SAMPLE_2);
    segmentModel.setType(1);
    segmentModel.update();

    AttributeRow statement = (AttributeRow)AttributeTable.getInstance().getRowByName("Statement Frequency", user.getCompanyID());

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("Monthly");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    TQFilterRow filter = tqRow.createFilter();
    filter.setAttribute(statement);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Monthly", 10).update();

    PreferenceRow consumer = (PreferenceRow)PreferenceTable.getInstance().getRowByName("Consumer Source", user.getCompanyID());

    segment = segmentModel.createSegment();
    segment.setName("Airline");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setPreference(consumer);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Airline", 10).update();
    
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}

/**
 * Builds six segments over two passes, one per statement frequency (bi-monthly, monthly,
 * quarterly) and per links-sent count i = 0 or 1. Each has a frequency filter and a
 * TOTAL_LINKS_SENT filter for the Statement Sent interest, and a leftover follows. For example,
 * pass i = 1 creates Monthly Statements & 1 links sent with filter value 1. Segments and queries
 * use the no-argument update, while the statistics filters go through tm with a commit after each.
 */
private void createStatementFrequencSegModel2()
{
    // Takes a manager of its own, replacing tm, and closes it at the end.
    tm = Database.getDB().getTransactionManager();
    Debug.TE.println("create StatementFrequencSegModel2");
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_STATEMENT_FREQUENCY2);
    segmentModel.setType(1);
    segmentModel.update();

    AttributeRow statementFrequency = (AttributeRow)AttributeTable.getInstance().getRowByName("Statement Frequency", user.getCompanyID());
    InterestRow statementInterest = (InterestRow)InterestTable.getInstance().getRowByName("Statement Sent", user.getCompanyID());

    // Two passes times three frequencies gives six explicit segments before the leftover.
    for (int i = 0; i < 2; i++)
    {
        SegmentRow segment = segmentModel.createSegment();
        segment.setName("Bi-monthly Statements & " + i + " links sent");
        TargetingQueryRow tqRow = segment.createTargetingQuery();
        tqRow.update();
        segment.setTargetingQuery(tqRow);
        segment.update();

        TQFilterRow filter = null;

        filter = tqRow.createFilter();
        filter.setAttribute(statementFrequency);
        filter.setOperator("=");
        filter.update(tm);
        filter.addValue("Bi-monthly", 10).update(tm);
        tm.commit();

        filter = tqRow.createFilter();
        filter.setType(4);
        filter.setTableName("CUST_INTEREST_STATS");
        filter.setColumnName("TOTAL_LINKS_SENT");
        filter.setIDColumnName("INTEREST_ID");
        filter.setIDColumnValue(statementInterest.getID());
        filter.setDataType(3);
        filter.setOperator("=");
        filter.update(tm);
        // String concatenation turns the loop index into the filter value, giving 0 or 1.
        filter.addValue(""+i, 10).update(tm);
        tm.commit();

        segment = segmentModel.createSegment();
        segment.setName("Monthly Statements & " + i + " links sent");
        tqRow = segment.createTargetingQuery();
        tqRow.update();
        segment.setTargetingQuery(tqRow);
        segment.update();
        filter = tqRow.createFilter();
        filter.setAttribute(statementFrequency);
        filter.setOperator("=");
        // These two writes use the no-argument update, whereas the first segment's frequency
        // filter in this pass went through tm followed by a commit.
        filter.update();
        filter.addValue("Monthly", 10).update();

        filter = tqRow.createFilter();
        filter.setType(4);
        filter.setTableName("CUST_INTEREST_STATS");
        filter.setColumnName("TOTAL_LINKS_SENT");
        filter.setIDColumnName("INTEREST_ID");
        filter.setIDColumnValue(statementInterest.getID());
        filter.setDataType(3);
        filter.setOperator("=");
        filter.update(tm);
        filter.addValue(""+i, 10).update(tm);
        tm.commit();

        segment = segmentModel.createSegment();
        segment.setName("Quarterly Statements & " + i + " links sent");
        tqRow = segment.createTargetingQuery();
        tqRow.update();
        segment.setTargetingQuery(tqRow);
        segment.update();
        filter = tqRow.createFilter();
        filter.setAttribute(statementFrequency);
        filter.setOperator("=");
        filter.update();
        filter.addValue("Quarterly", 10).update();
        
        filter = tqRow.createFilter();
        filter.setType(4);
        filter.setTableName("CUST_INTEREST_STATS");
        filter.setColumnName("TOTAL_LINKS_SENT");
        filter.setIDColumnName("INTEREST_ID");
        filter.setIDColumnValue(statementInterest.getID());
        filter.setDataType(3);
        filter.setOperator("=");
        filter.update(tm);
        filter.addValue(""+i, 10).update(tm);
		tm.commit();
    }

    // The leftover segment is declared here because the loop's segment variable is scoped inside
    // the loop.
    SegmentRow segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
    
    tm.close();
}

/**
 * Builds three segments and a leftover: no links clicked; a statement link clicked within the
 * window, through CUST_INTEREST_STAT_V keyed to the Statement Sent interest; and any click,
 * through CUST_RECENT_STATS. Filters and the leftover go through a dedicated manager. The first
 * two filters are committed as they are written, and the rest at the final commit.
 */
private void createMERecencySegModel()
{
    Debug.TE.println("create MERecency");
    tm = Database.getDB().getTransactionManager();
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_ME_RECENCY);
    segmentModel.setType(1);
    segmentModel.update();

    InterestRow statementInterest = (InterestRow)InterestTable.getInstance().getRowByName("Statement Sent", user.getCompanyID());

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("No links clicked");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    TQFilterRow filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_LINKS_CLICKED");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setOperator("=");
    filter.setDataType(3);
    filter.update(tm);
    filter.addValue("0", 10).update(tm);
   	// Commits right after the first filter's writes; the segment and query rows above were written
   	// without tm.
   	tm.commit();

    segment = segmentModel.createSegment();
    segment.setName("Recency of statement link clicked");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setType (2);
    // A type 2 date filter narrowed to one interest by INTEREST_ID; the value -1 is passed as text
    // with operator >=.
    filter.setColumnName("LAST_LINK_CLICK_DATE");
    filter.setTableName("CUST_INTEREST_STAT_V");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(statementInterest.getID());
    filter.setDataType(93);
    filter.setOperator(">=");
    filter.update(tm);
    filter.addValue ("-1", 10).update(tm);
    tm.commit();


    segment = segmentModel.createSegment();
    segment.setName("Recency of click");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    filter = tqRow.createFilter();
    filter.setType(2);
    filter.setColumnName("LAST_LINK_CLICK_DATE");
    filter.setTableName("CUST_RECENT_STATS");
    filter.setDataType(93);
    filter.setOperator(">=");
    filter.update(tm);
    filter.addValue("-1", 10).update(tm);

    segment = segmentModel.createLeftOverSegment();
    // Here the leftover segment is written through tm, so the final commit covers it together with
    // the last filter.
    segment.update(tm);
    Debug.TE.println("Created LeftOver Segment");
    
    // The final commit covers the writes since the previous commit, and then the manager is
    // closed.
    tm.commit();
    tm.close();
}

/**
 * Builds five segments on TOTAL_CLICK_VALUE, followed by a leftover: equal to 0 overall, at least
 * 0.05 for the Statement Sent interest, then at least 2, 1.05 and 0.33 overall. Thresholds are
 * decimal strings under data type code 3. The ranges overlap: a value of 2.5 passes the >=2,
 * >=1.05 and >=0.33 filters alike, and this method does not choose which segment such a customer
 * lands in.
 */
private void createMEClickValSegModel()
{
    Debug.TE.println("create MEClickVal");
    tm = Database.getDB().getTransactionManager();
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_ME_CLICKVALUE);
    segmentModel.setType(1);
    segmentModel.update();

    InterestRow statementInterest = (InterestRow)InterestTable.getInstance().getRowByName("Statement Sent", user.getCompanyID());

    SegmentRow segment = segmentModel.createSegment();
    segment.setName("Zero click value");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    TQFilterRow filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_CLICK_VALUE");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setOperator("=");
    filter.setDataType(3);
    filter.update(tm);
    filter.addValue("0", 10).update(tm);
    tm.commit();

    segment = segmentModel.createSegment();
    segment.setName("Interest click value");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_CLICK_VALUE");
    // The interest-specific click value is read from CUST_INTEREST_STATS, with INTEREST_ID set to
    // the ID of Statement Sent.
    filter.setTableName("CUST_INTEREST_STATS");
    filter.setIDColumnName("INTEREST_ID");
    filter.setIDColumnValue(statementInterest.getID());
    filter.setDataType(3);
    filter.setOperator(">=");
    filter.update(tm);
    filter.addValue ("0.05", 10).update(tm);
    tm.commit();
  
	// The overall thresholds 2, 1.05 and 0.33 are created in descending order.
	segment = segmentModel.createSegment();
    segment.setName("Click val>=2");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_CLICK_VALUE");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setOperator(">=");
    filter.setDataType(3);
    filter.update(tm);
    filter.addValue("2", 10).update(tm);
    tm.commit();

	segment = segmentModel.createSegment();
    segment.setName("Click val>=1.05");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_CLICK_VALUE");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setOperator(">=");
    filter.setDataType(3);
    filter.update(tm);
    filter.addValue("1.05", 10).update(tm);
    tm.commit();
    
	segment = segmentModel.createSegment();
    segment.setName("Click val>=0.33");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    filter = tqRow.createFilter();
    filter.setType(4);
    filter.setColumnName("TOTAL_CLICK_VALUE");
    filter.setTableName("CUST_AGG_STAT_V");
    filter.setOperator(">=");
    filter.setDataType(3);
    filter.update(tm);
    filter.addValue("0.33", 10).update(tm);

    // As in the recency model, the leftover segment goes through tm so that the final commit
    // includes it.
    segment = segmentModel.createLeftOverSegment();
    segment.update(tm);
    Debug.TE.println("Created LeftOver Segment");
    
    tm.commit();
    tm.close();
}

/**
 * Creates a type 2 model with count bare segments, with no targeting query, filter or leftover
 * segment. Names carry the model counter and a 1-based index: the first call with 3 gives 1: Equal
 * #1 to 1: Equal #3, and the next call with 4 gives 2: Equal #1 to 2: Equal #4. A count of 0 or
 * less creates the model with no segments.
 */
private void createEqualSegModel(String name, int count)
{
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName (name);
    // Type 2 marks the equal split; no share value is set, unlike in the type 3 custom models.
    segmentModel.setType (2);
    segmentModel.update();

    for(int i = 0; i < count; i++)
    {
        SegmentRow segment = segmentModel.createSegment();
        segment.setName(currentEqRandSegModel + ": " + "Equal #"+(i + 1));
        segment.update();
    }
    // Incremented after all segments have been written, so every segment of one model shares the
    // same prefix.
    currentEqRandSegModel++;
}

/**
 * Creates a type 3 model with one segment per entry of percentage, each storing its share through
 * setSegmentValue, and then a leftover segment holding 100 minus the sum. Names combine the model
 * counter and the share, for example 1: 32 % and 1: 24 % for the first model.
 */
private void createCustomSegModel(String name, int[] percentage)
{
    int tp = 100;
    SegmentRow segment = null;
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(name);
    // Type 3 carries an explicit segment value on every segment, including the leftover.
    segmentModel.setType(3);
    segmentModel.update();

    for(int i = 0; i < percentage.length; i++)
    {
        segment = segmentModel.createSegment();
        segment.setName(currentCustomSegModel + ": " + percentage[i] + " %");
        // The share is stored as given, for example 32 for the first entry of {32, 24}.
        segment.setSegmentValue(percentage[i]);
        // tp holds the running remainder and nothing bounds it. Shares summing above 100 would
        // leave a negative value for the leftover, and an empty array leaves the full 100.
        tp -= percentage[i];
        segment.update();
    }
    // the left-over segment gets whatever percentage remains
    segment = segmentModel.createLeftOverSegment();
    segment.setSegmentValue(tp);
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
    // Advanced only after the leftover is written. Like the equal counter it is never reset, so a
    // second load on the same instance continues the numbering from where the first stopped.
    currentCustomSegModel++;
}

/**
 * Builds the two optional criteria models from the optional attributes, using the no-argument
 * update for every write. The first has ten segments, each requiring a promotion name together
 * with either a No access flag or a Source ID condition. The second matches a promotion name with
 * its access and extended flags, or with an access flag plus a Promotion Participated string or
 * pattern, and ends with a leftover segment.
 */
private void createSchwabSegModels()
{
    // All fourteen attributes are fetched by name up front for the user's company; each was
    // created in createSchwabAttribs.
    AttributeRow promoName = (AttributeRow)AttributeTable.getInstance().getRowByName("Source Promotion Name", user.getCompanyID());
    AttributeRow sourceID = (AttributeRow)AttributeTable.getInstance().getRowByName("Source ID", user.getCompanyID());
    AttributeRow promoPart = (AttributeRow)AttributeTable.getInstance().getRowByName("Promotion Participated", user.getCompanyID());
    AttributeRow promoDate = (AttributeRow)AttributeTable.getInstance().getRowByName("Source Promotion Effective Date", user.getCompanyID());
    AttributeRow isSchwab  = (AttributeRow)AttributeTable.getInstance().getRowByName("Is Schwab Customer", user.getCompanyID());
    AttributeRow counterERC = (AttributeRow)AttributeTable.getInstance().getRowByName("ERC Counter", user.getCompanyID());
    AttributeRow counterMFRC = (AttributeRow)AttributeTable.getInstance().getRowByName("MFRC Counter", user.getCompanyID());
    AttributeRow extendedMFRC = (AttributeRow)AttributeTable.getInstance().getRowByName("MFRC Extended", user.getCompanyID());
    AttributeRow accessSS = (AttributeRow)AttributeTable.getInstance().getRowByName("SS Allowed Access", user.getCompanyID());
    AttributeRow extendedSS = (AttributeRow)AttributeTable.getInstance().getRowByName("SS Extended", user.getCompanyID());
    AttributeRow accessAC = (AttributeRow)AttributeTable.getInstance().getRowByName("AC Allowed Access", user.getCompanyID());
    AttributeRow extendedAC = (AttributeRow)AttributeTable.getInstance().getRowByName("AC Extended", user.getCompanyID());
    AttributeRow accessMFRC = (AttributeRow)AttributeTable.getInstance().getRowByName("MFRC Allowed Access", user.getCompanyID());
    AttributeRow accessERC = (AttributeRow)AttributeTable.getInstance().getRowByName("ERC Allowed Access", user.getCompanyID());

    InterestRow statementInterest = (InterestRow)InterestTable.getInstance().getRowByName("Statement Sent", user.getCompanyID());

    Debug.TE.println("create Welcome Message Model");
    SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_SCHWAB_1);
    segmentModel.setDescription("This is the Northwind Segment Model for the first message in a series of four.");
    segmentModel.setType(1);
    segmentModel.update();

    // Segments 1 and 2 pair a promotion name with its matching Allowed Access flag set to No.
    SegmentRow segment = segmentModel.createSegment();
    segment.setName("Segment 1");
    TargetingQueryRow tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    TQFilterRow filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessMFRC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Segment 2");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();
    
    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Equity Report Cards", 10).update();
    
    filter = tqRow.createFilter();
    filter.setAttribute(accessERC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Segment 3");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    // Segments 3 to 6 require Source ID to equal a fixed string, each with one of the four
    // promotion names. Segments 7 to 10 repeat those names with Source ID <> that same string.
    filter = tqRow.createFilter();
    filter.setAttribute(sourceID);
    filter.setOperator("=");
    filter.update();
    filter.addValue("northwind.example", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Analyst Center", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Segment 4");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    filter = tqRow.createFilter();
    filter.setAttribute(sourceID);
    filter.setOperator("=");
    filter.update();
    filter.addValue("northwind.example", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Stock Screener", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Segment 5");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    filter = tqRow.createFilter();
    filter.setAttribute(sourceID);
    filter.setOperator("=");
    filter.update();
    filter.addValue("northwind.example", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Equity Report Cards", 10).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 6");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    filter = tqRow.createFilter();
    filter.setAttribute(sourceID);
    filter.setOperator("=");
    filter.update();
    filter.addValue("northwind.example", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Segment 7");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    filter = tqRow.createFilter();
    filter.setAttribute(sourceID);
    filter.setOperator("<>");
    filter.update();
    filter.addValue("northwind.example", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Analyst Center", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Segment 8");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    filter = tqRow.createFilter();
    filter.setAttribute(sourceID);
    filter.setOperator("<>");
    filter.update();
    filter.addValue("northwind.example", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Stock Screener", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Segment 9");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    filter = tqRow.createFilter();
    filter.setAttribute(sourceID);
    filter.setOperator("<>");
    filter.update();
    filter.addValue("northwind.example", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Equity Report Cards", 10).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 10");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();

    filter = tqRow.createFilter();
    filter.setAttribute(sourceID);
    filter.setOperator("<>");
    filter.update();
    filter.addValue("northwind.example", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    // The second model starts here, reusing the local variables; the first model's rows are
    // already written.
    Debug.TE.println("create 7 Day Message Model");
    segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().createRow(user);
    segmentModel.setName(SEGMODEL_SCHWAB_2);
    segmentModel.setDescription("This is the Northwind Segment Model for the second message in a series of four.");
    segmentModel.setType(1);
    segmentModel.update();

    // Segments 1 to 3 require a promotion name plus both its Extended and Allowed Access flags set
    // to Yes.
    segment = segmentModel.createSegment();
    segment.setName("Segment 1");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	
    
    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Stock Screener", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(extendedSS);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Yes", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessSS);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Yes", 10).update();
    
    segment = segmentModel.createSegment();
    segment.setName("Segment 2");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Analyst Center", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(extendedAC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Yes", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessAC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Yes", 10).update();
    
    segment = segmentModel.createSegment();
    segment.setName("Segment 3");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(extendedMFRC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Yes", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessMFRC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Yes", 10).update();

	// Segments 16 to 19 each pair a promotion name and its No access flag with an exact Promotion
	// Participated string.
	segment = segmentModel.createSegment();
    segment.setName("Segment 16");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Stock Screener", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessSS);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    // Promotion Participated is unbounded and this class adds no values for it, so these strings
    // are not drawn from a stored value list.
    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("=");
    filter.update();
    filter.addValue("-AC-ERC-MFRC+SS", 10).update();

  	segment = segmentModel.createSegment();
    segment.setName("Segment 17");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Analyst Center", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessAC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("=");
    filter.update();
    filter.addValue("+AC-ERC-MFRC-SS", 10).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 18");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Equity Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessERC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("=");
    filter.update();
    filter.addValue("-AC+ERC-MFRC-SS", 10).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 19");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessMFRC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("=");
    filter.update();
    filter.addValue("-AC-ERC+MFRC-SS", 10).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 20");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Stock Screener", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessSS);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    // From segment 20 on, the Promotion Participated filter uses in with two pattern strings
    // containing %, added with second arguments 10 and 20; the strings are stored verbatim.
    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("-AC%-MFRC%", 10).update();
    filter.addValue("%+ERC%-MFRC%", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 21");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Stock Screener", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessSS);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("-AC%+ERC%", 10).update();
    filter.addValue("-AC%+MFRC%", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 22");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Stock Screener", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessSS);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("%-ERC%+MFRC%", 10).update();
    filter.addValue("+AC%-ERC%", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 23");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Analyst Center", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessAC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("%+ERC%-SS", 10).update();
    filter.addValue("%+MFRC%-SS", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 24");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Analyst Center", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessAC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("%-ERC%+MFRC%", 10).update();
    filter.addValue("%-ERC%+SS", 20).update();
    
	segment = segmentModel.createSegment();
    segment.setName("Segment 25");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Analyst Center", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessAC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();
    
    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("%-MFRC%+SS", 10).update();
    filter.addValue("%+ERC%-MFRC%", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 26");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

	filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Equity Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessERC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("-AC%+MFRC%", 10).update();
    filter.addValue("-AC%+SS", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 27");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

	filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Equity Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessERC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("%-MFRC%+SS", 10).update();
    filter.addValue("+AC%-MFRC%", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 29");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessMFRC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("%+ERC%-SS", 10).update();
    filter.addValue("+AC%-SS", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 30");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessMFRC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("+AC%-ERC%", 10).update();
    filter.addValue("%-ERC%+SS", 20).update();
    
	segment = segmentModel.createSegment();
    segment.setName("Segment 31");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessMFRC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("in");
    filter.update();
    filter.addValue("-AC%+SS", 10).update();
    filter.addValue("-AC%+ERC%", 20).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 32");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	
   
	filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Stock Screener", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessSS);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    // Segments 32 to 35 use the same all-plus Promotion Participated string, each with one
    // promotion name and that promotion's access flag set to No.
    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("=");
    filter.update();
    filter.addValue("+AC+ERC+MFRC+SS", 10).update();

    segment = segmentModel.createSegment();
    segment.setName("Segment 33");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Analyst Center", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessAC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("=");
    filter.update();
    filter.addValue("+AC+ERC+MFRC+SS", 10).update();

	segment = segmentModel.createSegment();
    segment.setName("Segment 34");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Equity Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessERC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("=");
    filter.update();
    filter.addValue("+AC+ERC+MFRC+SS", 10).update(); 

	segment = segmentModel.createSegment();
    segment.setName("Segment 35");
    tqRow = segment.createTargetingQuery();
    tqRow.update();
    segment.update();	

    filter = tqRow.createFilter();
    filter.setAttribute(promoName);
    filter.setOperator("=");
    filter.update();
    filter.addValue("Mutual Fund Report Cards", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(accessMFRC);
    filter.setOperator("=");
    filter.update();
    filter.addValue("No", 10).update();

    filter = tqRow.createFilter();
    filter.setAttribute(promoPart);
    filter.setOperator("=");
    filter.update();
    filter.addValue("+AC+ERC+MFRC+SS", 10).update(); 

    // The leftover segment closes the 7 Day Message model and is written with the no-argument
    // update, like the rest of this method.
    segment = segmentModel.createLeftOverSegment();
    segment.update();
    Debug.TE.println("Created LeftOver Segment");
}


}
