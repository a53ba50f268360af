package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.CRMObject;

/**
 * One entry of a wizard's mini-menu: the page number it stands for, the page name shown, the
 * script run when it is clicked, its indentation, the status of its page and whether it is the
 * page shown now.
 */
public class MiniMenuObject extends CRMObject
{
	private int id;
	private String name;
	/**
	 * Holds the script run on click, not an address.
	 */
	private String url;
	private int indentLevel;
	private int status;
	private boolean current;

	/**
	 * The indentation and status start at 0, and current starts at false, until they are set.
	 */
	public MiniMenuObject(int id, String name, String url)
	{
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public int getId()
	{
		return id;
	}

	public void setIndentLevel(int indentLevel)
	{
		this.indentLevel = indentLevel;
	}

	/**
	 * @param status the page status that the wizard's getPageStatus gives
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setCurrent(boolean current)
	{
		this.current = current;
	}
}
