/*
 * Lets the user choose how the winner among an interaction's trial messages is picked, and marks
 * each trial as a subject or content candidate. The constructor loads the trials into the list
 * page, widening the search to other segments when the current one has none. setValues reads the
 * posted winner criteria: a single winner needs a logical operator, while a mixed winner needs at
 * least one subject and one content contender, whose message IDs set each trial's candidate type.
 * The getHtml methods render inputs from the stored interaction state, processEvent switches the
 * winner type and the disabled inputs, and alertMessage turns validation errors into localized
 * alerts.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.bl.conversation.InteractionList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import com.soltedex.connect.common.db.SegmentRow;

public class AutoMessageContentPage  extends ListPage
{
	private Campaign			camp				= null;
	private Interaction			inter				= null;
	private InteractionList		_mInteractions		= null;
	private CampNavigator		_mNav				= null;

	public final static int SINGLE_WINNER	= 1;
	public final static int MIXED_WINNER	= 2;

	public final static String P_WINNER_CRITERIA   = "winner_criteria";
	private final static String P_SUBJECT_INDEX  	= "subject";
	private final static String P_CONTENT_INDEX		= "content";
	private final static String P_LOGICAL_OPERATOR  = "logical_oper";

	/**
	 * Exception messages thrown by setValues; alertMessage checks for these constants to choose
	 * the localized alert.
	 */
	private final static String	NO_WINNER_TYPE						= "INVALID_WINNER_TYPE";
	private final static String NO_SUBJECT_WINNER_CONTENDERS		= "NO_SUBJECT_WINNER_CONTENDERS";
	private final static String NO_CONTENT_WINNER_CONTENDERS		= "NO_CONTENT_WINNER_CONETNDERS";
	private final static String	NO_LOGICAL_OPERATOR					= "NO_LOGICAL_OPERATOR";

	/**
	 * Disable flags passed to the rendered inputs; the getHtml methods only ever set them to true,
	 * and only processEvent sets them back to false.
	 */
	private boolean subjectWinnerDisabled =false;
	private boolean contentWinnerDisabled =false;

	public final static int LOGICAL_AND		= 1;
	public final static int LOGICAL_OR		= 2;
    private Locale locale = Localizer.getBrowserLocale();
	
	public AutoMessageContentPage ( CampNavigator nav, HttpServletRequest request )
	{
		super (nav, request);
		
		_mNav = nav;
		camp = nav.getCampaign();
		inter = nav.getInteraction();
		// Trials for the current interaction's segment; the fallbacks below apply only when this
		// list is empty.
		_mInteractions = inter.getTrialInteractions();
		
		Debug.CE.println( "Number of Trials in segment " + inter.getSegmentID() + " :" + _mInteractions.size());
		
		if ( _mInteractions.size() == 0 ) {	
			// segment's trial size is zero, so we need to check
			// to see if it is a left-over segment (order 999)
			boolean isLeftOver = inter.getSegment().getOrder() == SegmentRow.LEFT_OVER;
			if (isLeftOver) {
				// left-over segment: look for trials in all segments
				_mInteractions = inter.getTrialInteractionsInAllSegment ();
				Debug.CE.println ( "Number of Trials in 'All Segments' :" + _mInteractions.size() );
			} else {
				// normal segment without trials: look in all segments,
				// leaving out the left-over segment
				_mInteractions = inter.getTrialInteractionsInAllandExcludeLeftSeg ( inter.getSegmentID() );				
				Debug.CE.println ( "Number of Trials in 'All Segments' and 'All Segment except Left-Overs':" + _mInteractions.size() );
			}
		} 

		// The same list is both the page's edited object and the rows it shows, so row indexes
		// passed to the getHtml methods index this list.
		setObject (_mInteractions);
		setList (_mInteractions);
	}
	
	public InteractionList getTrialInteractionList()
	{
		return _mInteractions;
	}
	
	public void setValues ()
	throws BusinessObjectException
	{
				
		long winnerCriteria = getIntParam (this.P_WINNER_CRITERIA);
		
		if (winnerCriteria == this.SINGLE_WINNER) 
		{
			
			// The winner type is stored before the operator is validated, so it is already set on
			// the interaction if the operator check throws.
			this.inter.setWinnerType( SINGLE_WINNER );
			
				
			int logicalOperator = getIntParam (this.P_LOGICAL_OPERATOR);
				
			if (logicalOperator != LOGICAL_AND && logicalOperator != LOGICAL_OR)
			{
				throw new BusinessObjectException (this.NO_LOGICAL_OPERATOR);
			}
			
				
			this.inter.setLogicalOperator(logicalOperator);
				
		} 
		else if (winnerCriteria == this.MIXED_WINNER) 
		{ 
			
			this.inter.setWinnerType( MIXED_WINNER );
			
			// get the array of subject_winners & the array of content_winners 
				
			long [] subject = this.getArryLongParam(this.P_SUBJECT_INDEX);
			long [] content = this.getArryLongParam(this.P_CONTENT_INDEX);
				
			// both lists need at least one contender
			if (subject == null || subject.length == 0) 
			{	
				throw new BusinessObjectException (this.NO_SUBJECT_WINNER_CONTENDERS);
			}
				
			if (content == null || content.length == 0) 
			{ 
				throw new BusinessObjectException (this.NO_CONTENT_WINNER_CONTENDERS);
			}
				
			Interaction inter;
			long msgID = 0;
				
			// candidate types: 0 none, 1 subject, 2 content, 3 subject and content
			for (int i=0; i<_mInteractions.size(); i++)
			{
				
				inter = (Interaction) _mInteractions.elementAt(i);
                msgID = inter.getMessageID();
	
				// Each trial is reset first so that a message missing from both posted lists loses
				// any earlier candidacy.
				inter.setCandidateType( 0 );
					
				// Example: with subject IDs [42, 7] and content IDs [42], message 42 becomes
				// SUBJECT_WINNER_CANDIDATE here and COMMON_CANDIDATE in the loop below, 7 stays a
				// subject candidate and 9 keeps 0.
				for (int j=0; j<subject.length; j++)
				{
					if (msgID == subject[j])
					{
						inter.setCandidateType( Interaction.SUBJECT_WINNER_CANDIDATE );
						break;
					}
				}
					
				for (int j=0; j<content.length; j++) 
				{
					if (msgID == content[j]) 
					{	
						if ((inter.getCandidateType() == Interaction.SUBJECT_WINNER_CANDIDATE)) 
							inter.setCandidateType( Interaction.COMMON_CANDIDATE );
						else
							inter.setCandidateType( Interaction.CONTENT_WINNER_CANDIDATE );
						
						break;
					}
				}
			}
		} 
		else 
		{
				throw new BusinessObjectException (this.NO_WINNER_TYPE);
		}
	}
		
	public String getPrevButtonPage()
	{
		return "messageDefine.jsp";
	}
	
	/**
	 * Marks the input for the given criteria as checked when it equals the interaction's stored
	 * winner type; the -1 from getWinnerType matches neither constant.
	 */
	public String getHtmlWinnerType (int criteria) {
		boolean ifChecked = false;
		if (criteria == getWinnerType())
			ifChecked = true;
		
		return( getHtmlNameValue(P_WINNER_CRITERIA, criteria, ifChecked, false) );
	}
		
	public int getWinnerType()
	{
		if ( inter != null )
			return inter.getWinnerType();
		else
			return -1;
	}
	
	/**
	 * The operator input is checked when the interaction already holds that operator, and disabled
	 * once the interaction uses a mixed winner.
	 */
	public String getHtmlANDFlag (int oper)
	{
		boolean ifChecked = false;
		
		if ( inter != null )
		{
			switch (oper)
			{
				case LOGICAL_AND:
					if ( inter.getLogicalOperator() == LOGICAL_AND )
						ifChecked = true;
					break;
				case LOGICAL_OR:
					if ( inter.getLogicalOperator() == LOGICAL_OR )
						ifChecked = true;
					break;
			}
		}

		if (inter !=null)
		{
			if (inter.getWinnerType() == this.MIXED_WINNER)
			{
				subjectWinnerDisabled = true;
			}
		}
		
		return ( getHtmlNameValue (P_LOGICAL_OPERATOR, oper, ifChecked,subjectWinnerDisabled) );
	}
		
	/**
	 * Checked for subject or common candidates; disabled when the interaction uses a single
	 * winner, since that branch of setValues never reads the subject and content choices.
	 */
	public String getHtmlEvalSubject (int index)
	{
		Interaction message = (Interaction) _mInteractions.elementAt(index);
		
		boolean ifChecked = false;
		
		int winnerInd = message.getCandidateType();
		
		if ( winnerInd == Interaction.COMMON_CANDIDATE  || winnerInd == Interaction.SUBJECT_WINNER_CANDIDATE)
			ifChecked = true;
		
		if (inter !=null)
		{
			if (inter.getWinnerType() == this.SINGLE_WINNER)
			{
				contentWinnerDisabled = true;
			}
		}
			
		return ( getHtmlNameValue (P_SUBJECT_INDEX, message.getMessageID(), ifChecked,contentWinnerDisabled) );
	}
		
	/**
	 * Same as getHtmlEvalSubject but checked for content or common candidates; both methods share
	 * the contentWinnerDisabled flag.
	 */
	public String getHtmlEvalContent (int index)
	{
		Interaction message = (Interaction) _mInteractions.elementAt(index);
		
		boolean ifChecked = false;
		
		int winnerInd = message.getCandidateType();
		
		if ( winnerInd == Interaction.COMMON_CANDIDATE || winnerInd == Interaction.CONTENT_WINNER_CANDIDATE )
			ifChecked = true;
				
		if (inter !=null)
		{
			if (inter.getWinnerType() == this.SINGLE_WINNER)
			{
				contentWinnerDisabled = true;
			}
		}

		return ( getHtmlNameValue (P_CONTENT_INDEX, message.getMessageID(), ifChecked, contentWinnerDisabled) );
	}
		
	/**
	 * Stores a changed winner criteria and flips which group of inputs is disabled; any other
	 * posted value changes nothing.
	 */
	public void processEvent( UIEvent ev )
	{
		int winnerType = getIntParam( P_WINNER_CRITERIA );
			
		if ( winnerType == SINGLE_WINNER )
		{
			inter.setWinnerType(SINGLE_WINNER);
			contentWinnerDisabled = true;
			subjectWinnerDisabled = false;
		}
		else if ( winnerType == MIXED_WINNER )
		{
			inter.setWinnerType(MIXED_WINNER);
			subjectWinnerDisabled = true;
			contentWinnerDisabled = false;
		}
	}
	
	/**
	 * Returns false after showing an alert for one of this page's own errors; every other
	 * exception goes to the base class handler.
	 */
	protected boolean alertMessage (UIEvent ev, Exception ex) 
	{
		if (ex.getMessage() == NO_WINNER_TYPE)
			ev.alertAndStay(I18n.get("message.edit.automated.error.winnerType", locale));
		else if (ex.getMessage() == NO_SUBJECT_WINNER_CONTENDERS)
			ev.alertAndStay(I18n.get("message.edit.automated.error.winnerSubject", locale));
		else if (ex.getMessage() == NO_CONTENT_WINNER_CONTENDERS)
			ev.alertAndStay(I18n.get("message.edit.automated.error.winnerContent", locale));
		else if (ex.getMessage() == NO_LOGICAL_OPERATOR)
			ev.alertAndStay(I18n.get("message.edit.automated.error.operator", locale));
		else
		{
			return super.alertMessage( ev, ex );
		}
		return false;
	}
	
	
	// disable this page for interactions in status 1, 3 or 6, unless overridden
	public boolean 
	isPageReadOnly()
	{
		// With no interaction the page stays editable.
		if ( inter == null )
			return false;
		
		if(nav.isOverrideReadOnly() == true )
        {
			return false;
        }
		
		return ((inter.getStatus() == Interaction.LAUNCHED)
					|| (inter.getStatus() == Interaction.READY_FOR_LAUNCH)
					|| (inter.getStatus() == Interaction.DISABLED));
		
	}
}
