/*
 * Transfers content over SFTP: the constructor stores the connection settings and opens an
 * SFTPClient at once, getBytes and put pass through to that client and rethrow its IO and FTP
 * failures as ContentHandlerException, and finish disconnects it. A connection error reported by
 * the client while opening makes the constructor throw. When host is null or the protocol is not
 * SFTP no client is created, and finish then does nothing.
 */
package com.soltedex.connect.server.composer;

import com.googlecode.sardine.DavResource;
import com.soltedex.connect.common.net.ftp.FtpFailureException;
import com.soltedex.connect.common.net.ftp.SFTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SftpContentHandler implements ContentHandler {
  private ContentHandlerFactory.Protocol protocol;
  private String host;
  private int hostPort;
  private String user;
  private String password;
  private SFTPClient sftpClient = null;
  private ContentHandlerFactory.TransferType transferType;
  
  public SftpContentHandler(ContentHandlerFactory.Protocol protocol, ContentHandlerFactory.TransferType transferType, String host, int hostPort, String user, String password) throws ContentHandlerException
  {
    this.protocol = protocol;
    this.transferType = transferType;
    this.host = host;
    // A port of zero or below falls back to 22, the standard SSH port, so 0 or -1 both connect on
    // 22.
    this.hostPort = ( ( hostPort <= 0 ) ? 22 : hostPort );
    this.user = user;
    this.password = password;
    initFtpClient(protocol);
  }
  
  private void initFtpClient(ContentHandlerFactory.Protocol protocol)
    throws ContentHandlerException
  {
    // Starts from null so that a handler with no host, or with a protocol other than SFTP, keeps
    // no client, which finish checks for before disconnecting.
    this.sftpClient = null;
    String errMsg = "";
    if (this.host == null) {
      return;
    }
    errMsg = "";
  
    // Only the SFTP protocol creates a client; for any other value errMsg stays empty and no
    // exception is thrown.
    if (protocol == ContentHandlerFactory.Protocol.SFTP) {
      this.sftpClient = new SFTPClient( this.host, this.hostPort, this.user, this.password, true, 2 );

      // The client reports a failed connection as a message rather than an exception; a null or
      // empty message means success, anything else becomes a ContentHandlerException below.
      errMsg = this.sftpClient.getError();
    }
    
    // Check for error
    if ((errMsg != null) && (errMsg.length() > 0)) {
      throw new ContentHandlerException("Operation incomplete:" + errMsg);
    }
  }

  @Override
  public boolean exists(String resourceUrl) throws ContentHandlerException {
    return false;
  }

  @Override
  public InputStream getResourceAsStream(String resourceUrl) throws ContentHandlerException {
    return null;
  }

  @Override
  public byte[] getBytes(String resourceUrl) throws ContentHandlerException {
    byte[] bytes = null;
    try {
      // Reads the whole resource into memory; both failure types are rethrown with the original
      // exception kept as the cause.
      bytes = this.sftpClient.getBytes(resourceUrl);
    } catch(IOException e) {
      throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(), e);
    } catch(FtpFailureException e) {
      throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(), e);
    }
    return bytes;
  }

  @Override
  public void put(String resourceUrl, byte[] data) throws ContentHandlerException {
    try {
      // Writes the whole array to resourceUrl in one call, with the same exception wrapping as
      // getBytes.
      this.sftpClient.putBytes(data, resourceUrl, false);
    } catch (IOException e) {
      throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(), e);
    } catch (FtpFailureException e) {
      throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(), e);
    }
  }

  @Override
  public void putFromStream(String url, InputStream dataStream) throws ContentHandlerException {
  }

  @Override
  public void finish() throws ContentHandlerException {
    // Disconnects only when the constructor actually created a client.
    if (this.sftpClient != null) {
      this.sftpClient.disconnect();
    }
  }

  @Override
  public List<DavResource> listResources(String url) throws ContentHandlerException {
    return null;
  }

  @Override
  public boolean allowWrite(String url)
    throws ContentHandlerException
  {
    // Grants write access for every url without inspecting it.
    return true;
  }
}
