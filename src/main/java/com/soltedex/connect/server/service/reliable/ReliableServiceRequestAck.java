/*
 * Acknowledgement that copies the request ID of the request it answers, so the sender can match
 * them.
 */
package com.soltedex.connect.server.service.reliable;

class ReliableServiceRequestAck 
    extends IdServiceRequest
{
    ReliableServiceRequestAck( IdServiceRequest inRe ) {
	super( inRe );
    }
	@Override
	public String toString() {
	return "ReliableServiceRequestAck { "
	    + super.toString()
	    + " }";
    }
}
