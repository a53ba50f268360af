package com.soltedex.connect.webservice;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * This is the interface for the segment model web service.
 */
public interface WSSegmentModel {

   /**
    * Create a segmentation model with the given name and the given parameters.
    *
    * @return the segmentation model id (positive integer)
    * @exception RemoteException if the creation fails
    */
   public long createSegmentationModel(long campaignID,
                                       String segmentationModelName,
                                       String segmentationModelDescription)
           throws RemoteException;

   /**
    * Delete the segmentation model with the given id.
    *
    * @return the segmentation model id (positive integer)
    * @exception RemoteException if deletion fails
    */
   public long deleteSegmentationModel(long segmentationModelID)
           throws RemoteException;

   /**
    * Create a segment with the given parameters.
    *
    * @return the segment id (positive integer)
    * @exception RemoteException if segment creation fails
    */
   public long createSegment(long segmentationModelID,
                             long segmentTypeID,
                             String segmentName)
           throws RemoteException;

   /**
    * Delete the segment with the given id.
    *
    * @return the segment id (positive integer)
    * @exception RemoteException if the deletion fails
    */
   public long deleteSegment(long segmentID, long segmentationModelID)
           throws RemoteException;

   /**
    * Create a string attribute filter in the given segment with the given parameter.
    *
    * @return the segment filter id (positive integer)
    * @exception RemoteException if string attribute filter creation fails
    */
   public long createSegmentStringAttributeFilter(long segmentationModelID,
                                                  long segmentID,
                                                  String attributeName,
                                                  String operator,
                                                  String firstValue,
                                                  String secondValue)
           throws RemoteException;

   /**
    * Create a date attribute filter in the given segment with the given parameter.
    *
    * @return the segment filter id (positive integer)
    * @exception RemoteException if date attribute filter creation fails
    */
   public long createSegmentDateAttributeFilter(long segmentationModelID,
                                                long segmentID,
                                                String attributeName,
                                                String operator,
                                                Date attributeValue)
           throws RemoteException;

   /**
    * Create a date filter on launch in the given segment with the given parameter.
    *
    * @return the segment filter id (positive integer)
    * @exception RemoteException if date on launch creation fails
    */
   public long createSegmentDateFilterOnLaunch(long segmentationModelID,
                                               long segmentID,
                                               String offsetUnit,
                                               String offsetValue,
                                               String launchDateOperator,
                                               String launchDateParam1)
           throws RemoteException;

   /**
    * Delete the given segment filter.
    *
    * @return the segment filter id (positive integer)
    * @exception RemoteException if deletion fails
    */
   public long deleteSegmentFilter(long segmentFilterID, long segmentationModelID)
           throws RemoteException;

}
