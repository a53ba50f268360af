/*
 * Declares MR.MailReceiverName, a string setting that holds semicolon-separated prefixes with kc
 * as the default. It overrides validateString to reject malformed lists. The checks run in a fixed
 * order, and the first failure throws SysParamException with its own message. getInstance returns
 * the registered object.
 */
package com.soltedex.connect.common.sysparam.receiver;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

import java.util.StringTokenizer;

public final class MailReceiverName extends StringSysParam
{
	private static String name = "MR.MailReceiverName";
	private static String help = "List of available prefixes used in the 'From' address for outbound emails. Connect "
                                 +"users will choose at a message level a sub-list of these names to be assigned "
                                 +"randomly to the message's emails. Enter multiple prefixes separated by semicolon.";
	private static String defaultValue = "kc";
	
	public static String getName() 
	{
		 return name;
	}
    
    public MailReceiverName() 
	{
		 super(name, help, defaultValue, true);
		 setCategoryCode( CATEGORY_MAIL_RECEIVING );
		 setUsageFrequencyCode( SOMETIMES_MODIFIED );
         setLabel("Mail Receiver Name");
	}
    
    public void validateString(String stringInput) throws com.soltedex.connect.common.bl.sysparam.SysParamException 
    {
    	// A null input throws NullPointerException here, not SysParamException.
    	if (stringInput.length() < 1) {
    		throw new com.soltedex.connect.common.bl.sysparam.SysParamException("Please enter Receiver name.");
    	}
    	// StringTokenizer skips empty tokens, so ";;;" yields zero tokens and fails here. Because
    	// this check runs before the length check, a 3000-character run of semicolons gets this
    	// message instead.
    	StringTokenizer st = new StringTokenizer(stringInput, ";");
    	if (st.countTokens() < 1) {
    			throw new com.soltedex.connect.common.bl.sysparam.SysParamException("Please enter Receiver name.");
    	}
    	if (stringInput.length() > 2000) {
    		throw new com.soltedex.connect.common.bl.sysparam.SysParamException("Receiver names length must be within 2000 characters.");
    	}
        VArray receiver = new VArray();
		while (st.hasMoreTokens()){
			String temp = st.nextToken();
            // Duplicates are found token by token, so "a;b;a" fails on the third token.
            if(receiver.contains(temp)) {
                throw new com.soltedex.connect.common.bl.sysparam.SysParamException("Please don't enter duplicate entry.");
            }
            else {
                receiver.addElement(temp);
            }
		}
        // These checks run after tokenizing because the tokenizer hides empty segments. Both ";a"
        // and "a;;b" pass the duplicate check, but ";a" fails here and "a;;b" fails on the next
        // check.
        if(stringInput.startsWith(";") || stringInput.endsWith(";")) {
            throw new com.soltedex.connect.common.bl.sysparam.SysParamException("Please should not start or end with semicolon.");
        }
        if(stringInput.indexOf(";;") != -1) {
            throw new com.soltedex.connect.common.bl.sysparam.SysParamException("Please should not enter semicolon successively.");
        }
    }

    public static MailReceiverName getInstance() 
	{
		 return (MailReceiverName)Config.getParam(getName());
	}
}
