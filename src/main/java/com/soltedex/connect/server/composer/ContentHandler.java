package com.soltedex.connect.server.composer;

import com.googlecode.sardine.DavResource;

import java.io.InputStream;
import java.util.List;

/**
 * methods allowed for any ContentHandler classes
 */
public interface ContentHandler {
  /**
   * Does the URI exist? Aborts if the stream is not closed by the last read.
   * You will usually follow this query by a read.
   * @param uriString uri to check
   * @return whether exists or not
   * @throws ContentHandlerException
   */
  boolean exists(String uriString) throws ContentHandlerException;

  /**
   * Open a resource for reading. A same connection can be used to carry out
   * many reads and actions.
   * @param uriString Resource's URI
   * @return An input stream for the resource
   * @throws ContentHandlerException
   */
  InputStream getResourceAsStream(String uriString) throws ContentHandlerException;

  /**
   * Read in resource as bytes
   * @param uriString uri of the resource
   * @return the resource as bytes
   * @throws ContentHandlerException
   */
  byte[] getBytes(String uriString) throws ContentHandlerException;

  /**
   * Write out to a file in remote location
   * @param dest the URI to write to
   * @param data the data to be written
   * @throws ContentHandlerException
   */
  void put(String dest, byte[] data) throws ContentHandlerException;

  /**
   * Read a locally mounted input stream and put to an URI. Should be closed
   * right after call.
   * @param dest
   *        The destination URI
   * @param data
   *        The local InputStream
   * @throws ContentHandlerException
   */
  void putFromStream(String dest, InputStream data) throws ContentHandlerException;

  /**
   * Browse the content of a directory, get a list of DavResources, which
   * represent its subfolders. Only one (the first) entry is expected if the
   * URL refer to a file, rather than a folder. 
   * Aborts if the stream is not closed by the last read.
   * You will usually follow this query by a read.
   * @param uriString URI to dir we are browsing
   * @return List of entries
   * @throws ContentHandlerException
   */
  List<DavResource> listResources(String uriString) throws ContentHandlerException;

  /**
   * Finish the current transaction by closing the connection
   * @throws ContentHandlerException
   */
  void finish() throws ContentHandlerException;
  
  /**
   * Test the write permission of a target
   * @param uriString
   * @throws ContentHandlerException
   */
  boolean allowWrite(String uriString) throws ContentHandlerException;
}
