/*
 * Stand-in for org.jboss.seam.log.Log of JBoss Seam 2 (not served by any registry). The project
 * declares @Logger Log fields but logs through none of them, so the type holds no member.
 */
package org.jboss.seam.log;

/**
 * A component's log.
 */
public interface Log
{
}
