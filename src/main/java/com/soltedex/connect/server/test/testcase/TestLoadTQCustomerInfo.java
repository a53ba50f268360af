/*
 * Seeds the reference data that later targeting-query customer tests use: external attributes,
 * preferences, one audience with a single filter, and two random segment models. loadData runs
 * four steps in order. The audience step looks up an attribute by name, so it relies on the
 * attribute step having run before it. The attribute, preference and audience steps each build
 * their rows inside a do-while that takes a fresh TransactionManager into the shared field tm and
 * repeats the whole batch until commit returns true. The segment-model step calls update() with no
 * transaction manager.
 */
package com.soltedex.connect.server.test.testcase;

import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

public class TestLoadTQCustomerInfo extends CRMTest
{
    /**
     * Names given to the two segment models created in createSegmentModels.
     */
    public static final String TEN_EQUAL_RANDOM = "10 Equal Random Segments";
    public static final String TEN_CUSTOM_RANDOM = "10 Custom Random Segments";
    /**
     * Name given to the single audience row created in createAudiences.
     */
    public static final String audience_0001 = "audience_0001";



		public TestLoadTQCustomerInfo()
		{
			super("TestLoadCustomerInfo");
		}
		
		/* (non-Javadoc)
		 * @see com.soltedex.connect.server.test.CRMTest#loadData()
		 */
		public TestResult loadData()
		{
			// Steps must stay in this order: createAudiences reads back an attribute that
			// createAttributes stored.
			Debug.TE.println("Create test attribute");
			
			updateProgress("Create attributes");
			createAttributes();
		    
		    Debug.TE.println("Create test preferences");
		    updateProgress("Create preferences");
		    createPreferences();
		    
		    Debug.TE.println("Create audience");
		    createAudiences();
		    
		    Debug.TE.println("Create segment models");
			createSegmentModels();
		
		    
			return TestResult.Success;
		}
		/* (non-Javadoc)
		 * @see com.soltedex.connect.server.test.CRMTest#checkResult()
		 */
		public TestResult checkResult()
		{
			// No verification is done here; the result is Success whatever loadData wrote.
			return TestResult.Success;
		}

		/**
		 * Shared by createAttributes, createPreferences and createAudiences, each of which
		 * overwrites it with its own transaction manager on every retry pass.
		 */
		private TransactionManager tm = null;
	
	/**
	 * Holds only the most recently built attribute row; each call below replaces it.
	 */
	private AttributeRow attributeRow = null;
	private void createAttributes()
	{
		Debug.TE.println("Create attributes");
	
		// On a failed commit the loop starts again with a new transaction manager and creates
		// every row of the batch anew, so one pass is an all-or-nothing unit.
		do
		{
			tm = Database.getDB().getTransactionManager();
					
			// Each attribute is built unsaved by createExtAttribute and only written into the
			// transaction by the update(tm) that follows.
			attributeRow = createExtAttribute(
				"attribute_0001", false, 3);
			attributeRow.update(tm);
			attributeRow = createExtAttribute("attribute_0002", false,
											  3);
			attributeRow.update(tm);
			attributeRow = createExtAttribute("attribute_0003", false,
											  3);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0004", false,
											  3);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0005", false,
											  12);
			attributeRow.update(tm);
			attributeRow = createExtAttribute("attribute_0006", false,
											  12);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0007", false,
											  12);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0008", false,
											  1);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0009", false,
											  1);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0010", false,
											  1);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0011", false,
											  93);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0012", false,
											  93);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0013", false,
											  93);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute("attribute_0014", false,
											  93);
			attributeRow.update(tm);	
		

			// The only bounded attribute; it is updated first and then given two allowed values,
			// each written through the same transaction.
			attributeRow = createExtAttribute(
				"attribute_0020", true, 12);
			attributeRow.update(tm);
			attributeRow.addValue("value_001").update(tm);
			attributeRow.addValue("value_002").update(tm);
					
			attributeRow = createExtAttribute(
				"attribute_a", false, 3);
			attributeRow.update(tm);
			
			attributeRow = createExtAttribute(
				"attribute_b", false, 3);
			attributeRow.update(tm);
					
			attributeRow = createExtAttribute(
				"attribute_c", false, 93);
			attributeRow.update(tm);
					
			attributeRow = createExtAttribute(
				"attr_smart_a", false, 3);
			attributeRow.update(tm);		
								
		}while (!tm.commit());
		// Reached only after a commit has returned true.
		tm.close();
	}

	/**
	 * Builds an attribute row owned by the inherited user but does not persist it; the caller must
	 * call update(tm).
	 */
	private AttributeRow createExtAttribute(
		String name, boolean bounded, int dataType)
	{
		AttributeRow attributeRow = 
			(AttributeRow) AttributeTable.getInstance().createRow(user);
		
		attributeRow.setName(name);
		attributeRow.setBounded(bounded);
		attributeRow.setDataType(dataType);
		return attributeRow;
	}


	/**
	 * Like attributeRow, holds only the last preference row built.
	 */
	private PreferenceRow preferenceRow = null;
	private void createPreferences()
	{
		Debug.TE.println("Create preferences");
	
		do
		{
			tm = Database.getDB().getTransactionManager();
					
			// These values probe numeric extremes: zero, tiny positive and negative fractions,
			// plus and minus one, and very long positive and negative digit strings.
			preferenceRow = createExtPreference(
				"preference_0001", true, 3);
			preferenceRow.update(tm);
			preferenceRow.addValue("0").update(tm);					
			preferenceRow.addValue(".0000000000000000000000000000000000000001").update(tm);
			preferenceRow.addValue("-.0000000000000000000000000000000000000001").update(tm);
			preferenceRow.addValue("1").update(tm);
			preferenceRow.addValue("-1").update(tm);					
			preferenceRow.addValue("99999999999999999999999999999999999999999999999999999999999999999999999999999999").update(tm);
			preferenceRow.addValue("-9999999999999999999999999999999999999999999999999999999999999999999999999999999").update(tm);
			
			preferenceRow = createExtPreference(
				"preference_0002", true, 3);
			preferenceRow.update(tm);	
			preferenceRow.addValue("0").update(tm);
			preferenceRow.addValue("1").update(tm);
			preferenceRow.addValue("-1").update(tm);
			preferenceRow.addValue("2").update(tm);
			preferenceRow.addValue("10").update(tm);
			preferenceRow.addValue(".1").update(tm);
			preferenceRow.addValue("-.1").update(tm);
			
			// Values are listed in ascending order, bracketing plus and minus ten by a tiny
			// fraction on each side, then eleven, then the long extreme strings at both ends.
			preferenceRow = createExtPreference(
				"preference_0003", true, 3);
			preferenceRow.update(tm);
			preferenceRow.addValue("-9999999999999999999999999999999999999999999999999999999999999999999999999999999").update(tm);
			preferenceRow.addValue("-11").update(tm);
			preferenceRow.addValue("-10.0000000000000000000000000000000000000000000000000000000000000000000000000001").update(tm);
			preferenceRow.addValue("-10").update(tm);
			preferenceRow.addValue("0").update(tm);
			preferenceRow.addValue("10").update(tm);
			preferenceRow.addValue("10.00000000000000000000000000000000000000000000000000000000000000000000000000001").update(tm);
			preferenceRow.addValue("11").update(tm);
			preferenceRow.addValue("99999999999999999999999999999999999999999999999999999999999999999999999999999999").update(tm);			
			
			// Unbounded preferences are stored with no allowed values.
			preferenceRow = createExtPreference(
					"preference_0004", false, 12);
			preferenceRow.update(tm);	
			preferenceRow = createExtPreference(
				"preference_0005", false, 12);
			preferenceRow.update(tm);
			preferenceRow = createExtPreference(
				"preference_0006", false, 12);
			preferenceRow.update(tm);
				
			preferenceRow = createExtPreference(
				"preference_0007", false, 1);
			preferenceRow.update(tm);
			preferenceRow = createExtPreference(
				"preference_0008", false, 1);
			preferenceRow.update(tm);
			preferenceRow = createExtPreference(
				"preference_0009", false, 1);
			preferenceRow.update(tm);
				
			preferenceRow = createExtPreference(
				"preference_0010", false, 93);
			preferenceRow.update(tm);
			preferenceRow = createExtPreference(
				"preference_0011", false, 93);
			preferenceRow.update(tm);
			preferenceRow = createExtPreference(
				"preference_0012", false, 93);
			preferenceRow.update(tm);		
		
			preferenceRow = createExtPreference(
				"preference_a", false, 12);
			preferenceRow.update(tm);
		
			preferenceRow = createExtPreference(
				"preference_b", false, 1);
			preferenceRow.update(tm);
								
		}while (!tm.commit());
		tm.close();
	}


	/**
	 * Same pattern as createExtAttribute: the row is returned unsaved and the caller writes it
	 * with update(tm).
	 */
	private PreferenceRow createExtPreference(
		String name, boolean bounded, int dataType)
	{
		PreferenceRow preferenceRow = 
			(PreferenceRow) PreferenceTable.getInstance().createRow(user);
		preferenceRow.setName(name);
		preferenceRow.setBounded(bounded);
		preferenceRow.setDataType(dataType);
		
		return preferenceRow;
	}

	/**
	 * Public, so the last created audience and filter rows remain readable after loadData.
	 */
	public TargetingQueryRow audience = null;
	public TQFilterRow filter = null;

	
	/**
	 * Creates one audience and a single equality filter on it inside one retried transaction;
	 * returns true once the commit succeeds.
	 */
	public boolean createAudiences() 
	{
		do {
			tm = Database.getDB().getTransactionManager();
			
			audience =
			 
			(TargetingQueryRow)
				TargetingQueryTable.getInstance().createRow(user);
			audience.setType(2);
			audience.setName(audience_0001);
			// The audience is written into the transaction before its filter is created from it.
			audience.update(tm);
			
			// Looks up the attribute named attribute_0002 within the user's company; it becomes
			// the filter's attribute.
			AttributeRow attribute_0020 = (AttributeRow)
				AttributeTable.getInstance().getRowByName(
					"attribute_0002", user.getCompanyID());
			
			filter = audience.createFilter();
			filter.setAttribute(attribute_0020);
			filter.setOperator("=");
			filter.update(tm);
			// The filter value row is added only after the filter itself has been updated in the
			// same transaction.
			filter.addValue("value_001", 10).update(tm);
						
		} while (!tm.commit());

		tm.close();
		// The only exit is after a successful commit, so the result is always true.
		return true;

	}
	
	/**
	 * Numbers used as the "TQ<n>" prefix in segment names; each is incremented after its model is
	 * built, so a single loadData run on a new instance uses 1 for both.
	 */
	private int currentCustomSegModel = 1;
	private int currentEqRandSegModel = 1;
	
	/**
	 * Builds one model of ten equal segments and one of ten custom segments. The custom
	 * percentages add up to 100: 3.8+5.6+6.2+18.5 = 34.1, +11.5+13.7 = 59.3, +20.8+9.8 = 89.9,
	 * +4.8+5.3 = 100.0.
	 */
	public boolean createSegmentModels() {
			createEqualSegModel(TEN_EQUAL_RANDOM, 10);

			double[] percentage =
				{ 3.8, 5.6, 6.2, 18.5, 11.5, 13.7, 20.8, 9.8, 4.8, 5.3 };
			createCustomSegModel(TEN_CUSTOM_RANDOM, percentage);
		return true;
	}
	
	
	/**
	 * The model is saved before its segments are created from it. For the first model and count
	 * 10, the segments are named "TQ1: Equal #1" through "TQ1: Equal #10".
	 */
	private void createEqualSegModel(String name, int count) 
	{
		SegmentModelTable smt = SegmentModelTable.getInstance();
		SegmentModelRow model = (SegmentModelRow) smt.createRow(user);
		model.setName(name);
		// equal random segment model
		model.setType(2);
		model.update();
		for (int i = 0; i < count; i++) {
			SegmentRow segment = model.createSegment();
			segment.setName("TQ"+currentEqRandSegModel+": "+"Equal #" + (i + 1));
			segment.update();
		}
		currentEqRandSegModel++;
	}
	
	/**
	 * Creates one segment per array entry and stores the percentage as the segment value, e.g. the
	 * first becomes "TQ1: 3.8 %" with value 3.8. An empty array yields a model with no segments.
	 */
	private void createCustomSegModel(String name, double[] percentage) 
	{
		SegmentModelTable smt = SegmentModelTable.getInstance();
		SegmentModelRow model = (SegmentModelRow) smt.createRow(user);
		model.setName(name);
		// custom random segment model
		model.setType(3);
		model.update();
		for (int i = 0; i < percentage.length; i++) {
			SegmentRow segment = model.createSegment();
			segment.setName("TQ"+currentCustomSegModel+": "+percentage[i] + " %");
			segment.setSegmentValue(percentage[i]);
			segment.update();
		}
		currentCustomSegModel++;
	}

	
}
