/*
 * Writes one Serializable object to a named local file with Java serialization and reads it back.
 * Both methods are synchronized on the persistor instance. Reading reports every failure to the
 * caller as an IOException, while saving never throws for I/O problems and escalates them as
 * storage-failure errors instead.
 */
package com.soltedex.connect.server.domain;

import com.solritra.common.io.CRMInputStream;
import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.lib.Debug;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * CacheFilePersistor
 * Persistor class used to read and write an object that
 * implements serializable to a local file.
 *
 */

public class CacheFilePersistor<T extends Serializable> {

    /**
     * A null or empty name is rejected before any file is opened; a missing or unreadable file
     * surfaces as the IOException from the stream constructors.
     */
    public synchronized T read(String fileName) throws IOException {
        if (fileName == null || fileName.length() == 0) {
			throw new IllegalArgumentException("Invalid file name");
		}
        Debug.CM.println("start reading cache from local file!");
        ObjectInputStream in = null;
        try {
			in = new ObjectInputStream(
						new CRMInputStream (fileName + " Cache file",
								new FileInputStream(fileName)));
			T request = (T)in.readObject();
			// A stored null counts as a failed read, so callers never receive null from this
			// method.
			if (request == null) {
				throw new IOException("no object was read");
			}
			return request;
		}
		catch(ClassCastException ce) {
			Debug.MSV.println(ce);
			throw new IOException(ce.getMessage());
		} catch (ClassNotFoundException ce) {
			Debug.MSV.println(ce);
			throw new IOException(ce.getMessage());
		} catch (IndexOutOfBoundsException ce) {
			Debug.MSV.println(ce);
			throw new IOException(ce.getMessage());
		} finally {
			Util.close(in);
		}
    }
    public synchronized void save(T toSave, String fileName) {
        if (toSave == null) {
    		throw new IllegalArgumentException("Object to be saved can't be null");
    	}
        if (fileName == null || fileName.length() == 0) {
        	throw new IllegalArgumentException("Invalid file name");
        }
        ObjectOutputStream out = null;
        try {
			out = new ObjectOutputStream(
					new CRMOutputStream(fileName + " file",
							new FileOutputStream(fileName)));
			out.writeObject(toSave);
		} catch (Exception e) {
			// Open, write and close failures are escalated rather than thrown, so a caller cannot
			// tell from the return whether the file was written.
			new CRMError(ErrorTypes.FORWARD_STORAGE_FAILURE, e).escalate();
		} finally {
			try {
				if(out != null) out.close();
			} catch (Exception e) {
				new CRMError(ErrorTypes.FORWARD_STORAGE_FAILURE, e).escalate();
			}
		}
    }
}
