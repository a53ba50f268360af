/*
 * Campaign wraps one CampaignRow from CampaignTable and derives the campaign's behaviour from that
 * row and from interactions, messages, attributes, groups and quiet periods, each of which is
 * built lazily on first use and registered with the master object through addToDependentList.
 * Displayed status is computed from the stored status code and the expiration date, and pause and
 * resume carry a status change down to the interactions inside a single TransactionManager
 * transaction. update pushes a changed priority onto every interaction row before the campaign row
 * itself is saved, by comparing against the priority recorded at load time. Audience counts are
 * cached and thrown away whenever the conversation or targeting query changes. Static quiet-period
 * helpers do the same time checks on raw row or light lists, and loadCampaign turns a row's type
 * code into the matching concrete subclass.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.bl.admin.MailFarm;
import com.soltedex.connect.common.bl.quiet.Hour;
import com.soltedex.connect.common.bl.quiet.QuietPeriod;
import com.soltedex.connect.common.bl.quiet.QuietPeriodLight;
import com.soltedex.connect.common.bl.quiet.QuietPeriodList;
import com.soltedex.connect.common.bl.tq.AudienceCount;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentList;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.bl.tq.SegmentModelList;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Calendar;
import java.util.Date;

/**
 * Abstract base for every campaign kind; callers obtain concrete instances through loadCampaign,
 * which picks the subclass from the row's type code.
 */
abstract public class Campaign extends MasterBusinessObject{

    /**
     * Status codes stored in the campaign row; getStatus reports any other stored value as
     * STATUS_CREATING, and setCampStatus rewrites such values when a row is loaded.
     */
    public final static int STATUS_CREATING = 1;
    public final static int STATUS_ACTIVE = 2;
    public final static int STATUS_EXPIRED = 3;
    public final static int STATUS_PAUSED = 4;

    /**
     * Type codes kept in the row; loadCampaign builds objects only for codes 1, 2, 3, 5 and 6, so
     * a row carrying CURRICULUM_CAMPAIGN (4) or POLLING (11) yields null there.
     */
    public final static int STANDARD_CAMPAIGN = 1;
    public final static int PERIODIC_CAMPAIGN = 2;
    public final static int CURRICULUM_CAMPAIGN = 4;
    public final static int EVENT_CAMPAIGN = 3;
    public final static int SUBSCRIBE_CAMPAIGN = 5;
    public final static int UNSUBSCRIBE_CAMPAIGN = 6;
    public final static int POLLING = 11;

    /**
     * Lazily built dependent lists; null means not yet built, and reload sets them back to null so
     * the next getter rebuilds them.
     */
    private InteractionList interactions = null;
    private MessageList messages = null;
    private CampaignAttributeList attributes = null;
    private CampaignGroupList groups = null;
    /**
     * Cached whole-campaign audience count, created by getAudienceCount() and deleted by
     * resetAudienceCount.
     */
    private AudienceCount audienceCount = null;
    /**
     * Priority as loaded or as last pushed to the interactions; update compares the current
     * priority against it to decide whether interaction rows need the new value.
     */
    private int oriPriority = 0;
    private QuietPeriodList quietPeriods = null;

	/**
	 * Builds an unsaved campaign with no conversation (ID 0), standard type, and targeting query
	 * and segment model IDs of 1, the ID that getHtmlDisable, hasAudienceModel and
	 * hasSegmentationModel treat as the default; status starts as creating.
	 */
	public Campaign() {
		super(CampaignTable.getInstance());                
                getCampaignRow().setConversationID(0);
                getCampaignRow().setType(STANDARD_CAMPAIGN);
                getCampaignRow().setTargetingQueryID(1L);
                getCampaignRow().setSegmentModelID(1L);
                // Runs after super so the row exists; the attribute list created here is bound to
                // this campaign and registered as a dependent.
                getAttributes().selectEmailType();
                setStatus(STATUS_CREATING);
	}

	/**
	 * Same defaults as the no-argument constructor, but the conversation becomes the parent object
	 * and its ID is stored in the row.
	 */
	public Campaign(Conversation conversation) {
		super(CampaignTable.getInstance(), conversation);		
                getCampaignRow().setConversationID(conversation.getID());
                getCampaignRow().setType(STANDARD_CAMPAIGN);
                getCampaignRow().setTargetingQueryID(1L);
                getCampaignRow().setSegmentModelID(1L);
                getAttributes().selectEmailType();
                setStatus(STATUS_CREATING);
	}

	/**
	 * Loads an existing row by ID; the status is normalised before anything reads it, and the
	 * loaded priority is recorded so update can detect a later change.
	 */
	public Campaign(long ID) throws BusinessObjectNotCreatedException {
		super(ID, CampaignTable.getInstance()); 
                CampaignRow camp_row = (CampaignRow)getDataRow();
                setCampStatus(camp_row);
                oriPriority = camp_row.getPriority();
	}

	public Campaign(CampaignRow dataRow, Conversation conversation) {
		super(dataRow, conversation);
                setCampStatus(dataRow);
                oriPriority = dataRow.getPriority();
	}


        public Campaign(CampaignRow dataRow) {
		super(dataRow);
                setCampStatus(dataRow);
                oriPriority = dataRow.getPriority();
	}


        /**
         * Leaves any of the four known status codes untouched; for any other stored value it
         * derives one: ACTIVE if some interaction row is LAUNCHED or READY_FOR_LAUNCH, otherwise
         * CREATING. Only the in-memory row is changed. Example: stored 0 with one launched
         * interaction becomes 2.
         */
        public void setCampStatus(CampaignRow camp_row) {
            int status = camp_row.getStatus();
            if (status != Campaign.STATUS_ACTIVE && 
                status != Campaign.STATUS_CREATING &&
                status != Campaign.STATUS_EXPIRED &&
                status != Campaign.STATUS_PAUSED) {                
                // Reads interaction rows straight from the table by campaign row instead of
                // through getInteractions, so no dependent list is built while constructors are
                // still running.
                DataRowArray rows = (DataRowArray)
                    InteractionTable.getInstance().getRows(camp_row);
                // Stops at the first launched or ready interaction, so one such row is enough to
                // mark the campaign active.
                for (int i=0; i<rows.size(); i++) {
                    InteractionRow inter_row = (InteractionRow)rows.elementAt(i);
                    if ( (inter_row.getStatus() == InteractionRow.LAUNCHED) ||
                          (inter_row.getStatus() == InteractionRow.READY_FOR_LAUNCH) ) {                        
                        camp_row.setStatus(Campaign.STATUS_ACTIVE);                        
                        return;
                    }
                }

                camp_row.setStatus(Campaign.STATUS_CREATING);
                
            }
        }


	/**
	 * Whenever a row is attached and a user is known, the row is stamped with that user's company
	 * ID.
	 */
	protected void setDataRow(DataRow dataRow) {
		super.setDataRow(dataRow);
                if( (getUser() != null) && (dataRow != null) )
                    ((CampaignRow)dataRow).setCompanyID(getUser().getCompanyID());
	}

	public CampaignRow getCampaignRow() {	
		return (CampaignRow)getDataRow();
	}

        /**
         * Returns an HTML attribute fragment with its leading space, " disabled", when the
         * targeting query ID is still the default 1, and an empty string otherwise.
         */
        public String getHtmlDisable() {
           
            long id = getCampaignRow().getTargetingQueryID();
            if (id == 1)
                return " disabled";
            else
                return "";
        }

	/**
	 * Built once and registered with the master object; later calls return the same list until
	 * reload clears it.
	 */
	public InteractionList getInteractions() {
            if (interactions == null) {
                interactions = new InteractionList(this);
                addToDependentList(interactions);
            }

            return interactions;
	}

        public MessageList getMessages() {
            return getOrAddMessages(null);
        }

        /**
         * On the first call the list is created and newMsg is not added by this method; on later
         * calls a non-null newMsg is appended to the existing list.
         */
        public MessageList getOrAddMessages(BaseBusinessObject newMsg) {
            if (messages == null) {
                messages = new MessageList(this);
                addToDependentList(messages);
            } else if(newMsg!=null) {
                messages.addObjectToList(newMsg);
            }

            return messages;
	}    

        public QuietPeriodList getQuietPeriods() {
            return getOrAddQuietPeriods(null);            
	}

        /**
         * Same lazy pattern as getOrAddMessages: a new list on the first call, otherwise a
         * non-null newPeriod is appended.
         */
        public QuietPeriodList getOrAddQuietPeriods(BaseBusinessObject newPeriod) {
            if (quietPeriods == null) {
                quietPeriods = new QuietPeriodList(this);
                addToDependentList(quietPeriods);
            } else if(newPeriod!=null) {
                quietPeriods.addObjectToList(newPeriod);
            }

            return quietPeriods;
	}    

        /**
         * Built once on first use; the constructors call it to preselect the email type.
         */
        public CampaignAttributeList getAttributes() {
            if (attributes == null) {
                attributes = new CampaignAttributeList(this);
                addToDependentList(attributes);
            }
            return attributes;
        }

        public CampaignGroupList getGroups() {
            if (groups == null) {
                groups = new CampaignGroupList(this);
                addToDependentList(groups);
            }
            return groups;
        }

        /**
         * Each call builds a fresh per-segment count; unlike the no-argument form, nothing is
         * cached.
         */
        public AudienceCount getAudienceCount(Segment segment) {
            return new AudienceCount(this, segment);
        }
        
        public AudienceCount getAudienceCount(Segment segment, long filterID ) {
            return new AudienceCount(this, segment, filterID);
        }

        
        /**
         * Creates the cached count first when it is missing so delete() always has an object to
         * act on, then drops the reference so the next getAudienceCount() starts over.
         */
        private void resetAudienceCount() {
            if( audienceCount == null )
                getAudienceCount();
            
            audienceCount.delete();
            audienceCount = null;
        }
        
        public AudienceCount getAudienceCount() {
            if( audienceCount == null )
                audienceCount = new AudienceCount(this);
            
            return audienceCount;
        }

        /**
         * The parent is set first; a changed conversation ID is written to the row and the cached
         * audience count is discarded, while a null conversation also discards the count and
         * stores ID 0.
         */
        public void setConversation(Conversation conv) throws BadValueException {
            setParentObject(conv);

            if(conv != null) {		

               long convID = conv.getID();

               if (getConversationID() != convID) {                   
		   getCampaignRow().setConversationID(convID);
                   resetAudienceCount();
               }


                // Keep the conversation's double-permission flag in line with this campaign
                boolean is_dlb_permission = isDblPermissons();
                if( conv.isDblPermissions() != is_dlb_permission )
                {
                    if( is_dlb_permission == true )
                        conv.setDblPermissions(true);
                    else
                        conv.setDblPermissions(false);
                }

            } else {
                resetAudienceCount();
                getCampaignRow().setConversationID(0);
            }
	}

	public long getConversationID() {
	    return getCampaignRow().getConversationID();
	}

	/**
	 * Returns the cached parent, or loads the conversation from the stored ID and caches it; ID 0
	 * yields null. If loading fails, assertSkip logs it, null is cached, and the next call tries
	 * again.
	 */
	public Conversation getConversation() {
            Conversation conversation = (Conversation) getParentObject();
            if (conversation == null) {
                long convID = getConversationID();
                if (convID == 0)
                    return null;

                try {
                    conversation = new Conversation(convID);
                } catch (BusinessObjectNotCreatedException ex) {
                    Debug.assertSkip(false, "Camapaign "+ getID() + " isn't assosiated with conversation");
                }
                setParentObject(conversation);
            }

            return conversation;
	}
	
	/**
	 * A null model is stored as ID 0; the audience count is reset only when the ID really changes,
	 * and the reset runs before the new ID is written.
	 */
	public void setAudienceModel(AudienceModel audienceModel) {
		long id = 0;
		
		if (audienceModel !=null)
		  id = audienceModel.getID();
		
                if (id != getCampaignRow().getTargetingQueryID()) {
                    resetAudienceCount();
                    getCampaignRow().setTargetingQueryID(id);		
                }
	}
	
	/**
	 * Constructs a new AudienceModel on every call for any positive ID; returns null for ID 0 or
	 * less, or after kcassert reports a failed load.
	 */
	public AudienceModel getAudienceModel() {                
		AudienceModel audienceModel = null;
		long tqID = getCampaignRow().getTargetingQueryID();

		if (tqID > 0) {
			try {
				audienceModel = new AudienceModel(tqID);
			} catch (BusinessObjectNotCreatedException ex) {
				Debug.kcassert(false,"can't load audience model tqID=" + tqID);
			}
		}

		return audienceModel;
	}
		
	/**
	 * A null model stores ID 0; unlike setAudienceModel, the audience count is left alone.
	 */
	public void setSegmentModel(SegmentModel segmentModel) {
		long id = 0;
		
		if (segmentModel != null)
		  id = segmentModel.getID();
                else
                  id = 0;

		getCampaignRow().setSegmentModelID(id);
	}
	
	/**
	 * Looks the model up through SegmentModelList for positive IDs; null for 0 or less, or when
	 * the lookup throws.
	 */
	public SegmentModel getSegmentModel() {
		SegmentModel model = null;
		long smID = getCampaignRow().getSegmentModelID();
		
		if (smID > 0) {
			try {
				model = SegmentModelList.getSegmentModel(smID);
			} catch (BusinessObjectNotCreatedException ex) {
				Debug.kcassert(false,"can't load segment model tqID=" + smID);
			}
		}
		
		return model;
	}
	
        /**
         * Null in this class, so isSingleCustomerEventCamp returns false unless a subclass returns
         * an event here.
         */
        public Event getEvent() {
            return null;
        }

	/**
	 * An expiration at or before the current moment wins over the stored status, because !after
	 * also covers equality; otherwise ACTIVE and PAUSED pass through and every other stored value
	 * reads as CREATING.
	 */
	public int getStatus() {
            Date exp = getExpirationDate();
            if ((exp != null) &&
                 !exp.after(new Date())) {
                return Campaign.STATUS_EXPIRED;
            }

		
	    if (getCampaignRow().getStatus() == STATUS_ACTIVE)
	        return STATUS_ACTIVE;

	    if (getCampaignRow().getStatus() == STATUS_PAUSED)
	        return STATUS_PAUSED;

	    return STATUS_CREATING;
	}

	/**
	 * Decodes the derived status, not the raw stored one, through the CAMPAIGN_MASTER status_code
	 * entries of the code table.
	 */
	public String getStatusName() {
	    return CodeTable.getInstance().decode("CAMPAIGN_MASTER", 
                                     "status_code", 
                                     getStatus()	);
	}
	
	public String getTypeName() {
		return getCampaignRow().getTypeName();
	}

	public int getType() {
		return getCampaignRow().getType();
	}

        /**
         * Setting the current type again is a no-op; a different type is accepted only while the
         * object is new, otherwise a localized BadValueException is thrown.
         */
        public void setType(int val) 
                throws BusinessObjectException {
                if( getType() != val ) {
                   if( !canChangeType() )
                      throw new BadValueException( I18n.get("campaign.edit.error.type.cannot.change",
                              Localizer.getBrowserLocale(), new Object[0]) );
                    getCampaignRow().setType(val);
                }
        }        

        public boolean canChangeType() {
		return isNewObject();
	}

        public boolean canChangeAttributes() {
		return true;
	}

        public boolean canChangeConversation() {
		return true;
	}

        public boolean canChangeAudienceModel() {
            return true;
        }

        /**
         * The segment model is locked once any interaction has launched;
         * showWarningOnSegmentChange asks for a warning when a change is still allowed but
         * interactions already exist.
         */
        public boolean canChangeSegmentModel() {
            return !getInteractions().haveLaunched();
        }

        public boolean showWarningOnSegmentChange() {
            return canChangeSegmentModel() && getInteractions().size() > 0;
        }
        
        public boolean canChangeEvent() {
            return true;
        }
        
        /**
         * Collects the names of selected attributes in list order; an empty or unselected list
         * gives a zero-length array.
         */
        public String[] getSelectedAttributeNames() {            
            CampaignAttributeList attList = getAttributes();
            CampaignAttribute obj = null;
            VArray rows = new VArray();
            for (int i=0; i<attList.size(); i++) {
                obj = (CampaignAttribute)attList.elementAt(i);
                if (obj.isSelected())
                    rows.addElement(obj.getName());
            }
                
            String[] names = new String[rows.size()];
            rows.copyInto(names);            
            return names;
        }

        /**
         * Same selection-to-array pass as getSelectedAttributeNames, applied to the group list.
         */
        public String[] getSelectedGroupNames() {
            CampaignGroupList groupList = getGroups();
            CampaignGroup obj = null;
            VArray rows = new VArray();
            for (int i=0; i<groupList.size(); i++) {
                obj = (CampaignGroup)groupList.elementAt(i);
                if (obj.isSelected())
                    rows.addElement(obj.getName());
            }

            String[] names = new String[rows.size()];
            rows.copyInto(names);            
            return names;
        }
        
	public Date getExpirationDate() {
		return getCampaignRow().getExpirationDate();
	}

	/**
	 * Flag 1 is set on every call, the early returns included. Null over null and an unchanged
	 * date leave the row as it is; a new date earlier than now minus 15 minutes is rejected, so at
	 * 10:00 a value of 9:50 passes and 9:40 fails. A null date clears the expiration without
	 * touching the interactions.
	 */
	public void setExpirationDate(Date date)
                 throws BusinessObjectException {
            Date currSetting = getExpirationDate();
            getCampaignRow().setFlag(1, true);
            if( (date == null) && (currSetting == null) )
                return; // Do not change single null value
            if( date != null ) {
               if( (currSetting != null) && (date.equals(currSetting)) )
                   return; // Do not change previously set value
               Date minExpirationDate = getMinExpirationDate();
               if( date.before(minExpirationDate) )
                   throw new BadValueException(I18n.get("campaign.edit.error.date.reenter",
                           Localizer.getBrowserLocale(), new Object[0]));
               // Interactions are capped before the campaign date is stored, so a
               // BusinessObjectException thrown there leaves the campaign's date unchanged.
               expireInteractions(date);
            }
            
            // Set the date in as-is form. No calculation is to be done here.
            getCampaignRow().setExpirationDate(date);
        }

	/**
	 * Gives a 15-minute grace window so a date entered just before saving still counts as valid.
	 */
	public Date getMinExpirationDate() {		
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, -15);
            return c.getTime();
        }

        /**
         * Pulls every interaction's expiration back to the given date when it has none or expires
         * later; an interaction expiring two hours after the date is moved to it, one expiring
         * earlier keeps its own.
         */
        protected void expireInteractions(Date date) 
            throws BusinessObjectException {            
            if( date == null )
                return;
            Interaction inter = null;
            Date interDate = null;
            for( int i = 0; i < getInteractions().size(); i++ ) {
                inter = (Interaction)getInteractions().elementAt(i);
                interDate = inter.getExpirationDate();
                if( interDate == null )
                    inter.setExpirationDate(date);
                else if( interDate.after(date) )
                    inter.setExpirationDate(date);
            }
        }

	/**
	 * Rejects null and the empty string; a name made only of spaces still reaches super.setName.
	 */
	public void setName(String name) throws BadValueException {
		if ( (name == null) ||
			     name.equals(""))
			  throw new BadValueException("Name", name);

		super.setName(name);
	}
	
	public boolean isEventBased() {
		return getCampaignRow().isEventBased();
	}

        /**
         * Any staged interaction makes the campaign read-only whatever its status; otherwise it is
         * read-only when the base says so or the derived status is not CREATING.
         */
        public boolean isReadOnly() {
            InteractionList inter_list = getInteractions();
            for( int i = 0; i < inter_list.size(); i++ ) {
                Interaction inter = (Interaction)inter_list.elementAt(i);
                if( inter.isStaged() ) 
                    return true;
            }
            return super.isReadOnly() || (getStatus() != STATUS_CREATING);
        }

	public TargetingQueryRow getTargetingQuery() {
		return getCampaignRow().getTargetingQuery();
	}

        public boolean canLaunch(Interaction inter) {
			return true;
	    }

    /**
     * Maps the row's type code to a concrete subclass; unknown codes, including curriculum and
     * polling, are logged and return null, so callers must handle null.
     */
    public static Campaign loadCampaign(CampaignRow row) {
        Campaign campaign = null;
        switch (row.getType()) {
            case STANDARD_CAMPAIGN:
                campaign = new StandardCampaign(row);
                break;
            case PERIODIC_CAMPAIGN:
                campaign = new PeriodicCampaign(row);
                break;
            case EVENT_CAMPAIGN:
                campaign = new EventCampaign(row);
                break;
            case SUBSCRIBE_CAMPAIGN:
                campaign = new SubscribeCampaign(row);
                break;
            case UNSUBSCRIBE_CAMPAIGN:
                campaign = new UnsubscribeCampaign(row);
                break;
            default:
                Debug.BL.println("Can't create campaign unknown type. Type=" + row.getType() + ", campaign ID="+row.getID());
                break;

        }

        return campaign;
    }

    public boolean isCompletelyDefined() throws BusinessObjectException { 
        return true;
    }

    public boolean isExpirationChosen() {
        return getCampaignRow().isExpirationChosen();
    }

    /**
     * Same rule as getStatus (expiration at or before now means expired), but the clock comes from
     * CRMTime.getCurrentDate.
     */
    public boolean isExpired() {
        Date expirationDate = getCampaignRow().getExpirationDate();
        if( expirationDate == null )
            return false;
        else
            return !expirationDate.after(CRMTime.getCurrentDate());
    }

    public boolean isSingleCustomerEventCamp() {
        if( isEventBased() ) {
            Event evt = getEvent();
            if( (evt != null) && evt.isSingleCustomer() )
                return true;
        }
        return false;
    }
    
    /**
     * Event-based and periodic campaigns never allow a trial, and a campaign with no mains or
     * automated mains always does. Otherwise only mains past CREATING, and automated mains past
     * CREATING and not DISABLED, are counted.
     */
    public boolean isTrialAllowed() {
        // Event-Based campaigns
        if( isEventBased() )
            return false;
        // Periodic campaigns
        if( getType() == Campaign.PERIODIC_CAMPAIGN )
            return false;
        // If all the interactions of the campaign except for 'main'
        // and with segment targeting set to 'All customers'/'Left Over' are
        // already created or no segments in the model, then Trial is not allowed
        SegmentModel segmentModel = getSegmentModel();
        // getSegmentModel returns null when the stored ID is 0 or below; no model means no segments.
        SegmentList segments = (segmentModel != null) ? segmentModel.getSegments() : null;
        InteractionList interaction_list = null;
        Interaction interaction = null;
        // With no main interactions of either kind there is nothing to compare against the
        // segments, so a trial is allowed.
        if (!getCampaignRow().hasMains() && !getCampaignRow().hasAutomatedMains())
            return true;
        int count = 0;
        interaction_list = getInteractions();
        for ( int iInter=0; iInter < interaction_list.size(); iInter++ ) {
            interaction = (Interaction) interaction_list.elementAt(iInter);
            // Skips interactions that are still being created, and automated mains that are
            // disabled, so only committed mains count.
            if (!((interaction.getStatus() != Interaction.CREATING && interaction.getType() == Interaction.MAIN_MESSAGE)
                    || (interaction.getStatus() != Interaction.CREATING && interaction.getStatus() != Interaction.DISABLED
                    && interaction.getType() == Interaction.AUTOMATED_MAIN_MESSAGE))) {
                continue;
            }
            // A main aimed at one specific segment adds one to the count; one aimed at all
            // segments, all except left-over, or segment 0 decides the result at once.
            if (!(interaction.getSegmentID()==InteractionRow.ALL_SEGMENTS
                      || interaction.getSegmentID()==InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER
                      || interaction.getSegmentID()== 0))
                     count++;
            else
            {
                // For an all-except-left-over main, a trial stays possible only if both a main and
                // an automated main are still allowed for the model's left-over segment; every
                // other whole-audience case returns false.
                if (interaction.getSegmentID()==InteractionRow.ALL_SEGMENTS_EXCLUDE_LEFTOVER && segmentModel != null) {
                    Segment LeftOverSegment = segmentModel.getLeftOverSegment();
                    SegmentRow leftOverRow = (SegmentRow)SegmentTable.getInstance().getRow(LeftOverSegment.getID());
                    if( InteractionTable.getInstance().isMainAllowed
                          ( getCampaignRow(), leftOverRow )
                    && InteractionTable.getInstance().isAutomatedMainAllowed
                          ( getCampaignRow(), leftOverRow )
                    )
                        return true;

                }
                return false;
            }
        }

       // True while some segments are still uncovered. Example: a model with 3 segments and 2
       // segment-specific mains gives 2 < 3, so true; 3 such mains give false. With no model the
       // count is compared with 0 and the result is false.
       int seg_num = (segments != null) ? segments.size() : 0;
       if (count < seg_num)
           return true;
        return false;

    }
    
    public boolean isMainAllowed() {
        return InteractionTable.getInstance().isMainAllowed(getCampaignRow());
    }
    
    /**
     * Unsubscribe campaigns never allow follow-ups; other types need the table's permission and at
     * least one non-dynamic message that carries links.
     */
    public boolean isFollowUpAllowed() {
        // Unsubscribe type
        if( getType() == Campaign.UNSUBSCRIBE_CAMPAIGN )
            return false;
        if(  InteractionTable.getInstance().isFollowUpAllowed(getCampaignRow()) 
             && (getMsgWithLink().size() > 0) )
            return true;
        return false;
    }

    /**
     * Returns the non-dynamic messages with some (i.e. non-zero) number of links
     * associated -- such messages can be used on Followup interactions.
     */ 
    private VArray getMsgWithLink ()
    {
        VArray ret = new VArray();
        MessageList msg_list = getMessages();
        for ( int i=0; i<msg_list.size(); i++ ) {
            Message msg = (Message) msg_list.elementAt(i);
            VArray links = msg.getLinks();
            if ( links.size()>0  && !msg.isDynamic() )
                ret.addElement(msg);
        }// for messages of campaign
        return ret;
    }

    public boolean isPollingChosen() {
        return getCampaignRow().isPollingChosen();
    }

    public void setPollingChosen( boolean flag ) {
        getCampaignRow().setPollingChosen(flag);
    }
    /**
     * Writes the code straight to the row with no range check; getStatus later reads anything
     * outside ACTIVE and PAUSED as CREATING.
     */
    public void setStatus(int status_code) {
        getCampaignRow().setStatus(status_code);
    }
    /**
     * Drops the cached lists and the parent so they are rebuilt from fresh data on next access;
     * the cached audience count and oriPriority are not touched here.
     */
    public void reload() {
        interactions = null;
        messages = null;
        attributes = null;
        groups = null;
        quietPeriods = null;
        setParentObject(null);
        super.reload();
    }

    public boolean isDblPermissons() {
            return getCampaignRow().isDblPermissions();
    }
    
    public void setDblPermissions( boolean flag ) {
        getCampaignRow().setDblPermissions(flag);
    }

    /**
     * Hands the message the messages field as it stands, so it joins that list after its first
     * save; if getMessages has not yet been called, the field is still null.
     */
    public Message createMessage() throws BusinessObjectNotCreatedException {
        Message msg = new Message(this);
        msg.setListToAddAfterFirstSaveToDB(messages);
        return msg;
    }

    /**
     * Like createMessage, the new period is tied to the quietPeriods field as it currently is and
     * is added to it after its first save.
     */
    public QuietPeriod createQuietPeriod() throws BusinessObjectNotCreatedException {
        QuietPeriod period = new QuietPeriod(this);
        period.setListToAddAfterFirstSaveToDB(quietPeriods);
        return period;
    }

    /**
     * Accepts day values 1 through 8 inclusive; 0, negatives and anything above 8 raise
     * IllegalArgumentException with a localized message naming the day.
     */
    public QuietPeriod createQuietPeriod(Hour startHour, Hour endHour, int day) throws BusinessObjectNotCreatedException {
        if (day > 0 && day <= 8 ) {
            QuietPeriod period = new QuietPeriod(this, startHour, endHour, day);
            period.setListToAddAfterFirstSaveToDB(quietPeriods);
            return period;
        } else {
            throw new IllegalArgumentException(I18n.get(
                    "campaign.edit.error.day.invalid",
                    Localizer.getBrowserLocale(),
                    new Object[]{Integer.valueOf(day)}));
        }
    }

    public boolean hasMains() {
            return getCampaignRow().hasMains();
    }

    /**
     * Loads the model, so this touches storage; false for ID 0, a failed load, or the default ID
     * 1.
     */
    public boolean hasAudienceModel() {
        AudienceModel audi = getAudienceModel();
        if (audi != null && audi.getID() != 1L)
            return true;
        else
            return false;
    }

    /**
     * Same test as hasAudienceModel applied to the segment model: a present model whose ID is not
     * the default 1.
     */
    public boolean hasSegmentationModel() {
        SegmentModel segModel = getSegmentModel();
        if (segModel != null && segModel.getID() != 1L)
            return true;
        else
            return false;
    }

        /**
         * Makes sure the conversation's audience is calculated first, then polls its count with no
         * pause between reads: status 0 triggers this campaign's own calculation and returns, 9 or
         * 3 end the wait without it, and any other status reads again. A missing conversation
         * returns at once.
         */
        public void calculateAudience() {                
            Conversation conv = getConversation();
            if(conv == null)
                return;
                
            if(!conv.isCalculated()) {
                conv.calculate();                      
            } 

            AudienceCount conv_count = conv.getAudienceCount();
            int status;
            // Poll the conversation count until it is calculated or reaches status 9 or 3
            do {
                status = conv_count.getCalculateStatus();
                if( status == 0 ) // Calculated!
                {
                    getAudienceCount().calculate(); 
                    return;
                }
            } while( (status != 9) && (status != 3) );

        }

        /**
         * Status 0 from the cached count is the only value treated as calculated.
         */
        public boolean isAudienceCalculated() {
            int status = getAudienceCount().getCalculateStatus();            
            if( status == 0 )
                return true;
            return false;
        }

        /**
         * The campaign-wide count is brought up to date before a fresh count for the segment is
         * calculated.
         */
        public void calculateAudienceForSegment(Segment seg) {
            if( !isAudienceCalculated() )
                calculateAudience();
            getAudienceCount(seg).calculate();
        }
        
        /**
         * True for every type except unsubscribe, subscribe and event campaigns.
         */
        public boolean isAudienceSegmentApplicable() {
            // Campaigns with subscribe/unsubscribe and event types do not seem to fit here
            int type = getType();
            if( (type != Campaign.UNSUBSCRIBE_CAMPAIGN) &&
                (type != Campaign.SUBSCRIBE_CAMPAIGN) &&
                (type != Campaign.EVENT_CAMPAIGN) )
                return true;
            return false;
        }

    /**
     * Returns the campaign's department ID
     * @return the long department ID
     */
    public long getDepartmentID() {
        return getCampaignRow().getDepartmentID();
    }

    /**
     * Sets the campaign's department ID
     * @param   aDeptID is the long department's id
     */
    public void setDepartmentID(long aDeptID) {
        getCampaignRow().setDepartmentID(aDeptID);
    }

    /**
     * Returns the name of the department
     * 
     * @return Department's name
     */
      public String getDepartmentName()
       {
         String dept_name="";
         String errmsg="ERROR NULL DEPARTMENT";
         
         CampaignRow camp = getCampaignRow();
         
         if ( camp == null )
         {
             if ( Debug.CEV.isEnabled())
                 Debug.CEV.println("Campaign bizobj "+this.toString()+
                           " null campaign row");
             return "ERROR NULL CAMPAIGN ROW";
         }
         
         DepartmentRow dept= camp.getDepartment();
         
         if ( dept == null )
         {
             if ( Debug.CEV.isEnabled()){
                 long deptid=camp.getDepartmentID();
                 
                 Debug.CEV.println("CampaignRow "+ Long.toString(camp.getID())+
                           " null department; deptid="+Long.toString(deptid));
                 return errmsg;
             }
             return errmsg;
         }
         
         
         dept_name = dept.getName();
          
         return dept_name;   
       }

    /**
     * Sets the campaign's mailfarm id
     * @param mailfarmID - id of the mailfarm
     */
    public void setMailFarmID(long mailfarmID)  {

        getCampaignRow().setMailFarmID( mailfarmID);
    }

    /**
     * Gets the campaign's mailfarm id
     * @return - mailfarm id
     */
    public long getMailFarmID() {

        return getCampaignRow().getMailFarmID();
    }

    /**
     * Gets the campaign's mailfarm
     * @return - mailfarm  object
     */
    public MailFarm getMailFarm() {

         // ID 0 means no mail farm and gives null; any other ID builds a new MailFarm on each
         // call.
         long mailfarmID = getMailFarmID();
         if(mailfarmID == 0)
         {
             return null;
         }
        return new MailFarm( mailfarmID );
    }

    /**
     * Is the change ot the campaign's mailfarm allowed
     * @return true/false
     */
    public boolean canChangeMailFarm() {

        return(true);
    }

    /**
     * Sets the campaign's language id
     * @param languageID - id of the language
     */
    public void setLanguageID(long languageID)  {
         getCampaignRow().setLanguageID( languageID);
        
    }

    /**
     * Gets the campaign's langugage id
     * @return - language id
     */
    public long getLanguageID() {
         return  getCampaignRow().getLanguageID();
    }
    
    /**
     * Get the campaign's language
     * @return - campaign's language
     */
    public Language getLanguage() {
         // ID 0 means no language and gives null; otherwise a new Language is built on each call.
         long languageID = getLanguageID();
         if(languageID == 0)
         {
             return null;
         }
        return new Language( languageID );
    }

        /**
        * If any automated 'main' interactions are allowed for this campaing
        */

    public boolean isAutomatedMainAllowed( ) {
        return InteractionTable.getInstance().isAutomatedMainAllowed(getCampaignRow());
    }

    public boolean hasAutomatedMains() {
         return getCampaignRow().hasAutomatedMains();
    }

    /**
     * Make a clone of the initial campaign row and return the row to the caller
     * for further processing
     */
    public CampaignRow copyCampaignRow()
    {
	Database db = Database.getDB() ;
	TransactionManager tm = db.getTransactionManager() ;
        CampaignRow newRow = null;
        CampaignTable table = CampaignTable.getInstance();
        
        newRow = table.copyCampaignRow(this.getCampaignRow(), tm);

        Debug.BLV.println("Created a clone of campaign " + getCampaignRow().getName() + ", " +
                "the new campaign is called " + newRow.getName());

        try
        {
            tm.commit();            
        }
        finally
        {
            tm.close();
        }

	return newRow ;
    }
    /**
     * Uses the derived status: active campaigns cannot be deleted; creating ones only when no
     * interaction is staged; expired ones only when no interaction has unexpired instance-queue
     * entries; paused and any other status cannot.
     */
    public boolean canDelete() {
        switch (getStatus()) {
            case STATUS_ACTIVE:
                return false;
            case STATUS_CREATING:
                // We can not remove creating campaign if it has launched or preparing interactions
                InteractionList inter_list = getInteractions();
                for( int i = 0; i < inter_list.size(); i++ ) {
                    Interaction inter = (Interaction)inter_list.elementAt(i);
                    if( inter.isStaged() ) 
                        return false;
                }
                return true;
            case STATUS_EXPIRED:
                InteractionList inters = getInteractions();
                for( int i = 0; i < inters.size(); i++ ) {
                    Interaction inter = (Interaction)inters.elementAt(i);
                    // Example: an expired campaign with one interaction that still has 2 unexpired
                    // queue entries returns false here.
                    if(InstanceQueueTable.getInstance().
						getUnExpiredCount(inter.getInteractionRow()) > 0) {
                        // Prints to standard output and asks the queue table for the count a
                        // second time.
                        System.out.println("InstanceQueueTable.getInstance().getUnExpiredCount(" + inter.getInteractionRow() + 
                                ")=" + InstanceQueueTable.getInstance().getUnExpiredCount(
                                inter.getInteractionRow()));
                        return false;
                    }
                }
                return true;
            default:
                return false;			

        }
    }

    /**
     * Reads the stored code rather than getStatus, so a paused campaign whose expiration has
     * passed still reports paused.
     */
    public boolean isPaused() {

        return  (getCampaignRow()).getStatus() == STATUS_PAUSED;

    }

    /**
     * Works only from a stored status of ACTIVE. The campaign row is saved with the no-argument
     * update, each launched or ready interaction is paused and saved with update(tm), and a single
     * commit follows; any exception is logged, rolled back and reported as false.
     */
    public boolean pause() {

        Database db = Database.getDB() ;
        TransactionManager tm = db.getTransactionManager();

        try
        {
            // The early return still passes through finally, so the transaction manager is closed
            // on this path too.
            if( (getCampaignRow()).getStatus() != STATUS_ACTIVE ) {
                return false;
            }

            (getCampaignRow()).setStatus(STATUS_PAUSED);
            (getCampaignRow()).update();

            InteractionList list = getInteractions();

            int size = list.size();
            Interaction inter = null;
            for(int i=0; i<size; i++) {

                inter = (Interaction)list.elementAt(i);

                if( inter.isLaunched() || inter.isReadyForlaunch()) {

                    inter.pause();
                    (inter.getInteractionRow()).update(tm);
                }
            }

            tm.commit();

        } catch (Exception e) {
            Debug.BL.println("Exception when trying to pause a campaign, message = " + e.getMessage());
            tm.rollback();
            return false;

        } finally {

            if(tm != null) {
                tm.close();
            }
        }

        return true;
    }

    /**
     * Works only from a stored status of PAUSED, checked before any transaction is opened. The row
     * becomes ACTIVE and every paused interaction is resumed, all saved through tm and committed
     * together.
     */
    public boolean resume() {

        if((getCampaignRow()).getStatus() != STATUS_PAUSED) {
            return false;
        }

        Database db = Database.getDB() ;
        TransactionManager tm = db.getTransactionManager();

        try {

            (getCampaignRow()).setStatus(STATUS_ACTIVE);
            (getCampaignRow()).update(tm);

            InteractionList list = getInteractions();

            int size = list.size();
            Interaction inter = null;
            for(int i=0; i<size; i++) {

                inter = (Interaction)list.elementAt(i);

                if((inter.isInteractionPaused())) {

                    inter.resume();
                    (inter.getInteractionRow()).update(tm);
                }
            }

            tm.commit();

        } catch (Exception e) {

            // On failure the in-memory status goes back to PAUSED and the cached interactions are
            // dropped, since some may already have been resumed in memory; they reload on next
            // access.
            Debug.BL.println("Exception when trying to resume a campaign, message = " + e.getMessage());

            (getCampaignRow()).setStatus(STATUS_PAUSED);
            interactions = null;
            tm.rollback();
            return false;

        } finally {

            if(tm != null) {
                tm.close();
            }
        }
        
        return true;
    }

        public int getPriority() {
            return getCampaignRow().getPriority();
        }

        public void setPriority(int priority) {
            getCampaignRow().setPriority(priority);
        }

        /**
         * Sets the given priority on every interaction's row; this method makes no update call of
         * its own, and any exception is logged and turned into false.
         */
        private boolean updateInteractionPriority(int priority,TransactionManager tm) {

            try {

                InteractionList list = getInteractions();

                int size = list.size();
                Interaction inter = null;
                for(int i=0; i<size; i++) {

                    inter = (Interaction)list.elementAt(i);

                    Debug.BL.println("Updating priority of interaction to " + priority + 
                                     " interaction id = " + inter.getID());

                    (inter.getInteractionRow()).setPriority(priority);                    
                }

            } catch (Exception ex) {
                Debug.BL.println("Exception when trying update the priority of an interaction, message = " + ex.getMessage());
                return false;
            }
            return true;
        }

        protected boolean isModified() {
            return super.isModified();
        }

        /**
         * For a saved campaign whose priority differs from the recorded one, the new value goes to
         * every interaction row first and is recorded before the row is saved. Example: loaded at
         * 3 and set to 5, interactions get 5 and oriPriority becomes 5, so a second update with no
         * change skips this step.
         */
        public void update(TransactionManager tm) {         		
            int priority = getPriority();

            if ((!isNewObject() && (priority != oriPriority))) {                
                updateInteractionPriority(priority,tm);
                oriPriority = priority;
            }

            super.update(tm);
        }
        
        /**
         * Curriculum campaigns are the only type excluded from export.
         */
        public boolean canExport()
        {
            if (getType() == CURRICULUM_CAMPAIGN)
                return false;
            return true;
    }

    /**
     * Returns true if the given quiet period overlaps with the quiet periods associated with the current campaign
     * @param otherQuietPeriod the quiet period to check
     * @return true if it overlaps at least one of the campaign's quiet periods
     */
    public boolean overlappsQuietPeriods(QuietPeriod otherQuietPeriod) {
        QuietPeriodList tempQuietPeriods = getQuietPeriods();
        return QuietPeriod.overlapsQuietPeriods(tempQuietPeriods.toList(), otherQuietPeriod);
    }
        
        /**
         * Returns true if the given date belongs to at least one of the quiet periods, false otherwise
         * @param date a java.util.Date
         * @return true if the given date belongs to at least one of the quiet periods, false otherwise
         */
        public boolean isInQuietPeriods(Date date){
            QuietPeriod currentQuietPeriod=null;
            for(int i=0;i<getQuietPeriods().size();i++)
            {
                currentQuietPeriod=(QuietPeriod)getQuietPeriods().elementAt(i);
                if(currentQuietPeriod.isInQuietPeriod(date)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * A date outside every quiet period gives the date plus five minutes, not the date itself.
         * Otherwise it jumps to the free moment reported by the containing period and repeats
         * while that moment falls inside some period, so back-to-back periods are passed in turn
         * until a moment outside all of them is reached.
         */
        public Date getNextNonQuietDate(Date date){
            Calendar cal=Calendar.getInstance();            
            cal.setTime(date);             
            QuietPeriod currentQuietPeriod=getActiveQuietPeriod(date);
            if(currentQuietPeriod==null) return CRMTime.addMinutesToDate(date, 5);
            cal=currentQuietPeriod.getNextFreeMoment(cal);
            while((currentQuietPeriod=getActiveQuietPeriod(cal.getTime()))!=null){             
                cal=currentQuietPeriod.getNextFreeMoment(cal);
            }
            return cal.getTime();
        }
        
        /**
         * Overwrites day of week, hour and minute from the Hour; seconds, milliseconds and the
         * week the calendar points at are left as they were.
         */
        private static void modifyCalendarUsingHour(Calendar cal, Hour nextFreeMoment){
            cal.set(Calendar.DAY_OF_WEEK, nextFreeMoment.getDayOfWeek());
            cal.set(Calendar.HOUR_OF_DAY, nextFreeMoment.getHour());
            cal.set(Calendar.MINUTE, nextFreeMoment.getMinute());
        }
        
        
        /**
         * Returns the quiet period the given date belongs to
         * @param date the date to check
         * @return Returns the quiet period the given date belongs to, or null if there is none
         */
        public QuietPeriod getActiveQuietPeriod(Date date){
            QuietPeriod currentQuietPeriod=null;
            for(int i=0;i<getQuietPeriods().size();i++)
            {
                currentQuietPeriod=(QuietPeriod)getQuietPeriods().elementAt(i);
                if(currentQuietPeriod.isInQuietPeriod(date)) {
                    return currentQuietPeriod;
                }
            }
            return null;
        }
        
         public boolean isInQuietPeriods(long dateInMiliseconds) {
                return this.isInQuietPeriods(new Date(dateInMiliseconds));
        }
         
         /**
          * For callers holding raw QuietPeriodRow entries instead of a Campaign: each row is
          * wrapped in a fresh QuietPeriod with no owner; every element must be a QuietPeriodRow or
          * the cast fails.
          */
         public static boolean isDateInQuietPeriods(Date date, VArray quietPeriods){
             QuietPeriod currentQuietPeriod=null;
             for(int i=0;i<quietPeriods.size();i++)
             {
                 currentQuietPeriod=new QuietPeriod((QuietPeriodRow)quietPeriods.elementAt(i),null);
                 if(currentQuietPeriod.isInQuietPeriod(date)) {
                     return true;
                 }
             }
             return false;
         }
         
         public static boolean isDateInQuietPeriods(long dateInMiliseconds, VArray quietPeriods) {
             return isDateInQuietPeriods(new Date(dateInMiliseconds), quietPeriods);
         }
         
        /**
         * Row-list counterpart of getActiveQuietPeriod: first containing period wins, null when
         * none matches or the list is empty.
         */
        public static QuietPeriod getActiveQuietPeriodInQuietPeriodsForDate(Date date, VArray quietPeriodRows){
            QuietPeriod currentQuietPeriod=null;
            for(int i=0;i<quietPeriodRows.size();i++)
            {                
                currentQuietPeriod=new QuietPeriod((QuietPeriodRow)quietPeriodRows.elementAt(i),null);
                if(currentQuietPeriod.isInQuietPeriod(date)) {
                    return currentQuietPeriod;
                }
            }
            return null;
        }
        
         /**
          * Elements must already be QuietPeriodLight objects and are used directly, with no
          * wrapping per call.
          */
         public static boolean isDateInQuietPeriodsLight(Date date, VArray quietPeriodsLight){
             QuietPeriodLight currentQuietPeriod=null;
             for(int i=0;i<quietPeriodsLight.size();i++)
             {
                 currentQuietPeriod=(QuietPeriodLight)quietPeriodsLight.elementAt(i);
                 if(currentQuietPeriod.isInQuietPeriod(date)) {
                     return true;
                 }
             }
             return false;
         }
         
         public static boolean isDateInQuietPeriodsLight(long dateInMiliseconds, VArray quietPeriodsLight) {
             return isDateInQuietPeriodsLight(new Date(dateInMiliseconds), quietPeriodsLight);
         }
         
        /**
         * Same stepping rule as getNextNonQuietDate, run over raw rows: plus five minutes when the
         * date is free, otherwise repeated jumps until a moment lies outside every period.
         */
        public static Date getNextNonQuietDateInQuietPeriods(Date date, VArray quietPeriodRows){
            Calendar cal=Calendar.getInstance();            
            cal.setTime(date);             
            QuietPeriod currentQuietPeriod = getActiveQuietPeriodInQuietPeriodsForDate(date, quietPeriodRows);
            if(currentQuietPeriod==null) return CRMTime.addMinutesToDate(date, 5);
            cal=currentQuietPeriod.getNextFreeMoment(cal);
            while((currentQuietPeriod=getActiveQuietPeriodInQuietPeriodsForDate(cal.getTime(),  quietPeriodRows))!=null){             
                cal=currentQuietPeriod.getNextFreeMoment(cal);
            }
            return cal.getTime();
        }
         
         /**
          * Fetches the row by ID and hands it to the type dispatcher, so an unknown type code
          * again gives null.
          */
         public static Campaign loadCampaign(long campaignId){
              CampaignRow row = (CampaignRow)CampaignTable.getInstance().getRow(campaignId);
              return loadCampaign(row);
         }
}
