package com.soltedex.connect.auth.jboss;

import java.security.Principal;

/**
 * A named set of principals that the login module puts into the subject, such as the "Roles"
 * group that holds the user's roles. It takes the place of java.security.acl.Group, which the
 * JDK no longer has (removed in Java 14).
 */
public interface Group extends Principal
{
	/**
	 * Adds a member to the group.
	 * @return false when it was a member already
	 */
	boolean addMember(Principal user);

	/**
	 * Tells whether the principal is a member of this group.
	 */
	boolean isMember(Principal member);
}
