/*
 * Stand-in for org.jboss.seam.ScopeType of JBoss Seam 2 (not served by any registry): the scopes
 * that this project's components use.
 */
package org.jboss.seam;

/**
 * The contexts a component instance lives in.
 */
public enum ScopeType
{
	/** One request: kept in the request attributes. */
	EVENT,
	/**
	 * A conversation: kept with the view (an attribute of the view root), over the postbacks of a
	 * view and into the views it navigates to; a new view starts a new conversation.
	 */
	CONVERSATION,
	/** One HTTP session: kept in the session attributes. */
	SESSION,
	/** The web application: kept in the servlet context attributes. */
	APPLICATION
}
