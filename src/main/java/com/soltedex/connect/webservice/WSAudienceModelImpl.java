/*
 * Web service endpoint that creates and deletes audience models and adds or removes attribute
 * filters on them, turning every failure into a SOAP fault. Each operation works the same way: it
 * keeps an error code and a growing detail string, and on a failed check it sets a specific code
 * and throws a bare BusinessObjectException. The single catch block then converts that exception
 * through raiseSOAPException. The constructor sets the process name, the acting user and the
 * default company id, and every attribute lookup reads that id. The package-private overloads also
 * take a rollback flag, so a failure can undo the audience model.
 */
package com.soltedex.connect.webservice;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.FilterCalendar;

import java.rmi.RemoteException;
import java.sql.Types;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

public class WSAudienceModelImpl implements WSAudienceModel {
	
	/**
	 * Criterion codes accepted for attributes with a fixed value list: only 1, which becomes
	 * Filter.EQ.
	 */
	private static int[] OPERATORS_ALLOWED_ON_BOUND_STRINGS   = {1};
	/**
	 * Criterion codes for free-text string attributes: 1 maps to Filter.EQ and 2 maps to Filter.SW
	 * in the switch below.
	 */
	private static int[] OPERATORS_ALLOWED_ON_UNBOUND_STRINGS = {1, 2};
	/**
	 * Criterion codes for timestamp attributes, shared by both date filter methods: 1 maps to
	 * Filter.GTE and 2 maps to Filter.LTE.
	 */
	private static int[] OPERATORS_ALLOWED_ON_DATE 			    = {1, 2};
	/**
	 * Company id used to resolve attribute names. It stays 0 if no company row named "Default"
	 * exists when the service is built.
	 */
	private long defaultCompany = 0;
	
	public WSAudienceModelImpl() {
		// Runs on every construction and sets process-wide state through DataTable and CRMRuntime,
		// so later database work is tagged with this process name.
		DataTable.setDefaultProcess("WS");
		// Callers give no login: objects are made on behalf of the server user, as server threads do.
		CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));
		// A missing row is tolerated here; the lookups then run against company 0.
		DataRow row = CompanyTable.getInstance().getRowByName("Default");
		if(row != null)
			defaultCompany = ((CompanyRow)row).getID();
		
	}

	/**
	 * create audience model
	 */
	public long createAudienceModel(String name, String description) throws RemoteException {
		// Stays UNKNOWN_EXCEPTION unless a failure maps to a more specific code, so a validation
		// or persistence error here is reported under that generic code.
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("");
		
		AudienceModel audience = null;
		try {
			// Both strings go through WSUtils.getValidString before use. The description call
			// passes 240 and true, while the name call passes -1 and false.
			name = WSUtils.getValidString(name, "Audience Model Name", -1, false);
			description = WSUtils.getValidString(description, "Audience Model Description", 240, true);
			audience = new AudienceModel();
			audience.setName(name);
			audience.setDescription(description);
			// Persists the new model. The id read on the next line is the value returned to the
			// caller.
			audience.update();
			return audience.getID();
		
		} catch(Exception e) {
			if(e.getMessage() != null)
				additionalInfo.append(" ; "+e.getMessage());
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}

	/**
	 * Deletes a whole audience model and echoes its id back on success.
	 */
	public long deleteAudienceModel(long audienceModelId) throws RemoteException {
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("audience model id = "+audienceModelId);
		
		AudienceModel audience = null;
		try {
			audience = new AudienceModel(audienceModelId);
			// A model the business layer will not delete, or any id below 5, is refused with
			// AM_CANNOT_DELETE before delete is called.
			if(!audience.canDelete() || audienceModelId < 5) {
				errorCode = ErrorCodes.AM_CANNOT_DELETE;
				throw new BusinessObjectException();
			}
			audience.delete();
			return audienceModelId;
		} catch (Exception e) {
			// This check runs after the code was set in the try, so a
			// BusinessObjectNotCreatedException is always reported as AM_DOES_NOT_EXIST and
			// overrides any earlier code.
			if(e instanceof BusinessObjectNotCreatedException) {
				errorCode = ErrorCodes.AM_DOES_NOT_EXIST;
			}
			if(e.getMessage() != null)
				additionalInfo.append(" ; "+e.getMessage());
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}
	
	public long createAudienceModelStringAttributeFilter(
		long    audienceModelId, 
		String attributeName,
		String criteria,
		String ignoreCase,
		String value) throws RemoteException {
			// Public entry point that never requests a rollback. A rollback can still happen here
			// when WSUtils reports its rollback setting as on.
			return createAudienceModelStringAttributeFilter(audienceModelId, 
					attributeName, criteria, ignoreCase, value, false);
	}
	/**
	 * creates a string filter for the audience model
	 */
	/*package*/long createAudienceModelStringAttributeFilter(
		long    audienceModelId, 
		String attributeName,
		String criteria,
		String ignoreCase,
		String value, boolean rollbackFlag) throws RemoteException {
		// Check order matters: id range, model lookup, value, attribute existence, data type,
		// ignore-case, then criterion. The first check that fails decides the error code the
		// caller sees.
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("audience model id = "+audienceModelId);
		
		AudienceModel audience = null;
		AttributeFilter filter = null;

		try {
			// Ids below 5 are refused before any database access. For example, id 3 yields
			// AM_CANNOT_EDIT with the "Minimum valid value=5" note.
			if(audienceModelId < 5) {
				errorCode = ErrorCodes.AM_CANNOT_EDIT;
				additionalInfo.append("; Minimum valid value=5");
				throw new BusinessObjectException();
			}
			audience = new AudienceModel(audienceModelId);
			filter = new AttributeFilter(audience);
			// The value is validated after the model and filter are built, so an unknown model id
			// is reported before a bad value.
			value = WSUtils.getValidString(value, "Filter Value", -1, false);
			
			//--- validate the attribute --------------------------------------------------------//
			DataRow attributeRow = null;
			// A null name skips the lookup and falls into the not-exists branch below rather than
			// being passed to getRowByName.
			if(attributeName != null)
			 attributeRow = AttributeTable.getInstance().getRowByName(attributeName, defaultCompany);
			
			if (attributeRow == null) {
				errorCode = ErrorCodes.AM_ATTRIBUTE_DOES_NOT_EXIST;
				additionalInfo.append(" ; attribute name = '"+attributeName+"'");
				throw new BusinessObjectException();
			}
			Attribute attribute = new Attribute( (AttributeRow)attributeRow );
			
			// Only VARCHAR attributes are accepted here; a timestamp attribute must use one of the
			// date methods.
			if(attribute.getDataType() != Types.VARCHAR) {
				errorCode = ErrorCodes.AM_UNSUPPORTED_ATTRIBUTE_DATATYPE;
				additionalInfo.append(" ; Attribute name = '" + attributeName + "' ; data type = "+attribute.getDataType());
				throw new BusinessObjectException();
			}
			filter.setAttribute(attribute);
			//-----------------------------------------------------------------------------------//
			
			
			//--- If ignore Case set then set it ------------------------------------------------//
			ignoreCase = WSUtils.getValidString(ignoreCase, "Ignore Case", 1, true);
			// Only a "y" or "Y" turns case-insensitive matching on. Null, empty or any other text
			// leaves it off.
			if (ignoreCase != null && "y".equalsIgnoreCase(ignoreCase))
				filter.setIgnoreCase(true);
			else
				filter.setIgnoreCase(false);
			//-----------------------------------------------------------------------------------//
			
			int crit = WSUtils.getNumericAsInteger(criteria, "Criteria");
			//--- If the attribute is bounded then it supports just "EXACT MATCH" with a --------//
			//--- pre-specified value. --------------------------------------------------------//
			if (attribute.isBounded()) {
				// Attributes with a fixed value list accept only criterion 1. For example,
				// criterion 2 on such an attribute gives AM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING.
				if(!WSUtils.isNumberAllowed(crit, OPERATORS_ALLOWED_ON_BOUND_STRINGS)) {
					errorCode = ErrorCodes.AM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING;
					additionalInfo.append(" ;criteria = " + crit);
					throw new BusinessObjectException();
				}
				
				VArray boundedValues = attribute.getBoundedValues(); 
				// The value must be one of the attribute's listed values; otherwise
				// AM_UNSUPPORTED_BOUND_VALUE is raised with the rejected value in the detail.
				if(!WSUtils.isStringAllowed(value, boundedValues)) {
					errorCode = ErrorCodes.AM_UNSUPPORTED_BOUND_VALUE;
					additionalInfo.append(" ;value = " + value);
					throw new BusinessObjectException();
				}
				// The operator is fixed to EQ because crit passed the check above.
				filter.setOperator(Filter.EQ);
			} else {
			    //--- now check for attribute of type String -----------------------------------//
				if(!WSUtils.isNumberAllowed(crit, OPERATORS_ALLOWED_ON_UNBOUND_STRINGS)) {
					errorCode = ErrorCodes.AM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING;
					additionalInfo.append(" ;criteria = " + crit);
					throw new BusinessObjectException();
				}
				// map the web service criteria onto the filter operator
				switch(crit) {
					case 1: 
						filter.setOperator(Filter.EQ);
						break;
					case 2: 
						filter.setOperator(Filter.SW);
						break;
					// Reached only if the allowed list and these cases disagree. It reports the
					// same code as the list check.
					default: 
						errorCode = ErrorCodes.AM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING;
						additionalInfo.append(" ;criteria = " + crit);
						throw new BusinessObjectException();
				}
			}
			// The value is set only after the operator is chosen. update() then stores the filter,
			// and the stored row's id is returned.
			filter.setValue(value);
			filter.update();

			return filter.getFilterRow().getID();

		} catch(Exception e) {
			
			// This runs before any rollback, so the error code is settled even if the rollback
			// fails.
			if(e instanceof BusinessObjectNotCreatedException) {
				errorCode = ErrorCodes.AM_DOES_NOT_EXIST;
			}
			
			// Rollback happens when either the caller's flag or WSUtils' own setting asks for it.
			boolean rollback = WSUtils.getInstance().isRollBackSet();
			
			// A failed rollback does not stop the fault; it only adds a note to the detail string.
			if(rollbackFlag || rollback) {
				if(!WSUtils.getInstance().rollbackAudienceModel(audienceModelId))
				additionalInfo.append(" ; Unable to rollback Audience Model="+audienceModelId); 
			}
			if(e.getMessage() != null)
				additionalInfo.append(" ; "+e.getMessage());
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}
	/**
	 * creates a date filter for the audience model
	 */
	public long createAudienceModelDateAttributeFilter(
		long audienceModelId, 
		String attributeName,
		String criteria,
		java.util.Date date) throws RemoteException { 
			// Public form with the rollback flag off. It behaves like the string overload with
			// respect to WSUtils' rollback setting.
			return createAudienceModelDateAttributeFilter(audienceModelId, attributeName,
					criteria, date, false);
	}
	
	/*package*/long createAudienceModelDateAttributeFilter(
		long audienceModelId, 
		String attributeName,
		String criteria,
		java.util.Date date, boolean rollbackFlag)throws RemoteException { 
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("audience model id = "+audienceModelId);
		
		AudienceModel audience = null;
		AttributeFilter filter = null;
		
		try {
			// The same id floor of 5 and the same lookup sequence as the string filter, so errors
			// map to the same codes.
			if(audienceModelId < 5) {
				errorCode = ErrorCodes.AM_CANNOT_EDIT;
				additionalInfo.append("; Minimum valid value=5");
				throw new BusinessObjectException();
			}
			audience = new AudienceModel(audienceModelId);
			filter = new AttributeFilter(audience);
			
			//--- validate the attribute --------------------------------------------------------//
			DataRow attributeRow = null;
			if(attributeName != null)
			attributeRow = AttributeTable.getInstance().getRowByName(attributeName, defaultCompany);
			
			if (attributeRow == null) {
				errorCode = ErrorCodes.AM_ATTRIBUTE_DOES_NOT_EXIST;
				additionalInfo.append(" ; attribute name = '"+attributeName+"'");
				throw new BusinessObjectException();
			}
			Attribute attribute = new Attribute( (AttributeRow)attributeRow );
			
			// Only TIMESTAMP attributes are accepted for date filters.
			if(attribute.getDataType() != Types.TIMESTAMP) {
				errorCode = ErrorCodes.AM_UNSUPPORTED_ATTRIBUTE_DATATYPE;
				additionalInfo.append(" ; Attribute name = '" + attributeName + "' ; data type = "+attribute.getDataType());
				throw new BusinessObjectException();
			}
			
			filter.setAttribute(attribute);
			//-----------------------------------------------------------------------------------//
			int crit = WSUtils.getNumericAsInteger(criteria, "Criteria");
			// Allowed criteria: 1 or 2. For example, "3" parses to 3 and gives
			// AM_UNSUPPORTED_CRITERIA_FOR_DATE.
			if(!WSUtils.isNumberAllowed(crit, OPERATORS_ALLOWED_ON_DATE)) {
				errorCode = ErrorCodes.AM_UNSUPPORTED_CRITERIA_FOR_DATE;
				additionalInfo.append(" ;criteria = " + crit);
				throw new BusinessObjectException();
			}
			// FilterCalendar starts from the caller's date, and the switch moves it to the start
			// or end of that day according to the criterion.
			FilterCalendar c = new FilterCalendar();
			c.setTime(date);
			// Criterion 1 pairs GTE with beginningOfDay, and criterion 2 pairs LTE with endOfDay.
			switch(crit) {
				case 1: 
					filter.setOperator(Filter.GTE);
					c.beginningOfDay();
					break;
				case 2: 
					filter.setOperator(Filter.LTE);
					c.endOfDay();	
					break;
				default: 
					errorCode = ErrorCodes.AM_UNSUPPORTED_CRITERIA_FOR_DATE;
					additionalInfo.append(" ;criteria = " + crit);
					throw new BusinessObjectException();
			}
			// The filter's value list holds one element, the date as passed in.
			VArray values = new VArray();
			values.addElement(date);
			filter.setValues(values);
			filter.update();

			return filter.getFilterRow().getID();

		} catch(Exception e) {
			if(e instanceof BusinessObjectNotCreatedException) {
				errorCode = ErrorCodes.AM_DOES_NOT_EXIST;
			}
			
			boolean rollback = WSUtils.getInstance().isRollBackSet();
			
			if(rollbackFlag || rollback) {
				if(!WSUtils.getInstance().rollbackAudienceModel(audienceModelId))
				additionalInfo.append(" ; Unable to rollback Audience Model="+audienceModelId); 
			}
			if(e.getMessage() != null)
				additionalInfo.append(" ; "+e.getMessage());
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}
	
	/**
	 * creates a date filter for the audience model based on the launch date
	 */
	public long createAudienceModelDateFilterOnLaunch(
		long audienceModelId, 
		String attributeName,
		String criteria, 
		String numberOfDays,
		String criteriaOnLaunch) throws RemoteException 
	{
		// Public form with the rollback flag off. This is the relative-date variant, where the
		// value is a day count.
		return createAudienceModelDateFilterOnLaunch(audienceModelId, attributeName,
				criteria, numberOfDays, criteriaOnLaunch, false);
	}
	
	/*package*/long createAudienceModelDateFilterOnLaunch(
			long audienceModelId, 
			String attributeName,
			String criteria, 
			String numberOfDays,
			String criteriaOnLaunch, 
			boolean rollbackFlag)throws RemoteException 
	{
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("audience model id = "+audienceModelId);
		
		AudienceModel audience = null;
		AttributeFilter filter = null;

		try {
			
			// The same floor, lookup, type check and criterion mapping as the absolute date
			// filter. Only the value handling differs.
			if(audienceModelId < 5) {
				errorCode = ErrorCodes.AM_CANNOT_EDIT;
				additionalInfo.append("; Minimum valid value=5");
				throw new BusinessObjectException();
			}
			
			audience = new AudienceModel(audienceModelId);
			filter = new AttributeFilter(audience);
			
			//--- validate the attribute --------------------------------------------------------//
			DataRow attributeRow = null;
			if(attributeName != null)
			 attributeRow = AttributeTable.getInstance().getRowByName(attributeName, defaultCompany);
			
			if (attributeRow == null) {
				errorCode = ErrorCodes.AM_ATTRIBUTE_DOES_NOT_EXIST;
				additionalInfo.append(" ; attribute name = '"+attributeName+"'");
				throw new BusinessObjectException();
			}
			
			Attribute attribute = new Attribute( (AttributeRow)attributeRow );
			
			if(attribute.getDataType() != Types.TIMESTAMP) {
				errorCode = ErrorCodes.AM_UNSUPPORTED_ATTRIBUTE_DATATYPE;
				additionalInfo.append(" ; Attribute name = '" + attributeName + "' ; data type = "+attribute.getDataType());
				throw new BusinessObjectException();
			}
			
			filter.setAttribute(attribute);
			//-----------------------------------------------------------------------------------//
			int crit = WSUtils.getNumericAsInteger(criteria, "Criteria");
			if(!WSUtils.isNumberAllowed(crit, OPERATORS_ALLOWED_ON_DATE)) {
				errorCode = ErrorCodes.AM_UNSUPPORTED_CRITERIA_FOR_DATE;
				additionalInfo.append(" ;criteria = " + crit);
				throw new BusinessObjectException();
			}
			
			// Unlike the absolute date filter, no calendar adjustment is made here; the operator
			// alone is set.
			switch(crit) {
				case 1:
					filter.setOperator(Filter.GTE);
					break;
				case 2: 
					filter.setOperator(Filter.LTE);
					break;
				default: 
					errorCode = ErrorCodes.AM_UNSUPPORTED_CRITERIA_FOR_DATE;
					additionalInfo.append(" ;criteria = " + crit);
					throw new BusinessObjectException();
			}
			
			// The day count arrives as a string and is parsed by WSUtils.getNumericAsLong; a parse
			// failure surfaces through the catch.
			long lnumberOfDays = WSUtils.getNumericAsLong(numberOfDays, "Number of days before/after launch date");
			
			// The inclusive range is 0 to 999. For example, 1000 or -1 yields
			// CM_VALUE_OUT_OF_RANGE with the given number echoed back.
			if (lnumberOfDays < 0 || lnumberOfDays > 999 ) {
				errorCode = ErrorCodes.CM_VALUE_OUT_OF_RANGE;
				additionalInfo.append(" ;valid value for parameter 'Number of days' is between 0 and 999. Number of days specified = " + lnumberOfDays);
				throw new BusinessObjectException();
			}
			
			// This is a second code, separate from criteria: 1 selects Filter.BEFORE and 2 selects
			// Filter.AFTER.
			int critbeforeAfterLaunch = WSUtils.getNumericAsInteger(criteriaOnLaunch, "After/Before criteria based on launch date");
			
			// Any other value, such as 0, gives AM_INVALID_CRITERIA_ON_LAUNCH_DATE.
			switch(critbeforeAfterLaunch) {
				case 1: 
					filter.setBeforeAfterDatePrefix(Filter.BEFORE);
					break;
				case 2: 
					filter.setBeforeAfterDatePrefix(Filter.AFTER);	
					break;
				default: 
					errorCode = ErrorCodes.AM_INVALID_CRITERIA_ON_LAUNCH_DATE;
					additionalInfo.append(" ; criteria specified = "+critbeforeAfterLaunch);
					throw new BusinessObjectException();
			}
			
			// The stored value is the day count wrapped as a Long, not a date.
			VArray values = new VArray();
			values.addElement(new Long(lnumberOfDays));
			filter.setValues(values);
			filter.update();

			return filter.getFilterRow().getID();

		} catch(Exception e) {
			if(e instanceof BusinessObjectNotCreatedException) {
				errorCode = ErrorCodes.AM_DOES_NOT_EXIST;
			}
			boolean rollback = WSUtils.getInstance().isRollBackSet();
			
			if(rollbackFlag || rollback) {
				if(!WSUtils.getInstance().rollbackAudienceModel(audienceModelId))
				additionalInfo.append(" ; Unable to rollback Audience Model="+audienceModelId); 
			}
			if(e.getMessage() != null)
				additionalInfo.append(" ; "+e.getMessage());
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}
	
	public long deleteAudienceModelFilter(
		long audienceModelId, 
		long filterId) throws RemoteException {
		// Removes one filter from a model. It refuses ids below 5, unknown filters, and filters
		// the business layer will not delete.
		int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
		StringBuffer additionalInfo = new StringBuffer("audience model id = "+audienceModelId);
		
		AudienceModel audience = null;
		AttributeFilter filter = null;
		try {
			if(audienceModelId < 5) {
				errorCode = ErrorCodes.AM_CANNOT_EDIT;
				additionalInfo.append("; Minimum valid value=5");
				throw new BusinessObjectException();
			}
			audience = new AudienceModel(audienceModelId);
			
			// A missing filter row gives AM_INVALID_FILTER before any AttributeFilter is built
			// from it.
			DataRow filterRow = TQFilterTable.getInstance().getRow(filterId);
			if(filterRow == null) {
				errorCode = ErrorCodes.AM_INVALID_FILTER;
				additionalInfo.append(" ; filter id = "+filterId);
				throw new BusinessObjectException();
			}
			// The filter is tied to the loaded audience so that canDelete and delete act in that
			// model's context.
			filter = new AttributeFilter((TQFilterRow)TQFilterTable.getInstance().getRow(filterId), audience);
			// Refused when canDelete is false or filterId is below 1. Both cases report
			// AM_CANNOT_DELETE_FILTER.
			if(!filter.canDelete() || filterId < 1) {
				errorCode = ErrorCodes.AM_CANNOT_DELETE_FILTER;
				additionalInfo.append(" ; filter id = "+filterId);
				throw new BusinessObjectException();
			}
			filter.delete();
			return filterId;
		} catch (Exception e) {
			// No rollback here; the delete path only maps the error and raises the fault.
			if(e instanceof BusinessObjectNotCreatedException) {
				errorCode = ErrorCodes.AM_DOES_NOT_EXIST;
			}
			if(e.getMessage() != null)
				additionalInfo.append(" ; "+e.getMessage());
			throw raiseSOAPException(e, errorCode, additionalInfo.toString());
		}
	}

	/**
	 * Raises an SOAP Exception with the details
	 */
	private SOAPFaultException raiseSOAPException( Exception e, int code, String additionalInfo ) {
		
		// If the SOAP factory fails, detail stays null and the fault is still built and thrown
		// without a detail element.
		Detail detail = null;
		try {
			detail = SOAPFactory.newInstance().createDetail();
		} catch ( SOAPException soapException ) {
			//swallow
		}
	
		// An error code with no registered description is downgraded to UNKNOWN_EXCEPTION, and the
		// exception message is appended instead.
		String faultString = ErrorCodes.getInstance().getErrorDescription(code);
		if(faultString == null) {
			code = ErrorCodes.UNKNOWN_EXCEPTION;
			faultString = ErrorCodes.getInstance().getErrorDescription(ErrorCodes.UNKNOWN_EXCEPTION) + " :" + e.getMessage();
		}
		// The detail string is wrapped in braces. For example, "audience model id = 7" becomes
		// "<description> {audience model id = 7} ".
		faultString = faultString + (additionalInfo != null ? (" {" + additionalInfo + "} ") : "");
		// The fault code is a QName whose local part is the numeric error code written as text.
		QName faultCode = new QName(""+code);
		SOAPFaultException ex = new SOAPFaultException(faultCode, faultString, null, detail);
	
		// The method throws the fault itself. The callers' "throw raiseSOAPException(...)" form
		// only satisfies the compiler that every path ends.
		throw ex;
	}
}
