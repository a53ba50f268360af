/*
 * Defines the system parameter CW.SurveyFormAction, a string setting with default "survey" that
 * supplies the form action of the generated survey HTML page. The constructor sets its category,
 * usage frequency, label and post-install membership. getInstance fetches the registered object
 * from Config by name and casts it.
 */
package com.soltedex.connect.survey.config;

import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

public class SurveyFormActionSysParam extends StringSysParam
{
	private static String name = "CW.SurveyFormAction";
	private static String help = "The value used for the form action in the generated survey HTML page";
	private static String defaultValue = "survey";

	public SurveyFormActionSysParam()
	{
		super(name, help, defaultValue, true);
		setCategoryCode(SystemParametersRow.CATEGORY_CONNECTWEB);
		setUsageFrequencyCode(SOMETIMES_MODIFIED);
		setLabel("Form action for the generated survey HTML page");
		addToPostInstall();
	}

	public static String getName()
	{
		return name;
	}

	public static SurveyFormActionSysParam getInstance()
	{
		return (SurveyFormActionSysParam)Config.getParam(getName());
	}

}
