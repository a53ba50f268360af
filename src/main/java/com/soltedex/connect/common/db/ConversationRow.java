/*
 * Holds one conversation of a company and fills new rows with defaults: permissions on, the
 * company's default department, the default mail farm and receiver domain, and the global signing
 * setting. It keeps the department and receiver domain rows in fields after they are first looked
 * up, so the department setters must keep that field in step with the department_id column.
 * Campaign and interaction lookups go through the CampaignTable singleton, passing this row.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Interaction;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.composer.DefaultConvSigning;

import java.util.Date;

public final class ConversationRow extends CompanyDataRow implements DepartmentAware {

	/**
	 * Cached department row, filled by initDepartment, getDepartment or setDepartment, and
	 * replaced by setDepartmentID when the id changes.
	 */
	private DepartmentRow departmentRow;
	private RecvDomainRow recvDomainRow;

    /**
     * Flag index used by the signing flag accessors.
     */
    private static final int FLAG_SIGN_EMAILS = 0;

    @Override
    protected void setRowDefaults() {

        setDblPermissions( true );
		// initDepartment depends on company_id through getCompany, so when getCompany yields null
		// no department is set here.
		initDepartment();
		
		// Each default is looked up by its DEFAULT key and checked with Debug.kcassert before
		// getID is called on it.
		MailFarmRow defaultMailFarm = (MailFarmRow)MailFarmTable.getInstance().getRow(MailFarmRow.DEFAULT);
		Debug.kcassert(defaultMailFarm != null, "Default Mailfarm not available");
		setMailFarmID(defaultMailFarm.getID());
		
		RecvDomainRow defaultRecvDomainRow = (RecvDomainRow)RecvDomainTable.getInstance().getRow(RecvDomainRow.DEFAULT);
		Debug.kcassert(defaultRecvDomainRow != null, "Default Receiver Domain not available");
		
		setRecvDomainID(defaultRecvDomainRow.getID());
		// Check the global signing parameter, and set the signing flag
		// appropriately
		boolean signEmails = DefaultConvSigning.getInstance().getBoolean();
		setSignEmails(signEmails);
    }
	
	public void initDepartment(){
		CompanyRow company = getCompany();
		if(company != null) {
			// The row is cached before setDepartmentID runs, so the ids match and setDepartmentID
			// does not fetch the row a second time.
			departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(company.getDeptDefault());
			Debug.kcassert(departmentRow != null, "Default department not available");
			setDepartmentID(departmentRow.getID());
		}
	}

    public boolean isDblPermissions() {
        return getIndicator("permissions_ind");
    }

    public void setDblPermissions( boolean flag ) {
        setIndicator("permissions_ind", flag);
    }

    public String getObjective() {
        return getString("objective");
    }

    public void setObjective( String objective ) {
        setString("objective", objective, true);
    }

    public String getForwardAddresses() {
        return getString( "forward_addresses" );
    }

    public void setForwardAddress(String forwardAddresses) {
        setString("forward_addresses", forwardAddresses, true);
    }

	public String getReceiverName() {
		return getString("receiver_name");
	}

	public void setReceiverName(String receiverName) {
		setString("receiver_name", receiverName, true);
	}

	public long getRecvDomainID() {
		return getLong("recvdomain_id");
	}

	public RecvDomainRow getReceiverDomainRow() {
		// Looked up once and then reused; setRecvDomainID writes only the column and leaves this
		// field as it is.
		if(recvDomainRow==null){
    	long 	recvDomainId=getRecvDomainID();
    	recvDomainRow=(RecvDomainRow)RecvDomainTable.getInstance().getRow(recvDomainId);
		}
		return recvDomainRow ;
	}
	
	public void setRecvDomainID(long recvDomainID) {
		setLong("recvdomain_id", recvDomainID);
	}
	
	public String getTrackerDomain() {
		return getString( "tracker_domain" );
	}

	public void setTrackerDomain(String trackerDomain) {
		// Null is stored as null, blank input becomes an empty string, and other input is trimmed
		// and given a trailing slash, so " tracker " becomes "tracker/" while "tracker/" stays as
		// it is.
		String host = trackerDomain;
		if (host != null) {
			host = host.trim();
			if (host.length() > 0) {
				// if there are other places where you set
				// tracker domain, remember to add the '/' there too

				if (!host.endsWith("/")) {
					host = host + "/";
				}
			}
		}
		setString("tracker_domain", host , true);
	}
	
	public Date getTerminationDate() {
		return getDate("termination_date");
	}

	public void setTerminationDate() {
		// Stamped with the current date; ConversationTable.getTerminatedExpiredRows compares this
		// column against the current date.
		setDate("termination_date", CRMTime.getCurrentDate());
	}
	
	 /**
     * Get the first campaign of a given type.
     */
    public CampaignRow getCampaignByType(int campaignType) {

    	return CampaignTable.getInstance().getRowByType(this, campaignType);
    }
    
    public CampaignRow getCampaignByType(TransactionManager tm, int campaignType) {

    	return CampaignTable.getInstance().getRowByType(tm,this, campaignType);
    }
    
    /**
     * Get the first executable subscription interaction for this conversation
     */
    public InteractionRow getSubscribeInteraction(){

    	return getInteractionByCampaignType(5);
    }
    
    /**
     * Get the first executable unsubscription interaction for this conversation
     */
    public InteractionRow getUnsubscribeInteraction(){

    	return getInteractionByCampaignType(6);
    }
    
    /**
     * Get the first executable interaction of the first campaign of a given type 
     * 
     * @param type
     */
    private InteractionRow getInteractionByCampaignType(int type){
    	
    	// Returns null when there is no campaign of this type, when it has no main-message
    	// interactions, or when none of them is executable.
    	CampaignRow campaign = getCampaignByType(type);
    	
    	if (campaign == null)
    		return null;
    	
    	VArray rows = campaign.getInteractions(Interaction.MAIN_MESSAGE);
		
    	if (rows.isEmpty())
			return null;
		
		// Checks the interactions in the order getInteractions returns them and stops at the first
		// executable one.
		for(int i=0;i<rows.size();i++){
			
			InteractionRow inter=(InteractionRow)rows.elementAt(i);
			if(inter.isExecutable())
				return inter;
		}
		return null;
    }
    
	@Override
	public long getDepartmentID() {
		return getLong("department_id");
	}

	@Override
	public void setDepartmentID(long departmentID) {
		setLong("department_id", departmentID);
		// The row is fetched again only when one is already cached and its id differs; with no
		// cached row, getDepartment loads it on first use.
		if(departmentRow != null && departmentID != departmentRow.getID()) {
			departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(departmentID);
		}
	}
	
	public DepartmentRow getDepartment() {
		if(departmentRow == null) {
			departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(getDepartmentID());
		}
		return departmentRow;
	}
	
	public void setDepartment(DepartmentRow aDepartmentRow) {
		// A null argument is ignored, leaving both the column and the cached row unchanged.
		if (aDepartmentRow != null){
			departmentRow = aDepartmentRow;
			setLong("department_id", departmentRow.getID());
		}
	}
	
	public void setMailFarmID(long mailfarmID) {
		setLong("mailfarm_id", mailfarmID);
	}

	public long getMailFarmID() {
		return getLong("mailfarm_id");
	}
    	
	public void setDefaultURL(String defaultURL) {
		setString("default_url", defaultURL, true);
	}

	public String getDefaultURL() {
		return getString("default_url");
	}

	/**
	 * isSigningSet asks isFlagSet and isSignEmails asks getFlag, both for the same flag at index
	 * 0.
	 */
	public boolean isSigningSet() {
		return isFlagSet(FLAG_SIGN_EMAILS);
	}

	public boolean isSignEmails() {
		return getFlag(FLAG_SIGN_EMAILS);
	}

	public void setSignEmails(boolean flag) {
		setFlag(FLAG_SIGN_EMAILS, flag);
	}
}
