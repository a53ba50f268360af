/*
 * Receiver domain row with message-signing settings: a selector, a private key stored encrypted in
 * the privatekey column, and an algorithm code stored as one character at flag position 0. The
 * getters keep decoded values in fields after the first read. canDelete protects the default
 * domain and any domain still used by a conversation.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Password;

public class RecvDomainRow extends CompanyDataRow {

   public static final int	DEFAULT = 1;		// default ID for recvdomain
   public static final int	MIN_NORMAL_ID = 2;	// minimum ID for non-default recvdomains
   public static final String DEFAULT_RECVDOMAIN_STRING = "Default";
   public static final String NA_STRING = "Not Applicable";
   /**
    * Algorithm codes 0 to 4; each one is stored in the row's flags as its single decimal digit.
    */
   public static int SIGNING_DISABLED = 0;
   public static int DOMAINKEY_SIMPLE = 1;
   public static int DOMAINKEY_NOFWS = 2;
   public static int DKIM_SIMPLE = 3;
   public static int DKIM_RELAXED = 4;
   public static String DOMAINKEY_SIMPLE_NAME = "DomainKey-Simple";
   public static String DOMAINKEY_NOFWS_NAME = "DomainKey-Nofws";
   public static String DKIM_SIMPLE_NAME = "DKIM-Simple";
   public static String DKIM_RELAXED_NAME = "DKIM-Relaxed";
   public static int DEFAULT_CANONALG = DOMAINKEY_SIMPLE;
   private String privateKey;
   private String selector;
   /**
    * -1 means the flag has not been read yet.
    */
   private int signingAlg = -1;
   private static final int FLAG_SIGNING_ALG = 0;

   protected void setRowDefaults() {
    setSigningAlg(SIGNING_DISABLED);
   }

   /**
    * The default domain (ID 1) can never be deleted, and neither can a domain that
    * ConversationTable reports as used.
    */
   public boolean canDelete(){

	   // Can never delete the default receiver domain.
	   if (getID() == DEFAULT){
		   return false;
	   }

	   // Check to see if the receiver domain is used by
	   // a conversation.
	   if (ConversationTable.getInstance().isRecvDomainUsed(this)){
		   return false;
	   }

	   return true;
   }

   public String getPrivateKey(){
       // The key is decrypted once with Password.decrypt and kept in the field. While the column
       // is null the field stays null, so the next call tries again.
       if (privateKey == null)
       {
          String encryptedKey = getString("privatekey");
          if(encryptedKey != null){
	     privateKey = Password.decrypt(encryptedKey);
          }
       }
       
       return privateKey;
   }

   public String getSelector(){
       if (selector == null)
       {
          selector = getString("selector");
       }

       return selector;
   }

    public int getSigningAlg()
    {
     if(signingAlg == -1)
     {
        // A blank flag character means no code was stored and reads as SIGNING_DISABLED. Otherwise
        // the digit is parsed, so '3' gives DKIM_SIMPLE.
        char signingChar = getFlagChar(0);

        if(signingChar !=' ')
        {
          signingAlg = Integer.valueOf("" + signingChar);
        }
        else
         signingAlg = SIGNING_DISABLED;
      }

      return signingAlg;
    }

   public void setPrivateKey(String key){
       // The key is encrypted with Password.encrypt before it is written, the reverse of the
       // decrypt in getPrivateKey.
       String encrypt = Password.encrypt(key);
       setString("privatekey", encrypt);
   }

   public void setSelector(String selector){
       setString("selector", selector);
   }

   public void setSigningAlg(int canonAlg){
       // Only the first character of the decimal text is stored, so DKIM_RELAXED (4) is stored as
       // '4'.
       String s = "" + canonAlg;
      char signingChar = s.charAt(0);
      setFlagChar(0, signingChar);
   }
}
