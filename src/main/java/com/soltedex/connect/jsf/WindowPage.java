package com.soltedex.connect.jsf;

import ecruiser.advanced.window.Window;

/**
 * The backing bean of a page shown in a window: the page binds its window here (binding
 * "#{Page.window}"), and the bean opens and closes it.
 */
public abstract class WindowPage
{
	private Window window;

	public Window getWindow()
	{
		return window;
	}

	public void setWindow(Window window)
	{
		this.window = window;
	}

	/**
	 * Shows the window.
	 */
	public void open()
	{
		// The page binding must have set the window before open or close is called.
		window.open();
	}

	/**
	 * Hides the window. Subclasses that override this to reset their data call it last.
	 */
	public void close()
	{
		window.close();
	}
}
