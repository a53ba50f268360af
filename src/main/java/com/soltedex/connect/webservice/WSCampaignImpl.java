/*
 * Exposes campaign create, update, delete and lookup operations as a web service over the CRM
 * campaign business objects. Each public operation validates its inputs in a fixed order against
 * the campaign, conversation, language, audience-model and segment-model data. When a check fails,
 * it records a specific error code and context text, then throws a BusinessObjectException. One
 * shared catch block per operation turns that exception, or any unexpected one, into a SOAP fault
 * through raiseSOAPException. Creation also keeps the duplicate-name check and the insert under
 * one class-wide lock, and it can roll back the audience and segment models when it fails.
 */
package com.soltedex.connect.webservice;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.PeriodicCampaign;
import com.soltedex.connect.common.bl.conversation.StandardCampaign;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;

import java.rmi.RemoteException;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

/**
 * Every public operation rebuilds a StandardCampaign or PeriodicCampaign from the stored row's
 * type, so a row of any other type always ends in CMP_UNSUPPORTED_TYPE.
 */
public class WSCampaignImpl implements WSCampaign {

   /**
    * Recurring types accepted for a periodic campaign; a value of 2 turns polling on and 1 leaves
    * it off, while standard campaigns skip this check entirely.
    */
   private static int[] SUPPORTED_RECURRING_TYPES = new int[]{1, 2};
   /**
    * Campaign type codes, compared both with the caller's parsed type string and with the type
    * stored in an existing campaign row.
    */
   private final static int STANDARD_CAMPAIGN = 1;
   private final static int PERIODIC_CAMPAIGN = 2;
   /**
    * Id of the company named "Default", used to scope conversation lookups by name; it stays 0 if
    * that company is not found.
    */
   private long defaultCompany = 0;
   /**
    * Put in front of a campaign's name just before deletion, so the deleted row is recognizable by
    * its name; for example "Spring" becomes "*** deleted via web services *** Spring".
    */
   private static final String PREFIX_FOR_CAMPAIGN_NAME = "*** deleted via web services *** ";

   /**
    * Sets process-wide state through static and singleton calls (default process, current user),
    * so every construction reapplies it for all code sharing those singletons.
    */
   public WSCampaignImpl() {
      //Set the default process to WS
      DataTable.setDefaultProcess("WS");
      // Callers give no login: objects are made on behalf of the server user, as server threads do.
      CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));

      //Set the default company
      DataRow companyRow = CompanyTable.getInstance().getRowByName("Default");
      // If no "Default" company exists, defaultCompany stays 0 and conversation lookups are made
      // with company 0.
      if (companyRow != null) {
         defaultCompany = ((CompanyRow) companyRow).getID();
      }
   }

   /**
    * Create a standard or periodic campaign with the given parameters.
    *
    * @return the campaign id (positive integer)
    * @exception RemoteException if the campaign cannot be created
    *
    */
   public long createCampaign(String campaignName,
                              String campaignDescription,
                              String campaignType,
                              String recurringType,
                              String conversationName,
                              long audienceModelID,
                              long segmentModelID,
                              Date expirationDate,
                              String languageName)
           throws RemoteException {
      // Public entry point: always delegates with rollback false, so models are rolled back on
      // failure only when WSUtils has rollback switched on globally.
      return createCampaign(campaignName,
                            campaignDescription,
                            campaignType,
                            recurringType,
                            conversationName,
                            audienceModelID,
                            segmentModelID,
                            expirationDate,
                            languageName,
                            false);
   }

   /**
    * Package-visible variant whose extra flag forces rollback of the given audience and segment
    * models if creation fails, on top of the global WSUtils setting.
    */
   long createCampaign(String campaignName,
                              String campaignDescription,
                              String campaignType,
                              String recurringType,
                              String conversationName,
                              long audienceModelID,
                              long segmentModelID,
                              Date expirationDate,
                              String languageName,
                              boolean rollback)
           throws RemoteException {
      // Stays UNKNOWN_EXCEPTION unless a check below sets a specific code before throwing, so
      // unexpected exceptions are reported under the generic code.
      int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
      StringBuffer additionalInfo = new StringBuffer("");
      int iType = 0;
      int iRecType = 0;
      String name, description;
      Conversation conv;
      AudienceModel audienceModel;
      SegmentModel segmentModel;
      Campaign camp = null;
      Language lang;

      try {

         // Validate campaignType and recurringType
         iType = WSUtils.getNumericAsInteger(campaignType, "Campaign Type");
         iRecType = WSUtils.getNumericAsInteger(recurringType, "Recurring Type");

         //Periodic Campaign
         if (iType == PERIODIC_CAMPAIGN && !WSUtils.isNumberAllowed(iRecType, SUPPORTED_RECURRING_TYPES)) {
            // Only reached for type 2; for example recurringType "3" with campaignType "2" fails
            // here, while the same "3" with campaignType "1" passes, because standard campaigns
            // ignore the recurring type once it parses as an integer.
            errorCode = ErrorCodes.CMP_UNSUPPORTED_RECURRING_TYPE;
            additionalInfo.append("recurring type = " + iRecType);
            throw new BusinessObjectException();
         }

         // Validate campaignName and descriptionName
         name = WSUtils.getValidString(campaignName, "Campaign Name", -1, false);
         // The name is checked with limit -1 and the description with 240; both return the values
         // actually stored, not the raw parameters.
         description = WSUtils.getValidString(campaignDescription, "Campaign Description", 240, true);

         // Validate the conversation name
         DataRow convRow = ConversationTable.getInstance().getRowByName(conversationName, defaultCompany);
         // The conversation must exist by name within the default company; a conversation that
         // exists only under another company is rejected.
         if (convRow == null) {
            errorCode = ErrorCodes.CMP_INVALID_CONVERSATION;
            additionalInfo.append("conversation name = '" + conversationName + "'");
            throw new BusinessObjectException();
         } else {
            conv = new Conversation((ConversationRow) convRow);
         }

         // Validate the audience model
         audienceModel = WSUtils.getAudienceModel(audienceModelID);
         if (audienceModel == null) {
            errorCode = ErrorCodes.CMP_INVALID_AUDIENCE_MODEL;
            additionalInfo.append("audience model = " + audienceModelID);
            throw new BusinessObjectException();
         }

         // Validate the segment model
         segmentModel = WSUtils.getSegmentModel(segmentModelID);
         if (segmentModel == null) {
            errorCode = ErrorCodes.CMP_INVALID_SEGMENTATION_MODEL;
            additionalInfo.append("segmentation model = " + segmentModelID);
            throw new BusinessObjectException();
         }

         // Validate the Language
         DataRow langRow = LanguageTable.getInstance().getRowByName(languageName);
         if (langRow == null) {
            errorCode = ErrorCodes.CMP_LANGUAGE_DOES_NOT_EXIST;
            additionalInfo.append("'" + languageName + "'");
            throw new BusinessObjectException();
         } else {
            lang = new Language((LanguageRow) langRow);
         }

         // Serialize the duplicate-name check and the creation of the campaign
         synchronized (WSCampaignImpl.class) {
            // This check and camp.update() share the class lock so two concurrent creates with the
            // same name cannot both pass it before either row is written; passing null means any
            // existing row with this name counts as a duplicate.
            if (isDuplicateName(null, name)) {
               errorCode = ErrorCodes.CMP_DUPLICATE_CAMPAIGN_NAME;
               additionalInfo.append("campaign name = '" + name + "'");
               throw new BusinessObjectException();
            }

            // Create and initialize the appropriate campaign object
            switch (iType) {
               // The type is only checked here, after the duplicate check, so for example type 3
               // with a name already in use is reported as a duplicate name rather than an
               // unsupported type.
               case STANDARD_CAMPAIGN:
                  camp = new StandardCampaign();
                  break;
               case PERIODIC_CAMPAIGN:
                  camp = new PeriodicCampaign();
                  break;
               default:
                  errorCode = ErrorCodes.CMP_UNSUPPORTED_TYPE;
                  additionalInfo.append(" campaign type = " + iType);
                  throw new BusinessObjectException();
            }
            camp.setName(name);
            camp.setDescription(description);
            camp.setConversation(conv);
            if (iType == PERIODIC_CAMPAIGN) {
               // Maps recurring type 2 to polling and type 1 to no polling; the earlier check
               // already limited periodic campaigns to these two values.
               camp.setPollingChosen(iRecType == 2);
            }
            camp.setAudienceModel(audienceModel);
            camp.setSegmentModel(segmentModel);
            camp.setExpirationDate(expirationDate);
            camp.setLanguageID(lang.getID());
            // Persists the new campaign while still holding the lock; the id is read only after
            // this call.
            camp.update();
         }
         return camp.getID();
      } catch (Exception e) {

         // Also catches the BusinessObjectExceptions thrown above on purpose, whose errorCode was
         // set just before; a BadValueException from any step overrides the code with
         // CM_BAD_VALUE.
         if (e instanceof BadValueException) {
            errorCode = ErrorCodes.CM_BAD_VALUE;
         }

         if (e.getMessage() != null) {
            additionalInfo.append(" ; " + e.getMessage());
         }

         // Rollback runs when either the caller's flag or the global WSUtils setting is on; each
         // failed model rollback is added to the fault text instead of stopping the fault.
         boolean rollbackEnabled = WSUtils.getInstance().isRollBackSet();

         if (rollback || rollbackEnabled) {
            if (!WSUtils.getInstance().rollbackAudienceModel(audienceModelID)) {
               additionalInfo.append(" ; " + "Unable to rollback Audience Model=" + audienceModelID);
            }
            if (!WSUtils.getInstance().rollbackSegmentationModel(segmentModelID)) {
               additionalInfo.append(" ; " + "Unable to rollback Segment Model=" + segmentModelID);
            }
         }

         // raiseSOAPException always throws its fault itself, so this throw never executes; it
         // only lets the compiler accept a catch block that returns no value.
         throw raiseSOAPException(e, errorCode, additionalInfo.toString());

      }
   }

   /**
    * Edit an existing standard or periodic campaign with the given parameters.
    *
    * @return the campaign id (positive integer)
    * @exception RemoteException if the campaign cannot be edited
    *
    */
   public long updateCampaign(long campaignID,
                              String campaignName,
                              String campaignDescription,
                              String campaignType,
                              String recurringType,
                              String conversationName,
                              long audienceModelID,
                              long segmentModelID,
                              Date expirationDate,
                              String languageName)
           throws RemoteException {

      // Fault context always begins with the campaign id, and later details are appended after it,
      // with one exception at the language check.
      int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
      StringBuffer additionalInfo = new StringBuffer("campaign id = " + campaignID);
      int iType = 0;
      int iRecType = 0;
      String name, description;
      Conversation conv;
      AudienceModel audienceModel;
      SegmentModel segmentModel;
      Campaign camp = null;
      Language lang;

      try {

         // Ids below 1 are rejected before any lookup, so 0 and negative ids get CMP_CANNOT_EDIT
         // rather than CMP_DOES_NOT_EXIST.
         if (campaignID < 1) {
            errorCode = ErrorCodes.CMP_CANNOT_EDIT;
            additionalInfo.append("; Minimum valid value=1");
            throw new BusinessObjectException();
         }//if

         // Validate the campaign
         CampaignRow campRow = WSUtils.getCampaign(campaignID);
         if (campRow == null) {
            errorCode = ErrorCodes.CMP_DOES_NOT_EXIST;
            throw new BusinessObjectException();
         }

         // Create and initialize the appropriate campaign object, if exists
         iType = WSUtils.getNumericAsInteger(campaignType, "Campaign Type");
         // The object is built from the stored type, not the requested one; the requested type is
         // compared with the stored type further down.
         switch (campRow.getType()) {
            case STANDARD_CAMPAIGN:
               camp = new StandardCampaign(campRow);
               break;
            case PERIODIC_CAMPAIGN:
               camp = new PeriodicCampaign(campRow);
               break;
            default:
               errorCode = ErrorCodes.CMP_UNSUPPORTED_TYPE;
               additionalInfo.append(" ; campaign type = " + iType);
               throw new BusinessObjectException();
         }

         //Check if the segment-model can be changed
         if (!camp.canChangeSegmentModel()) {
            // When the campaign forbids a segment model change, the request must repeat the
            // current segment model id exactly; for example current 12 and requested 15 fails,
            // while 12 passes and the model is set again unchanged.
            if (camp.getSegmentModel().getID() != segmentModelID) {
               errorCode = ErrorCodes.CMP_CANNOT_CHANGE_SEGMENT_MODEL;
               additionalInfo.append(" ; old segment model=" + camp.getSegmentModel().getID()
                                     + " : new segment model=" + segmentModelID);
               throw new BusinessObjectException();
            }
         }

         //Check if the audience-model can be changed
         if (!camp.canChangeAudienceModel()) {
            // Same rule for the audience model, reported with AM_CANNOT_EDIT.
            if (camp.getAudienceModel().getID() != audienceModelID) {
               errorCode = ErrorCodes.AM_CANNOT_EDIT;
               additionalInfo.append(" ; old audience model=" + camp.getAudienceModel().getID()
                                     + " : new audience model=" + audienceModelID);
               throw new BusinessObjectException();
            }
         }
         // Passing the loaded campaign means a row with this name is a duplicate only if its id
         // differs, so keeping the campaign's own name is allowed; the raw parameter is checked
         // here, before the name is validated.
         if (isDuplicateName(camp, campaignName)) {
            errorCode = ErrorCodes.CMP_DUPLICATE_CAMPAIGN_NAME;
            additionalInfo.append(" ; campaign name = '" + campaignName + "'");
            throw new BusinessObjectException();
         }

         // Validate campaignType and recurringType
         iRecType = WSUtils.getNumericAsInteger(recurringType, "Recurring Type");
         //Periodic Campaign
         if (iType == PERIODIC_CAMPAIGN && !WSUtils.isNumberAllowed(iRecType, SUPPORTED_RECURRING_TYPES)) {
            // Same recurring-type rule as creation; checked only after the model and name checks
            // have passed.
            errorCode = ErrorCodes.CMP_UNSUPPORTED_RECURRING_TYPE;
            additionalInfo.append("; recurring type = " + iRecType);
            throw new BusinessObjectException();
         }

         // Cannot change the campaign type
         if (iType != campRow.getType()) {
            // The type cannot change: a stored periodic campaign (2) updated with campaignType "1"
            // fails here.
            errorCode = ErrorCodes.CMP_CANNOT_CHANGE_CAMPAIGN_TYPE;
            additionalInfo.append("; existing campaign type = " + campRow.getType() + " ; specified campaign type = " + iType);
            throw new BusinessObjectException();
         }

         // Validate campaignName and descriptionName
         name = WSUtils.getValidString(campaignName, "Campaign Name", -1, false);
         description = WSUtils.getValidString(campaignDescription, "Campaign Description", 240, true);

         // Validate the conversation name
         DataRow convRow = ConversationTable.getInstance().getRowByName(conversationName, defaultCompany);
         if (convRow == null) {
            errorCode = ErrorCodes.CMP_INVALID_CONVERSATION;
            additionalInfo.append(" ; conversation name = '" + conversationName + "'");
            throw new BusinessObjectException();
         } else {
            conv = new Conversation((ConversationRow) convRow);
         }

         // Validate the audience model
         audienceModel = WSUtils.getAudienceModel(audienceModelID);
         if (audienceModel == null) {
            errorCode = ErrorCodes.CMP_INVALID_AUDIENCE_MODEL;
            additionalInfo.append(" ; audience model = " + audienceModelID);
            throw new BusinessObjectException();
         }

         // Validate the segment model
         segmentModel = WSUtils.getSegmentModel(segmentModelID);
         if (segmentModel == null) {
            errorCode = ErrorCodes.CMP_INVALID_SEGMENTATION_MODEL;
            additionalInfo.append(" ; segmentation model = " + segmentModelID);
            throw new BusinessObjectException();
         }

         // Validate the Language
         DataRow langRow = LanguageTable.getInstance().getRowByName(languageName);
         if (langRow == null) {
            errorCode = ErrorCodes.CMP_LANGUAGE_DOES_NOT_EXIST;
            // Unlike the other failures, this replaces the context instead of appending, so the
            // fault text carries only the language name.
            additionalInfo = new StringBuffer("'" + languageName + "'");
            throw new BusinessObjectException();
         } else {
            lang = new Language((LanguageRow) langRow);
         }

         camp.setName(name);
         camp.setDescription(description);
         // camp.getType() equals iType at this point because of the type check above, so polling
         // is updated only for periodic campaigns.
         if (camp.getType() == PERIODIC_CAMPAIGN) {
            camp.setPollingChosen(iRecType == 2);
         }
         camp.setConversation(conv);
         camp.setAudienceModel(audienceModel);
         camp.setSegmentModel(segmentModel);
         camp.setExpirationDate(expirationDate);
         camp.setLanguageID(lang.getID());
         camp.update();
         // Returns the id passed in; no rollback of models is attempted on failure in this method.
         return campaignID;

      } catch (Exception e) {

         // BadValueException, for example from parsing the type strings, is reported as
         // CM_BAD_VALUE; other exceptions keep the last code set or UNKNOWN_EXCEPTION.
         if (e instanceof BadValueException) {
            errorCode = ErrorCodes.CM_BAD_VALUE;
         }

         if (e.getMessage() != null) {
            additionalInfo.append(" ; " + e.getMessage());
         }
         throw raiseSOAPException(e, errorCode, additionalInfo.toString());
      }
   }

   /**
    * Delete the given campaign.
    *
    * @param campaignID the id of the campaign to delete.
    * @exception RemoteException if the campaign cannot be deleted.
    */
   public long deleteCampaign(long campaignID) throws RemoteException {
      int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
      StringBuffer additionalInfo = new StringBuffer("campaign id = " + campaignID);
      Campaign camp = null;

      try {
         // Ids below 1 are rejected with CMP_CANNOT_DELETE before any lookup.
         if (campaignID < 1) {
            errorCode = ErrorCodes.CMP_CANNOT_DELETE;
            throw new BusinessObjectException();
         }

         // Validate the campaign
         CampaignRow campRow = WSUtils.getCampaign(campaignID);
         if (campRow == null) {
            errorCode = ErrorCodes.CMP_DOES_NOT_EXIST;
            throw new BusinessObjectException();
         }

         // Create and initialize the appropriate campaign object, if exists
         int iType = campRow.getType();
         // Delete has no BadValueException mapping in its catch block, so a failure with no code
         // set here is reported as UNKNOWN_EXCEPTION.
         switch (iType) {
            case STANDARD_CAMPAIGN:
               camp = new StandardCampaign(campRow);
               break;
            case PERIODIC_CAMPAIGN:
               camp = new PeriodicCampaign(campRow);
               break;
            default:
               errorCode = ErrorCodes.CMP_UNSUPPORTED_TYPE;
               additionalInfo.append(" ; campaign type = " + iType);
               throw new BusinessObjectException();
         }

         // The campaign object decides whether deletion is allowed; a refusal leaves the row
         // untouched because the rename below has not happened yet.
         if (!camp.canDelete()) {
            errorCode = ErrorCodes.CMP_CANNOT_DELETE;
            throw new BusinessObjectException();
         }

         //Prefix the name to mark the campaign as deleted via web services
         camp.setName(PREFIX_FOR_CAMPAIGN_NAME + camp.getName());
         // The prefixed name is persisted before delete() runs, so if delete() then fails, the
         // campaign remains under its prefixed name.
         camp.update();

         // Returns the id passed in once both the rename and the delete succeed.
         camp.delete();

         return campaignID;
      } catch (Exception e) {

         if (e.getMessage() != null) {
            additionalInfo.append(" ; " + e.getMessage());
         }

         throw raiseSOAPException(e, errorCode, additionalInfo.toString());
      }
   }

   /**
    * Retrieve the id of the segment model associated with the given campaign.
    *
    * @param campaignID the id of the campaign
    * @return the segment model id (positive integer)
    * @exception RemoteException if the method fails
    */
   public long getCampaignSegmentModelId(long campaignID) throws RemoteException {
      SegmentModel segmentModel;
      Campaign camp = null;
      int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
      StringBuffer additionalInfo = new StringBuffer("campaign id = " + campaignID);

      try {

         // Validate the campaign
         CampaignRow campRow = WSUtils.getCampaign(campaignID);

         // The lookup runs before the id range check, and both a missing row and an id below 1
         // give CMP_DOES_NOT_EXIST.
         if ((campRow == null) || (campaignID < 1)) {
            errorCode = ErrorCodes.CMP_DOES_NOT_EXIST;
            throw new BusinessObjectException();
         }

         // Create and initialize the appropriate campaign object, if exists
         int iType = campRow.getType();
         switch (iType) {
            case STANDARD_CAMPAIGN:
               camp = new StandardCampaign(campRow);
               break;
            case PERIODIC_CAMPAIGN:
               camp = new PeriodicCampaign(campRow);
               break;
            default:
               errorCode = ErrorCodes.CMP_UNSUPPORTED_TYPE;
               additionalInfo.append(" ; campaign type = " + iType);
               throw new BusinessObjectException();
         }

         segmentModel = camp.getSegmentModel();
         // A campaign with no segment model yields a fault rather than 0 or a negative id.
         if (segmentModel == null) {
            errorCode = ErrorCodes.CMP_SEGMENT_MODEL_NOT_ASSIGNED;
            throw new BusinessObjectException();
         }

         return segmentModel.getID();

      } catch (Exception e) {

         if (e.getMessage() != null) {
            additionalInfo.append(" ; " + e.getMessage());
         }
         throw raiseSOAPException(e, errorCode, additionalInfo.toString());

      }
   }

   /**
    * Retrieve the id of the audience model associated with the given campaign.
    *
    * @param campaignID the id of the campaign
    * @return the audience model id (positive integer)
    * @exception RemoteException if the method fails
    *
    */
   public long getCampaignAudienceModelId(long campaignID) throws RemoteException {

      AudienceModel audience;
      Campaign camp = null;
      int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
      StringBuffer additionalInfo = new StringBuffer("campaign id = " + campaignID);

      try {
         // Validate the campaign
         CampaignRow campRow = WSUtils.getCampaign(campaignID);

         // Same lookup order and CMP_DOES_NOT_EXIST handling as the segment-model query.
         if ((campRow == null) || (campaignID < 1)) {
            errorCode = ErrorCodes.CMP_DOES_NOT_EXIST;
            throw new BusinessObjectException();
         }

         // Create and initialize the appropriate campaign object, if exists
         int iType = campRow.getType();
         switch (iType) {
            case STANDARD_CAMPAIGN:
               camp = new StandardCampaign(campRow);
               break;
            case PERIODIC_CAMPAIGN:
               camp = new PeriodicCampaign(campRow);
               break;
            default:
               errorCode = ErrorCodes.CMP_UNSUPPORTED_TYPE;
               additionalInfo.append(" ; campaign type = " + iType);
               throw new BusinessObjectException();
         }

         // A campaign with no audience model yields CMP_AUDIENCE_MODEL_NOT_ASSIGNED instead of an
         // id.
         audience = camp.getAudienceModel();
         if (audience == null) {
            errorCode = ErrorCodes.CMP_AUDIENCE_MODEL_NOT_ASSIGNED;
            throw new BusinessObjectException();
         }

         return audience.getID();

      } catch (Exception e) {
         if (e.getMessage() != null) {
            additionalInfo.append(" ; " + e.getMessage());
         }
         throw raiseSOAPException(e, errorCode, additionalInfo.toString());

      }
   }

   /**
    * Retrieve the status of the given campaign.
    *
    * @param campaignID the id of the campaign
    * @return the campaign status (string)
    * @exception RemoteException if the method fails
    */
   public String getCampaignStatus(long campaignID) throws RemoteException {

      Campaign camp = null;
      int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
      StringBuffer additionalInfo = new StringBuffer("campaign id = " + campaignID);

      try {
         // Validate the campaign
         CampaignRow campRow = WSUtils.getCampaign(campaignID);

         if ((campRow == null) || (campaignID < 1)) {
            errorCode = ErrorCodes.CMP_DOES_NOT_EXIST;
            throw new BusinessObjectException();
         }
         // Create and initialize the appropriate campaign object, if exists
         int iType = campRow.getType();
         switch (iType) {
            case STANDARD_CAMPAIGN:
               camp = new StandardCampaign(campRow);
               break;
            case PERIODIC_CAMPAIGN:
               camp = new PeriodicCampaign(campRow);
               break;
            default:
               errorCode = ErrorCodes.CMP_UNSUPPORTED_TYPE;
               additionalInfo.append(" ; campaign type = " + iType);
               throw new BusinessObjectException();
         }
         // Returns the campaign object's status name as a string, not a numeric status code.
         return camp.getStatusName();

      } catch (Exception e) {
         if (e.getMessage() != null) {
            additionalInfo.append(" ; " + e.getMessage());
         }
         throw raiseSOAPException(e, errorCode, additionalInfo.toString());

      }
   }

   /**
    * Indicate whether the given campaign is locked (read-only) or not.
    *
    * @param campaignID the id of the campaign
    * @return "True" if the given campaign is read-only, "False" otherwise.
    * @exception RemoteException if the method fails
    */
   public String isCampaignIsLocked(long campaignID) throws RemoteException {
      Campaign camp = null;
      int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
      StringBuffer additionalInfo = new StringBuffer("campaign id = " + campaignID);
      String status = null;
      try {

         // Validate the campaign
         CampaignRow campRow = WSUtils.getCampaign(campaignID);

         if ((campRow == null) || (campaignID < 1)) {
            errorCode = ErrorCodes.CMP_DOES_NOT_EXIST;
            throw new BusinessObjectException();
         }

         // Create and initialize the appropriate campaign object, if exists
         int iType = campRow.getType();
         switch (iType) {
            case STANDARD_CAMPAIGN:
               camp = new StandardCampaign(campRow);
               break;
            case PERIODIC_CAMPAIGN:
               camp = new PeriodicCampaign(campRow);
               break;
            default:
               errorCode = ErrorCodes.CMP_UNSUPPORTED_TYPE;
               additionalInfo.append(" ; campaign type = " + iType);
               throw new BusinessObjectException();
         }

         // Returns the strings "True" or "False" rather than a boolean, from the campaign's
         // read-only state.
         status = camp.isReadOnly() ? "True" : "False";
         return status;

      } catch (Exception e) {
         if (e.getMessage() != null) {
            additionalInfo.append(" ; " + e.getMessage());
         }
         throw raiseSOAPException(e, errorCode, additionalInfo.toString());
      }
   }

   /* Private Methods **********************************************/

   private boolean isDuplicateName(Campaign camp, String name) {
      // With camp null, any row with the name counts as a duplicate; otherwise only rows whose id
      // differs from camp's. For example, rows with ids [7] and camp 7 give false, while rows [7,
      // 9] and camp 7 give true.
      VArray campRows = CampaignTable.getInstance().getRowsByName_TE(name, false);
      if (campRows.size() > 0) {
         if (camp == null) {
            return true;
         } else {
            for (int i = 0; i < campRows.size(); i++) {
               if (camp.getID() != ((CampaignRow) campRows.elementAt(i)).getID()) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Creates SOAP Exception for raising to webservice calling context.
    * @param ex Exception object
    * @param code Error code
    * @param additionalInfo Additional Error message
    * @return SOAPFaultException object containing fault error info
    *
    */
   private SOAPFaultException raiseSOAPException(Exception ex, int code, String additionalInfo) {

      // If creating the Detail throws a SOAPException, it is swallowed and the fault is built with
      // a null detail.
      Detail detail = null;
      try {
         detail = SOAPFactory.newInstance().createDetail();
      } catch (SOAPException soape) {
      }

      String faultString = ErrorCodes.getInstance().getErrorDescription(code);
      // A code with no description is replaced by UNKNOWN_EXCEPTION, and the exception's message
      // is appended to the generic text, so the fault code and text never refer to an undescribed
      // code.
      if (faultString == null) {
         code = ErrorCodes.UNKNOWN_EXCEPTION;
         faultString = ErrorCodes.getInstance().getErrorDescription(ErrorCodes.UNKNOWN_EXCEPTION) + " :" + ex.getMessage();
      }

      // Context is wrapped in braces, for example "<description> {campaign id = 5 ; ...} ".
      faultString += (additionalInfo != null ? " {" + additionalInfo + "} " : "");
      // The fault code is a QName whose local part is the numeric error code as decimal text, for
      // example "42", with no namespace.
      QName faultCode = new QName("" + code);
      SOAPFaultException soapEx = new SOAPFaultException(faultCode, faultString, null, detail);
      // Throws instead of returning, so every caller's throw statement is never reached.
      throw soapEx;
   }

}
