/*
 * Maps each numeric error condition of the web service to a fixed English description. The codes
 * are grouped by hundreds per area: common 100 to 102, audience model 200 to 211, segmentation
 * model 300 to 314, campaign 400 to 414, attribute 501 to 506, and 999 for unhandled exceptions. A
 * single instance is built while the class initializes and copies every code and its description
 * into a Hashtable. Callers get that instance through getInstance and pass a code to
 * getErrorDescription, which returns the matching text or null. Adding a condition needs three
 * matching steps: a code field, a description field and a put in the constructor.
 */
package com.soltedex.connect.webservice;

import java.util.Hashtable;

/**
*	Define unique error code for each error condition
*
*/

public final class ErrorCodes {
	
	//Common error codes
	public static int CM_BAD_VALUE                            =  100;
	/**
	 * Codes are plain public static int fields that other code compares by value. Each must stay
	 * distinct, because a second put with an equal Integer key in the constructor replaces the
	 * first description instead of adding one.
	 */
	public static int CM_INVALID_ARGUMENT                     =  101;
	public static int CM_VALUE_OUT_OF_RANGE                   =  102;
	
	//Audience model error codes
	public static int AM_DOES_NOT_EXIST                       =  200;
	/**
	 * Audience model codes run consecutively from 200 to 211 with no gaps, so a new audience
	 * condition would take 212.
	 */
	public static int AM_CANNOT_DELETE                        =  201;
	public static int AM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING=  202;
	public static int AM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING= 203;
	public static int AM_UNSUPPORTED_BOUND_VALUE              =  204;
	public static int AM_UNSUPPORTED_CRITERIA_FOR_DATE        =  205;
	/**
	 * Deleting the model itself (201) and deleting one of its filters (206) are separate codes
	 * with separate texts.
	 */
	public static int AM_CANNOT_DELETE_FILTER                 =  206;
	public static int AM_INVALID_FILTER                       =  207;	
	public static int AM_ATTRIBUTE_DOES_NOT_EXIST			  =  208;
	public static int AM_UNSUPPORTED_ATTRIBUTE_DATATYPE		  =  209;
	public static int AM_INVALID_CRITERIA_ON_LAUNCH_DATE      =  210;
		public static int AM_CANNOT_EDIT                      =  211;
	
	//Segmentation model error codes
	public static int SM_DOES_NOT_EXIST                       =  300;
	/**
	 * Segmentation codes repeat the audience model conditions but add segment-level ones (302,
	 * 303, 314), so the two series do not line up by a fixed offset. For example, bound-string
	 * criteria is 202 for audience models and 304 for segmentation models.
	 */
	public static int SM_CANNOT_DELETE                        =  301;
	public static int SM_INVALID_SEGMENT                      =  302;
	public static int SM_CANNOT_DELETE_SEGMENT                =  303;
	public static int SM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING=  304;
	public static int SM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING= 305;
	public static int SM_UNSUPPORTED_BOUND_VALUE              =  306;
	public static int SM_UNSUPPORTED_CRITERIA_FOR_DATE        =  307;
	public static int SM_CANNOT_DELETE_FILTER                 =  308;
	public static int SM_INVALID_SEGMENT_FILTER               =  309;
	public static int SM_ATTRIBUTE_DOES_NOT_EXIST 			  =  310;
	public static int SM_UNSUPPORTED_ATTRIBUTE_DATATYPE       =  311;
	public static int SM_INVALID_CRITERIA_ON_LAUNCH_DATE      =  312;
	public static int SM_CANNOT_EDIT                          =  313;
	public static int SM_CANNOT_EDIT_SEGMENT 	              =  314;
	
	//Campaign error codes
	public static int CMP_UNSUPPORTED_TYPE                    =  400;
	/**
	 * Campaign codes run from 400 to 414. Several of them, such as 402, 403, 410 and 411, report
	 * problems with the audience or segmentation model a campaign points to, rather than with the
	 * models themselves.
	 */
	public static int CMP_UNSUPPORTED_RECURRING_TYPE          =  401;
	public static int CMP_INVALID_AUDIENCE_MODEL              =  402;
	public static int CMP_INVALID_SEGMENTATION_MODEL          =  403;
	public static int CMP_DUPLICATE_CAMPAIGN_NAME             =  404;
	public static int CMP_CANNOT_CHANGE_CAMPAIGN_TYPE         =  405;
	public static int CMP_DOES_NOT_EXIST                      =  406;
	public static int CMP_CANNOT_DELETE                       =  407;
	public static int CMP_INVALID_CONVERSATION                =  408;	
	public static int CMP_CANNOT_UPDATE_CAMPAIGN			  =  409;
	public static int CMP_AUDIENCE_MODEL_NOT_ASSIGNED		  =  410;
	public static int CMP_SEGMENT_MODEL_NOT_ASSIGNED		  =  411;
	public static int CMP_LANGUAGE_DOES_NOT_EXIST			  =  412;
	public static int CMP_CANNOT_CHANGE_SEGMENT_MODEL     	  =  413;
	/**
	 * 414 is the last campaign code, and its description is registered last in the campaign block
	 * of the constructor.
	 */
	public static int CMP_CANNOT_EDIT					  	  =  414;
	
	//Attribute error codes
	public static int ATT_INVALID_DATATYPE                    =  501;
	/**
	 * The attribute series starts at 501 rather than 500, so getErrorDescription(500) finds no
	 * entry and returns null.
	 */
	public static int ATT_DOES_NOT_EXIST                      =  502;
	public static int ATT_CANNOT_DELETE                       =  503;
	public static int ATT_INVALID_BOUNDVALUE                  =  504;
	public static int ATT_CANNOT_CHANGE_DATATYPE			  =  505;
	public static int ATT_DUPLICATE_NAME					  =  506;
	
	//For unhandled exceptions
	public static int UNKNOWN_EXCEPTION                       = 999;
	
	//Error descriptions
	private static String CM_BAD_VALUE_DESC                                  =  "Bad value";
	/**
	 * Descriptions are not final. The three CM texts, AM_DOES_NOT_EXIST_DESC and
	 * UNKNOWN_EXCEPTION_DESC are private, so outside code reaches them only through
	 * getErrorDescription, while the public ones can also be read directly.
	 */
	private static String CM_INVALID_ARGUMENT_DESC                           =  "Invalid Argument";
	private static String CM_VALUE_OUT_OF_RANGE_DESC                         =  "Value out of range";
	private static String AM_DOES_NOT_EXIST_DESC                       		   =  "Audience Model does not exist";
	public static String AM_CANNOT_DELETE_DESC                               =  "Cannot delete audience model";
	public static String AM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING_DESC= "Audience Model - unsupported criteria for bound string attribute";
	public static String AM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING_DESC= "Audience Model - unsupported criteria for unbound string attribute";
	public static String AM_UNSUPPORTED_BOUND_VALUE_DESC                     = "Audience Model - unsupported bound value";
	public static String AM_UNSUPPORTED_CRITERIA_FOR_DATE_DESC               = "Audience Model - unsupported criteria for date attribute";
	public static String AM_CANNOT_DELETE_FILTER_DESC                        = "Audience Model - cannot delete filter";
	public static String AM_INVALID_FILTER_DESC                              = "Audience Model - invalid filter";
	public static String AM_ATTRIBUTE_DOES_NOT_EXIST_DESC					 = "Audience Model - Attribute does not exist";
	public static String AM_UNSUPPORTED_ATTRIBUTE_DATATYPE_DESC				 = "Audience Model - Unsupported Attribute data type";
	public static String AM_INVALID_CRITERIA_ON_LAUNCH_DATE_DESC 			 = "Audience Model - Invalid criteria based on launch date";
	public static String AM_CANNOT_EDIT_DESC								 = "Cannot modify audience model";
	
	/**
	 * Segmentation texts are worded either "Segment" or "Segment Model", so the prefix alone does
	 * not tell which of the 300 codes produced a message.
	 */
	public static String SM_DOES_NOT_EXIST_DESC                              = "Segmentation Model does not exist";
	public static String SM_CANNOT_DELETE_DESC                               = "Cannot delete segmentation model";
	public static String SM_INVALID_SEGMENT_DESC                             = "Segment does not exist";
	public static String SM_CANNOT_DELETE_SEGMENT_DESC                       = "Cannot delete segment";
	public static String SM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING_DESC       = "Segment - unsupported criteria for bound string attribute";
	public static String SM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING_DESC     = "Segment - unsupported criteria for unbound string attribute";
	public static String SM_UNSUPPORTED_BOUND_VALUE_DESC                     = "Segment - unsupported bound value";
	public static String SM_UNSUPPORTED_CRITERIA_FOR_DATE_DESC               = "Segment - unsupported criteria for date attribute";
	public static String SM_CANNOT_DELETE_FILTER_DESC                        = "Segment - cannot delete filter";
	public static String SM_INVALID_SEGMENT_FILTER_DESC                      = "Segment filter does not exist";
	public static String SM_ATTRIBUTE_DOES_NOT_EXIST_DESC					 = "Segment Model - Attribute does not exist";
	public static String SM_UNSUPPORTED_ATTRIBUTE_DATATYPE_DESC				 = "Segment Model - Unsupported Attribute data type";
	public static String SM_INVALID_CRITERIA_ON_LAUNCH_DATE_DESC			 = "Segment Model - Invalid criteria based on launch date";
	public static String SM_CANNOT_EDIT_DESC								 = "Cannot modify segmentation model";
	public static String SM_CANNOT_EDIT_SEGMENT_DESC						 = "Cannot modify segment";
	
	/**
	 * Campaign descriptions carry no area prefix, unlike the audience and segment texts above
	 * them.
	 */
	public static String CMP_UNSUPPORTED_TYPE_DESC                           = "Unsupported campaign type";
	public static String CMP_UNSUPPORTED_RECURRING_TYPE_DESC                 = "Unsupported recurring type";
	public static String CMP_INVALID_AUDIENCE_MODEL_DESC                     = "Invalid audience model";
	public static String CMP_INVALID_SEGMENTATION_MODEL_DESC                 = "Invalid segmentation model";	
	public static String CMP_DUPLICATE_CAMPAIGN_NAME_DESC                    = "Campaign name already exist";
	public static String CMP_CANNOT_CHANGE_CAMPAIGN_TYPE_DESC                = "Cannot change campaign type";
	public static String CMP_DOES_NOT_EXIST_DESC                             = "Campaign does not exist";
	public static String CMP_CANNOT_DELETE_DESC                              = "Cannot delete campaign";
	public static String CMP_INVALID_CONVERSATION_DESC	                     = "Invalid Conversation";
	public static String CMP_CANNOT_UPDATE_CAMPAIGN_DESC					 = "Cannot update campaign; campaign is in ReadOnly mode";
	public static String CMP_AUDIENCE_MODEL_NOT_ASSIGNED_DESC				 = "No audience model assigned for campaign";
	public static String CMP_SEGMENT_MODEL_NOT_ASSIGNED_DESC				 = "No segment model assigned for campaign";
	public static String CMP_LANGUAGE_DOES_NOT_EXIST_DESC					 = "This Connect instance does not support the specified language";
	public static String CMP_CANNOT_CHANGE_SEGMENT_MODEL_DESC				 = "Cannot change the segment model; Message is created for segment model";
	public static String CMP_CANNOT_EDIT_DESC 								 = "Cannot modify campaign";
	
	/**
	 * Attribute texts pair with the codes 501 to 506 in declaration order.
	 */
	public static String ATT_INVALID_DATATYPE_DESC                           = "Invalid attribute datatype";
	public static String ATT_DOES_NOT_EXIST_DESC                             = "Attribute does not exist";
	public static String ATT_CANNOT_DELETE_DESC                              = "Cannot delete attribute";
	public static String ATT_INVALID_BOUNDVALUE_DESC                         = "Invalid bound value for attribute";
	public static String ATT_CANNOT_CHANGE_DATATYPE_DESC					 = "Cannot change datatype for non extended attributes";
	public static String ATT_DUPLICATE_NAME_DESC							 = "Attribute name already exists";
	
	private static String UNKNOWN_EXCEPTION_DESC                             = "Unknown exception";

	/**
	 * Keys are Integer codes and values are the String descriptions. The map is written only in
	 * the constructor and afterwards only read. Hashtable methods are synchronized, so lookups
	 * from several threads all go through this one shared table.
	 */
	private Hashtable errors = new Hashtable();
	
	/**
	 * This field must stay after every code and description field. Static initializers run in
	 * textual order, so if it were moved above them, the constructor would read codes of 0 and
	 * null descriptions, and Hashtable.put would throw NullPointerException on the first null
	 * value.
	 */
	private static ErrorCodes instance = new ErrorCodes();
	
	/**
	 * The constructor is private, so the object in getInstance is the only one. The map is keyed
	 * by the values the code fields hold at this moment; assigning a new value to a code field
	 * later leaves the table keyed by the old number.
	 */
	private ErrorCodes(){
		// Each int is boxed so that it can serve as a Hashtable key; Hashtable accepts only
		// objects.
		errors.put(new Integer(CM_BAD_VALUE), CM_BAD_VALUE_DESC);		
		errors.put(new Integer(CM_INVALID_ARGUMENT), CM_INVALID_ARGUMENT_DESC);		
		errors.put(new Integer(CM_VALUE_OUT_OF_RANGE), CM_VALUE_OUT_OF_RANGE_DESC);
		
		// The order of the puts does not affect lookups. Only the pairing of each code with its
		// own description matters.
		errors.put(new Integer(AM_DOES_NOT_EXIST), AM_DOES_NOT_EXIST_DESC);
		errors.put(new Integer(AM_CANNOT_DELETE), AM_CANNOT_DELETE_DESC	);
		errors.put(new Integer(AM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING), AM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING_DESC);
		errors.put(new Integer(AM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING), AM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING_DESC);
		errors.put(new Integer(AM_UNSUPPORTED_BOUND_VALUE), 	AM_UNSUPPORTED_BOUND_VALUE_DESC);
		errors.put(new Integer(AM_UNSUPPORTED_CRITERIA_FOR_DATE), AM_UNSUPPORTED_CRITERIA_FOR_DATE_DESC);
		errors.put(new Integer(AM_CANNOT_DELETE_FILTER), AM_CANNOT_DELETE_FILTER_DESC);
		errors.put(new Integer(AM_INVALID_FILTER), AM_INVALID_FILTER_DESC);
		errors.put(new Integer(AM_ATTRIBUTE_DOES_NOT_EXIST), AM_ATTRIBUTE_DOES_NOT_EXIST_DESC);
		errors.put(new Integer(AM_UNSUPPORTED_ATTRIBUTE_DATATYPE), AM_UNSUPPORTED_ATTRIBUTE_DATATYPE_DESC);
		errors.put(new Integer(AM_INVALID_CRITERIA_ON_LAUNCH_DATE),AM_INVALID_CRITERIA_ON_LAUNCH_DATE_DESC);
		errors.put(new Integer(AM_CANNOT_EDIT),AM_CANNOT_EDIT_DESC);
		
		errors.put(new Integer(SM_DOES_NOT_EXIST),SM_DOES_NOT_EXIST_DESC);
		errors.put(new Integer(SM_CANNOT_DELETE),SM_CANNOT_DELETE_DESC);
		errors.put(new Integer(SM_INVALID_SEGMENT), 	SM_INVALID_SEGMENT_DESC	);
		errors.put(new Integer(SM_CANNOT_DELETE_SEGMENT), SM_CANNOT_DELETE_SEGMENT_DESC);
		errors.put(new Integer(SM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING), SM_UNSUPPORTED_CRITERIA_FOR_BOUND_STRING_DESC);
		errors.put(new Integer(SM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING), SM_UNSUPPORTED_CRITERIA_FOR_UNBOUND_STRING_DESC);
		errors.put(new Integer(SM_UNSUPPORTED_BOUND_VALUE), SM_UNSUPPORTED_BOUND_VALUE_DESC);
		errors.put(new Integer(SM_UNSUPPORTED_CRITERIA_FOR_DATE), SM_UNSUPPORTED_CRITERIA_FOR_DATE_DESC);
		errors.put(new Integer(SM_CANNOT_DELETE_FILTER), SM_CANNOT_DELETE_FILTER_DESC);
		errors.put(new Integer(SM_INVALID_SEGMENT_FILTER), SM_INVALID_SEGMENT_FILTER_DESC);
		errors.put(new Integer(SM_ATTRIBUTE_DOES_NOT_EXIST), SM_ATTRIBUTE_DOES_NOT_EXIST_DESC);
		errors.put(new Integer(SM_UNSUPPORTED_ATTRIBUTE_DATATYPE), SM_UNSUPPORTED_ATTRIBUTE_DATATYPE_DESC);
		errors.put(new Integer(SM_INVALID_CRITERIA_ON_LAUNCH_DATE),SM_INVALID_CRITERIA_ON_LAUNCH_DATE_DESC);
		errors.put(new Integer(SM_CANNOT_EDIT),SM_CANNOT_EDIT_DESC);
		errors.put(new Integer(SM_CANNOT_EDIT_SEGMENT),SM_CANNOT_EDIT_SEGMENT_DESC);
		
		errors.put(new Integer(CMP_UNSUPPORTED_TYPE), CMP_UNSUPPORTED_TYPE_DESC);
		errors.put(new Integer(CMP_UNSUPPORTED_RECURRING_TYPE), CMP_UNSUPPORTED_RECURRING_TYPE_DESC);
		errors.put(new Integer(CMP_INVALID_AUDIENCE_MODEL), 	CMP_INVALID_AUDIENCE_MODEL_DESC	);
		errors.put(new Integer(CMP_INVALID_SEGMENTATION_MODEL), CMP_INVALID_SEGMENTATION_MODEL_DESC);		
		errors.put(new Integer(CMP_DUPLICATE_CAMPAIGN_NAME), CMP_DUPLICATE_CAMPAIGN_NAME_DESC);
		errors.put(new Integer(CMP_CANNOT_CHANGE_CAMPAIGN_TYPE), CMP_CANNOT_CHANGE_CAMPAIGN_TYPE_DESC);
		errors.put(new Integer(CMP_DOES_NOT_EXIST), CMP_DOES_NOT_EXIST_DESC);
		errors.put(new Integer(CMP_CANNOT_DELETE), CMP_CANNOT_DELETE_DESC);
		errors.put(new Integer(CMP_INVALID_CONVERSATION), CMP_INVALID_CONVERSATION_DESC);
		errors.put(new Integer(CMP_CANNOT_UPDATE_CAMPAIGN), CMP_CANNOT_UPDATE_CAMPAIGN_DESC);
		errors.put(new Integer(CMP_AUDIENCE_MODEL_NOT_ASSIGNED), CMP_AUDIENCE_MODEL_NOT_ASSIGNED_DESC);
		errors.put(new Integer(CMP_SEGMENT_MODEL_NOT_ASSIGNED), CMP_SEGMENT_MODEL_NOT_ASSIGNED_DESC);
		errors.put(new Integer(CMP_LANGUAGE_DOES_NOT_EXIST), CMP_LANGUAGE_DOES_NOT_EXIST_DESC);
		errors.put(new Integer(CMP_CANNOT_CHANGE_SEGMENT_MODEL), CMP_CANNOT_CHANGE_SEGMENT_MODEL_DESC);
		errors.put(new Integer(CMP_CANNOT_EDIT), CMP_CANNOT_EDIT_DESC);

		errors.put(new Integer(ATT_INVALID_DATATYPE), ATT_INVALID_DATATYPE_DESC);
		errors.put(new Integer(ATT_DOES_NOT_EXIST), ATT_DOES_NOT_EXIST_DESC);
		errors.put(new Integer(ATT_CANNOT_DELETE), 	ATT_CANNOT_DELETE_DESC	);
		errors.put(new Integer(ATT_INVALID_BOUNDVALUE), ATT_INVALID_BOUNDVALUE_DESC);
		errors.put(new Integer(ATT_CANNOT_CHANGE_DATATYPE), ATT_CANNOT_CHANGE_DATATYPE_DESC);
		errors.put(new Integer(ATT_DUPLICATE_NAME), ATT_DUPLICATE_NAME_DESC			);
		
		// 999 is registered like any other code. A caller that maps unhandled exceptions to
		// UNKNOWN_EXCEPTION therefore gets "Unknown exception" rather than null.
		errors.put(new Integer(UNKNOWN_EXCEPTION), UNKNOWN_EXCEPTION_DESC);		
	}
	
	/**
	 * Always returns the same object, which already exists before the first call because it is
	 * created during class initialization; nothing is built lazily here.
	 */
	public static ErrorCodes getInstance(){		
		return instance;
	}

	/**
	 * Boxes the code and looks it up. Integer keys match by numeric value, so a new Integer still
	 * finds the entry stored under a different Integer object. For example, 406 yields "Campaign
	 * does not exist", and 0 or 500 yields null.
	 */
	public String getErrorDescription(int errorCode){
		Object description = errors.get(new Integer(errorCode));
		
		String errorDescription= null;
		// Hashtable.get returns null for an absent key, and the cast is done only when an entry
		// exists. Every value the constructor stores is a String, so the cast cannot fail for
		// mapped codes.
		if(description != null){
			errorDescription = (String) description;
		}
		// A null return means the code has no entry, so callers must check for null before using
		// the text.
		return errorDescription;
	}
	
}
