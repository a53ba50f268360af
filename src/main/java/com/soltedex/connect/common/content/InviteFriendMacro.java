/*
 * Macro with no basic fields whose no-argument calculate always returns the fixed text "None".
 */
package com.soltedex.connect.common.content;

import com.solritra.common.lib.VArray;

public class InviteFriendMacro extends Macro
{

	public void InviteFriendMacro()
	{
		
	}

	public VArray getBasicFields() 
	{
		return new VArray(0);
	}

	/**
	 * Returns the fixed placeholder text "None".
	 */
	public String calculate()
	{
		return "None";
	}
}
