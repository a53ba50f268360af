package com.soltedex.connect.common.dump;

import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.TargetIdentifier;
import com.soltedex.connect.server.connection.CipherSocket;
import com.soltedex.connect.server.lib.ServerConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Acts as the client to the DumpServer thread.
 * all DumpClient objects create a java socket to the specified node and vm
 * The socket implements the client side of the dump serving protocol:
 *   Client sends DumpRequest, and reads DumpResponse in return
 */
public class DumpClient extends Thread {
  // socket read timeout
  private final int TIME_OUT = 1000 * 30;  // 30 secs

  private String host;
  private int nodeId;
  private int vmId;
  private java.net.Socket socket = null;
  private java.io.ObjectOutputStream out = null;
  private com.solritra.common.io.CRMInputStream crmIn = null;
  private com.solritra.common.io.CRMOutputStream crmOut = null;
  private java.io.ObjectInputStream in = null;

  /**
   * Return port number for the DumpServer from the supplied VM id
   */
  public static int getPortFromVmId(int vmId) {
    // The DumpServer port comes from the deployment's base port and the VM id. A result of 0 marks
    // a VM that cannot be reached.
    return NodeVM.getPort(
        DeploymentConfig.getCurrent().getBasePortNumber(), vmId);
  }

  public DumpClient(String host, int nodeId, int vmId) {
    this.host = host;
    this.nodeId = nodeId;
    this.vmId = vmId;
  }

  /**
   *
   * @return String the hostname of the node this client is connected to
   */
  public String getHost() {
    return host;
  }

  /**
   *
   * @return int the nodeId this client is connected to
   */
  public int getNodeId() {
    return nodeId;
  }

  /**
   *
   * @return int the vmId this client is connected to
   */
  public int getVmId() {
    return vmId;
  }

  /**
   * May be called by fetchDump if socket not open
   * creates socket
   * sends TargetIdentifier with targetType of "DumpServer"
   * Get object input and output streams
   * @return false if the host is unknown or the connection fails
   */
  private boolean open() {
    boolean rc = true; // assume will work
    InetAddress inetAddr = null;

    try {
      // If the host name cannot be resolved, this returns false before any socket or stream is
      // created.
      inetAddr = InetAddress.getByName(host);
    }
    catch (java.net.UnknownHostException e1)
    {
      return false;
    }

    try {

    // The cipher setting chosen here is the same flag sent in the TargetIdentifier below.
    if(ServerConfig.instance().isCipherRequired()) {
      socket = new CipherSocket( 
                    inetAddr.getHostAddress(), 
                    getPortFromVmId(vmId),
                    ServerConfig.instance().getCipherAlgorithm(),
                    ServerConfig.instance().getSecretKey(),
                    ServerConfig.instance().getParameterSpec(),
                    ServerConfig.instance().isBCProviderAvailable());
    }
    else {
    // create socket  
    socket = new Socket(inetAddr, getPortFromVmId(vmId));
    }
    }
    catch (IOException e2)
    {
      // The server is likely to be down
      close();
      rc = false;
    }

    if (rc == true) // opened socket ok
    {
      try {
        // The linger value is in seconds. Reads block at most TIME_OUT, 30 seconds, before
        // failing.
        socket.setSoLinger(true, 5000);
        socket.setSoTimeout(TIME_OUT);
        // Get data grams
        crmOut = new com.solritra.common.io.CRMOutputStream(
            "DumpServer socket", socket);
        // The output stream is built and the identifier written before the input stream is
        // created. The ObjectInputStream constructor blocks until it reads the peer's stream
        // header.
        out = new java.io.ObjectOutputStream(crmOut);

        // Need to send Target Identifier to the DumpServer
        TargetIdentifier ti = new TargetIdentifier("DumpServer", ServerConfig.instance().isCipherRequired());
        // The first object on the connection tells the server this is a DumpServer client.
        out.writeObject(ti);
        
        // Get data grams
        crmIn = new com.solritra.common.io.CRMInputStream(
            "DumpServer socket", socket);
        in = new java.io.ObjectInputStream(crmIn);
      }
      catch (IOException e3) {
        rc = false;
      }
    }
    return rc;
  }

  /**
   * Closes the object streams first, then the CRM streams under them, then the socket.
   */
  void close() {
    com.solritra.common.lib.Util.close(out);
    com.solritra.common.lib.Util.close(in);
    com.solritra.common.lib.Util.close(crmOut);
    com.solritra.common.lib.Util.close(crmIn);
    com.solritra.common.lib.Util.close(socket);
  } ;

  /**
   * Synchronized so only one request and its reply use the connection at a time. A failed exchange
   * closes, reopens and retries once, and returns null if the retry also fails.
   */
  public synchronized DumpResponse fetchDump(DumpRequest request) {

    // if port is 0, this is a NodeVm we can't connect to
    if (getPortFromVmId(vmId) == 0) {
      // Port 0 gets an immediate DumpResponse(true) instead of a connection attempt.
      return new DumpResponse(true);
    }

    if (socket == null)
      open();  // may be a reconnect

    DumpResponse rc = doFetch(request);
    if (rc == null) {
      open();  // reconnect and retry once
      rc = doFetch(request);
    }
    return rc;

  }

  /**
   *
   * @param request DumpRequest
   * network communications
   */
  private DumpResponse doFetch(DumpRequest request) {
    try {
      out.writeObject(request);
      out.flush();
      // reset clears the stream's back-reference table, so later requests are written in full
      // rather than as references to objects already sent.
      out.reset();
      Object obj = in.readObject();
      return (DumpResponse) obj;
    }
    catch (Exception ex) {
      close();
      return null;
    }

  }

  public String toString() {
    return "DumpClient for " + host + " n" + nodeId + 'v' + vmId;
  }

  private static void log(String sz) {
    System.err.println(sz);
  }

  /**
   * Releases the socket and streams if the client is garbage-collected without being closed.
   */
  public void finalize() {
    try {
      super.finalize();
      close();
    }
    catch (Throwable e) {
      // Our job is to tidy up.  Any error is not actionable.
    }
  }
}
