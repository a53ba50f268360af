/*
 * Checks and converts string parameters for web service calls, loads campaign, conversation,
 * audience and segment records by id, and deletes non-default audience and segment models. The
 * static helpers turn bad input into IllegalArgumentException, and most messages carry the
 * parameter name. A static initializer builds the single instance, and its constructor calls
 * Config.init() when the class is initialized. The rollback methods and isRollBackSet are instance
 * methods reached through getInstance(). The record lookups return null when the table has no row
 * for the id.
 */
package com.soltedex.connect.webservice;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.webservice.DeleteAssociateData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public final class WSUtils {

	private static WSUtils utils = null;

	private WSUtils() {
		Config.init();
	}

	static {
		// Runs at class initialization, so getInstance() never returns null to callers outside
		// this class.
		utils = new WSUtils();
	}

	public static WSUtils getInstance() {
		return utils;
	}

	/**
	 * new Long parses a signed decimal, and a null, blank or non-numeric value raises
	 * NumberFormatException. For example, val "12x" with name "campaignId" gives the message
	 * "Invalid Number :12x for campaignId".
	 */
	public static long getNumericAsLong(String val, String name) {
		long retval = 0;
		try {
			retval = (new Long(val)).longValue();
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Invalid Number :" + val + " for " + name);
		}
		return retval;
	}

	/**
	 * Values outside the int range also fail, for example "3000000000". Unlike getNumericAsLong,
	 * the message names only the parameter, not the value.
	 */
	public static int getNumericAsInteger(String val, String name) {
		int retval = 0;
		try {
			retval = (new Integer(val)).intValue();
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Invalid Number :" + name);
		}
		return retval;
	}

	public static boolean isNumberAllowed(int num, int [] allowed) {
		// A null or empty list rejects every number.
		if (allowed == null || allowed.length == 0) {
			return false;
		}
		for (int i = 0; i < allowed.length; ++i) {
			if (num == allowed[i]) {
				return true;
			}
		}
		return false;
	}

	public static String getValidString(String val, String name, int maxlen,
			boolean allowNull) {
		// A null value is returned as null only when allowNull is true.
		if (val == null) {
			if (!allowNull) {
				throw new IllegalArgumentException("Invalid String :\"" + val
						+ "\"" + " for " + name);
			} else {
				return val;
			}
		}

		// A maxlen of zero or less means no limit. Longer strings are cut short rather than
		// rejected, so "abcdef" with maxlen 4 returns "abcd".
		if (maxlen > 0 && val.length() > maxlen) {
			return val.substring(0, maxlen);
		}

		return val;
	}

	public static CampaignRow getCampaign(long id) {
		CampaignRow row = (CampaignRow) CampaignTable.getInstance().getRow(id);
		if (row == null) {
			return null;
		}
		return row;
	}
	
	public static Conversation getConversation(long id) {
		// The row is cast to ConversationRow only after the null check, so a missing id yields
		// null rather than an empty Conversation.
		DataRow row = (DataRow) ConversationTable.getInstance().getRow(id);
		if (row == null) {
			return null;
		}
		return new Conversation((ConversationRow) row);
	}
	
	public static AudienceModel getAudienceModel(long id) {
		DataRow row = (DataRow) TargetingQueryTable.getInstance().getRow(id);
		if (row == null) {
			return null;
		}
		return new AudienceModel((TargetingQueryRow) row);
	}
	
	public static SegmentModel getSegmentModel(long id) {
		DataRow row = (DataRow) SegmentModelTable.getInstance().getRow(id);
		if (row == null) {
			return null;
		}
		return new SegmentModel((SegmentModelRow) row);
	}
	
	public static boolean isStringAllowed(String s, VArray allowed) {
		if (s==null || allowed==null || allowed.size()==0) {
                        return false;
                }

                // The match is exact and case-sensitive via String.equals.
                for (int i = 0; i < allowed.size(); i++) {
                        if (s.equals((String)allowed.elementAt(i))) {
                                return true;
                        }
                }
                return false;
	}
	
	/** check if rollback of associated data is to be done
	 */
	public boolean isRollBackSet()
	{
		return DeleteAssociateData.getInstance().getBoolean();
	}
	
	public boolean rollbackAudienceModel(long id) {	
		try{
			// rollback of default audience model should not be allowed hence start audience count with 6
			if (id < 5) {
				return false;
			}
			AudienceModel audience = getAudienceModel(id);
			if (audience == null) {
				return false;
			}
			if (audience.canDelete() && id>5) {
					audience.delete();
					return true;
			}
		} catch(Exception e) {
			
		}
		return false;
	}	
	
	public boolean rollbackSegmentationModel(long id) {	
		try{
			// rollback of default segmentation model should not be allowed hence start segmentation count with 4
			if (id < 3) {
				return false;
			}
			SegmentModel segModel = getSegmentModel(id);
			if (segModel == null) {
				return false;
			}
			if (segModel.canDelete() && id>3) {
					segModel.delete();
					return true;
			}
		} catch(Exception e) {
			
		}
		return false;
	}	
	
	public static String[] tokenizeData(String data, String delimeter,
			String keyinfodata) throws IllegalArgumentException {
		String[] retval = null;
		int cnt = 0;
		int i = 0;
		if (keyinfodata == null) {
			keyinfodata = "";
		}
		if (data == null) {
			throw new IllegalArgumentException("Invalid data for :"
					+ keyinfodata);
		}
		if (delimeter == null) {
			throw new IllegalArgumentException("Invalid delimiter for :"
					+ keyinfodata);
		}

		// Each character of delimeter is a separate delimiter, and empty tokens are skipped. With
		// delimiter ",", "a,,b" yields {"a","b"}, and "" yields an empty array.
		StringTokenizer strtok = new StringTokenizer(data, delimeter);
		// The count is taken before consuming tokens, so the array is sized exactly.
		cnt = strtok.countTokens();
		retval = new String[cnt];
		while (strtok.hasMoreTokens()) {
			retval[i++] = strtok.nextToken();
		}
		return retval;
	}

	public static String[][] tokenizeData(String data, String delimeter,
			String tupletdelimeter, String keyinfodata)
			throws IllegalArgumentException {
		String[][] retval = null;
		if (keyinfodata == null) {
			keyinfodata = "";
		}
		if (data == null) {
			throw new IllegalArgumentException("Invalid data for :"
					+ keyinfodata);
		}
		if (delimeter == null || tupletdelimeter == null) {
			throw new IllegalArgumentException("Invalid delimiter for :"
					+ keyinfodata);
		}

		// Data "1:2;3:4" with delimeter ";" and tupletdelimeter ":" yields {{"1","2"},{"3","4"}}.
		// Inner arrays can differ in length.
		String[] tuplet = tokenizeData(data, delimeter, keyinfodata);
		retval = new String[tuplet.length][];
		for (int i = 0; i < retval.length; i++) {
			retval[i] = tokenizeData(tuplet[i], tupletdelimeter, keyinfodata);
		}
		return retval;
	}

	public static void compareArraySize(String[] param1, String[] param2,
			String param1name, String param2name)
			throws IllegalArgumentException {
		int s1 = 0, s2 = 0;
		// A null array counts as length 0, so null paired with an empty array passes.
		if (param1 != null) {
			s1 = param1.length;
		}
		if (param2 != null) {
			s2 = param2.length;
		}
		if (param1name == null) {
			param1name = "";
		}
		if (param2name == null) {
			param2name = "";
		}

		if (s1 != s2) {
			throw new IllegalArgumentException("Array size of '" + param1name
					+ "' (#" + s1 + ") does not match with " + "Array size of '"
					+ param2name + "' (#" + s2 + ")");
		}
	}

	public static void compareArraySize(String[][] param1, String[][] param2,
			String param1name, String param2name)
			throws IllegalArgumentException {
		int s1 = 0, s2 = 0;
		if (param1 != null) {
			s1 = param1.length;
		}
		if (param2 != null) {
			s2 = param2.length;
		}
		if (param1name == null) {
			param1name = "";
		}
		if (param2name == null) {
			param2name = "";
		}

		if (s1 != s2) {
			throw new IllegalArgumentException("Array size of '" + param1name
					+ "' (#" + s1 + ") does not match with " + "Array size of '"
					+ param2name + "' (#" + s2 + ")");
		}
		// After the outer lengths match, each row pair must also match. The message reports the
		// outer length and the row lengths, for example "(#2,3)" against "(#2,1)".
		for (int i = 0; i < s1; i++) {
			if (param1[i].length != param2[i].length) {
				throw new IllegalArgumentException("Array size of '"
						+ param1name + "' (#" + s1 + "," + param1[i].length
						+ ") does not match with " + "Array size of '"
						+ param2name + "' (#" + s2 + "," + param2[i].length
						+ ")");
			}
		}
	}

	public static Date convertToDate(String s, String info) {
		try {
			if (info == null) {
				info = "";
			}
			// The pattern needs milliseconds and a literal Z, so a value without the milliseconds
			// part fails. A new formatter is built on each call because SimpleDateFormat is not
			// thread-safe.
			DateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			// The trailing Z is matched as plain text, so the UTC zone must be set explicitly for
			// the value to be read as UTC.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			return formatter.parse(s);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid date :" + s + " for "
					+ info);
		}
	}
}
