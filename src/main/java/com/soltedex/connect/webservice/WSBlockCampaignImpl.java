/*
 * Creates, in one remote call, an audience model with its filters, a segmentation model with its
 * segments and their filters, and a campaign tied to both. The work runs in two stages. First,
 * every delimited input string is split into parallel arrays and their sizes are cross-checked, so
 * malformed input fails before anything is created. Then the audience, segment and campaign
 * services are called in order, each needing ids returned by earlier steps. Attribute names are
 * resolved against the company found at construction, and every caught failure ends in a SOAP
 * fault built by raiseSOAPException.
 */
package com.soltedex.connect.webservice;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.LanguageRow;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

public class WSBlockCampaignImpl implements WSBlockCampaign {
  /**
   * Id of the company named "Default", which scopes every attribute lookup by name; it stays 0
   * when no such company exists.
   */
  private long defaultCompany = 0;

  /**
   * The company lookup runs once per instance, so a company created later is not seen by an
   * existing instance.
   */
  public WSBlockCampaignImpl() {
    DataRow row = CompanyTable.getInstance().getRowByName("Default");
    if (row != null) {
      defaultCompany = ((CompanyRow) row).getID();
    }

  }

  /**
   * Creates an audience model, a segmentation model with its segments and a
   * campaign in one call.
   * Audience model filter lists are split with filterDelimiter; segment filter
   * lists are split into segments with segmentDelimiter and then into filters
   * with filterDelimiter. Only string (VARCHAR) and date (TIMESTAMP)
   * attributes are supported as filters.
   * If a business or argument error occurs after the models were created, the
   * audience and segmentation models are rolled back.
   * @param languageName When passed as null or empty the default language will
   * be associated with the campaign
   * @return id of the created campaign
   * @throws RemoteException
   */
  public long createBlockCampaign(String audienceModelName,
      String audienceModelDescription, String audienceModelAttributeName,
      String audienceModelCriteria, String audienceModelIgnoreCase,
      String audienceModelFilterValue, String segmentModelName,
      String segmentModelDescription, String segmentName,
      String segmentFilterAttributeName, String segmentFilterCriteria,
      String segmentFilterIgnoreCase, String segmentFilterValue,
      String campaignName, String campaignDescription, String campaignType,
      String campaignRecurrenceType, String conversationName,
      Date campaignExpirationDate, String languageName,
      String segmentDelimiter, String filterDelimiter) throws RemoteException {
    // Starts as the generic code; only branches that detect a specific problem replace it, and the
    // catch blocks pass whatever it holds at that moment to the fault.
    int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
    // Detail text gathered across both stages; attribute notes, rollback failures and exception
    // messages are all appended, so one fault can report several problems.
    StringBuffer additionalInfo = new StringBuffer("");

    String[] audienceModelAttributeNameArray = null;
    String[] audienceModelCriteriaArray = null;
    String[] audienceModelIgnoreCaseArray = null;
    String[] audienceModelFilterValueArray = null;

    String[] segmentNameArray = null;
    String[][] segmentFilterAttributeNameArray = null;
    String[][] segmentFilterCriteriaArray = null;
    String[][] segmentFilterIgnoreCaseArray = null;
    String[][] segmentFilterValueArray = null;
    long audienceModelId;
    long segmentModelId;
    try { // parsing the entire inputstring and creating array

      // Audience lists are flat: filter i is made of element i of the attribute, criteria,
      // ignore-case and value arrays, which is why each later array is size-checked against the
      // attribute array.
      audienceModelAttributeNameArray = WSUtils.tokenizeData(
          audienceModelAttributeName, filterDelimiter,
          "Audience Model - Attribute ID");
      audienceModelCriteriaArray = WSUtils.tokenizeData(audienceModelCriteria,
          filterDelimiter, "Audience Model - Criteria");
      WSUtils.compareArraySize(audienceModelAttributeNameArray,
          audienceModelCriteriaArray,
          "Audience Model - attribute ID", "Audience Model - criteria");

      audienceModelIgnoreCaseArray = WSUtils.tokenizeData(
          audienceModelIgnoreCase, filterDelimiter,
          "Audience Model - Ignore case");

      WSUtils.compareArraySize(audienceModelAttributeNameArray,
          audienceModelIgnoreCaseArray,
          "Audience Model - attribute ID", "Audience Model - Ignore case");

      audienceModelFilterValueArray = WSUtils.tokenizeData(
          audienceModelFilterValue, filterDelimiter,
          "Audience Model - filter values");

      WSUtils.compareArraySize(audienceModelAttributeNameArray,
          audienceModelFilterValueArray,
          "Audience Model - attribute ID", "Audience Model - filter values");
      // Preparing for Segmentation Model------------------------------------
      segmentNameArray = WSUtils.tokenizeData(segmentName, segmentDelimiter,
          "Segment Model - segment name");

      // The four-argument tokenizeData yields a two-level array, first by segment and then by
      // filter; with segmentDelimiter ';' and filterDelimiter ',', "city,date;region" gives two
      // segments, [[city, date], [region]].
      segmentFilterAttributeNameArray = WSUtils.tokenizeData(
          segmentFilterAttributeName, segmentDelimiter, filterDelimiter,
          "Segment Model - attribute ID");

      // Segment names form a flat array, so their count is checked here against the number of
      // filter lists; 2 names with 3 lists fail as an invalid argument.
      if (segmentNameArray.length != segmentFilterAttributeNameArray.length) {
        throw new IllegalArgumentException("Number of segment names (#"
            + segmentNameArray.length
            + ") does not match with Number of filter list (#"
            + segmentFilterAttributeNameArray.length + ")");
      }

      segmentFilterCriteriaArray = WSUtils.tokenizeData(segmentFilterCriteria,
          segmentDelimiter, filterDelimiter, "Segment Model - criteria");

      WSUtils.compareArraySize(segmentFilterAttributeNameArray,
          segmentFilterCriteriaArray,
          "Segment Model - attribute ID", "Segment Model - criteria");

      segmentFilterIgnoreCaseArray = WSUtils.tokenizeData(
          segmentFilterIgnoreCase, segmentDelimiter, filterDelimiter,
          "Segment Model - Ignore case");

      WSUtils.compareArraySize(segmentFilterAttributeNameArray,
          segmentFilterIgnoreCaseArray,
          "Segment Model - attribute ID", "Segment Model - Ignore case");

      segmentFilterValueArray = WSUtils.tokenizeData(segmentFilterValue,
          segmentDelimiter, filterDelimiter, "Segment Model - filter value");

      WSUtils.compareArraySize(segmentFilterAttributeNameArray,
          segmentFilterValueArray,
          "Segment Model - attribute ID", "Segment Model - filter value");

      // Both ids must be definitely assigned before the second try, because its catch blocks read
      // them; 0 stands for a model not yet created.
      audienceModelId = 0;
      segmentModelId = 0;

    } catch (Exception e) {
      // Only an IllegalArgumentException maps to the invalid-argument code, and any other
      // exception keeps the generic code. Nothing has been created at this point, so no rollback
      // is done.
      if (e instanceof IllegalArgumentException) {
        errorCode = ErrorCodes.CM_INVALID_ARGUMENT;
      }
      if (e.getMessage() != null) {
        additionalInfo.append(e.getMessage());
      }
      throw raiseSOAPException(e, errorCode, additionalInfo.toString());
    }
    // --------------------- Audience Model handling -----------
    try {
      // From here on, a BusinessObjectException or IllegalArgumentException triggers rollback of
      // both models; other exceptions leave the method without a rollback.
      WSAudienceModelImpl audienceWS = new WSAudienceModelImpl();
      audienceModelId = audienceWS.createAudienceModel(audienceModelName,
          audienceModelDescription);

      DataRow attributeRow = null;
      for (int i = 0; i < audienceModelAttributeNameArray.length; i++) {
        attributeRow = null;
        // A null token is handled like an unknown attribute name and reported with the
        // attribute-not-found code.
        if (audienceModelAttributeNameArray[i] != null) {
          attributeRow = AttributeTable.getInstance().getRowByName(
              audienceModelAttributeNameArray[i], defaultCompany);
        }
        if (attributeRow == null) {
          errorCode = ErrorCodes.AM_ATTRIBUTE_DOES_NOT_EXIST;
          additionalInfo.append(" Attribute name = '"
              + audienceModelAttributeNameArray[i] + "'");
          throw new BusinessObjectException();
        }

        Attribute attribute = new Attribute((AttributeRow) attributeRow);

        // The stored data type, a java.sql.Types constant, picks the filter kind: VARCHAR values
        // pass through as text, TIMESTAMP values are first converted to a Date, and any other type
        // aborts with its numeric type in the detail text.
        switch (attribute.getDataType()) {
        case Types.VARCHAR:// String data type
          audienceWS.createAudienceModelStringAttributeFilter(audienceModelId,
              audienceModelAttributeNameArray[i], audienceModelCriteriaArray[i],
              audienceModelIgnoreCaseArray[i], audienceModelFilterValueArray[i],
              true);
          break;
        case Types.TIMESTAMP:// Date data type
          Date filterDate = WSUtils.convertToDate(
              audienceModelFilterValueArray[i],
              "Audience Model - filter date value");

          audienceWS.createAudienceModelDateAttributeFilter(audienceModelId,
              audienceModelAttributeNameArray[i], audienceModelCriteriaArray[i],
              filterDate, true);
          break;
        default:
          errorCode = ErrorCodes.AM_UNSUPPORTED_ATTRIBUTE_DATATYPE;
          additionalInfo.append(" Attribute name = '"
              + audienceModelAttributeNameArray[i] + "' ; data type = "
              + attribute.getDataType());
          throw new BusinessObjectException();
        }
      }
      // The segmentation model is created only after every audience filter succeeded, and it needs
      // the audience model id.
      WSSegmentModelImpl segmentModelWS = new WSSegmentModelImpl();
      segmentModelId = segmentModelWS.createSegmentationModel(audienceModelId,
          segmentModelName, segmentModelDescription, true);
      // Segment Model handling starts---------------------------------
      long segmentId = 0;
      for (int i = 0; i < segmentNameArray.length; i++) {
        // Each segment is created before its own filters, since those filters need its id.
        segmentId = segmentModelWS.createSegment(audienceModelId,
            segmentModelId, segmentNameArray[i], true);

        for (int j = 0; j < segmentFilterAttributeNameArray[i].length; j++) {
          attributeRow = null;
          if (segmentFilterAttributeNameArray[i][j] != null) {
            attributeRow = AttributeTable.getInstance().getRowByName(
                segmentFilterAttributeNameArray[i][j], defaultCompany);
          }
          if (attributeRow == null) {
            errorCode = ErrorCodes.SM_ATTRIBUTE_DOES_NOT_EXIST;
            additionalInfo.append(" Attribute name = '"
                + segmentFilterAttributeNameArray[i][j] + "'");
            throw new BusinessObjectException();
          }

          Attribute attribute = new Attribute((AttributeRow) attributeRow);

          // Same type dispatch as the audience filters, but with the segment-model error codes, so
          // the fault shows which stage failed.
          switch (attribute.getDataType()) {
          case Types.VARCHAR:
            segmentModelWS.createSegmentStringAttributeFilter(audienceModelId,
                segmentId,
                segmentFilterAttributeNameArray[i][j],
                segmentFilterCriteriaArray[i][j],
                segmentFilterIgnoreCaseArray[i][j],
                segmentFilterValueArray[i][j], true);
            break;
          case Types.TIMESTAMP:
            segmentModelWS.createSegmentDateAttributeFilter(audienceModelId,
                segmentId, segmentFilterAttributeNameArray[i][j],
                segmentFilterCriteriaArray[i][j], WSUtils.convertToDate(
                    segmentFilterValueArray[i][j],
                    "Segment Model - filter date value"), true);

            break;
          default:
            errorCode = ErrorCodes.SM_UNSUPPORTED_ATTRIBUTE_DATATYPE;
            additionalInfo.append(" Attribute name = '"
                + segmentFilterAttributeNameArray[i][j] + "' ; data type = "
                + attribute.getDataType());
            throw new BusinessObjectException();

          }

        }
      }

      WSCampaignImpl campaignWS = new WSCampaignImpl();
      if (languageName == null || languageName.length() == 0) {
        languageName = LanguageRow.DEFAULT_LANGUAGE_STRING;
      }
      // The campaign is created last, linked to both model ids, and its id is the method's result.
      return campaignWS.createCampaign(campaignName,
          campaignDescription, campaignType, campaignRecurrenceType,
          conversationName, audienceModelId, segmentModelId,
          campaignExpirationDate, languageName, true);

    } catch (BusinessObjectException e) {

      // If the failure came before the segmentation model existed, segmentModelId is still the 0
      // set during parsing, and that value is what gets passed to rollback. A rollback that
      // reports false does not stop the fault; it only adds a note to the detail text.
      if (!WSUtils.getInstance().rollbackAudienceModel(audienceModelId)) {
        additionalInfo.append(" ; Unable to rollback Audience Model="
            + audienceModelId);
      }
      if (!WSUtils.getInstance().rollbackSegmentationModel(segmentModelId)) {
        additionalInfo.append(" ; Unable to rollback Segment Model="
            + segmentModelId);
      }

      if (e.getMessage() != null) {
        additionalInfo.append(e.getMessage());
      }
      throw raiseSOAPException(e, errorCode, additionalInfo.toString());
    } catch (IllegalArgumentException ie) {

      // Unlike the parsing stage, this branch does not switch errorCode to the invalid-argument
      // code; it keeps whatever was set earlier, which is the generic code if nothing changed it.
      if (!WSUtils.getInstance().rollbackAudienceModel(audienceModelId)) {
        additionalInfo.append(" ; Unable to rollback Audience Model="
            + audienceModelId);
      }
      if (!WSUtils.getInstance().rollbackSegmentationModel(segmentModelId)) {
        additionalInfo.append(" ; Unable to rollback Segment Model="
            + segmentModelId);
      }

      if (ie.getMessage() != null) {
        additionalInfo.append(ie.getMessage());
      }
      throw raiseSOAPException(ie, errorCode, additionalInfo.toString());
    }
  }

  // Always throws the built fault; the return type only lets callers write "throw".
  private SOAPFaultException raiseSOAPException(Exception e, int code,
      String additionalInfo) {
    // Stays null if the SAAJ factory cannot create a Detail, and the fault is then built without
    // one.
    Detail detail = null;
    try {
      detail = SOAPFactory.newInstance().createDetail();
    } catch (SOAPException e1) {
    }
    // A code without a description, such as 999, is replaced by the generic code, and the
    // exception's message is appended to the generic description.
    String faultString = ErrorCodes.getInstance().getErrorDescription(code);
    if (faultString == null) {
      code = ErrorCodes.UNKNOWN_EXCEPTION;
      faultString = ErrorCodes.getInstance().getErrorDescription(
          ErrorCodes.UNKNOWN_EXCEPTION)
          + " :" + e.getMessage();
    }

    // Callers always pass a non-null string, so braces are always added: " Attribute name = 'x'"
    // becomes "desc { Attribute name = 'x'} ", and an empty string still yields " {} ".
    faultString = faultString
        + ((additionalInfo != null) ? (" {" + additionalInfo + "} ") : "");

    // The numeric code becomes the local part of the fault code with no namespace; code 12 gives
    // the QName "12".
    QName faultCode = new QName("" + code);

    SOAPFaultException ex = new SOAPFaultException(faultCode, faultString,
        null, detail);
    throw ex;
  }
}
