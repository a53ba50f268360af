/*
 * Orders MessageAttachment objects by ascending position; when either argument is null it returns
 * 1.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.Compare;

public class CompareAttachmentPosition implements Compare 
{

	public int compare(Object obj1, Object obj2) 
	{
		if(obj1!=null && obj2 != null)
			return ((MessageAttachment)obj1).getPosition()-((MessageAttachment)obj2).getPosition();
		else
			return 1;
	}

}
