/*
 * Declares SR.UnprocessedSmppArchiveDir, a directory setting with SmppRepliesArchive as the
 * default. Its help text describes it as where the SMPP processor and receiver archive SMS
 * messages they cannot handle. The constructor files it under the SMPP receiver category.
 * getInstance returns the Config entry cast to this type.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.DirectorySysParam;

public final class UnprocessedSmppArchiveDir extends DirectorySysParam
{
	private static String name = "SR.UnprocessedSmppArchiveDir";
	private static String help =
		"local directory to which smpp processor and smpp receiver " +
		" archives sms messages that " +
		"it can't successfully parse and handle.";
	private static String defaultValue = "SmppRepliesArchive";

	public static String getName()
	{
		return name;
	}

	public static UnprocessedSmppArchiveDir getInstance()
	{
		return (UnprocessedSmppArchiveDir)Config.getParam(getName());
	}

	public UnprocessedSmppArchiveDir()
	{
		super(name, help, defaultValue, false);
		// The category comes from SystemParametersRow rather than an inherited constant, as it
		// does for the SMPP no-context filter.
		setCategoryCode( SystemParametersRow.CATEGORY_SMPP_RECEIVER );
		setUsageFrequencyCode( RARELY_MODIFIED );
        setLabel("Archive dir for unprocessed sms messages");
	}
}
