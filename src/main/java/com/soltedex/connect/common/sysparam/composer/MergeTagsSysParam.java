/*
 * Holds the seven marks that delimit mail merge tags as one list parameter, MS.MergeTags. The
 * default comes from splitting a semicolon-separated string, validateArray requires exactly seven
 * pairwise-different entries, and each getter reads the current list through getValueNoCache and
 * picks its mark by a fixed position.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.ListSysParam;

/**
 * Syntax scheme of merge tag
 */

public final class MergeTagsSysParam extends ListSysParam {
    /**
     * These positions follow the order in the help text, from tagLeft at 0 to alterMark at 6. SIZE
     * is 7, the required list length.
     */
    private static int tagLeftMarkIndex = 0;
    private static int tagRightMarkIndex = 1;
    private static int fieldLeftMarkIndex = 2;
    private static int fieldRightMarkIndex = 3;
    private static int paramLeftMarkIndex = 4;
    private static int paramRightMarkIndex = 5;
    private static int alterMarkIndex = 6;
    private static int SIZE = 7;

    private static String name = "MS.MergeTags";
    private static String help = "the marks that identify mail merge tags - in the order " +
		" tagLeft, tagRight, fieldLeft, fieldRight, paramLeft,  paramRight, alterMark";
    private static VArray defaultValue = getDefaultTags();


    public MergeTagsSysParam() {
        super(name, help, defaultValue, true);
	setCategoryCode(CATEGORY_CONTENT);
	setUsageFrequencyCode(NEVER_MODIFIED);
    }
    /**
     * @return default tags
     */
    private	static VArray getDefaultTags() {
	// Splitting on ';' gives seven tokens, "<%", "%>", "[", "]", "(", ")" and "|", which land at
	// positions 0 to 6 in that order.
	String defaultTags = "<%;%>;[;];(;);|";
	return Parser.getTokenList(defaultTags, ';');
    }

	/**
	 * Rejects a list whose size is not 7, then compares every pair i < j and throws
	 * SysParamException on the first match. For example, using "[" for both tagLeft and fieldLeft
	 * fails.
	 */
	public	void validateArray(VArray arrayInput) {
	    if (arrayInput.size() != SIZE) {
		throw new SysParamException("Invalid input for " + getLabel());
	    } else {
		for (int i = 0; i < SIZE; i++) {
		    // Each element is cast to String, so a non-string entry throws ClassCastException, and
		    // a null at position i throws NullPointerException on equals.
		    String begin = (String) arrayInput.elementAt(i);
		    for (int j = i + 1; j < SIZE; j++) {
			String end = (String) arrayInput.elementAt(j);
		        if (begin.equals(end)) {
		            throw new SysParamException("Different mark have same value");
		        }
		    }
		}
		for (int i = 0; i < SIZE; i++) {
		    String begin = (String) arrayInput.elementAt(i);
		    for (int j = i + 1; j < SIZE; j++) {
			String end = (String) arrayInput.elementAt(j);
		        if (begin.equals(end)) {
		            throw new SysParamException("Different mark have same value");
		        }
		    }
		}
	    }
	}

    /**
     * Each call reads the list afresh, so a newly stored value shows up at once; an index past the
     * end of a shorter list would fail in elementAt.
     */
    public String getTagLeftMark() {
	return (String) getValueNoCache().elementAt(tagLeftMarkIndex);
    }
    public String getTagRightMark() {
	return (String) getValueNoCache().elementAt(tagRightMarkIndex);
    }
    public String getFieldLeftMark() {
	return (String) getValueNoCache().elementAt(fieldLeftMarkIndex);
    }
    public String getFieldRightMark() {
	return (String) getValueNoCache().elementAt(fieldRightMarkIndex);
    }
    public String getParamLeftMark() {
	return (String) getValueNoCache().elementAt(paramLeftMarkIndex);
    }
    public String getParamRightMark() {
	return (String) getValueNoCache().elementAt(paramRightMarkIndex);
    }
    public String getAlterMark() {
	return (String) getValueNoCache().elementAt(alterMarkIndex);
    }

    public static String getName() { return name; }

    public static MergeTagsSysParam getInstance() {

	return (MergeTagsSysParam) Config.getParam(getName());
    }

}
