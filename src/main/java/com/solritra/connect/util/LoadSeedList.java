package com.solritra.connect.util;

import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.GroupUsersRow;
import com.soltedex.connect.common.db.GroupUsersTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.sysparam.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * This class provides a way to load the seed list for emailing.
 * A seed list is just a list of email addresses (on email address per line)
 * that will be used to populate a group.
 * 
 * 1 - A seed list group is identified by the seed list group's name (e.g. "TestGroup")
 * which is stored in the "Groups.Name" column.
 * 
 * 2 - An seed list group may have zero or more users in his group (a group of size 0 like when LoadSeedList is just starting).
 * 
 * 3 - The list of seed list email addresses, one per line, are in a file
 * that is passed in as an argument (e.g. "seedlist.txt")
 * 
 * Therefore 3 is knowns as LoadList runs:
 * 
 * 1 - Is there a group of the seed list group's name that is passed in (e.g. "TestGroup")
 * 2 - Are there users already in the group and if so which emails in the file are already in the group.
 * 3 - What do I need to add to the group
 * 
 * We keep two hashes, one of existing group users and one of seed list emails in the file
 * Here are the steps:
 * 
 * 1 - What do I need to delete,  for every email in a group that isn't in the seed list, delete from the group
 * 2 - What do I need to add, for every seed list email that isn't in the group, add to the group
 * 3 - Perform 1 and 2
 * 
 */

public class LoadSeedList {
    String seedListName;
    String seedListFileName;
    String loginUserID;
    UserRow loginUser;
    GroupRow group;
    DataRowArray groupUsers;
    Hashtable groupUsersHash;
    Hashtable seedList;
    
    Properties cust_attributes;
    Hashtable attributes;
    
    String[] addList;
    GroupUsersRow[] delList;
    boolean preview;
    
    public LoadSeedList() {
        preview = false;
    }

    public String getSeedListName() {
        return seedListName;
    }

    public void setSeedListName(String slname) {
        this.seedListName = slname;
    }

    public String getSeedListFileName() {
        return seedListFileName;
    }

    public void setSeedListFileName(String value) {
        this.seedListFileName = value;
    }

    public String getLoginUserID() {
        return this.loginUserID;
    }

    public void setLoginUserID(String value) {
        this.loginUserID = value;
    }

    public GroupRow getGroup() {
        return this.group;
    }
    
    public Hashtable getSeedList() {
        // Returns the live table, not a copy, and it is null until loadSeedList or setSeedList has
        // run.
        return this.seedList;
    }
    
    public void setSeedList(Hashtable value) {
        this.seedList = value;
    }

    public DataRowArray getGroupUsers() {
        return this.groupUsers;
    }
    
  public static void usage() {
      System.out.println("Usage: [-preview] userid seed_list_name seed_list_file [properties_file]");
      System.out.println("\t-preview\tShow actions to be taken but do not perform them.");
      System.out.println("\tuserid\tConnect userid (e.g. admin).");
      System.out.println("\tseed_list_name\tName of seed list (a Connect user group).");
      System.out.println("\tseed_list_file\tFile of seed names.");
      System.out.println("\tproperties_file\tOptional properties file; each customer will get these attributes.");
  }
  
  public boolean parseArgs(String[] args) {

        ArrayList realargs = new ArrayList();

        for (int i = 0; i < args.length; i++) {
          String arg = args[i];
          if ("-preview".equalsIgnoreCase(arg)) {
              preview = true;
          }
          else {
              realargs.add(arg);
          }
        }
          
        // Counted after "-preview" is removed, so the flag may appear anywhere and never fills a
        // positional slot.
        int argc = realargs.size();
        
        if (argc < 3) {
          usage();
          return false;
        }
        
        // Always true once past the argc < 3 check, so the first three positional arguments are
        // always read.
        if (argc > 0) {
          this.setLoginUserID((String)realargs.get(0));
        }
        
        if (argc > 1) {
            this.setSeedListName((String)realargs.get(1));
        }

        if (argc > 2) {
            this.setSeedListFileName((String)realargs.get(2));
        }

        // Created on every successful parse, so performAddAttrs sees an empty Properties rather
        // than null when no properties file is given.
        cust_attributes = new Properties();
        attributes = new Hashtable();
        if (argc > 3) {
            try {
                FileInputStream fis = new FileInputStream((String)realargs.get(3));
                cust_attributes.load(fis);
            } catch (Exception x) {
                x.printStackTrace();
                return false;
            }
            Set propNames = cust_attributes.keySet();
            Iterator propNamesIter = propNames.iterator();
            while (propNamesIter.hasNext()) {
                String propName = (String)propNamesIter.next();
                // Each property key must name an existing attribute; the first unknown one fails
                // the whole parse, so a bad file stops the run before any group change.
                AttributeRow attr = (AttributeRow)AttributeTable.getInstance().getRowByName(propName,100);
                if (attr == null) {
                    System.out.println("Error in attributes file: unknown attribute: " + propName);
                    return false;
                }
                attributes.put(propName,attr);
            }
        }
        
        return true;
  }
  
  public UserRow loadLoginUser() {
      // The login user becomes the creator passed to every createRow call in performSingleAdd.
      loginUser = UserTable.getInstance().getRowByLogin(this.loginUserID);
      return loginUser;
  }
  
  /**
   * Returns null when no group has this name, and then groupUsers and groupUsersHash keep their
   * earlier values, which are null on the first call.
   */
  public GroupRow loadGroup() {
      group = (GroupRow)GroupTable.getInstance().getRowByName(seedListName,100);
      if (group == null) {
          return null;
      }
      // groupUsers and groupUsersHash are rebuilt together, so both always describe the same
      // snapshot of the group.
      groupUsers = GroupUsersTable.getInstance().getRows(group);
      
      groupUsersHash = new Hashtable();
      int asize = groupUsers.size();
      for (int i=0;i<asize;i++) {
          GroupUsersRow gur = (GroupUsersRow)groupUsers.elementAt(i);
          UserRow ur = gur.getUserRow();
          String userEmail = ur.getEmailAddress();
          if (userEmail != null) {
              // Keys are trimmed and lower-cased the same way as seed lines, so lookups match
              // regardless of case or surrounding spaces.
              userEmail = userEmail.trim().toLowerCase();
              // Members with no email address are left out of the hash, though they stay in
              // groupUsers.
              groupUsersHash.put(userEmail,gur);      // For faster lookup.
          }
      }
      return group;
  }
  
  public Hashtable loadSeedList() throws IOException {
    
    Hashtable newsl = new Hashtable();
    
    BufferedReader rdr = null;
    
    try {
      rdr = new BufferedReader(new FileReader(seedListFileName));
      
      String seedAddr;
      
      // Duplicate lines, including ones that differ only in case or spacing, collapse to one key,
      // so each address is added at most once.
      while (null != (seedAddr = rdr.readLine())) {
        if (seedAddr.trim().length() == 0) {
            // Skip empty lines
            continue;
        }
        seedAddr = seedAddr.trim().toLowerCase();
        newsl.put(seedAddr,seedAddr);
      }
      
      // seedList is replaced only after the whole file is read, so a read failure leaves the
      // previous list in place.
      seedList = newsl;
      
      return seedList;
    }
    finally {
      if (rdr != null) {
        try {
          rdr.close();
        }
        catch (IOException e) {}
      }
          
    }
  }
  
  /**
   * Needs loadGroup and loadSeedList to have run first; with no matching group, groupUsers is
   * null.
   */
  public GroupUsersRow[] computeDeleteList() {
    ArrayList dellist = new ArrayList();

    int asize = groupUsers.size();
    for (int i=0;i<asize;i++) {
        GroupUsersRow gur = (GroupUsersRow)groupUsers.elementAt(i);
        UserRow ur = gur.getUserRow();
        String userEmail = ur.getEmailAddress();
        if (userEmail != null) {
          userEmail = userEmail.trim().toLowerCase();
        }
        
        // A member with no email can never match a seed line, so it is always put on the delete
        // list.
        if ((userEmail == null) || (seedList.get(userEmail) == null)) {
            // This group user is not in the seed list so we need to delete him.
            dellist.add(gur);
        }
    }
    
    // Set data member to the computed delete list and return it.
    delList = (GroupUsersRow[])dellist.toArray(new GroupUsersRow[dellist.size()]);
    return delList;
  }

  /**
   * Stops at the first failed delete, leaving the rest of delList in the group.
   */
  public void performDelete() {
    if (preview) {
        return;
    }
    
    int dsize = delList.length;
    
    for (int i=0;i<dsize;i++) {
      GroupUsersRow gur = delList[i];
      try {
        gur.delete();
      }
      catch (Exception x) {
        x.printStackTrace();
        return;
      }
    }
    
  }
  
  /**
   * The email must already be trimmed and lower-cased to match the hash keys.
   */
  protected boolean isInSeedGroup(String email) {
    GroupUsersRow gur = (GroupUsersRow)groupUsersHash.get(email);
    return (gur != null);
  }
  
  /**
   * Compares against the group as loaded before any deletes, which is sound because only members
   * outside the seed list are deleted.
   */
  public String[] computeAddList() {
    ArrayList addlist = new ArrayList();
    
    Iterator iter = seedList.values().iterator();

    while (iter.hasNext()) {
      String seedAddr = (String)iter.next();
      
      if (!isInSeedGroup(seedAddr)) {
          // There is an address in the file that isn't in the group
          addlist.add(seedAddr);
      }
    }
    // Set data member to the computed addlist and return it.
    addList = (String[])addlist.toArray(new String[addlist.size()]);
    return addList;
  }

  /**
   * Customer, user and membership rows are written in one transaction, so a failure rolls back all
   * three and no half-created seed user remains.
   */
  public UserRow performSingleAdd(String email) {
    UserRow seedUser;
    // Only lower-cased here, not trimmed; addresses from the add list are already trimmed.
    String emailLower = email.toLowerCase();
    
    TransactionManager tm= null; 

    try {
        tm = Database.getDB().getTransactionManager();
        
        // An existing customer or user with this email is reused, so rerunning after a partial
        // failure does not create duplicates.
        CustomerRow cust = CustomerTable.getInstance().getCustomerByEmail(emailLower);
        if (cust == null) {
            // Okay, looks like we need to create this customer.
            cust = (CustomerRow)CustomerTable.getInstance().createRow(loginUser);
            cust.setCompanyID(100);
            cust.setEmailAddress(emailLower);
            cust.setEmailLower(emailLower);
            cust.setActiveStatus();
            cust.setProcess("SEEDLOADER");
            cust.update(tm);
        }
        long custID = cust.getID();
        seedUser = UserTable.getInstance().getRowByCustomerID(custID);
        if (seedUser == null) {
            // Okay, looks like we need to create this user.
            seedUser = (UserRow)UserTable.getInstance().createRow(loginUser);
            seedUser.setCompanyID(100);
            seedUser.setCustomerID(custID);
            seedUser.setLogin(emailLower);
            seedUser.setPassword(UUID.randomUUID().toString());
            seedUser.setSeedlist(true);
            seedUser.setProcess("SEEDLOADER");
            seedUser.update(tm);
        }
        
        // Okay by this point we have a user seedUser
        // Don't bother checking whether they are already in the group.
        // They aren't if we're doing an addList
        
        long userID = seedUser.getID();
        
        GroupUsersRow gur = GroupUsersTable.getInstance().createRow(group,userID, loginUser);
        gur.update(tm);
        
        // Each address commits on its own, so earlier adds stay when a later one fails.
        tm.commit();
        
        System.out.println("ADD USER: uid=" + seedUser.getID() + " cid=" + cust.getID() + " email=" + cust.getEmailAddress());
        
        return seedUser;
    }
    catch (Exception x) {
        if (tm != null) {
            tm.rollback();
        }
        x.printStackTrace();
        return null;
      
    }
    finally {
        if (tm != null) {
            Database.getDB().yieldTransactionManager(tm);
        }
    }

  }
  
  public void performAdd() {
    if (preview) {
        return;
    }
    
    int asize = addList.length;
    
    for (int i=0;i<asize;i++) {
        String seedEmail = addList[i];
        
        System.out.print("[" + i + "] ");
        UserRow seedUser = performSingleAdd(seedEmail);
        if (seedUser == null) {
            System.out.println("FAILED TO ADD " + seedEmail);
            // Stops at the first failure; later addresses are not attempted.
            return;
        }
    }
    
  }

  /**
   * Works from the group as last loaded, so main reloads the group before calling this.
   */
  public void performAddAttrs() {
      if (preview || (cust_attributes == null) || (cust_attributes.size() == 0)) {
          return;
      }
      
      Iterator iter = seedList.values().iterator();
      while (iter.hasNext()) {
          String seedAddr = (String)iter.next();
          GroupUsersRow gur = (GroupUsersRow)groupUsersHash.get(seedAddr);
          if (gur == null) {
              // Not in the group as last loaded
              continue;
          }
          UserRow ur = gur.getUserRow();
          CustomerRow cust = ur.getCustomer();
          long cid = cust.getID();
          System.out.println("Add Attributes for " + seedAddr + " [cid=" + Long.toString(cid) + "]");
          Iterator propNames = cust_attributes.keySet().iterator();
          while (propNames.hasNext()) {
              String propName = (String)propNames.next();
              String propValue = cust_attributes.getProperty(propName);
              // Every key here was checked in parseArgs, so attr is never null for a loaded
              // properties file.
              AttributeRow attr = (AttributeRow)attributes.get(propName);
              
              // Existing values are overwritten, so rerunning with the same file leaves the same
              // attribute values.
              BaseCustAttributesRow custAttr = BaseCustAttributesTable.getInstance(attr).getRow(cust,attr);
              if (custAttr == null) {
                  custAttr = BaseCustAttributesTable.getInstance(attr).createRow(cust,attr);
              }
              custAttr.setValue(propValue);
              custAttr.update();
          }
      }
  }
  
  public static void main(String[] args) {
    Config conf = new Config();
    Config.setCurrent(conf);
    // The seed users are made in company 100 and get its default department (UserRow.setRowDefaults).
    CRMRuntime.getInstance().setCompany((CompanyRow)CompanyTable.getInstance().getRow(100));

    LoadSeedList lsl = new LoadSeedList();
    if (!lsl.parseArgs(args)) {
        return;
    }
    lsl.loadLoginUser();
    
    // A missing group stops the run here, before computeDeleteList would dereference the null
    // groupUsers.
    GroupRow grp = lsl.loadGroup();
    if (grp == null) {
        System.out.println("INVALID GROUP: " + lsl.getSeedListName());
        return;
    }
    
    Hashtable sl = null;
    
    try {
      sl = lsl.loadSeedList();
      System.out.println("Loaded " + sl.size() + " seed addresses");
    }
    catch (IOException iox) {
      iox.printStackTrace();
      return;
    }
    
    GroupUsersRow[] dellist = lsl.computeDeleteList();
    System.out.println("WILL DELETE " + dellist.length + " addresses");
    // Deletes run before adds, though both are computed from the same pre-change snapshot.
    lsl.performDelete();
    
    String[] addlist = lsl.computeAddList();
    System.out.println("WILL ADD " + addlist.length + " addresses");
    lsl.performAdd();
    
    // Reloaded so that the users added above get the attributes too, and the listing below
    // shows the group after deletes and adds.
    grp = lsl.loadGroup();
    lsl.performAddAttrs();
    if (grp != null) {
        System.out.println("GROUP: " + grp.getName());
        
        System.out.println("GETTING GROUP USERS");
        DataRowArray arr = lsl.getGroupUsers();
        int asize = arr.size();
        for (int i=0;i<asize;i++) {
            GroupUsersRow gur = (GroupUsersRow)arr.elementAt(i);
            UserRow ur = gur.getUserRow();
            System.out.println("[" + i + "] id=" + ur.getID() + " name=" + ur.getName() + " email=" + ur.getEmailAddress());
        }
    }
    else {
        System.out.println("INVALID GROUP: " + lsl.getSeedListName());
    }
    
    
    
  }
}
