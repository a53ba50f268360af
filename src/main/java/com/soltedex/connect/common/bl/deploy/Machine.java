/*
 * Wraps one node row of a deployment as a business object, checking each field on the way into the
 * row and substituting defaults on the way out. Two helper objects sit alongside the row. A
 * location object is chosen from the inside-firewall flag; its options are restored from the row
 * on load and written back through Configure during update when needToSaveValues is set. An
 * install-status object is chosen from the row's status, and install and cancel calls are
 * delegated to it. The node's components are held in a lazily built VM list that reload discards
 * and delete removes before the node itself.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.db.NodeRow;
import com.soltedex.connect.common.db.NodeTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongCache;

public class Machine extends BusinessObject
{
    /**
     * Built on first getVms call and registered as a dependent once; reset to null by reload so
     * the next call rebuilds it.
     */
    private VMList          vmList = null;
    private MachineLocation location = null;
    private InstallStatus  installStatus = null;

    // when set, the location configuration is written on the next update
    private boolean needToSaveValues = false;

    /**
     * Loads an existing node: the location type follows the row's firewall flag, its options are
     * restored from the row, and the install state is picked from the row status.
     */
    public Machine(NodeRow dataRow,BusinessObject deploy) {
        super(dataRow,deploy);
        setMachineLocation(isInside());
        location.restoreOptions(this);
        initInstallStatus();
    }

    /**
     * Creates a new node row tied to the deployment with the deployment's next node id; the row
     * must be set before the setters below, because each one writes through getMachineRow.
     */
    public Machine(Deployment deploy) {
        super(deploy);
        NodeRow nodeRow = (NodeRow)NodeTable.getInstance().createRow();
        nodeRow.setDeployment(deploy.getDeployRow());
        nodeRow.setNodeID(deploy.getNextNodeID());
        setDataRow(nodeRow);

        location = new MachineInside();
        // setInside also rebuilds the location, so the object made on the line above is replaced
        // by another inside location.
        setInside(true);
        installStatus = new InstallStatusNot(this);
        setUseDefaultEnv(true);
    }

    public void copyFrom(Machine fromMachine) {
        try{
        // A BadValueException from any setter ends the copy at that point and is caught, so later
        // fields and update are skipped; for example, an empty source name leaves everything
        // unchanged.
        setName( fromMachine.getName());
        setOsType(fromMachine.getOSType());
        setNumberOfCPU(fromMachine.getNumberOfCPU());
        setCPUSpeed(fromMachine.getCPUSpeed());
        // Must come before copying options, because setInside replaces the location object and
        // would drop options copied earlier.
        setInside(fromMachine.isInside());
        getMachineLocation().copyOptions(fromMachine.getMachineLocation().
                                         getOptions());
        getMachineLocation().Configure(this);
        setUseDefaultEnv(fromMachine.isUseDefaultEnv());
        setFTPUser(fromMachine.getFTPUser());
        setFTPPass(fromMachine.getFTPPass());
        setHomeDir(fromMachine.getHomeDir());
        update();
        }catch(BadValueException e){}
    }


    /**
     * A new location object is created on every call, even when the flag has not changed.
     */
    private void setMachineLocation(boolean loc) {
            if (loc)
                location = new MachineInside();
            else
                location = new MachineOutside();
    }


    public MachineLocation getMachineLocation() {
        // Checks that the location object still matches the row's firewall flag, which holds as
        // long as the flag is only changed through setInside.
        Debug.kcassert(location.myLocation()==isInside());
        return location;
    }

    void initInstallStatus() {
        int status =  getMachineRow().getStatus();
        Debug.CE.println("Init InstallStatus: "+status);
        // INSTALLING is treated the same as NOT_INSTALLED, and any unknown status value falls back
        // to the error state.
        switch(status){
            case NodeRow.NOT_INSTALLED:
                installStatus = new InstallStatusNot(this);
                break;
            case NodeRow.INSTALLING:
                installStatus = new InstallStatusNot(this);
                break;
            case NodeRow.INSTALLED:
                installStatus = new InstallStatusInstalled(this);
                break;
            case NodeRow.ERROR_INSTALLING:
                installStatus = new InstallStatusError(this);
                break;
            default:
                installStatus = new InstallStatusError(this);
        }
    }

    public InstallStatus getCurrentStatus() {
        return installStatus;
    }

    /**
     * Replaces the current state object; installConnect and cancleIntall always act on whichever
     * state is current.
     */
    public void setInstallStatus(InstallStatus status){
        this.installStatus=status;
    }

    public void installConnect() {
       installStatus.Install();
    }

    public void cancleIntall() {
        installStatus.cancleInstall();
    }


    long getDeployId() {
        return ((Deployment)getParentObject()).getId();
    }

    NodeRow getMachineRow() {
        return (NodeRow)getDataRow();
    }

    public VMList getVms() {
        if (vmList == null){
            vmList = new VMList(this);
            addToDependentList(vmList);
        }
        return vmList;
    }



    /**
     * When the deployment status is 2 the row stays in the table with status 9999 and is updated
     * in the given transaction. Otherwise the VM list is deleted first and then the row.
     */
    protected void delete(TransactionManager tm) {
        // in deployment status 2 the node row is only flagged, not removed
        if (getDeployment().getStatus() == 2){
                NodeRow machineRow =  getMachineRow();
                machineRow.setStatus(9999);
                machineRow.update(tm);
        }else{
            // remove the node's components before the node itself
            getVms().delete();
            super.delete(tm);
        }
    }

    /**
     * A machine is read only if it or its parent deployment is read only.
     *
     * @return true if the data must not be changed
     */
    public boolean isReadOnly() {
        boolean ro = false;
        if (getParentObject()!=null)
            ro = getParentObject().isReadOnly();

        return super.isReadOnly() || ro ;
    }


   /** getMachine ID
    *                    getID()
    */
   public long getID(){
       return getMachineRow().getNodeID();
   }

   public String getIDString() {
       // Converts the id through the shared LongCache and formats the resulting Long.
       return LongCache.getInstance().getLong(getID()).toString();
   }

   /** getMachine inside fierwal flage
    *                    isInside()
    */
   public boolean isInside(){
       return getMachineRow().isInsideFirewall();
   }

   /** Set the Machine inside fierwal flag
    *                    setInside(boolean inside)
    */
   public void setInside(boolean inside){
       getMachineRow().setInsideFirewall(inside);
       // Keeps the location object in step with the new flag; the assertion in getMachineLocation
       // depends on this.
       setMachineLocation(inside);
   }

   /** getMachine name
    *                    getName()
    */
   public String getName(){
       return getMachineRow().getName();
   }

   /** Set the Machine name
    *                    setName(String Name)
    */
   public void setName(String name)throws BadValueException{
       if ((name!=null) && (!name.equals("")))
           getMachineRow().setName(name);
       else
           throw new BadValueException("Name",name);
   }

   /** getMachine OS Type
    *                    getOSType()
    */
   public int getOSType(){
       int i = getMachineRow().getOsType();
       // Values other than 1 to 4 are logged and reported as 1, so a bad stored value such as 7
       // reads back as 1 and its name becomes "NT".
       if (i!=1 &&
           i!=2 &&
           i!=4 &&
           i!=3 )
       {
           Debug.CE.println("Invalid OS Type in DB type = "+i);
           Debug.CE.println("Return the type as NT");
           i=1;
       }
       return i;
   }

   /** Set the Machine OS Type
    *                    setOsType(int type)
    */
   public void setOsType(int type) throws BadValueException{

       // Same accepted set as getOSType, but here a bad value is rejected rather than replaced.
       if (type!=1 &&
           type!=2 &&
           type!=4 &&
           type!=3 )
       {
           throw new BadValueException("OsType",Integer.toString(type));
       }

       getMachineRow().setOsType(type);
   }

   public String getOSTypeName(){
       String strOs;
       int i = getOSType();
       // Maps the codes to display names: 1 NT, 2 Solaris, 4 Linux, 3 AIX.
       if (i== 1)
           strOs ="NT";
       else
       if (i== 2 )
           strOs ="Solaris";
       else
       if (i== 4 )
           strOs ="Linux";
       else
       if (i== 3)
           strOs ="AIX";
       else
           strOs ="Not Avaliable";
       return strOs;
   }

   /** get Machine Number Of CPU
    *                    getNumberOfCPU()
    */
   public int getNumberOfCPU(){
       int num = getMachineRow().getNumberOfCPU();
       // A stored value below 1, for example 0 in a fresh row, reads back as 1.
       return  (num>=1)?(num):(1);
   }
   /** set Machine Number Of CPU
    *                    setNumberOfCPU(int num)
    */
   public void setNumberOfCPU(int num) throws BadValueException{
       // Accepts 1 to 10 inclusive; 11 or 0 throws.
       if ((num >=1) && (num <=10))
           getMachineRow().setNumberOfCPU(num);
       else
           throw new BadValueException("Number of CPU",Integer.toString(num));
   }

   /** get Machine CPU Speed
    *                    getCPUSpeed()
    */
   public int getCPUSpeed(){
        // Not clamped; returns whatever the row holds, unlike the 10 to 10000 range enforced by
        // setCPUSpeed.
        return getMachineRow().getCPUSpeed();
   }

   /** set Machine CPU Speed
    *                    setCPUSpeed(int speed)
    */
   public void setCPUSpeed(int speed) throws BadValueException{
       if ( (speed>=10) && (speed <=10000))
               getMachineRow().setCPUSpeed(speed);
       else
           throw new BadValueException("CPU Speed",Integer.toString(speed));
   }

   /** getIsUseDefaultEnv
    *                    isUseDefaultEnv()
    */
   public boolean isUseDefaultEnv(){
       return getMachineRow().isDefaultEnv();
   }

   /** setIsUseDefaultEnv
    *                    setUseDefaultEnv(boolean Env)
    */
   public void setUseDefaultEnv(boolean envDefault){
       getMachineRow().setDefaultEnv(envDefault);
   }

   /** getMachine FTP User
    *                    getFTPUser
    */
   public String getFTPUser(){
       return getMachineRow().getFtpUsername();
   }

   /** SetMachine FTP User
    *                    SetFTPUser(String user)
    */
   public void setFTPUser(String user) throws BadValueException{
       if ((user !=null) && (!user.equals("")))
           getMachineRow().setFtpUsername(user);
       else
           throw new BadValueException("User Name",user);
   }

   /** getMachine FTP Password
    *                    getFTPPass
    */
   public String getFTPPass(){
       return getMachineRow().getFtpPassword();
   }

   /** SetMachine FTP Password
    *                    setFTPPass(String pass)
    */
   public void setFTPPass(String pass)  throws BadValueException{
       // Unlike the user name, an empty password is accepted; only null is rejected.
       if (pass !=null){
           getMachineRow().setFtpPassword(pass);
       }else{
           throw new BadValueException("Password",null);
       }
   }

   /** get Machine Home Dir
    *                    getHomeDir()
    */
   public String getHomeDir(){
       String homedir = getMachineRow().getInstallPathname();
       // A missing path is replaced by the default and written back into the row, so a getter call
       // can change the row.
       if (homedir ==null){
           homedir = new String("C:/kana/kc");
           getMachineRow().setInstallPathname(homedir);
       }

       return homedir;
   }

   /** Set Machine Home Dir
    *                    setHomeDir(String homedir)
    */
    public void setHomeDir(String homedir) throws  BadValueException{
        if ((homedir !=null) && (!homedir.equals("")))
        getMachineRow().setInstallPathname(homedir);
        else
            throw new BadValueException("HomeDir",homedir);
   }

   public DeployEnv  getDefaultEnv(){
       return  ((Deployment)getParentObject()).getDeployEnv();
   }

   public void updateEnv() throws BusinessObjectException{
       // Copies the deployment's defaults in the order user, password, home dir; if one is
       // rejected, the values already copied stay set.
       setFTPUser(getDefaultEnv().getFTPUser());
       setFTPPass(getDefaultEnv().getFTPPass());
       setHomeDir(getDefaultEnv().getHomeDir());

   }


   // VM ids of the node's components start at 2
   void loadComponents(long compId[]){

        // Only valid on an empty list, because the ids below are numbered from 2 regardless of
        // existing entries.
        Debug.kcassert(getVms().size()==0);
        long idCount=2;
        for (int i=0;i<compId.length;i++) {
             // With three component ids the VMs get ids 2, 3 and 4.
             VM vm = new VM(this,idCount++,compId[i]);
             getVms().addObjectToList(vm);
        }
        // The whole list is saved once, after all VMs are added.
        getVms().update();
   }

   void loadComponent(long compId) {
        // Continues the numbering from loadComponents: with three VMs present the new one gets id
        // 5.
        long nextVMID = getVms().size()+2;
        VM vm = new VM(this,nextVMID,compId);
        getVms().addObjectToList(vm);
        getVms().update();
    }

    public String getVersion(){
        String version = getMachineRow().getVersion();
        // A null version reads back as "NA", and setVersion stores "NA" for null or empty input.
        if (version==null)
            version = "NA";
        return version;
    }

    void setVersion(String version){
        if (version==null || version.equals(""))
            version="NA";
        getMachineRow().setVersion(version);
    }

    public int getInstatllStatus(){
        return getCurrentStatus().myStatus();
    }


    public String[] getValueToHtml(){
        // Entries are in the same order as the five titles from getTitleHtml.
        String values[] = new String[5];

        values[0] =getName()+" / "+getID();
        values[1] =getOSTypeName();
        if (isInside())
            values[2]="Inside";
        else
            values[2]="outside";
        values[3]=Integer.toString(getNumberOfCPU());
        values[4]=Integer.toString(getCPUSpeed());

        return values;
    }
    public static String[] getTitleHtml(){
        String titles[] = new String[5];
        titles[0]="Node Name / id";
        titles[1]="OS Type";
        titles[2]="Firewall location";
        titles[3]="Number of CPU";
        titles[4]="CPU Speed";

        return titles;

    }


    public boolean isTestHarnessNode(){
        VMList vl = getVms();
        // True as soon as any VM has component id 14; isTrackerNode and isMailSenderNode do the
        // same scan for ids 8 and 4.
        for (int i=0;i<vl.size();i++){
                VM vm = (VM)vl.elementAt(i);
                if (vm.getComponentID()==14L)
                    return true;
        }
        return false;
    }
    public boolean isTrackerNode(){
        VMList vl = getVms();
        for (int i=0;i<vl.size();i++){
                VM vm = (VM)vl.elementAt(i);
                if (vm.getComponentID()==8L)
                    return true;
        }
        return false;
    }

    /**
     * return true if there is a mail sender component in the node;
     */
    public boolean isMailSenderNode() {
        VMList vl = getVms();
        for (int i=0;i<vl.size();i++){
                VM vm = (VM)vl.elementAt(i);
                if (vm.getComponentID()==4L)
                    return true;
        }
        return false;
    }
    /**
     * when we choose an smpp gateway, it must be only on one machine.
     * 
     * @param smppComponentId 
     * @return true if the componet is allowed in this machine
     * 			false else
     */
	public boolean allowSmppComponent(long smppComponentId){
		Deployment deploy = (Deployment)getParentObject();
		MachineList lists = deploy.getMachines(); 
		// Scans every other machine of the parent deployment, matched by node id, and refuses the
		// component if any of them already has a VM with that id; this machine's own VMs are not
		// checked.
		for(int i=0; i<lists.size(); i++){
			Machine machine = (Machine)lists.elementAt(i);
			if (machine.getID()!=this.getID()){
				VMList vl = machine.getVms();
				for (int y=0;y<vl.size();y++){
					VM vm = (VM)vl.elementAt(y);
					if (vm.getComponentID() == smppComponentId)
						return false;
				}
			}
		}		
		return true;
	}
    
    public void update(TransactionManager tm) {
        // The location configuration is applied to the row before the row is saved, so the save
        // includes it; the flag is cleared only after the save returns.
        if (needToSaveValues){
            Debug.CE.println("Updating config of machine");
            getMachineLocation().Configure(this);
        }
        super.update(tm);
        needToSaveValues = false;
    }

    protected boolean isModified() {
        // Reports a change while the flag is set, even if no row field has changed.
        if (needToSaveValues)
            return true;
        else
            return super.isModified();
    }

    /**
     * @param flag true if the location configuration must be saved on the next update
     */
    public void setNeedToSaveValues(boolean flag){
        needToSaveValues=flag;
    }

    /**
     * Reloads the data, drops the cached component list and restores the location options.
     */
    public void reload(){
        Debug.CE.println("Machine reload called");
        super.reload();
        // Dropped so that getVms rebuilds the list after the row data is reloaded.
        vmList = null;

        // The firewall flag may have changed in the reloaded row, so location is rebuilt to match
        // it before restoring its options from the reloaded data.
        setMachineLocation(isInside());
        location.restoreOptions(this);
        // Any pending location save is discarded along with the in-memory changes.
        needToSaveValues = false;
    }

    public int getDeployStatus(){
        Deployment dep =(Deployment)getParentObject();
        // With no parent deployment the status is reported as 3.
        if (dep==null)
            return 3;
        else
            return dep.getDeployStatus();
    }

    public Deployment getDeployment(){
        return (Deployment)getParentObject();
    }
    
    public boolean isAutoComponentSelection() {
        return ((NodeRow)getDataRow()).isAutoComponentSelection();
    }
    
    public void setAutoComponentSelection(boolean value) {
        ((NodeRow)getDataRow()).setAutoComponentSelection(value);
    }
    
    /**
     * Will enable all required components inside selected, but will keep 
     * disabled the others ones
     */
    public void enableInsideComponents(long ... componentIds) {
        // Has no effect on a machine outside the firewall.
        if(isInside()) {
            boolean[] newOptions = 
                    MachineInside.createOptions(componentIds);
            boolean[] oldOptions =
                    getMachineLocation().getOptions();
            // Options already enabled stay enabled: for example, old options true, false, false
            // combined with new options false, true, false give true, true, false. The loop runs
            // over the old array, so the new array must be at least as long.
            for(int i = 0; i < oldOptions.length; i++) {
                newOptions[i] |= oldOptions[i];
            }
	        getMachineLocation().setOptions(newOptions, new boolean[0]);            
        }
    }
}
