/*
 * Wraps a socket's byte streams in JCE cipher streams, decrypting input and encrypting output with
 * one algorithm, key and IV. One constructor opens its own connection through the base Socket. The
 * other wraps an existing socket and forwards stream, address, port and close calls to it. Each
 * stream request builds and initialises a fresh Cipher. Construction logs the socket details and
 * whether a key was given, never the key itself.
 */
package com.soltedex.connect.server.connection;

import com.solritra.common.logging.ComponentLoggerRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher support for sockets
 * 
 * Structure:
 * This type acts in the capacity of socket. Its construction depends on what socket 
 * it wants to wrap. If the wrapee is an already existing Socket, it will be 
 * the sole delegate to delegate all calls to. Otherwise all 
 * socket calls are the class's own calls to its super.
 */
public class CipherSocket extends Socket  {
    
    private Cipher cipher;
    private Socket delegate;
    /**
     * Transformation string handed unchanged to Cipher.getInstance.
     */
    String         algorithm;
    SecretKey      key;
    /**
     * Provider name used only when useBCProvider is true.
     */
    private static String bcJCEProvider = "BC";
    private IvParameterSpec parameterSpec;
    
    /**
     * The delegate constructor never sets this, so wrapped sockets always use the default provider
     * lookup.
     */
    private boolean useBCProvider = false;
    
    public CipherSocket(String host, int port, String algorithm, 
            SecretKey      key, IvParameterSpec parameterSpec, boolean bcProvider ) 
        throws IOException
    {
        // Opens the connection before any field is set, so a connect failure throws IOException
        // before anything is logged.
        super(host, port);
        
        this.algorithm = algorithm;
        this.key       = key;
        this.parameterSpec = parameterSpec;
        this.useBCProvider = bcProvider;
        if(ComponentLoggerRegistry.getComponentLogger("CNV").isEnabled())
            ComponentLoggerRegistry.getComponentLogger("CNV").println(
                "CipherSocket( " + getSocketInfo(this, algorithm) + ", " + 
                (key == null ? "null )" : "key )") );

    }
    
    public CipherSocket(Socket delegate, String algorithm
                        , SecretKey      key, IvParameterSpec parameterSpec ) 
        throws IOException
    {
        // The base Socket stays unconnected here; all I/O and addressing go through the delegate.
        this.delegate  = delegate;
        this.algorithm = algorithm;
        this.key       = key;
        this.parameterSpec = parameterSpec;
        if(ComponentLoggerRegistry.getComponentLogger("CNV").isEnabled())
        ComponentLoggerRegistry.getComponentLogger("CNV").println(
            "CipherSocket( " + getSocketInfo(delegate, algorithm) + ", " + 
            (key == null ? "null )" : "key )") );
    }
    
    public static String getSocketInfo(Socket socket, String algorithm)
    {
        StringBuilder sb = new StringBuilder();
        if (socket != null) {
            sb.append("CipherSocket [" + "rem"
                + " (IP=" + socket.getInetAddress() +
                " Port=" + socket.getPort() + ") " + 
                "loc" + " (IP=" + socket.getLocalAddress() +
                " port=" + socket.getLocalPort() + " alg=" + algorithm + ")]");
        } else {
            // A null socket yields this placeholder instead of throwing.
            sb.append( "<not initialized>");
        }

        return sb.toString();
    }
    
    /**
     * Any failure, such as an unknown algorithm, an unknown provider or a bad key or IV, is
     * rethrown as IOException that carries only the original message text.
     */
    private    Cipher getCipher(int cipherMode) throws IOException {
        Cipher cipher = null;
        try {
            if (useBCProvider)
            {
                cipher = Cipher.getInstance(algorithm, bcJCEProvider);
            }
            else
            {
                cipher = Cipher.getInstance(algorithm);
            }
            cipher.init(cipherMode, key, parameterSpec);
            return cipher;
        }
        catch(Exception e) {
            throw new IOException("Failed to init cipher (mode=" + cipherMode + "): " + e.getMessage());
        }
    }
    
    public InputStream getInputStream() 
        throws IOException {
        
        InputStream is = delegate == null ? 
            super.getInputStream() : delegate.getInputStream();
        
        // A new cipher is built on every call, so two calls give two streams with separate cipher
        // state, both starting from the same IV.
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        
        return new CipherInputStream(is, cipher);
    }
    
    public OutputStream getOutputStream()
        throws IOException {
        OutputStream os = delegate == null ? 
            super.getOutputStream() : delegate.getOutputStream();
            
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);

        return new CipherOutputStream(os, cipher);
    }
    
    public String toString() {
        // The delegate's real endpoints are reported when one exists.
        Socket socket = delegate != null ? delegate : this;
        return getSocketInfo(socket, algorithm);
    }
    
    public InetAddress getInetAddress() {
        return delegate != null ? delegate.getInetAddress() : super.getInetAddress();
    }
    
    public int getPort() {
        return delegate != null ? delegate.getPort() : super.getPort();
    }
    
    public InetAddress getLocalAddress() {
        return delegate != null ? delegate.getLocalAddress() : super.getLocalAddress();
    }
    
    public int getLocalPort() {
        return delegate != null ? delegate.getLocalPort() : super.getLocalPort();
    }
    
    public synchronized void close() throws IOException {
        // The delegate is closed first, then the base socket; in the host/port case the delegate
        // is null and only the base socket closes.
        if (delegate != null) delegate.close();
        super.close();
    }
    
}
