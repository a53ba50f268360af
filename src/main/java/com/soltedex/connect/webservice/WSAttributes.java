package com.soltedex.connect.webservice;

/**
* 	This interface contains all the methods that is exposed by the WS Attribute API.
*
*/
public interface WSAttributes extends java.rmi.Remote {

	/**
		Create a new attribute
		param attributeName - Name of the attribute
		param displayName	- Display Name of the attribute
		param dataType		- Datatype of the attribute
		param boundValue 	- Bound value string
		param description   - Anything meaningful about the attribute
		return attributeId	- Returns id of the created attribute
		throws RemoteException
		
	*/
	public long createAttribute(String  attributeName,
								String  displayName,
								String  dataType,
								String  boundValue,
								String  description
								) throws java.rmi.RemoteException;
	
	/**
	 	Update an existing attribute.
		param attributeId	- attributeId of the attribute
		param attributeName - Name of the attribute
		param displayName	- Display Name of the attribute
		param dataType		- Datatype of the attribute
		param boundValue 	- Bound value string
		param description   - Anything meaningful about the attribute
		return attributeId	- Returns id of the modified attribute
		throws RemoteException
		
	 */
	public long updateAttribute(long   attributeId,
								String  attributeName,
								String  displayName,
								String  dataType,
								String  boundValue,
								String  description
								) throws java.rmi.RemoteException;
	
	/**
		Delete an existing attribute
		param attributeId   	- attributeId of the attribute
		return attributeId		- returns the attributeId of deleted attribute
		throws RemoteException
		
	*/
	public long deleteAttribute(long attributeId 
								) throws java.rmi.RemoteException;
	
	/**
		Retrieve the attribute details
		param attributeId	    - attributeId of the retrieved attribute
		return AttributeBean 	- returns the parameters of the attributeBean
		throws RemoteException
		
	*/
	public AttributeBean getAttributeById(long attributeId 	
										  ) throws java.rmi.RemoteException;
	
	/**
		Retrieve the attribute details
		param attributeName	   	- attributeName of the retrieved attribute
		return AttributeBean 	- returns the parameters of the attributeBean
		throws RemoteException
		
	*/											  
	public AttributeBean getAttributeByName(String  attributeName 
											) throws java.rmi.RemoteException;

}
