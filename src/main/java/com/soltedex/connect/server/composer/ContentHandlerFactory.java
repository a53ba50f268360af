/*
 * Validates the protocol and host, then picks a ContentHandler implementation by protocol; FTP and
 * SFTP handlers receive the transfer type, while both WebDAV variants share one handler that does
 * not.
 */
package com.soltedex.connect.server.composer;

public class ContentHandlerFactory {
  public enum Protocol {
    FTP, SFTP, WEBDAV, SWEBDAV,
  }
  public enum TransferType {
    TEXT, BINARY,
  }
  public static ContentHandler getContentHandler(Protocol protocol, TransferType transferType,
      String host, int hostPort, String user, String password) throws ContentHandlerException {
    // Checked before the switch, since switching on a null enum would throw NullPointerException
    // instead.
    if (protocol == null) {
      throw new IllegalArgumentException("Protocol can't be null");
    }
    if (host == null || host.length() == 0) {
      throw new IllegalArgumentException("Invalid host argument");
    }
    switch (protocol) {
    case FTP:
      return new FtpContentHandler(protocol, transferType, host, hostPort, user, password);
    case SFTP:
      return new SftpContentHandler(protocol, transferType, host, hostPort, user, password);
    case WEBDAV:
    // SWEBDAV falls through to the WEBDAV case.
    case SWEBDAV:
      return new DavContentHandler(protocol, host, hostPort, user, password);
    // Reached only by a Protocol constant that has no case above.
    default:
      throw new ContentHandlerException("Unknown protocol: " + protocol.toString());
    }
  }
}
