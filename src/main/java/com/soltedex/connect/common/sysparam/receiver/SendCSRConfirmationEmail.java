/*
 * Declares MR.SendCSRConfirmationEmail, a boolean setting with a default of true. Its help text
 * ties it to sending a confirmation email for unsubscription messages. The constructor files it as
 * mail receiving and sometimes modified. getInstance fetches the registered object from Config.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class SendCSRConfirmationEmail extends BooleanSysParam
{
	private static String name = "MR.SendCSRConfirmationEmail";
	private static String help = "Should Mail Receiver/Processor send CSR confirmation email for 'unsubscription' message. ";
    private static boolean defaultValue = true;

	public static String getName()  {
		return name;
	}

	public static SendCSRConfirmationEmail getInstance() {
		return (SendCSRConfirmationEmail)Config.getParam(getName());
	}
    
	public SendCSRConfirmationEmail() {
		super(name, help, defaultValue, true);
		setCategoryCode( CATEGORY_MAIL_RECEIVING );
		setUsageFrequencyCode( SOMETIMES_MODIFIED );
        setLabel("Indicate whether we send confirmation email to CSR");
	}
}
