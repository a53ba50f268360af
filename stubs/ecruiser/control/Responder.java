/*
 * Stand-in for ecruiser.control.Responder of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.control;

import java.io.IOException;

import javax.faces.context.FacesContext;

/**
 * Writes a whole response of its own (a script, an image, data) for the URL that
 * ResponderManager.encodeResponder gives it.
 */
public interface Responder
{
	/**
	 * Writes the response and completes it.
	 *
	 * @param ctx the faces context of the responder's request
	 * @throws IOException on a write failure
	 */
	void createResponse(FacesContext ctx) throws IOException;

	/**
	 * @return the id under which a non-static responder is kept in the session
	 */
	String getResponderId();

	/**
	 * @return true if a new instance of the class, made by its public no-argument constructor,
	 * answers the URL (any state comes in request parameters); false if this very instance is
	 * kept in the session to answer it
	 */
	boolean isStatic();
}
