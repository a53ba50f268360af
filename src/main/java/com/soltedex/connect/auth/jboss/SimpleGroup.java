package com.soltedex.connect.auth.jboss;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import org.jboss.security.SimplePrincipal;

/**
 * A group of principals known by name; two groups with the same name are equal, as two
 * SimplePrincipals are.
 */
public class SimpleGroup extends SimplePrincipal implements Group
{
	private static final long serialVersionUID = 1L;

	/**
	 * Members are found by their own equals and hashCode.
	 */
	private final Set<Principal> members = new HashSet<Principal>();

	public SimpleGroup(String name)
	{
		// Equality comes from the name alone, not the members, so a set of principals holds one
		// group for each name.
		super(name);
	}

	public synchronized boolean addMember(Principal user)
	{
		return members.add(user);
	}

	public synchronized boolean isMember(Principal member)
	{
		return members.contains(member);
	}
}
