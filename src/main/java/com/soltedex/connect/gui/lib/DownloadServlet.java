package com.soltedex.connect.gui.lib;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Sends a file to the browser. A page that offers a download leaves the command that writes the
 * file in the session, under the attribute COMMAND, and points the browser to this servlet, which
 * runs the command once. Without a command the answer is 404.
 */
public class DownloadServlet extends HttpServlet
{
	/**
	 * Writes a download: its content type, its headers and its content.
	 */
	public interface DownloadCommand
	{
		void execute(HttpServletRequest request, HttpServletResponse response);
	}

	/** The session attribute that holds the command of the next download. */
	public static final String COMMAND = DownloadServlet.class.getName() + ".command";

	/**
	 * service is overridden, so every HTTP method is handled the same way.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// With false, a request without a session gets the 404 and no session is created.
		HttpSession session = request.getSession(false);
		DownloadCommand command = (null == session) ? null : (DownloadCommand) session.getAttribute(COMMAND);
		if (null == command)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Taken out first, so that a second request for the same download finds none.
		session.removeAttribute(COMMAND);
		// The command writes the whole response. It is already removed, so a retry after it throws
		// gets 404.
		command.execute(request, response);
	}
}
