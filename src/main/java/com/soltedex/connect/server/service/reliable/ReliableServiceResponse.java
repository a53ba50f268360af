package com.soltedex.connect.server.service.reliable;

/**
 * Response to a ReliableServiceRequest, carrying the request's ID.
 *
 */
public class ReliableServiceResponse 
    extends ReliableServiceRequestAck
{
    /**
     * Reuses the request's id, which is how the client matches this response to the original
     * request.
     */
    public ReliableServiceResponse( ReliableServiceRequest inRe) {
	super( inRe );
    }
}
