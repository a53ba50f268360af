package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.StringTokenizer;

/**
 * Class ReplyHandler represents Reply Handler.
 */
public class ReplyHandler extends MasterBusinessObject {
    /**
     * Joins forward addresses when they are stored and splits them when they are shown, so both
     * directions must keep using this same separator.
     */
    public static final String   ADDRESS_SEPERATOR         = ",";
    
    
    /**
     * Constructs a ReplyHandler object based on the specified ID.
     *
     * @param ID            The ID of the physical reply handler.
     *
     * @exception BusinessObjectNotCreatedException
     *                      Will throw this exception if the ID is invalid.
     */
    public ReplyHandler(long ID) throws BusinessObjectNotCreatedException {
        super(ID, ReplyHandlerTable.getInstance());
    }


    /**
     * Constructs a ReplyHandler object based on the specified data row.
     *
     * @param dataRow       The data row of the {@link ReplyHandlerRow}.
     */
    public ReplyHandler(ReplyHandlerRow dataRow) {
        super(dataRow);
    }


    /**
     * Constructs an empty reply handler object.
     */
    public ReplyHandler() {
        // Like the ID constructor, this one is built on the reply
        // handler table.
        super(ReplyHandlerTable.getInstance());
    }


    ReplyHandlerRow getReplyHandlerRow() {
        return (ReplyHandlerRow) getDataRow();
    }


    /**
     * True until the underlying row has been stored.
     */
    public boolean isNewReplyHandler() {
        return isNewObject();
    }

//Returns the forward addresses with each address on a separate line,
//for display only.
    public String getForwardAddressesValues()
    {
    	
        // Stays empty when no forward addresses are stored, so the result is "" rather than null.
        String emails = "";
        if (getReplyHandlerRow().getForwardAddresses() != null) {
        String address = getReplyHandlerRow().getForwardAddresses();
        // StringTokenizer skips empty tokens, so "a,,b" shows two lines and a trailing comma adds
        // no blank line.
        StringTokenizer tk = new StringTokenizer(address, ADDRESS_SEPERATOR);
		
		while(tk.hasMoreTokens()){    
   		String token = tk.nextToken(); 
   		// Every address, the last included, ends in a newline; for example "a@x,b@y" becomes
   		// "a@x\nb@y\n".
   		emails = emails + token + "\n";
		}
        }		

			
        return emails;
    }

   /**
    * Rejects an empty array with a localized error and leaves the row unchanged; a non-empty array
    * also switches forwarding on.
    */
   public void setForwardAddressesValues(VArray array) throws BadValueException {
			
   Debug.kcassert(array != null);
   if(array.size() > 0){
   setForwarded(true); 
   // For a non-empty array the joined string is never null.
   String str=setVarrayToString(array);
   getReplyHandlerRow().setForwardAddresses(str);
   }else{
   throw new BadValueException(I18n.get("error.replyhandler.address",Localizer.getBrowserLocale(), new Object[0]));
    }

   }
	
   //the "," seperator is used when multiple forward addresses are specified.
  public String setVarrayToString(VArray arr){

   // Stays null for a null or empty array, so callers must not expect "" here.
   String val=null;
   if(arr!=null){
       // Elements are used through toString(), so a null element would throw here.
       for(int i=0;i<arr.size();i++){
           if(val==null){
               //the first element is just a string
               val=arr.elementAt(i).toString();
           }else{
               //the following elements are appended after a ','
               val=val+","+arr.elementAt(i).toString();
           }
       }
   }
   
   return val;
   
  }
	
  /**
   * Clears forwarding and the stored addresses together, so the flag and the address list stay
   * consistent.
   */
  public void setNonForwardedValues(){
  setForwarded(false);	
  getReplyHandlerRow().setForwardAddresses("");
  }
  
  /**
   * Clears archiving and the archive folder together, so the flag and the folder stay consistent.
   */
  public void setNonArchiveValues(){
  setArchived(false);
  getReplyHandlerRow().setArchiveDir("");
  }	

    /**
     * Checks whether the reply handler should make a copy of the incoming/sent
     * message.
     *
     * @return              Return true if the reply handler should make a copy
     *                      of the message, and false otherwise.
     */
    public boolean isForwarded() {
        return getReplyHandlerRow().isForwarded();
    }


    public void setForwarded(boolean flag) {
        getReplyHandlerRow().setForwarded(flag);
    }


    /**
     * Checks whether the reply handler should make a copy of the incoming/sent
     * message.
     *
     * @return              Return true if the reply handler should make a copy
     *                      of the message, and false otherwise.
     */
	public boolean isArchived() {
		return getReplyHandlerRow().isArchived();
	}


	public void setArchived(boolean flag) {
		getReplyHandlerRow().setArchived(flag);
	}


    /**
     * Gets a string of the file folder which will contain all copies of the
     * incoming/sent messages.
     *
     * @return              Return string of the file folder which will contain
     *                      all copies of the incoming/sent messages.
     */
	public String getArchiveDir() {
		return getReplyHandlerRow().getArchiveDir();
	}


    /**
     * Sets the folder which will contain all copies of the incoming/sent
     * messages.
     *
     * @param dir           The string containing the folder which will
     *                      contain all copies of the incoming/sent messages.
     * @exception BadValueException
     *              If the folder is empty.
     */
	public void setArchiveDir(String dir) throws BadValueException
	{
    // A null folder fails the assertion; only an empty string reaches the localized error below.
    Debug.kcassert(dir != null);
    if (dir.length() > 0) {
        // Setting a folder switches archiving on, the mirror of setNonArchiveValues.
        setArchived(true);
        getReplyHandlerRow().setArchiveDir(dir);
    	}
    else {
        throw new BadValueException(I18n.get("error.replyhandler.archive",Localizer.getBrowserLocale(), new Object[0]));
    }
	}

    /**
     * Gets an unique ID representing an event with which the reply handler is
     * associated.
     * By default, an reply handler is inactive (= 0, not associated with any
     * event). You have to set the value of eventID so that the ReplyHandler
     * engine will use this reply handler.
     *
     * @return              Return an unique ID representing an event with
     *                      which the reply handler is associated
     */
    public long getEventID() {
        return getReplyHandlerRow().getEventID();
    }


    /**
     * Sets an unique ID representing an event with which the reply handler is
     * associated.
     * By default, an reply handler is inactive (= 0, not associated with any
     * event). You have to set the value of eventID so that the ReplyHandler
     * engine will use this reply handler.
     *
     * @param event         An unique ID representing an event with which the
     *                      reply handler is associated.
     */
    public void setEventID(long event) {
        getReplyHandlerRow().setEventID(event);
    }
    
    /**
     * Gets a display message of reply handler's information
     */
    public String getApplicationInfo(){

        // Any applyTo value other than 1, 2 or 3 gives an empty message.
        String msg="";
        //applyTo:1 is all
        //        2 is email only
        //        3 is sms only
        if (getReplyHandlerRow().getApplyTo()==1){
            msg =I18n.get("admin.messages.replyhandler.label.type.all",Localizer.getBrowserLocale(), new Object[0]);
        }else if (getReplyHandlerRow().getApplyTo()==2){
            msg=I18n.get("admin.messages.replyhandler.label.type.email",Localizer.getBrowserLocale(), new Object[0]);
        }else if (getReplyHandlerRow().getApplyTo()==3){
            msg=I18n.get("admin.messages.replyhandler.label.type.sms",Localizer.getBrowserLocale(), new Object[0]);
        }
        
        return msg;

        
    }
    
    
}
