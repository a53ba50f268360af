/*
 * Gives content access over FTP through one Apache Commons Net FTPClient. The constructor
 * connects, logs in and sets the transfer type, and every later operation reuses that one control
 * connection, so its commands run strictly one after another. A retrieve leaves a transfer open
 * until the data stream is closed and completePendingCommand reads the final reply. Only then can
 * the next command run, so streams from getResourceAsStream must be closed before the next call.
 * finish() disconnects.
 */
package com.soltedex.connect.server.composer;

import com.googlecode.sardine.DavResource;
import com.soltedex.connect.common.net.ftp.DebugCommandListener;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Implementation of FTP content handler.
 */

public class FtpContentHandler implements ContentHandler {
    private ContentHandlerFactory.Protocol protocol;
    private String host;
    private int hostPort;
    private String user;
    private String password;
    /**
     * Stays null when host is null, when the protocol is not FTP or when connecting threw
     * IOException. Every operation dereferences it, so a usable handler needs a reachable host and
     * Protocol.FTP.
     */
    private FTPClient ftpClient = null;
    private ContentHandlerFactory.TransferType transferType;

	public FtpContentHandler(ContentHandlerFactory.Protocol protocol, ContentHandlerFactory.TransferType transferType, String host,int hostPort,String user,String password)
										throws ContentHandlerException {
        this.protocol = protocol;
        this.transferType = transferType;
        this.host = host;
        // A port of 0 or below falls back to the standard FTP port from FTP.DEFAULT_PORT.
        this.hostPort = (hostPort<=0 ? FTP.DEFAULT_PORT : hostPort);
        this.user = user;
        this.password = password;
        initFtpClient(protocol);
	}

	private void initFtpClient(ContentHandlerFactory.Protocol protocol) throws ContentHandlerException {
		ftpClient = null;
		String errMsg = "";
		// With no host the method returns without error and leaves no client.
		if (host==null)
			return;

		if (protocol==ContentHandlerFactory.Protocol.FTP)
		{
			
		      int reply;
			boolean success;
		      try {
		    	ftpClient = new FTPClient();
		    	// Active mode: the server opens data connections back to this client.
		    	ftpClient.enterLocalActiveMode();
		    	
		    	// Log the FTP commands for debugging.
		    	ftpClient.addProtocolCommandListener(new DebugCommandListener());
		    	// Data-connection reads give up after 30000 ms, that is 30 seconds.
		    	ftpClient.setDataTimeout(30000);
				
		    	// Chosen before connecting but applied only after a successful login, since
		    	// setFileType is a server command.
		    	int fileType = (transferType==ContentHandlerFactory.TransferType.BINARY ? FTPClient.BINARY_FILE_TYPE : FTPClient.ASCII_FILE_TYPE );

		    	ftpClient.connect(host,hostPort);
		    	
		        // After connection attempt, you should check the reply code to verify
		        // success.
		        reply = ftpClient.getReplyCode();
		 
		        if (!FTPReply.isPositiveCompletion(reply)) {
		          // Disconnecting before throwing closes the socket opened by connect.
		          ftpClient.disconnect();
		          throw new ContentHandlerException("FTP server refused connection.");
		        }
		        success = ftpClient.login(user, password);
		 
		        // A failed login stores the server reply, and the check after the try turns it
		        // into an exception; the client is not disconnected here.
		        if (!success) {
		        	errMsg = ftpClient.getReplyString();
		        } 
				else
				{
		           // Set the filetype appropriately: ASCII (default) or binary
					// ASCII allows automatic CR/LF conversion for the given platform.
		            if (!ftpClient.setFileType(fileType)) {
		                throw new ContentHandlerException("Unable to set file type to ASCII. Server Reply: " + ftpClient.getReplyString());
		            }
		        }
		      } catch (IOException ioe) {
		         // The client is dropped and the exception message is reported through errMsg
		         // below.
		         ftpClient = null;
		        errMsg = ioe.getLocalizedMessage();
		      } 			
		}
		
		if (errMsg!=null && errMsg.length()>0)
			throw new ContentHandlerException("Operation incomplete:" + errMsg);
	}

	@Override
	public boolean exists(String resourceUrl) throws ContentHandlerException {
		// The root is reported as existing without asking the server.
		if (resourceUrl.equals("/"))
			return true;
		boolean result = false;
		// For "/dir/a.txt" the name is "a.txt" and the parent "/dir"; for "/a.txt" the parent is
		// "", listed as "/"; for "a.txt" there is no slash, so the current directory is listed.
		String fileName = resourceUrl.substring(resourceUrl.lastIndexOf('/') + 1);
		String parent = (resourceUrl.lastIndexOf('/') == -1)? null : resourceUrl.substring(0, resourceUrl.lastIndexOf('/'));
		try {
			FTPFile[] files = null;
			if (parent == null)
				files = ftpClient
						.listFiles();
			else
			{
				if (parent.length()==0)
					parent = "/";
				files = ftpClient
						.listFiles(parent);
			}
			// Names must match exactly, and the scan stops at the first match.
			for (int i = 0; i < files.length; i++) {
				FTPFile curr = files[i];
				if (curr.getName().equals(fileName))
				{
					result = true;
					break;
				}
			}
		} catch (IOException e) {
			throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(),e);
		}
		return result;
	}

	@Override
	public InputStream getResourceAsStream(String resourceUrl) throws ContentHandlerException {
		try {
			// The returned stream is a live data connection; closing it completes the transfer
			// command, so the next command gets its own reply.
			final InputStream is = ftpClient.retrieveFileStream(resourceUrl);
			// A null stream, meaning the server did not start the transfer, is returned as null,
			// so callers must check for it. The wrapper's close then reads the transfer's final
			// reply and fails if it is not a success.
			return is == null ? null : new FilterInputStream(is) {
				@Override
				public void close() throws IOException {
					super.close();
					if (!ftpClient.completePendingCommand())
						throw new IOException("Operation incomplete: " + ftpClient.getReplyString());
				}
			};
		} catch (IOException e) {
			throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(),e);
		}
	}

	@Override
	public byte[] getBytes(String resourceUrl) throws ContentHandlerException {
		try {
			// The same retrieve sequence as getResourceAsStream, done inline: read everything,
			// close the data stream, then confirm the final reply before returning the bytes.
			InputStream is = ftpClient.retrieveFileStream(resourceUrl);
			if (is == null)
				throw new ContentHandlerException("Operation incomplete: " + ftpClient.getReplyString());
			byte[] bytes = IOUtils.toByteArray(is);
			is.close();
			if (!ftpClient.completePendingCommand())
				throw new ContentHandlerException("Operation incomplete: " + ftpClient.getReplyString());
			return bytes;
		} catch (IOException e) {
			throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(),e);
		}
	}

	@Override
	public void put(String resourceUrl, byte[] data)
			throws ContentHandlerException {
		try {
			// The byte array is wrapped as a stream so the same storeFile call serves both put
			// methods.
			ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
			// A refused store raises an error here.
			if (!ftpClient.storeFile(resourceUrl, dataStream))
				throw new ContentHandlerException("Operation incomplete: " + ftpClient.getReplyString());
		} catch (IOException e) {
			throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(),e);
		}
	}
	
	@Override
	public void putFromStream(String resourceUrl, InputStream dataStream)
			throws ContentHandlerException {
		try {
			// storeFile returns false when the server refuses the store, and the server's reply
			// text goes into the exception.
			if (!ftpClient.storeFile(resourceUrl, dataStream))
				throw new ContentHandlerException("Operation incomplete: " + ftpClient.getReplyString());
		} catch (IOException e) {
			throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(),e);
		}
	}

	@Override
	public List<DavResource> listResources(String path)
			throws ContentHandlerException {
		List<DavResource> result = new ArrayList<DavResource>();
		try {
			FTPFile[] files = ftpClient.listFiles(path); 
			for (int i = 0; i < files.length; i++) {
				FTPFile curr = files[i];
				// Each FTP entry becomes a DavResource, with the name passed as the first two
				// arguments, then the timestamp, the numeric FTP file type as text, and the size.
				DavResource resource =  new DavResource(curr.getName(),curr.getName(),curr.getTimestamp().getTime(),null,Integer.toString(curr.getType()),curr.getSize(),false,null);
				result.add(resource);
			}
		} catch (IOException e) {
			throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(),e);
		}
		return result;
	}

	@Override
	public void finish() throws ContentHandlerException {
        // Disconnects only an existing, connected client, so calling finish twice or after a
        // failed setup does nothing.
        if (ftpClient!=null && ftpClient.isConnected())
        {
            try {
				ftpClient.disconnect();
			} catch (IOException e) {
				throw new ContentHandlerException("Operation incomplete: " + e.getLocalizedMessage(),e);	
			}
        }
	}

	@Override
	public boolean allowWrite(String url) throws ContentHandlerException {
		// No permission check is made; a refused write shows up only as a failing put or
		// putFromStream.
		return true;
	}

}
