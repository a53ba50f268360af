/*
 * Declares MS.MailSendRate, the maximum number of emails each mail sender component sends per
 * hour. It overrides integer validation so that 0 is accepted as well as the range of 5000 to
 * 500000. getInstance fetches it from Config by name.
 */
package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PositiveIntegerSysParam;

public final class MailSendRate extends PositiveIntegerSysParam
{
    private static String name = "MS.MailSendRate";

    private static String help = "Maximum emails to be sent per hour by each mail sender component.";

    /**
     * The default of 0 lies below min; only the zero case in validateInt accepts it as input.
     */
    private static int defaultValue = 0;

    private static int min = 5000;

    private static int max = 500000;

    public MailSendRate()
    {
        super(name, help, defaultValue, min, max, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);

        setLabel("Max emails per hour by a mail sender");
    }

    public static String getName()
    {
        return name;
    }

    public static MailSendRate getInstance()
    {
        return (MailSendRate) Config.getParam(getName());
    }
    
    @Override
    public void validateInt(int intInput) throws SysParamException {
    	// check that if input is zero or within min and max
    	if (intInput != 0) {
    		if (intInput < 0 || (intInput < min) || (intInput > max)) {
    			// With min 5000 and max 500000, inputs of 4999 or 500001 fail here while 0, 5000
    			// and 500000 pass. The message quotes the label and both bounds.
    			throw new SysParamException("" + intInput + " is invalid input for " + getLabel() + ".  " +
    			"Valid value is either 0 or any value between " + min + " and " + max);
    		}
    	} 
    }  
}
