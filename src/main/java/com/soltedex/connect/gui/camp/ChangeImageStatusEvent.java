/*
 * A link-editing event that returns the user to messageLinks.jsp instead of the edit-link page.
 */
package com.soltedex.connect.gui.camp;

public class ChangeImageStatusEvent extends EditLinkEvent
{
public String fireEvent(int bodyIndex, int linkIndex)   {
    return super.fireEvent(bodyIndex, linkIndex);
}
	
	public String getNextPage() {
		return "messageLinks.jsp"; 
	}
}
