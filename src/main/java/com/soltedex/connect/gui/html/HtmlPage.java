/*
 * Declares a settable link URL and a URL lookup per table cell.
 */
package com.soltedex.connect.gui.html;

public interface HtmlPage
{
	public void setLinkUrl(String url);
	public String getLinkUrl(int row, int col);
}
