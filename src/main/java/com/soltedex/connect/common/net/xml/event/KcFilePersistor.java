package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.logging.CRMError;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.sysparam.eventloader.AttachmentStorageFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.commons.io.FileUtils;

/**
 * Stores attachment bytes under one configured folder, grouping files by campaign ID. When the
 * configured location still equals its default value, load returns null and save writes nothing.
 */
public class KcFilePersistor {
	/* The flag which tells us whether the attachment storage location is configured.
	 * If it's not configured, there is no point in storing any attachment content->we
	 * don't store any. */
	private static boolean isAttachmentStorageConfigured = false;
	private static String networkPath = null;
	static {
		networkPath = AttachmentStorageFolder.getInstance().getString();
		String defaultValue = AttachmentStorageFolder.getDefaultValue();
		// The comparison ignores case, so a configured value that differs from the default only in
		// letter case still counts as not configured.
		isAttachmentStorageConfigured = !networkPath.equalsIgnoreCase(defaultValue);
	}
	
	/**
	 * Returns null when storage is not configured, when the file is missing or when reading fails.
	 * Failures are logged and escalated as warnings and never thrown.
	 */
	public static byte[] load(String attachmentFileName) {
		String fileFullName = null;
		byte[] buffer = null;
		
		if (isAttachmentStorageConfigured == true) {
		    fileFullName = combinePath(networkPath, attachmentFileName);
		    
		    FileChannel fileChannel = null;
		    FileInputStream fileInputStream = null;
		    ByteBuffer byteBuffer = null;
		    
		    try {
		        fileInputStream = new FileInputStream(fileFullName);
		        fileChannel = fileInputStream.getChannel();
		        int size = 0;
		        
		        // The cast to int limits this to files under 2 GB. A larger size would wrap and
		        // break the allocation.
		        size = (int) fileChannel.size();
		        byteBuffer = ByteBuffer.allocate(size);
		        // A single read call is not guaranteed to fill the buffer, so reads repeat until
		        // the buffer is full or the end of the file is reached.
		        while (byteBuffer.hasRemaining() && fileChannel.read(byteBuffer) >= 0) {
		        }
		        buffer = byteBuffer.array();
		    }
		    catch (FileNotFoundException ex) {
		        Debug.MS.println("Can't find file: " + fileFullName);
		        (new CRMError(3035, "File not found: " + fileFullName)).escalateWarning();
		    }
		    catch (IOException ex) {
		        Debug.MS.println("Can't read from file: " + fileFullName);
		        (new CRMError(3035, "Can't read from file:  " + fileFullName)).escalateWarning();
		    }
		    finally {
		        try {
		            if (fileChannel != null) {
		                fileChannel.close();
		            }
		            if (fileInputStream != null) {
		                fileInputStream.close();
		            }
		            if (byteBuffer != null) {
		                byteBuffer.clear();
		            }
		        }
		        catch (IOException ex) {
		            Debug.MS.println("Can't close file: " + fileFullName);
		            (new CRMError(3035, "Can't close file:  " + fileFullName)).escalateWarning();
		        }
		    }
		}

		return buffer;
	}

	/**
	 * Returns the full path of the written file. It returns null, and writes nothing, when storage
	 * is not configured or when the buffer is null or empty.
	 */
	public static String save(long attachmentId, KcEventRequest eventRequest, String attachName, byte[] buffer) 
		throws KcXmlException {

		// if attachmentStorage location was not configured
		// do not persist attachment
		String fileFullName = null;
		FileChannel fileChannel = null;
		FileOutputStream fileOutputStream = null;

		if (isAttachmentStorageConfigured && buffer != null && buffer.length > 0) {
			File file = null;
			
			try {
				// A null or empty attachment name falls back to "attachment", so the file is still
				// named "<id>_attachment".
				String fileName = (attachName != null && attachName.length() > 0) ? attachName : "attachment";

				// get the campaign directory full name
				fileFullName = combinePath(networkPath, String.valueOf(eventRequest.getCampaignRow().getID()));
				
				// if campaign directory does not exists, create it
				file = new File(fileFullName);
				if (!file.exists()) {
					// mkdir creates only the last directory, so networkPath itself must already
					// exist.
					if (!file.mkdir()) {
						throw new KcXmlException("Can't create folder '" + fileFullName + "'");
					}
					Debug.EL.println("Folder '" + fileFullName + "' has been created");
				}

				File campaignFolder = file;
				// Prefixing the name with the ID keeps files unique, e.g. ID 42 and "a.pdf" give
				// "42_a.pdf".
				fileFullName = combinePath(fileFullName, makeUniqueAttachmentName(fileName, attachmentId));
				file = new File(fileFullName);
				// The attachment name comes from the request. A name such as "../x" could resolve
				// outside the campaign folder, so the canonical path is checked before anything is
				// created.
				if (!isInsideFolder(campaignFolder, file)) {
					throw new KcXmlException("Invalid attachment name '" + fileName + "'");
				}
				// createNewFile fails when the file already exists, so an ID reused in the same
				// campaign is rejected instead of overwritten.
				if (!file.createNewFile()) {
					throw new KcXmlException("Can't create file '" + fileFullName + "'");
				}
				Debug.EL.println("File '" + fileFullName + "' has been created");

				// write the buffer to the target file
				ByteBuffer contents = ByteBuffer.wrap(buffer);
				fileOutputStream = new FileOutputStream(file);
				fileChannel = fileOutputStream.getChannel();
				
				// A channel write may write only part of the buffer, so the loop repeats until no
				// bytes remain.
				while (contents.hasRemaining()) {
					fileChannel.write(contents);
				}
			}
			catch (IOException ex) {
				throw new KcXmlException(ex);
			}
			finally {
				try {
					if (fileChannel != null) {
						fileChannel.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				}
				catch (IOException ex) {
					throw new KcXmlException(ex);
				}
			}
		}

		// After an early exception this method throws, so a caller only sees this value when the
		// write succeeded or was skipped.
		return fileFullName;
	}

	/**
	 * Helper method which creates and returns the unique file name for the
	 * attachment( full file name without path).
	 * 
	 * Current implementation prepends the attachment name with the attachment id.
	 * 
	 * @param attachmentName
	 * @param attachmentId
	 */
	private static String makeUniqueAttachmentName(String attachmentName, long attachmentId) {
		return String.valueOf(attachmentId) + "_" + attachmentName;
	}

	/**
	 * Returns true if file resolves to a location within folder.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Joins root and path, adding a separator only if root does not already end with one.
	 * 
	 * @param root
	 * @param path
	 */
	public static String combinePath(String root, String path) {
	    String newFullName = null;
	    
	    if (root.charAt(root.length() - 1) == File.separatorChar) {
	        newFullName = root + path;
	    }
	    else {
	        newFullName = root + File.separator + path;
	    }
	    
	    return newFullName;
	}
	
	/**
     * Creates a file with the text supplied.
     * 
     * @param path Attachment directory to use
     * @param filename File name of the attachment
     * @param lines The text used to construct the attachment
     * @param encoding The character encoding used when writing the attachment
     * @return File The file that was created
     * @throws IOException
     */
    public static File save(String path, String filename, String lines, String encoding)
        throws IOException {
        // Unlike save(long, ...), this does not check the name against the folder and may
        // overwrite an existing file.
        File f = new File(path, filename);
        FileUtils.writeStringToFile(f, lines, encoding);
        return f;
    }

    /**
     * Creates a file with the data supplied.
     * 
     * @param path Attachment directory to use
     * @param filename File name of the attachment
     * @param data The data used to construct the attachment
     * @return File The file that was created
     * @throws IOException
     */
    public static File save(String path, String filename, byte[] data)
        throws IOException {
        File f = new File(path, filename);
        FileUtils.writeByteArrayToFile(f, data);
        return f;
    }
    
	/**
	 * Writes data to path/filename and refuses to replace an existing file. Only the last
	 * directory level is created.
	 */
	public static File saveNIO( String path, String filename, byte[] data ) 
		throws IOException {
		File file = null;
		String fileFullName = null;
		FileChannel fileChannel = null;
		ByteBuffer outBuffer = null;
		FileOutputStream fileOutputStream = null;

		try {
			// if directory does not exist, create it
			file = new File(path);
			if (!file.exists()) {
				if (!file.mkdir()) {
					throw new IOException("Can't create folder '" + path  + "'" );
				}
				Debug.FSV.println("Folder '" + path + "' has been created");
			}
			file = new File(path, filename);
			
			// will not overwrite an existing file
			fileFullName = file.getCanonicalPath();
			// The exists check gives a clearer message. createNewFile below still guards against a
			// file that appears between the two calls.
			if (file.exists()) {
				throw new IOException("File '" + fileFullName + "' already exists");
			}
			if (!file.createNewFile()) {
				throw new IOException("Can't create new file '" + fileFullName + "'");
			}
			Debug.FSV.println("File '" + fileFullName + "' has been created");

			// write the buffer to the target file
			outBuffer = ByteBuffer.wrap(data);

			fileOutputStream = new FileOutputStream(file);
			fileChannel = fileOutputStream.getChannel();
			
			while ( outBuffer.hasRemaining()) {
			   fileChannel.write(outBuffer);
			}			
		}
		finally {
			if (fileChannel != null) {
				fileChannel.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}			
		}
		
		return file;

	}
}
