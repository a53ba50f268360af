package com.soltedex.connect.server.connection;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.Errors;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.lib.Debug;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UTFDataFormatException;

/**
 * ClientConnection objects send serializable requests over a socket connection.
 * 
 * @see ClientConnectionPool  pools of client connections
 */

public class ClientConnection extends SocketConnection {

    /**
     * After every 500 objects written the stream's back-reference table is reset so it does not
     * keep every object sent alive.
     */
    static final int objectStreamCacheSize = 500;
    
    private String name;
    private int cObjectsSent = 0;

    public ClientConnection(String name, SocketConnection sconn) {
        super(sconn);
        this.name = name;
        Debug.CNV.println("ClientConnection; new connection for " + name);
    }

    /**
     * Sends a request object; yields the connection on success and releases it on failure.
     * @return true if send was successful.
     */
    public boolean send(Serializable request) {

        try {
            long startTime = CRMTime.getCurrentMillis();
    
            // The service name goes to getObjectOutputStream, which is where the per-connection
            // object stream is obtained.
            ObjectOutputStream out = getObjectOutputStream(name);
            out.writeObject(request);
            out.flush();
            if (Debug.CNV.isEnabled()) {
                Debug.CNV.println("Serializable object hash=" + request.hashCode() +
                 " written on stream: " + this.toString());
                String content = null;
                try {
                    content = request.toString();
                    // Logged content is capped at 2048 characters, and any exception from toString
                    // only skips the logging.
                    if (content.length() > 2048) //check to make sure that we don't print too much content
                        content = content.substring(0, 2048);
                } catch (Exception e) {
                    content = null;
                }
                if (content != null && content.length() > 0) Debug.CNV.println("Obj ct: " + content);
            }
            //Infrequently reset object stream table to avoid memory problems.
            if((++cObjectsSent % objectStreamCacheSize) == 0)
            {
            	out.reset();
            	if (Debug.CNV.isEnabled()) Debug.CNV.println("Reset object stream for: " + this.toString());
            }
            
            // On success the connection goes back for reuse; every failure path instead falls
            // through and releases it.
            yieldConnection();
            long timeElapsed = CRMTime.getCurrentMillis() - startTime;
            // Writes taking over five minutes (300000 ms) are logged as a warning but still count
            // as a success.
            if (timeElapsed > 1000L * 60L * 5L) {
                    Debug.CN.println("Warning: Time elapsed in writing to the socket: " + super.toString() + ": " + timeElapsed + " msecs");
            }
            return true;
        } catch (StreamCorruptedException ex) {
            // The socket is probably poisoned: release it
            Debug.CN.printException(ex, "ClientConnection; send failed for " + name);
        } catch (ObjectStreamException ex) {
            // Object-stream and UTF encoding errors are escalated as critical, then the connection
            // is still released and false returned.
            Errors.escalateCritical(ex);
        } catch (UTFDataFormatException ex) {
            Errors.escalateCritical(ex);
        } catch (IOException ex) {
            Debug.CN.printException(ex, "ClientConnection; send failed for " + name);
        }
        super.releaseConnection(null);
        return false;
    }
}
