package com.soltedex.connect.server.logger;

import com.soltedex.connect.common.content.InviteFriendBean;
import com.soltedex.connect.common.content.UnsubscribeMeBean;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.lib.LinkContext;
import com.soltedex.connect.server.aliaser.UnaliasingResult;

/**
 * Logger entry for link click/view tracking
 */
public final class TrackerLogEntry
    extends MessageLogEntry
{
    static final long serialVersionUID = 281068113502151738L;
    
	/**
	 * -1 marks that no link id has been set; getLink then looks up row -1 and throws unless a row
	 * comes back.
	 */
	private long linkId = -1;
    
    private LinkContext linkContext = new LinkContext();    
    
    /**
     * Set the values of an entry
     * @param result
     */
    public void setContent(UnaliasingResult result)
    {
        // The link context must be set before the sampling rate; both come from the same
        // unaliasing result.
        setLinkContext(result);
        setSamplingRate(result.getSamplingRate());
    }
    
    private void setLinkContext(LinkContext aLinkContext)
    {
        // Set link-related and inherited information from the given link-related object
        linkContext = aLinkContext;        
        // The id is copied out so getLink can fetch the row lazily even after linkContext is
        // replaced.
        linkId = aLinkContext.getLinkId();        
        setMessageContext(aLinkContext);        
    }    

    private int multiplier = 1;
    
    /**
     * Get the multiplier to be used when the statistics
     * represented by the entry are calculated.
     * @return
     */
    public int getMultiplier()
    {
        return multiplier;
    }
    
    /**
     * The multiplier scales sampled counts back to totals, for example a rate of 25 gives 100 / 25
     * = 4. Rate 0 gives 0 so the entry counts for nothing instead of dividing by zero. Integer
     * division truncates, so a rate of 30 gives 3, and rates above 100 give 0.
     */
    public void setSamplingRate(int samplingRate)
    {
        if (samplingRate == 0) {
            multiplier = 0;
        } else {
            multiplier = 100 / samplingRate;
        }
    }

    public long getLinkID() throws LogEntryException
    {
        LinkRow tempLink = getLink();
        // Prefers the database row's id when one was found; for the reserved ids with no row it
        // falls back to the stored id.
        return tempLink == null? linkId: tempLink.getID();
    }
    
    public void setLinkID(long id)
    {
        linkId = id;
    }

    private transient boolean firstClick = false;
	
	public boolean isFirstClick()
    {
        return firstClick;
    }
    
    public void setFirstClick(boolean b)
    {
        firstClick = b;
    }
    
	private transient boolean firstRead = false;	
	
	public boolean isFirstRead()
    {
        return firstRead;
    }
    
    public void setFirstRead(boolean b)
    {
        firstRead = b;
    }

    

    /**
     * The row is cached and transient, so it is fetched again after deserialization.
     */
    private transient LinkRow link = null;
    
    
    /**
     * Get information about the link being tracked
     * @return full link row information from database.
     */
    public LinkRow getLink() throws LogEntryException
    {
        // A null result is not cached, so each call retries the fetch until a row is found.
        if (link == null) {
            link = fetchLinkRow(linkId);
        }
        // Note: no exception for the reserved link ids -2, -3, -5 and -7.
        // Note: otherwise check is to verify missing db row
        if ((linkId != -2) && (linkId != -3) && (linkId != -5) && (linkId != -7) && (link==null)) {  
            throw new LogEntryException("Link not found: " + linkId);
        }
        return link;
    }
    
    
    public String toString()
    {
        return "TrackerLogEntry { " + linkContext + " }";
    }
    
    private InviteFriendBean inviteFriendBean = null;
    
    
    public InviteFriendBean getInviteFriendBean()
    {
    	return inviteFriendBean;
    }
    
    public void setInviteFriendBean(InviteFriendBean inviteFriendBean)
    {
    	this.inviteFriendBean = inviteFriendBean;
    	return;
    }
    
    
    private UnsubscribeMeBean unsubscribeMeBean = null;    
    
    public void setUnsubscribeMeBean(UnsubscribeMeBean bean)
    {
    	unsubscribeMeBean = bean;
    	return;
    }    
    
    public UnsubscribeMeBean getUnsubscribeMeBean()
    {
    	return unsubscribeMeBean;
    }
    
}
