/*
 * Holds the interactions of one campaign and applies list-wide reads, checks and updates to them.
 * Constructors fill the list either from given objects or from rows that InteractionTable returns,
 * wrapping each row in an Interaction tied to the parent campaign. Several methods read that
 * campaign back by casting the parent object. Bulk setters push one value into every element,
 * while the threshold getters read it back from the first element only. The launch checks report
 * problems by throwing with localized messages, and approve verifies the user before approving
 * each element in list order.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.InteractionAudienceCount;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.FunctionRow;
import com.soltedex.connect.common.db.FunctionTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.Periodicity;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.composer.OwnerCannotApproveCampaign;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.PermissionUtil;

import java.text.Collator;
import java.util.Date;
import java.util.Locale;

public class InteractionList extends BusinessObjectList
{
	/**
	 * Only these two values pass the type assertion in both approve methods.
	 */
	public static final int APPROVED = 0;
	public static final int UNAPPROVED = 1;
	
	public static final int CONTENT = 3;
	public static final int LAUNCH = 4;

	/**
	 * Read once when the list is built; it picks the language of every exception message here and
	 * the collation order used by CompareBySegmentName.
	 */
	private Locale locale = Localizer.getBrowserLocale();
	
	/**
	 * Starts at 0 and is only stored and returned; nothing else in this class reads it.
	 */
	private int scheduledType = 0;
	
	/**
	 * Keeps only the elements that are Interaction instances and silently skips the rest, so the
	 * list may be shorter than the array. The parent may be any business object, but every method
	 * that calls getParentCampaign casts it to Campaign and throws ClassCastException for any
	 * other parent.
	 */
	public InteractionList(BusinessObject parent_obj, VArray interaction_array)
	{
		super(parent_obj);
		
		for (int i = 0; i < interaction_array.size(); i++)
		{
			Object elem = interaction_array.elementAt(i);
			if (elem instanceof Interaction)
				addObjectToList((Interaction) elem);
		}
	}

	/**
	 * Loads every interaction row that InteractionTable returns for the campaign's row and wraps
	 * each one in an Interaction.
	 */
	public InteractionList(Campaign campaign) 
	{
		super(campaign);
		CampaignRow campRow = campaign.getCampaignRow();
		DataRowArray rows = (DataRowArray) InteractionTable.getInstance().getRows(campRow);
		addInteraction(rows);
	}

	/**
	 * Lists the trial rows that InteractionTable returns for the given interaction's row; the
	 * parent is that interaction's campaign, not the interaction itself.
	 */
	public InteractionList(Interaction interaction) 
	{
		super(interaction.getCampaign());
		DataRowArray rows = (DataRowArray) InteractionTable.getInstance().getTrialRows(interaction.getInteractionRow());
		addInteraction(rows);
	}
	

	/**
	 * Lists the trial rows that InteractionTable's same-or-group-segment query returns for the
	 * campaign row and the segment ID.
	 */
	public InteractionList(Campaign campaign, long segmentID) 
	{
		super(campaign);
		DataRowArray rows = (DataRowArray) InteractionTable.getInstance().getTrialRowsInSameOrGroupSegment(campaign.getCampaignRow(), segmentID);
		addInteraction(rows);
	}

	/**
	 * Choosing the elements is left to the superclass constructor, which receives the source list
	 * and the indices.
	 */
	public InteractionList(InteractionList interactionList, int[] indices)
	{
		super(interactionList, indices);
	}

	/**
	 * A null array adds nothing. Each row must be an InteractionRow or the cast throws. Every new
	 * Interaction gets the parent campaign, so this can only run after the superclass constructor
	 * has set the parent.
	 */
	private void addInteraction(DataRowArray dataRowArray) 
	{
		if(dataRowArray != null)
		{
			InteractionRow row = null;
			for(int i=0; i<dataRowArray.size(); i++)
			{
				row = (InteractionRow) dataRowArray.elementAt(i);
				addObjectToList(new Interaction(row, getParentCampaign()));
			}
		}
	}

	public InteractionList getPartialList(int[] indices)
	{
		return new InteractionList(this, indices);
	}
	
	/**
	 * Casts without a check, so it works only when the list was built with a Campaign parent.
	 */
	private Campaign getParentCampaign()
	{
		return  (Campaign) getParentObject();
	}
	
	/**
	 * The new interaction is appended, so it becomes the last element and is covered by every
	 * later bulk setter and check.
	 */
	public Interaction createInteraction() throws BusinessObjectNotCreatedException 
	{
		Interaction interaction;
		interaction = new Interaction(getParentCampaign());
		addObjectToList(interaction);
		return interaction;
	}
	
	/**
	 * An interaction counts as having a message when getMessage is non-null or, failing that, when
	 * it is direct-mail only. The loop never stops early; the result is true if any element counts
	 * and false for an empty list.
	 */
	public boolean hasMessage()
	{
		boolean message = false;
				
		for(int i=0; i<this.size(); i++)
		{
			if(((Interaction)elementAt(i)).getMessage()!=null)
				message = true;
			else if(((Interaction)elementAt(i)).getMessage()==null && ((Interaction)elementAt(i)).isDirectMailOnly())
				message = true;
		}	
		
		return message;
	}

	/**
	 * True if any element is a trial message; false for an empty list.
	 */
	public boolean hasTrial()
	{
		boolean hasTrial = false;
				
		for(int i=0; i<this.size(); i++)
		{
			if(((Interaction)elementAt(i)).getType() == Interaction.TRIAL_MESSAGE)
				hasTrial = true;
		}	
		
		return hasTrial;
	}

	/**
	 * Sums the audience counts of trial interactions aimed at the given interaction's segment or
	 * at either all-segments marker. Example: trials on segment 5 (100), ALL_SEGMENTS (50) and
	 * segment 7 (30), with inter on segment 5, give 150. The given interaction itself is counted
	 * if it is such a trial in this list.
	 */
	public long countTrials(Interaction inter)
	{
		long segID = inter.getSegmentID();
		long sum = 0;
		
		for(int i = 0; i <this.size(); i++)
		{
			if(((Interaction)elementAt(i)).getType() == Interaction.TRIAL_MESSAGE)
				if((((Interaction)elementAt(i)).getSegmentID() == segID)||(((Interaction)elementAt(i)).getSegmentID() == InteractionRow.ALL_SEGMENTS)||(((Interaction)elementAt(i)).getSegmentID() == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER))
					sum += ((Interaction)elementAt(i)).getAudienceCount().getCount();
		}

		return sum;
	}
	
	/**
	 * This check and the two below return true if any element has the property, and false for an
	 * empty list.
	 */
	public boolean haveRolledOut()
	{
		boolean aRolledOutInteraction = false;
		for(int i=0; i<this.size(); i++)
			if(((Interaction)elementAt(i)).isRolledOut())
				aRolledOutInteraction = true;
		
		return aRolledOutInteraction;
	}
	
	public boolean haveLaunched()
	{
		boolean aLaunchedMessage = false;
		
		for(int i = 0; i < this.size(); i++)
			if(((Interaction)elementAt(i)).isLaunched())
				aLaunchedMessage = true;
		
		return aLaunchedMessage;
	}
	
	public boolean haveFollowUp()
	{
		boolean aFollowUpMessage = false;
		
		for(int i = 0; i < this.size(); i++)
			if(((Interaction)elementAt(i)).isFollowUp())
				aFollowUpMessage = true;
		
		return aFollowUpMessage;
	}

	/**
	 * Orders interactions by ascending effective date, with a null date treated as time 0. The
	 * long difference is reduced to its sign rather than cast to int, which could overflow for
	 * dates far apart. Example: 1000 ms against 500 ms gives 1.
	 */
	public class CompareByEffectiveDate implements Compare {
		public int compare(Object obj1, Object obj2) {
			long dif;

			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2 != null);

			Date date1 = ((Interaction) obj1).getEffectiveDate();
			Date date2 = ((Interaction) obj2).getEffectiveDate();

			//a missing date is treated as the epoch
			if (date1 == null)
				date1 = new Date(0);

			if (date2 == null)
				date2 = new Date(0);
			dif = (date1.getTime() - date2.getTime());
			if (dif > 0)
				return 1;
			if (dif < 0)
				return -1;
			return 0;
		}
	}

	/**
	 * Compares upper-cased segment names with a Collator for the list's locale. A missing segment
	 * or a null name compares as the empty string. A new Collator is obtained on every comparison.
	 */
	public class CompareBySegmentName implements Compare {
		public int compare(Object obj1, Object obj2) {
			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2 != null);

			String name1 = null;
			String name2 = null;
			Segment seg1 = null;
			Segment seg2 = null;
			seg1 = ((Interaction) obj1).getSegment();
			seg2 = ((Interaction) obj2).getSegment();

			if (seg1 == null)
			{
				name1 = "";	
			}
			else
			{
				name1 = seg1.getName();	
			}
			
			if (seg2 == null)
			{
				name2 = "";
			}
			else
			{
				name2 = seg2.getName();
			}
			
			if (name1 == null)
				name1 = "";
			
			if (name2 == null)
				name2 = "";

			name1 = name1.toUpperCase();
			name2 = name2.toUpperCase();
			
			//For sorting in segment name column in interaction list, using the list's locale.
			Collator jpCollator = Collator.getInstance(InteractionList.this.locale);
			return jpCollator.compare(name1, name2);
		}
	}
	
	/**
	 * The difference of the type codes orders interactions by ascending code; for example, types 2
	 * and 5 give -3.
	 */
	public class CompareByType implements Compare {
		public int compare(Object obj1, Object obj2) {
			Debug.kcassert(obj1 != null);
			Debug.kcassert(obj2 != null);

			return (((Interaction)obj1).getType() - ((Interaction)obj2).getType());
		}
	}
		
	/**
	 * Unlike getPartialList, this starts from a list built by the Campaign constructor. That list
	 * already holds the interactions loaded from InteractionTable for the parent campaign before
	 * the elements at the given indices are appended.
	 */
	public InteractionList GetPartialList(int[] indices)
	{
		InteractionList interactionlist = new InteractionList(getParentCampaign());

		for(int i = 0; i < indices.length; i++)
			interactionlist.addObjectToList(elementAt(indices[i]));

		return interactionlist;
	}

	/**
	 * Asks function row 3 for its users, relative to getUser(); canApproveContent passes the same
	 * id to PermissionUtil.
	 */
	public VArray getAvailableContentAprovees()
	{
		VArray approvers;
		approvers = (((FunctionRow)(FunctionTable.getInstance().getRow(3))).getUsers(getUser()));

		return approvers;
	}
	
	/**
	 * Same lookup with function row 4, the id that canApproveLaunch checks.
	 */
	public VArray getAvailableLaunchAprovees()
	{
		VArray approvers;
		approvers = (((FunctionRow)(FunctionTable.getInstance().getRow(4))).getUsers(getUser()));

		return approvers;
	}
	
	/**
	 * Reads the first element's type before anything else, so it expects a non-empty list; unless
	 * that element is an automated main message, hasMessage is asserted. The steps then run in
	 * this order: the login is verified, the owner rule may reject the campaign's creator, a null
	 * user is reported as a wrong password, and each interaction is approved in list order. If one
	 * approve throws, the earlier ones have already been called.
	 */
	public boolean approve(int type, long userid, String password, String level) throws BusinessObjectException
	{
		UserRow user;
		Interaction inter;
		
		if(((Interaction)elementAt(0)).getType()!=Interaction.AUTOMATED_MAIN_MESSAGE)
			Debug.kcassert(hasMessage(),"The Message is not properly defined. \nIt may not have any content. \nThe message should be properly defined before it gets to roll-out.\n\n");

		Debug.kcassert(type == InteractionList.APPROVED || type == InteractionList.UNAPPROVED);	

		// A null result here is turned into the password error further down, after the owner check
		// has run.
		user = UserTable.getInstance().verifyLogin(userid, password);
		
		//Test if owner can approve his campaign content
		if( OwnerCannotApproveCampaign.getInstance().getBoolean() && (this.getParentObject() instanceof Campaign) 
				&& ((Campaign)this.getParentObject()).getCampaignRow().getInsertUser().equals(user) )
		{
			throw new BusinessObjectException(I18n.get("message.list.error.permission.approve",locale));
		}
		
		if (user == null)
			throw new BusinessObjectException(I18n.get("message.list.error.password.incorrect",locale));
		
		for(int j= 0; j < this.size(); j++)
		{
			inter = (Interaction)elementAt(j);
			inter.approve(type, user, level);
		}	
		
		return true;
	}
	
	//this one approves when password is not needed.
	public boolean approve(int type, long userid, String level) throws BusinessObjectException
	{
		UserRow user;
		Interaction inter;
		
		if(((Interaction)elementAt(0)).getType()!=Interaction.AUTOMATED_MAIN_MESSAGE)
			Debug.kcassert(hasMessage(),"The Message is not properly defined. \nIt may not have any content. \nThe message should be properly defined before it gets to roll-out.\n\n");

		Debug.kcassert(type == InteractionList.APPROVED || type == InteractionList.UNAPPROVED);	

		user = UserTable.getInstance().getRowByUserID(userid);
		
		//Test if owner can approve his campaign content
		if( OwnerCannotApproveCampaign.getInstance().getBoolean() && (this.getParentObject() instanceof Campaign) 
				&& ((Campaign)this.getParentObject()).getCampaignRow().getInsertUser().equals(user) )
		{
			throw new BusinessObjectException(I18n.get("message.list.error.permission.approve",locale));
		}
		
		if (user == null)
			throw new BusinessObjectException(I18n.get("message.list.error.password.incorrect",locale));
		
		for(int j= 0; j < this.size(); j++)
		{
			inter = (Interaction)elementAt(j);
			inter.approve(type, user, level);
		}	
		
		return true;
	}
	
	/**
	 * Applies the date to each element in order. If one element rejects it with BadValueException,
	 * earlier elements keep the new date and later ones are left untouched; setExpirationDate and
	 * setTEffectiveDate behave the same way.
	 */
	public void setEffectiveDate(Date date) throws BadValueException
	{
		for(int q=0; q<this.size(); q++)
		{
			((Interaction)elementAt(q)).setEffectiveDate(date);
		}
	}

	public void setExpirationDate(Date date) throws BadValueException
	{
		for(int q=0; q<this.size(); q++)
		{
			((Interaction)elementAt(q)).setExpirationDate(date);
		}
	}

	public void setPeriodicity(Periodicity periodicity) 
	{
		for(int q=0; q<this.size(); q++)
		{
			((Interaction)elementAt(q)).setPeriodicity(periodicity);
		}
	}
		
	public void setScheduleChosed(boolean flag)
	{
		for(int q=0; q<this.size(); q++)
		{
			((Interaction)elementAt(q)).setScheduleChosed(flag);
		}
	}
		
	/**
	 * The whole list counts as read-only as soon as any one element is.
	 */
	public boolean isPageReadOnly()
	{
		for(int i=0; i<size(); i++)
			if(elementAt(i).isReadOnly())
				return true;
		
		return false;
	}
	
	/**
	 * For each interaction, groups it with every other element that has the same segment ID. It
	 * fails if any group holds both a "Trial message" and a "Main message" by type name. Example:
	 * a trial and a main both on segment 5 throw the launch-failed error, while a trial on segment
	 * 5 and a main on segment 7 pass. Markers such as ALL_SEGMENTS are compared as plain IDs here.
	 * Returns true whenever it does not throw.
	 */
	public boolean isAllowedToLaunch() throws BusinessObjectException
	{
		VArray tempVArray = new VArray();
		VArray objectStore = new VArray();
		
		for(int i=0; i<this.size(); i++)
		{
			long x = ((Interaction)elementAt(i)).getSegmentID();
			
			tempVArray.addElement(elementAt(i));
			
			for (int j=0; j<this.size(); j++)
			{
				if(i!=j)
				{	
					if(x == ((Interaction)elementAt(j)).getSegmentID())
					{
						tempVArray.addElement(elementAt(j));
					}
				}
			}
			
			objectStore.addElement(tempVArray);
			tempVArray = new VArray();
		}
		
		for (int k=0; k<objectStore.size(); k++)
		{
			tempVArray.append((VArray)objectStore.elementAt(k));
			
			for(int m=0; m<tempVArray.size(); m++)
			{
				if(((Interaction)(tempVArray.elementAt(m))).getTypeName().compareTo("Trial message")==0)	
				{
					for(int n=0; n<tempVArray.size(); n++)
					{
						if(((Interaction)(tempVArray.elementAt(n))).getTypeName().compareTo("Main message")==0)	
						{
							throw new BusinessObjectException(I18n.get("message.list.error.launch.failed",locale));
						}
					}
				}
			}
			
			tempVArray = new VArray();
		}
				
		objectStore = new VArray();
		return true;
	}
	
	/**
	 * Only standard campaigns are checked; every other type returns true. The conversation's
	 * audience count must already be calculated, or the method throws.
	 */
	public boolean isCountAccurate() throws BusinessObjectException
	{
		if(getParentCampaign().getType() != Campaign.STANDARD_CAMPAIGN)
			return true;
		
		boolean isAccurate = true;
		long totalAudienceCount = 0;
		long rolledOutCount = 0;
		long beingLaunchedCount = 0;
		long totalCount = 0;
		long launchedTrialCount = 0;
		Interaction inter;
		Conversation conv = getParentCampaign().getConversation();
		Debug.kcassert(conv!=null);
		AudienceCount aCount = conv.getAudienceCount();

		if(aCount.isCalculated())
		{
			totalAudienceCount =  aCount.getCount();
			Debug.CE.println(" ........SIZE................"+getParentCampaign().getInteractions().size());
			Debug.CE.println(" ........SIZE................"+this.size());
			
			// Main messages in the campaign's full interaction list that are ready for launch or
			// already launched are summed as rolled out.
			for( int i= 0 ; i<getParentCampaign().getInteractions().size(); i++)
			{
				inter = (Interaction)getParentCampaign().getInteractions().elementAt(i);
				if((inter.isReadyForlaunch()||inter.isLaunched())&&inter.getType() == Interaction.MAIN_MESSAGE)
				{
					rolledOutCount += inter.getAudienceCount().getCount();
				}
				Debug.CE.println("rolled out count ="+rolledOutCount);
			}
			
			// Main messages in this list add to the count being launched, and trial counts are
			// summed separately.
			for( int i= 0 ; i < this.size(); i++)
			{
				inter = (Interaction)this.elementAt(i);
				if(inter.getType() == Interaction.MAIN_MESSAGE)
				{
					Debug.CE.println("interactions being launched count =" + inter.getAudienceCount().getCount());
					beingLaunchedCount += inter.getAudienceCount().getCount();
				}
			
				if(inter.getType() == Interaction.TRIAL_MESSAGE)
				{
					launchedTrialCount += ((InteractionAudienceCount)inter.getAudienceCount()).getCount();
				}
			}

			Debug.CE.println("totalAudienceCount " + totalAudienceCount);
			// Example: an audience of 1000, with 600 rolled out and 500 being launched, gives 1100
			// > 1000, so the count is not accurate. Trials totalling 1200 would fail on their own
			// even with no main messages.
			totalCount = rolledOutCount + beingLaunchedCount;
			
			if(totalCount > totalAudienceCount)
				isAccurate = false;
		
			if(launchedTrialCount > totalAudienceCount)
				isAccurate = false;
			
			return isAccurate;
		}
		else
			throw new BusinessObjectException(I18n.get("message.list.error.audience.not.calculated",locale));
	}
	
	/**
	 * True only when the parent campaign's segment model type is RANDOM_EQUAL.
	 */
	public boolean isSegmentModelEqualType()
	{
		if(getParentCampaign().getSegmentModel().getType()==SegmentModel.RANDOM_EQUAL)
			return true;
		else
			return false;
	}
	
	/**
	 * For each interaction here, collects the interactions in fullRolloutList that have a chosen
	 * schedule and the same segment ID. Only a main message can fail: it throws BadValueException
	 * when its effective date is before that of any such trial message. Example: a main on day 1
	 * against a scheduled trial on day 3 in the same segment throws, while a main on day 5 passes.
	 */
	public boolean isScheduledCorrectly(InteractionList fullRolloutList) throws BusinessObjectException
	{
		Date date1 = new Date();
		Date date2 = new Date();
		VArray scheduledAlready = new VArray();
		
		// scheduledAlready is rebuilt for each outer iteration, so an interaction is compared
		// only against matches on its own segment.
		for(int i=0; i<this.size(); i++)
		{
			scheduledAlready = new VArray();
			for(int j=0; j<fullRolloutList.size(); j++)
			{
				if(((Interaction)fullRolloutList.elementAt(j)).isScheduleChosed() && ((Interaction)(fullRolloutList.elementAt(j))).getSegmentID()==((Interaction)this.elementAt(i)).getSegmentID())
					scheduledAlready.addElement(fullRolloutList.elementAt(j));					
			}
				
			if(((Interaction)(this.elementAt(i))).getTypeName().compareTo("Trial message")==0)	
			{
				for(int k=0; k<scheduledAlready.size(); k++)
				{
					if((((Interaction)(scheduledAlready.elementAt(k))).getTypeName().compareTo("Main message"))== 0)
					{
						date1 = ((Interaction)(this.elementAt(i))).getEffectiveDate();
						date2 = ((Interaction)(scheduledAlready.elementAt(k))).getEffectiveDate();
						
						Debug.kcassert(date1 != null, "The Scheduling Date is null");
						Debug.kcassert(date2 != null, "The Comparing Date is null");
		
						if(!(date1.before(date2)))
						{
						}
					}
				}
			}
			else if(((Interaction)(this.elementAt(i))).getTypeName().compareTo("Main message")==0)	
			{
				for(int m=0; m<scheduledAlready.size(); m++)
				{
					if((((Interaction)(scheduledAlready.elementAt(m))).getTypeName().compareTo("Trial message"))== 0)
					{
						date1 = ((Interaction)(this.elementAt(i))).getEffectiveDate();
						date2 = ((Interaction)(scheduledAlready.elementAt(m))).getEffectiveDate();
						
						Debug.kcassert(date1 != null, "The Scheduling Date is null");
						Debug.kcassert(date2 != null, "The Comparing Date is null");
					
						if(date1.before(date2))
						{
							throw new BadValueException(I18n.get("message.list.error.launch.main.first",locale));
						}
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Each interaction's audience count calculates itself; no totals are kept in this list.
	 */
	public void calculateAudience()
	{
		for(int x = 0; x<this.size(); x++)
			((Interaction) this.elementAt(x)).getAudienceCount().calculate();	
	}
	
	/**
	 * True only if this list holds a launched main message on exactly the given segment ID; the
	 * all-segments markers get no special match.
	 */
	public boolean isMainLaunched(Interaction inter)
	{
		long segID = inter.getSegmentID();
		
		for(int x = 0; x <this.size(); x++)
		{
			if(((Interaction)this.elementAt(x)).getSegmentID() == segID)
				if(((Interaction)this.elementAt(x)).getType() == Interaction.MAIN_MESSAGE)
					if(((Interaction)this.elementAt(x)).isLaunched())
						return true;
		}
		
		return false;
	}
	
	/**
	 * Sets the flag on every element, while isRollOutNow below is true as soon as any one element
	 * has it.
	 */
	public void setRollOutNow(boolean flag)
	{
		for(int i = 0; i < size(); i++)
			((Interaction)elementAt(i)).setRollOutNow(flag);
	}
	
	public boolean isRollOutNow()
	{
		for(int i = 0; i < size(); i++)
			if(((Interaction)elementAt(i)).isRollOutNow())
				return true;
		
		return false;
	}
	
	/**
	 * True when the list holds at least one main message and at least one follow-up message; their
	 * segments are not compared.
	 */
	public boolean hasFollowUpAndMain()
	{
		Interaction f_inter, inter;
		
		for(int i = 0; i <this.size(); i++)
		{
			inter = (Interaction)elementAt(i);
			
			if(inter.getType() == Interaction.MAIN_MESSAGE)
				for(int j = 0; j < this.size(); j++)
				{
					f_inter = (Interaction)elementAt(j);
					
					if(f_inter.getType() == Interaction.FOLLOWUP_MESSAGE)
						return true;
				}
		}
		
		return false;
	}
	
	/**
	 * A trial matches a main when they share a segment ID or either one is ALL_SEGMENTS. Because
	 * && binds tighter than ||, the exclude-leftover marker on one side matches only when the
	 * other side's segment is not named "Left-Overs". That segment lookup runs only when the
	 * earlier tests fail and the marker is present.
	 */
	public boolean hasTrialAndMain()
	{
		Interaction inter, f_inter;
				
		for(int i = 0; i <this.size(); i++)
		{
			inter = (Interaction)elementAt(i);
			
			if(inter.getType() == Interaction.MAIN_MESSAGE)
				for(int j = 0; j <this.size(); j++)
				{
					f_inter = (Interaction)elementAt(j);
					if(f_inter.getType() == Interaction.TRIAL_MESSAGE)
						if((f_inter.getSegmentID() == inter.getSegmentID())||(f_inter.getSegmentID() == InteractionRow.ALL_SEGMENTS)||(inter.getSegmentID() == InteractionRow.ALL_SEGMENTS)||(f_inter.getSegmentID() == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER)&&(!(inter.getInteractionRow().getSegment().getName().equals("Left-Overs")))||(inter.getSegmentID() == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER)&&(!(f_inter.getInteractionRow().getSegment().getName().equals("Left-Overs"))))
							return true;
				}
		}
		return false; 
	}
	
	/**
	 * Same matching as hasTrialAndMain, with follow-up messages in place of main messages.
	 */
	public boolean hasTrialAndFollowup()
	{
		Interaction inter, f_inter;
		
		for(int i = 0; i <this.size(); i++)
		{
			inter = (Interaction)elementAt(i);
			
			if(inter.getType() == Interaction.FOLLOWUP_MESSAGE)
			for(int j = 0; j <this.size(); j++)
			{
				f_inter = (Interaction)elementAt(j);
				
				if(f_inter.getType() == Interaction.TRIAL_MESSAGE)
					if((f_inter.getSegmentID() == inter.getSegmentID())||(f_inter.getSegmentID() == InteractionRow.ALL_SEGMENTS)||(inter.getSegmentID() == InteractionRow.ALL_SEGMENTS)||(f_inter.getSegmentID() == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER)&&(!(inter.getInteractionRow().getSegment().getName().equals("Left-Overs")))||(inter.getSegmentID() == InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER)&&(!(f_inter.getInteractionRow().getSegment().getName().equals("Left-Overs"))))
						return true;
			}
		}
		
		return false;
	}
	

	/**
	 * True as soon as one element has a chosen schedule.
	 */
	public boolean hasScheduledInteraction()
	{
		for(int i = 0; i <this.size(); i++)
		{
			Interaction inter = (Interaction)elementAt(i);
			if(inter.isScheduleChosed() == true)
				return true;
		}
		return false;
	}
	
	/**
	 * Sets the threshold on every element; the getters further down read only the first element
	 * and return 0 for an empty list.
	 */
	public void setSubjectThreshold(int subThreshold)
	{
		for(int i = 0; i < size(); i++)
			((Interaction)elementAt(i)).setSubjectThreshold(subThreshold);
		
		return ;
	}
	
	public void setContentThreshold(int conThreshold)
	{
		for(int i = 0; i < size(); i++)
			((Interaction)elementAt(i)).setContentThreshold(conThreshold);
		
		return ;
	}
	
	public void setTEffectiveDate(Date date) throws BadValueException
	{
		for(int q=0; q<this.size(); q++)
		{
			((Interaction)elementAt(q)).setThresholdDate(date);
		}
	}
	
	/**
	 * Only stored here; callers decide what the value means.
	 */
	public void setScheduledType(int scheduledType)
	{
		this.scheduledType = scheduledType;
	}
	
	public int getScheduledType()
	{
		return this.scheduledType;
	}
	
	/**
	 * True for an empty list, and false as soon as any element is not an automated main message.
	 */
	public boolean isAutomatedInteractions()
	{
		Interaction inter = null;
		
		for(int i = 0; i < size(); i++)
		{
			inter = (Interaction)elementAt(i);
			
			if(inter.getType() != Interaction.AUTOMATED_MAIN_MESSAGE)
				return false;
		}
		
		return true;
	}

	public int getSubjectThreshold() 
	{
		if(size() > 0)
		{
			Interaction inter = (Interaction)elementAt(0);
			return inter.getSubjectThreshold();
		}
		else
			return 0;
	}

	public int getContentThreshold()
	{
		if(size() > 0)
		{
			Interaction inter = (Interaction)elementAt(0);
			return inter.getContentThreshold();
		}
		else
			return 0;
	}
	
	/**
	 * Sets every interaction's segment ID to 1.
	 */
	public void removeSegmentFromInteractions()
	{
		for(int q = 0; q< this.size(); q++)
		{
			((Interaction)elementAt(q)).setSegmentID(1);
		}
	}
	
	/**
	 * depid must be a Long: any other type throws ClassCastException, and null throws
	 * NullPointerException. Function id 3 is checked for the session department.
	 */
	public boolean canApproveContent(UserRow user, Object depid)
	{
		long sessionDepartmentId = ((Long) depid).longValue();
		
		return PermissionUtil.isFunctionAllowed(3L, sessionDepartmentId, user);
	}

	/**
	 * Same as canApproveContent, but checks function id 4.
	 */
	public boolean canApproveLaunch(UserRow user, Object depid)
	{
		long sessionDepartmentId = ((Long) depid).longValue();
		
		return PermissionUtil.isFunctionAllowed(4L, sessionDepartmentId, user);
	}
}
