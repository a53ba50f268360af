package com.soltedex.connect.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Remote SOAP contract for audience models and their filters; every method declares
 * RemoteException, as required of Remote interface methods.
 */
public interface WSAudienceModel extends Remote
{
  /**
   * Create a new audience model.
   * @param name Name of the audience model
   * @param description Description of the audience model
   * @return  The new audience model id
   * @throws RemoteException
   */
  long createAudienceModel(String name,
                           String description)
    throws RemoteException;

  /**
   * <p>Deletes an existing audience model</p>
   * @param audienceModelId The audience model identifier specifying the audience model to be deleted.
   * @return  The audience model identifier
   * @exception RemoteException
   */
  long deleteAudienceModel(long audienceModelId)
    throws RemoteException;

  /**
   * Create a new string filter for an attribute and add it to audience model.
   * @param audienceModelId The audience model identifier.
   * @param attributeName - The string attribute for the filter
   * @param operator - Operator applied to the filter
   * @param value - Value of the filter
   * @param delimiter Delimiter to be used other than default
   * @return filter id
   * @exception RemoteException
   */
  long createAudienceModelStringAttributeFilter(long audienceModelId,
                                                String attributeName,
                                                String operator,
                                                String value,
                                                String delimiter)
    throws RemoteException;

  /**
   * Create a new date attribute filter using a given date.
   * @param audienceModelId The audience model identifier.
   * @param attributeName - Attribute for the filter
   * @param operator - Operator applied to the filter
   * @param date Date value
   * @return  filter id
   * @exception RemoteException
   */
  long createAudienceModelDateAttributeFilter(long audienceModelId,
                                              String attributeName,
                                              String operator,
                                              Date date)
    throws RemoteException;

  /**
   * Create a new date filter relative to launch.
   * @param audienceModelId The audience model identifier.
   * @param attributeName - Attribute for the filter
   * @param operator - Operator applied to the filter
   * @param datePoint  Date point number
   * @param unit Unit of the date point
   * @return  filter id
   * @exception RemoteException
   */
  long createAudienceModelDateFilterOnLaunch(long audienceModelId,
                                             String attributeName,
                                             String operator,
                                             String datePoint,
                                             String unit)
    throws RemoteException;

  /**
   * Deletes a filter
   * @param audienceModelId The audience model identifier.
   * @param filterId The filter identifier.
   * @return id
   * @exception RemoteException
   */
  long deleteAudienceModelFilter(long audienceModelId, long filterId)
    throws RemoteException;

}
