package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Numbers;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

public class TestLoadSegmentModel extends CRMTest {
	public TestLoadSegmentModel() {
		super("TestLoadSegmentModel");
	}

	/**
	 * Load a Segment Model from the config values, creating a leftover
	 * segment when needed, and update the progress.
	 * 
	 */
	public TestResult loadData() {
		return TestSegmentModel();

	}

	public TestResult checkResult() {
		return TestResult.Success;
	}

	/**
	 * Only progress code 0 loads a model; any other code returns success without doing anything.
	 */
	private TestResult TestSegmentModel() {
		try {
			switch (testRow.getProgressCode()) {
			case 0:
				/* Reads the names of the Segment Model from the Config file */
				while (!CreateSM())
					;
			}
		} catch (FailureException e) {
			updateProgress(e.getMessage());
			Errors.println(e);
			return TestResult.Failure;
		}
		return TestResult.Success;
	}

	/* Creates Segment Model from the values defined in the Config file */
	private boolean CreateSM() throws FailureException {
		boolean leftOverNeeded = false;
		// Starts at 100 and each random custom segment subtracts its percent; with segments of 30
		// and 50 the leftover segment gets 20. Nothing checks that the total stays within 100.
		int tp = 100; // percent left over for the leftover segment
		TransactionManager tm = Database.getDB().getTransactionManager();

		// Get model name and type
		String modelName = getValue("SegModel.name");
		String modelType = getValue("SegModel.type");
		String noOfSegments = getValue("SegModel.noOfSegments");

		int modelTypeCode = 0;
		SegmentModelRow segmentModel = (SegmentModelRow) SegmentModelTable
				.getInstance().createRow(user);
		segmentModel.setName(modelName);
		// find out the type of this SM
		if (modelType.equalsIgnoreCase("normal")) {
			// this is basic model type
			modelTypeCode = 1;
			leftOverNeeded = true;
		} else if (modelType.equalsIgnoreCase("random custom")) {
			// random with custom percentage
			modelTypeCode = 3;
			leftOverNeeded = true;

		} else if (modelType.equalsIgnoreCase("random equal")) {
			// random with equal percentage
			modelTypeCode = 2;
		} else {
			throw new FailureException("Invalid type \"" + modelType
					+ "\" for Segment Model");
		}
		segmentModel.setType(modelTypeCode);
		segmentModel.update();

		// now process the segments one by one
		int segmentCount = Numbers.getInt(noOfSegments, -1);
		// Numbers.getInt returns -1 here for a value it cannot parse, so -1 is taken as invalid
		// input; the loop below runs for counts from 1 up.
		if (segmentCount == -1)
			throw new FailureException("Invalid numberOfSegments: "
					+ noOfSegments);

		for (int i = 1; i < segmentCount + 1; i++) {
			String segmentName = getValue("SegModel.segment" + i + ".name");

			SegmentRow segment = segmentModel.createSegment();
			// The config lookup is tested for the text "null", which is how an absent segment name
			// is detected here.
			if (segmentName.equals("null"))
				throw new FailureException("Segment name missing");
			segment.setName(segmentName);

			// now depending upon the Segment Model type, we need to do finish
			// one
			// or more operations. We should also validate some of the input
			// data here(e.g TAGQL in case of normal type or the percentage for
			// all the segments fot random custom)
			if (modelType.equalsIgnoreCase("random custom")) {
				// need to read the percentage field also
				String percentStr = getValue("SegModel.segment" + i
						+ ".percent");
				int percent = Numbers.getInt(percentStr, -1);

				if (percent == -1)
					throw new FailureException(
							"Invalid percentage for random custom segment");

				segment.setSegmentValue(percent);
				// Only random custom segments reduce tp; a percent of -1 is rejected above, but
				// other negative values pass.
				tp -= percent;
			} else if (modelType.equalsIgnoreCase("normal")) {
				String segmentTQName = getValue("SegModel.segment" + i + ".TQ");
				TargetingQueryRow segmentTQ = (TargetingQueryRow) TargetingQueryTable
						.getInstance().getRowByName(segmentTQName,
								user.getCompanyID());
				// In normal models every segment needs a targeting query that already exists for
				// the user's company.
				if (segmentTQ == null) {
					throw new FailureException(segmentTQName
							+ ": segment not loaded");
				}
				segment.setTargetingQuery(segmentTQ);
			}

			segment.update();

		}

		// Create left over segment, if needed
		if (leftOverNeeded
				|| getValue("SegModel.createLeftOverSegment").toLowerCase()
						.startsWith("y")) {
			SegmentRow segment = segmentModel.createLeftOverSegment();
			if (modelType.equalsIgnoreCase("random custom")) {
				segment.setSegmentValue(tp);
			}
			segment.update();
			Debug.TE.println("Created LeftOver segment for " + modelName);
		}

		// The progress code moves on in the same transaction as the model, so the model and its
		// progress are committed together.
		updateProgressCode(tm, testRow.getProgressCode() + 1);
		try {
			return tm.commit();
		} finally {
			// The transaction manager is closed whether the commit returns or throws.
			tm.close();
		}
	}

	class FailureException extends Exception {
		private Exception e;

		public FailureException() {
			super();
		}

		public FailureException(String st) {
			super(st);
		}
	}
}
