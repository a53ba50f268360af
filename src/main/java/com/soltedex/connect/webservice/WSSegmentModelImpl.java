/*
 * Exposes web-service operations that create and delete segmentation models, their segments and
 * the attribute filters on those segments, and turns any exception into a SOAP fault. Each public
 * create method delegates to a package-level overload that adds a rollbackFlag. When the flag or
 * the WSUtils rollback setting is on, a failed create also asks WSUtils to roll back the audience
 * model and, once loaded, the segmentation model. Every operation validates step by step: before
 * each BusinessObjectException it sets errorCode and appends context to additionalInfo, and the
 * catch block hands both to raiseSOAPException. The constructor's default company id scopes every
 * attribute lookup.
 */
package com.soltedex.connect.webservice;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FilterList;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentList;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.FilterCalendar;

import java.rmi.RemoteException;
import java.sql.Types;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

public class WSSegmentModelImpl implements WSSegmentModel
{
	
	// criteria values accepted from callers
	private static 	int[]	OPERATORS_ALLOWED_ON_BOUND_STRINGS 	=	 {1};
	/**
	 * Criterion 1 becomes an equality filter and 2 a starts-with filter in the unbounded branch of
	 * the string filter method.
	 */
	private static 	int[]	OPERATORS_ALLOWED_ON_UNBOUND_STRINGS 	=	 {1, 2};
	/**
	 * Both date methods map criterion 1 to GTE and criterion 2 to LTE.
	 */
	private static 	int[]	OPERATORS_ALLOWED_ON_DATE 				=	 {1, 2};
	/**
	 * Stays 0 when no company named "Default" is found, and is then passed as the company scope to
	 * every attribute name lookup.
	 */
	private long    defaultCompany = 0;
	
	/**
	 * Sets the process name and runtime user through shared singletons, so they apply beyond this
	 * instance, before any business object is built.
	 */
	public WSSegmentModelImpl()
	{
		DataTable.setDefaultProcess("WS");
		// Callers give no login: objects are made on behalf of the server user, as server threads do.
		CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));
		// A missing "Default" company is not an error here; defaultCompany just keeps its initial
		// value.
		DataRow companyRow = CompanyTable.getInstance().getRowByName("Default");
		if(companyRow!=null)
			defaultCompany = ((CompanyRow)companyRow).getID();
	}

	@Override
	public long createSegmentationModel(long audienceModelId, String name ,String desc) throws RemoteException
	{
		return createSegmentationModel(audienceModelId, name, desc, false);
	}

	 /**
	  * Package-level form that lets another caller request rollback of the audience model if this
	  * create fails.
	  */
	 long createSegmentationModel(long audienceModelId, String name ,String desc, boolean rollbackFlag) throws RemoteException
	{
		// No branch of this method sets a specific code, so every failure here is reported as an
		// unknown exception with the cause's message in the detail.
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("");
		SegmentModel segmentModel = null;
		try
		{
			// Both strings go through WSUtils.getValidString before the model exists, so a
			// rejected name or description fails without creating anything.
			name = WSUtils.getValidString(name, "Segmentation Model Name", -1, false);
			desc = WSUtils.getValidString(desc, "Segmentation Model Description", 240, true);
			segmentModel = new SegmentModel();
			segmentModel.setName(name);
			segmentModel.setDescription(desc);
			// The ID is read only after update() has stored the model.
			segmentModel.update();
			return segmentModel.getID();
		}
		catch(Exception e)
		{
			// Rollback runs if either the caller's flag or the WSUtils setting asks for it.
			boolean rollback = WSUtils.getInstance().isRollBackSet();
			if (rollbackFlag || rollback)
			{
				// Only the audience model is rolled back because the segmentation model is created
				// last and any failure happens before or during its own update.
				if (!WSUtils.getInstance().rollbackAudienceModel(audienceModelId))
				{
					additionalInfo.append(" ; Unable to rollback Audience Model=" + audienceModelId);
				}
			}
			if (e.getMessage() != null)
			{
				additionalInfo.append(" ; " + e.getMessage());
			}
			// raiseSOAPException throws on its own; the throw here only satisfies the compiler's
			// rule that the method returns or throws.
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}

	/**
	 * Deletes one segmentation model and returns the same id on success.
	 */
	@Override
	public long deleteSegmentationModel(long segmentModelId) throws RemoteException
	{
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("segmentation model id = " + segmentModelId);
		SegmentModel segmentModel = null;
		try
		{
			// Loading by id comes first so that an unknown id ends in the catch block, where
			// BusinessObjectNotCreatedException is turned into SM_DOES_NOT_EXIST.
			segmentModel = new SegmentModel(segmentModelId);
			// Ids 1 and 2 are refused even when canDelete() allows the delete, so the check holds
			// regardless of the model's own state.
			if ((!segmentModel.canDelete()) || segmentModelId < 3)
			{
				errorCode = ErrorCodes.SM_CANNOT_DELETE;
				throw new BusinessObjectException();
			}
			segmentModel.delete();
			return segmentModelId;
		}
		catch(Exception e)
		{
			// This test runs after any code set in the try block, so a not-created exception
			// always reports SM_DOES_NOT_EXIST.
			if ( e instanceof BusinessObjectNotCreatedException )
			{
				errorCode = ErrorCodes.SM_DOES_NOT_EXIST;
			}
			if (e.getMessage() != null)
			{
				additionalInfo.append(" ; " + e.getMessage());
			}
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}
	
	@Override
	public long createSegment(long audienceModelId, long segmentModelId ,String segmentName) throws RemoteException
	{
		return createSegment(audienceModelId, segmentModelId, segmentName, false);
	}
	
	 /**
	  * Adds a named segment to a model with id 3 or more and returns the segment's id, reusing an
	  * empty "Unnamed" segment when the model has exactly two segments.
	  */
	 long createSegment(long audienceModelId, long segmentModelId ,String segmentName, boolean rollbackFlag) throws RemoteException
	{
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("segmentation model id = " + segmentModelId);
		SegmentModel segmentModel = null;
		Segment segment = null;
		try
		{
			//check, if SM id is in the range of custom created ones or not
			if (segmentModelId < 3)
			{
				errorCode = ErrorCodes.SM_CANNOT_EDIT;
				additionalInfo.append("; Minimum valid value=3");
				throw new BusinessObjectException();				
			}
			// Loaded before the name is validated, so an unknown model id is reported ahead of a
			// bad name.
			segmentModel = new SegmentModel(segmentModelId);
			segmentName = WSUtils.getValidString(segmentName, "Segment Name", -1, false);
			SegmentList segmentList = segmentModel.getSegments();
			Segment temp = null;
			// a fresh model holds only its default segments; reuse the empty unnamed one
			if(segmentList.size() == 2)
			{
				// Example: a model whose two segments are "Unnamed" with no filters and another
				// segment gets the first one renamed; with three segments the loop is skipped and
				// addSegment() makes a new one. If both match, the later one wins.
				for(int i=0; i<segmentList.size(); i++)
				{
					temp = (Segment)segmentList.elementAt(i);
					if(temp.getName().equals("Unnamed") && (temp.getFilters() == null || temp.getFilters().size() == 0))
					{
						segment = temp;
					}
				}
			}
			if(segment == null)
			{
				// Only reached when no reusable segment was found.
				segment = segmentModel.addSegment();
			}
			segment.setName(segmentName);
			// Name change and new segment alike are stored by this update.
			segment.update();
			return segment.getID();
		}
		catch(Exception e)
		{
			if ( e instanceof BusinessObjectNotCreatedException )
			{
				errorCode = ErrorCodes.SM_DOES_NOT_EXIST;
			}
			boolean rollback = WSUtils.getInstance().isRollBackSet();
			if (rollbackFlag || rollback)
			{
				// segmentModel is still null when the id check or loading failed, so only the
				// audience model rollback is tried then.
				if ((segmentModel != null) && !WSUtils.getInstance().rollbackSegmentationModel(segmentModel.getID()))
				{
					additionalInfo.append(" ; Unable to rollback Segment Model=" + segmentModelId);
				}
				if (!WSUtils.getInstance().rollbackAudienceModel(audienceModelId))
				{
					additionalInfo.append(" ; Unable to rollback Audience Model=" + audienceModelId);
				}
			}
			if (e.getMessage() != null)
			{
				additionalInfo.append(" ; " + e.getMessage());
			}
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}
	
	/**
	 * Deletes a segment and all its filters from a model with id 3 or more, returning the segment
	 * id.
	 */
	@Override
	public long deleteSegment(long segmentModelId,long segmentId) throws RemoteException
	{
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("segmentation model id = " + segmentModelId);
		SegmentModel segmentModel = null;
		Segment segment = null;
		try
		{
			//check, if edit of segmation model is allowed or not
			if (segmentModelId < 3)
			{
				errorCode = ErrorCodes.SM_CANNOT_EDIT;
				additionalInfo.append("; Minimum valid value=3");
				throw new BusinessObjectException();				
			}
			segmentModel = new SegmentModel(segmentModelId);
			// The row is looked up by segment id alone, and the Segment is then built against the
			// loaded model.
			DataRow row = SegmentTable.getInstance().getRow(segmentId);

			if (row == null)
			{
				errorCode = ErrorCodes.SM_INVALID_SEGMENT;
				additionalInfo.append(" ; segment id = " + segmentId);
				throw new BusinessObjectException();
			}
			segment = new Segment(((SegmentRow)row),segmentModel);
			// The segment named "Left-Overs" with order 999 is refused with its own message before
			// the general delete checks.
			if(segment.getName().equals("Left-Overs") && segment.getOrder() == 999)
			{
				errorCode = ErrorCodes.SM_CANNOT_DELETE_SEGMENT;
				additionalInfo.append(" ; segment id = " + segmentId);
				additionalInfo.append("; Left-Overs segment cannot be deleted" );
				throw new BusinessObjectException();
			}
			//Second condition is a check for predefined segments
			if (!segment.canDelete() || segmentId <= 2)
			{
				errorCode = ErrorCodes.SM_CANNOT_DELETE_SEGMENT;
				additionalInfo.append(" ; segment id = " + segmentId);
				throw new BusinessObjectException();
			}
			FilterList filterlist = segment.getFilters();
			if(filterlist != null)
			{
				// Deleting from the end keeps the indices of elements not yet visited unchanged,
				// which a forward loop would shift.
				for(int i=filterlist.size()-1; i>=0; i--)
					filterlist.deleteElement(i);
			}
			// Filters are removed first, then the segment itself.
			segment.delete();
			return segmentId;
		}
		catch(Exception e)
		{
			if ( e instanceof BusinessObjectNotCreatedException )
			{
				errorCode = ErrorCodes.SM_DOES_NOT_EXIST;
			}
			if (e.getMessage() != null)
			{
				additionalInfo.append(" ; " + e.getMessage());
			}
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}

	@Override
	public long createSegmentStringAttributeFilter(long audienceModelId, long segmentId, String attributeName, String criteria, String ignoreCase, String value) throws RemoteException
	{
		return createSegmentStringAttributeFilter(audienceModelId, segmentId, attributeName, criteria, ignoreCase, value, false);
	}
	
	 /**
	  * Adds a string-attribute filter to a segment; the model is found through the segment row
	  * rather than given by the caller.
	  */
	 long createSegmentStringAttributeFilter(long audienceModelId, long segmentId, String attributeName, String criteria, String ignoreCase, String value, boolean rollbackFlag) throws RemoteException
	{
			int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
			StringBuffer additionalInfo = new StringBuffer("segment id = " + segmentId);
			Segment segment = null;
			AttributeFilter filter = null;
			SegmentModel segmentModel = null;
			
			try
			{
				DataRow row = SegmentTable.getInstance().getRow(segmentId);
				if (row == null)
				{
					errorCode = ErrorCodes.SM_INVALID_SEGMENT;
					additionalInfo.append(" ; segment id = " + segmentId);
					throw new BusinessObjectException();
				}
				//check whether we can edit segment model for the given segment
				if(((SegmentRow)row).getSegmentModelID() < 3)
				{
					errorCode = ErrorCodes.SM_CANNOT_EDIT_SEGMENT;
					throw new BusinessObjectException();
				}
				// segmentModel is set only after both row checks pass, so an earlier failure skips
				// the segmentation model rollback.
				segmentModel = new SegmentModel(((SegmentRow)row).getSegmentModelID());
				segment = new Segment(((SegmentRow)row), segmentModel);
				if(segment.getName().equals("Left-Overs") && segment.getOrder() == 999)
				{
					errorCode = ErrorCodes.SM_CANNOT_EDIT_SEGMENT;
					additionalInfo.append("; Left-Overs segment cannot be modified" );
					throw new BusinessObjectException();
				}
				// The filter is tied to the query object returned by segment.getTQ() and stays
				// unsaved until update().
				filter = new AttributeFilter(segment.getTQ());
				// The value is checked before the attribute, so a bad value is reported even when
				// the attribute name is also wrong.
				value = WSUtils.getValidString(value, "Filter Value", -1, false);
				DataRow attributeRow = null;
				// A null name skips the lookup, leaving attributeRow null so it is reported as a
				// missing attribute.
				if(attributeName != null)
					attributeRow = AttributeTable.getInstance().getRowByName(attributeName, defaultCompany );
				if (attributeRow == null)
				{
					errorCode = ErrorCodes.SM_ATTRIBUTE_DOES_NOT_EXIST;
					additionalInfo.append(" ; attribute name = '" + attributeName + "'");
					throw new BusinessObjectException();
				}
				Attribute attribute = new Attribute((AttributeRow)attributeRow);
				// only string attributes are accepted here
				if(attribute.getDataType() != Types.VARCHAR)
				{
					errorCode = ErrorCodes.SM_UNSUPPORTED_ATTRIBUTE_DATATYPE;
					additionalInfo.append(" ; Attribute name = '" + attributeName + "' ; data type = " + attribute.getDataType());
					throw new BusinessObjectException();
				}
				filter.setAttribute(attribute);
				// Only "y" or "Y" turns case-insensitive matching on; any other text, or null,
				// turns it off.
				ignoreCase = WSUtils.getValidString(ignoreCase, "Ignore Case", 1, true);
				if( null != ignoreCase && "y".equalsIgnoreCase(ignoreCase) )
				{
					filter.setIgnoreCase(true);
				}
				else
				{
					filter.setIgnoreCase(false);					
				}
				// The criterion arrives as text and is parsed here; a parse failure leaves
				// errorCode as unknown exception.
				int crit = WSUtils.getNumericAsInteger(criteria, "Criteria");
				// Bounded attributes take criterion 1 only and a value from their bounded list,
				// and always get an EQ operator. Example: criterion 2 on a bounded attribute fails
				// with SM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING.
				if (attribute.isBounded())
				{
					if(!WSUtils.isNumberAllowed(crit, OPERATORS_ALLOWED_ON_BOUND_STRINGS))
					{
						errorCode = ErrorCodes.SM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING;
						additionalInfo.append(" ;criteria = " + crit);
						throw new BusinessObjectException();
					}
					VArray boundedValues = attribute.getBoundedValues();
					// A value outside the attribute's bounded list fails with
					// SM_UNSUPPORTED_BOUND_VALUE.
					if (!WSUtils.isStringAllowed(value, boundedValues))
					{
						errorCode = ErrorCodes.SM_UNSUPPORTED_BOUND_VALUE;
						additionalInfo.append(" ;value = " + value);
						throw new BusinessObjectException();					
					}
					filter.setOperator(Filter.EQ);
				}
				else
				{
					if(!WSUtils.isNumberAllowed(crit, OPERATORS_ALLOWED_ON_UNBOUND_STRINGS))
					{
						errorCode = ErrorCodes.SM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING;
						additionalInfo.append(" ;criteria = " + crit);
						throw new BusinessObjectException();
					}
					// Criterion 1 gives EQ and 2 gives SW; the default branch repeats the
					// allowed-set check.
					switch(crit)
					{
						case 1:
							filter.setOperator(Filter.EQ);
							break;
						case 2:
							filter.setOperator(Filter.SW);
							break;
						default:
							errorCode = ErrorCodes.SM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING;
							additionalInfo.append(" ;criteria = " + crit);
							throw new BusinessObjectException();
					}
				}
				// Value is set last, then the filter is stored, and the returned id is that of its
				// stored filter row.
				filter.setValue(value);
				filter.update();
				return filter.getFilterRow().getID();
		}
		catch(Exception e)
		{
			if ( e instanceof BusinessObjectNotCreatedException )
			{
				errorCode = ErrorCodes.SM_DOES_NOT_EXIST;
			}
			boolean rollback = WSUtils.getInstance().isRollBackSet();
			if (rollbackFlag || rollback)
			{
				if ((segmentModel != null) && !WSUtils.getInstance().rollbackSegmentationModel(segmentModel.getID()))
				{
					additionalInfo.append(" ; Unable to rollback Segment Model=" + segmentModel.getID());
				}
				if (!WSUtils.getInstance().rollbackAudienceModel(audienceModelId))
				{
					additionalInfo.append(" ; Unable to rollback Audience Model=" + audienceModelId);
				}
			}
			if (e.getMessage() != null)
			{
				additionalInfo.append(" ; " + e.getMessage());
			}
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}
	
	@Override
	public long createSegmentDateAttributeFilter(long audienceModelId, long segmentId, String attributeName, String criteria, Date date) throws RemoteException
	{
		return createSegmentDateAttributeFilter(audienceModelId, segmentId, attributeName, criteria, date,false);
	}
	
	/**
	 * Adds a date filter to a segment, with the same segment, model and attribute checks as the
	 * string filter but requiring a TIMESTAMP attribute.
	 */
	long createSegmentDateAttributeFilter(long audienceModelId, long segmentId, String attributeName, String criteria, Date date, boolean rollbackFlag) throws RemoteException
	{
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("segment id = " + segmentId);
		Segment segment = null;
		AttributeFilter filter = null;
		SegmentModel segmentModel = null;

		try
		{
			DataRow row = SegmentTable.getInstance().getRow(segmentId);
			if (row == null)
			{
				errorCode = ErrorCodes.SM_INVALID_SEGMENT;
				additionalInfo.append(" ; segment id = " + segmentId);
				throw new BusinessObjectException();
			}
			//check whether we can edit segment model for the given segment
			if(((SegmentRow)row).getSegmentModelID() < 3)
			{
				errorCode = ErrorCodes.SM_CANNOT_EDIT_SEGMENT;
				throw new BusinessObjectException();
			}
			segmentModel = new SegmentModel(((SegmentRow)row).getSegmentModelID());
			segment = new Segment(((SegmentRow)row), segmentModel);
			if(segment.getName().equals("Left-Overs") && segment.getOrder() == 999)
			{
				errorCode = ErrorCodes.SM_CANNOT_EDIT_SEGMENT;
				additionalInfo.append("; Left-Overs segment cannot be modified" );
				throw new BusinessObjectException();
			}
			// Filter object is built before the attribute check and is only stored by update() at
			// the end.
			filter = new AttributeFilter(segment.getTQ());
			DataRow attributeRow = null;
			if(attributeName != null)
				attributeRow = AttributeTable.getInstance().getRowByName(attributeName, defaultCompany);
			if (attributeRow == null)
			{
				errorCode = ErrorCodes.SM_ATTRIBUTE_DOES_NOT_EXIST;
				additionalInfo.append(" ; attribute name = '" + attributeName + "'");
				throw new BusinessObjectException();
			}
			Attribute attribute = new Attribute((AttributeRow)attributeRow);
			// only date attributes are accepted here
			if(attribute.getDataType() != Types.TIMESTAMP)
			{
				errorCode = ErrorCodes.SM_UNSUPPORTED_ATTRIBUTE_DATATYPE;
				additionalInfo.append(" ; Attribute name = '" + attributeName + "' ; data type = " + attribute.getDataType());
				throw new BusinessObjectException();
			}
			filter.setAttribute(attribute);
			// The criterion is parsed and checked against OPERATORS_ALLOWED_ON_DATE before the
			// calendar is built.
			int crit = WSUtils.getNumericAsInteger(criteria, "Criteria");
			if(!WSUtils.isNumberAllowed(crit, OPERATORS_ALLOWED_ON_DATE))
			{
				errorCode = ErrorCodes.SM_UNSUPPORTED_CRITERIA_FOR_DATE;
				additionalInfo.append(" ;criteria = " + crit);
				throw new BusinessObjectException();
			}
			// The calendar starts from the caller's date and is moved to the start of the day for
			// criterion 1 or the end of the day for criterion 2.
			FilterCalendar c = new FilterCalendar();
			c.setTime(date);
			switch(crit)
			{
				case 1:
					filter.setOperator(Filter.GTE);
					c.beginningOfDay();
					break;
					
				case 2:
					filter.setOperator(Filter.LTE);
					c.endOfDay();
					break;
	
				default:
					errorCode = ErrorCodes.SM_UNSUPPORTED_CRITERIA_FOR_DATE;
					additionalInfo.append(" ;criteria = " + crit);
					throw new BusinessObjectException();

			}
			// The stored value list holds one element, the date passed in by the caller.
			VArray values = new VArray();
			values.addElement(date);	
			filter.setValues(values);
			filter.update();
			return filter.getFilterRow().getID();
		}
		catch(Exception e)
		{
			// The failure handling matches the string filter: a not-created exception becomes
			// SM_DOES_NOT_EXIST, then rollback is tried if asked for.
			if ( e instanceof BusinessObjectNotCreatedException )
			{
				errorCode = ErrorCodes.SM_DOES_NOT_EXIST;
			}
			boolean rollback = WSUtils.getInstance().isRollBackSet();
			if (rollbackFlag || rollback)
			{
				if ((segmentModel != null) && !WSUtils.getInstance().rollbackSegmentationModel(segmentModel.getID()))
				{
					additionalInfo.append(" ; Unable to rollback Segment Model=" + segmentModel.getID());
				}
				if (!WSUtils.getInstance().rollbackAudienceModel(audienceModelId))
				{
					additionalInfo.append(" ; Unable to rollback Audience Model=" + audienceModelId);
				}
			}
			if (e.getMessage() != null)
			{
				additionalInfo.append(" ; " + e.getMessage());
			}
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	
	}

	@Override
	public long createSegmentDateFilterOnLaunch(long audienceModelId, long segmentId, String attributeName, String criteria, String numberOfDays, String  criteriaOnLaunch) throws RemoteException
		{
			return createSegmentDateFilterOnLaunch(audienceModelId, segmentId, attributeName, criteria, numberOfDays, criteriaOnLaunch,false);
		}
	
	/**
	 * Adds a date filter whose value is a day count, tied to the launch date as the parameter text
	 * says, instead of a fixed date.
	 */
	long createSegmentDateFilterOnLaunch(long audienceModelId, long segmentId, String attributeName, String criteria, String numberOfDays, String  criteriaOnLaunch, boolean rollbackFlag) throws RemoteException
	{
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("segment id = " + segmentId);
		Segment segment = null;
		AttributeFilter filter = null;
		SegmentModel segmentModel = null;

		try
		{
			DataRow row = SegmentTable.getInstance().getRow(segmentId);
			if (row == null)
			{
				errorCode = ErrorCodes.SM_INVALID_SEGMENT;
				additionalInfo.append(" ; segment id = " + segmentId);
				throw new BusinessObjectException();
			}
			//check whether we can edit segment model for the given segment
			if(((SegmentRow)row).getSegmentModelID() < 3)
			{
				errorCode = ErrorCodes.SM_CANNOT_EDIT_SEGMENT;
				throw new BusinessObjectException();
			}
			segmentModel = new SegmentModel(((SegmentRow)row).getSegmentModelID());
			segment = new Segment(((SegmentRow)row), segmentModel);
			if(segment.getName().equals("Left-Overs") && segment.getOrder() == 999)
			{
				errorCode = ErrorCodes.SM_CANNOT_EDIT_SEGMENT;
				additionalInfo.append("; Left-Overs segment cannot be modified" );
				throw new BusinessObjectException();
			}
			filter = new AttributeFilter(segment.getTQ());
			//attribute
			DataRow attributeRow = null;
			if(attributeName != null)
				attributeRow = AttributeTable.getInstance().getRowByName(attributeName, defaultCompany);
			if (attributeRow == null)
			{
				errorCode = ErrorCodes.SM_ATTRIBUTE_DOES_NOT_EXIST;
				additionalInfo.append(" ; attribute name = '" + attributeName + "'");
				throw new BusinessObjectException();
			}
			// The attribute must be a TIMESTAMP column as in the fixed-date filter.
			Attribute attribute = new Attribute((AttributeRow)attributeRow);
			if(attribute.getDataType() != Types.TIMESTAMP)
			{
				errorCode = ErrorCodes.SM_UNSUPPORTED_ATTRIBUTE_DATATYPE;
				additionalInfo.append(" ; Attribute name = '" + attributeName + "' ; data type = " + attribute.getDataType());
				throw new BusinessObjectException();
			}
			filter.setAttribute(attribute);
			//criteria
			int crit = WSUtils.getNumericAsInteger(criteria, "Criteria");
			if(!WSUtils.isNumberAllowed(crit, OPERATORS_ALLOWED_ON_DATE))
			{
				errorCode = ErrorCodes.SM_UNSUPPORTED_CRITERIA_FOR_DATE;
				additionalInfo.append(" ;criteria = " + crit);
				throw new BusinessObjectException();
			}
			// Criterion 1 gives GTE and criterion 2 gives LTE; no calendar adjustment is made
			// since no date is stored.
			switch(crit)
			{
				case 1:
					filter.setOperator(Filter.GTE);
					break;
				case 2:
					filter.setOperator(Filter.LTE);
					break;
				default:
					errorCode = ErrorCodes.SM_UNSUPPORTED_CRITERIA_FOR_DATE;
					additionalInfo.append(" ;criteria = " + crit);
					throw new BusinessObjectException();
			}
			// no of days
			long lnumberOfDays = WSUtils.getNumericAsLong(numberOfDays, "Number of days before/after launch date");
			// Both ends are inclusive: 0 and 999 pass, while -1 or 1000 fail with
			// CM_VALUE_OUT_OF_RANGE.
			if(lnumberOfDays < 0 || lnumberOfDays>999)
			{
				errorCode = ErrorCodes.CM_VALUE_OUT_OF_RANGE;
				additionalInfo.append(" ;valid value for parameter 'Number of days' is between 0 and 999. Number of days specified = " + lnumberOfDays);
				throw new BusinessObjectException();
			}
			//after/before criteria
			int critbeforeAfterLaunch = WSUtils.getNumericAsInteger(criteriaOnLaunch, "After/Before criteria based on launch date");
			// This second criterion is parsed separately: 1 sets the BEFORE prefix and 2 the AFTER
			// prefix; any other number fails with SM_INVALID_CRITERIA_ON_LAUNCH_DATE.
			switch(critbeforeAfterLaunch)
			{
				case 1:
					filter.setBeforeAfterDatePrefix(Filter.BEFORE);
					break;
				
				case 2:
					filter.setBeforeAfterDatePrefix(Filter.AFTER);
					break;
					
				default:
					errorCode = ErrorCodes.SM_INVALID_CRITERIA_ON_LAUNCH_DATE;
					additionalInfo.append(" ; criteria specified = " + critbeforeAfterLaunch);
					throw new BusinessObjectException();
			}
			// The single stored value is the day count as a Long, e.g. 30 for thirty days.
			VArray values = new VArray();
			values.addElement(new Long(lnumberOfDays));
			filter.setValues(values);
			filter.update();
			return filter.getFilterRow().getID();
		}
	  	catch(Exception e)
		{
			if ( e instanceof BusinessObjectNotCreatedException )
			{
				errorCode = ErrorCodes.SM_DOES_NOT_EXIST;
			}
			boolean rollback = WSUtils.getInstance().isRollBackSet();
			if (rollbackFlag || rollback)
			{
				if ((segmentModel != null) && !WSUtils.getInstance().rollbackSegmentationModel(segmentModel.getID()))
				{
					additionalInfo.append(" ; Unable to rollback Segment Model=" + segmentModel.getID());
				}
				if (!WSUtils.getInstance().rollbackAudienceModel(audienceModelId))
				{
					additionalInfo.append(" ; Unable to rollback Audience Model=" + audienceModelId);
				}
			}
			if (e.getMessage() != null)
			{
				additionalInfo.append(" ; " + e.getMessage());
			}
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}

	/**
	 * Deletes one filter from a segment and returns the filter id; unlike the create methods it
	 * does no rollback.
	 */
	@Override
	public long deleteSegmentFilter(long segmentId,long filterId) throws RemoteException
	{
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("segment id = " + segmentId);
		Segment segment = null;
		AttributeFilter filter = null;
		SegmentModel segmentModel = null;

		try
		{
			DataRow row = SegmentTable.getInstance().getRow(segmentId);
			if (row == null)
			{
				errorCode = ErrorCodes.SM_INVALID_SEGMENT;
				additionalInfo.append(" ; segment id = " + segmentId);
				throw new BusinessObjectException();
			}		
			//check whether we can edit segment model for the given segment
			if(((SegmentRow)row).getSegmentModelID() < 3)
			{
				errorCode = ErrorCodes.SM_CANNOT_EDIT_SEGMENT;
				throw new BusinessObjectException();
			}
			segmentModel = new SegmentModel(((SegmentRow)row).getSegmentModelID());
			segment = new Segment(((SegmentRow)row), segmentModel);
			if(segment.getName().equals("Left-Overs") && segment.getOrder() == 999)
			{
				errorCode = ErrorCodes.SM_CANNOT_EDIT_SEGMENT;
				additionalInfo.append("; Left-Overs segment cannot be modified" );
				throw new BusinessObjectException();
			}
			DataRow filterRow = TQFilterTable.getInstance().getRow(filterId);
			// A filter from another segment's query is refused as SM_INVALID_SEGMENT_FILTER, so a
			// caller cannot remove filters through the wrong segment.
			if (filterRow == null || ((TQFilterRow)filterRow).getTargetingQueryID() != segment.getTqID())
			{
				errorCode = ErrorCodes.SM_INVALID_SEGMENT_FILTER;
				additionalInfo.append(" ; filter id = " + filterId);
				throw new BusinessObjectException();
			}
			// The filter is rebuilt from its row and the segment's query object so that
			// canDelete() and delete() act on the stored filter.
			filter = new AttributeFilter((TQFilterRow)filterRow, segment.getTQ());
			// Ids below 1 are refused even if canDelete() allows the delete.
			if (!filter.canDelete() || filterId < 1)
			{
				errorCode = ErrorCodes.SM_CANNOT_DELETE_FILTER;
				additionalInfo.append(" ; filter id = " + filterId);
				throw new BusinessObjectException();
			}
			filter.delete();
			return filterId;		
}


		catch(Exception e)
		{
			if ( e instanceof BusinessObjectNotCreatedException )
			{
				errorCode = ErrorCodes.SM_DOES_NOT_EXIST;
			}
			if (e.getMessage() != null)
			{
				additionalInfo.append(" ; " + e.getMessage());
			}
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}

	
	/**
	 * Builds and throws the SOAP fault for every operation here; it never returns normally.
	 */
	private SOAPFaultException raiseSOAPException(Exception e, int code, String additionalInfo)
	{
	   Detail detail = null;
	   try
       {
	       // If no Detail can be created, the fault goes out with a null detail.
	       detail = SOAPFactory.newInstance().createDetail();
       }
		catch(SOAPException e1)
		{
		   // fault is raised without detail
		} 
	   // A code with no description is replaced by UNKNOWN_EXCEPTION, and the cause's message is
	   // added to the fault text.
	   String faultString = ErrorCodes.getInstance().getErrorDescription(code);
       if (faultString == null)
       {
           code = ErrorCodes.UNKNOWN_EXCEPTION;
           faultString = ErrorCodes.getInstance().getErrorDescription(ErrorCodes.UNKNOWN_EXCEPTION) + " :" + e.getMessage();
       }
       // The context text goes inside braces after the description, e.g. a description followed by
       // " {segment id = 7 ; filter id = 12} ".
       faultString = faultString + ((additionalInfo != null) ? " {" + additionalInfo + "} " : ""); 
       // The fault code's local part is the numeric error code written as decimal text.
       QName faultCode = new QName(code+"");
       SOAPFaultException ex = new SOAPFaultException(faultCode, faultString, null, detail);
       // Throwing here gives callers a fault with the final code and text; their own throw
       // statement is never reached.
       throw ex;
	}

}
