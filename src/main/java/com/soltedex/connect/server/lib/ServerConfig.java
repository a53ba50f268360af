/*
 * Decides once per JVM whether connections must use ciphered streams and, if so, builds the cipher
 * settings from the current deployment configuration. These settings are the algorithm name, a
 * secret key, an optional IV, and whether the BouncyCastle provider could be loaded. The single
 * instance is created lazily by the holder class the first time instance() is called, so the
 * deployment configuration must be ready by then.
 */
package com.soltedex.connect.server.lib;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ServerConfig extends CRMObject
{
    private boolean cipherRequired = false;
	private String cipherAlgorithm = null;
	private SecretKey secretKey = null;
	private IvParameterSpec ivParamSpec = null;
	private boolean isBCProviderAvailable = false;

    public static boolean fEnableMultipleVM = true;
    public static boolean fEnableMultipleNode = true;
    public static boolean fEnableVMStartup = true;

    public static String bcClassName = "org.bouncycastle.jce.provider.BouncyCastleProvider";
    public static String bcJCEProvider = "BC";
    
    private ServerConfig()
	{	
		cipherRequired = DeploymentConfig.getCurrent().useCipheredStreams();
        // Urgent socket data is allowed only when streams are not ciphered.
        SocketConnection.setCanUseUrgentData(!cipherRequired);
        
        if (cipherRequired){
            cipherAlgorithm = DeploymentConfig.getCurrent().getCipherAlgorithm();
            // Keeps only the text before the first '#', so "AES#x" becomes "AES"; SecretKeySpec
            // then uses that name as the key algorithm.
            if ((cipherAlgorithm != null) && (cipherAlgorithm.contains("#")))
                cipherAlgorithm = cipherAlgorithm.substring(0, cipherAlgorithm.indexOf('#'));
            
            secretKey = new SecretKeySpec(DeploymentConfig.getCurrent().getCipherKey(),
                                          cipherAlgorithm);
            
            if(DeploymentConfig.getCurrent().getParameterSpec() != null)
                ivParamSpec = new IvParameterSpec(DeploymentConfig.getCurrent().getParameterSpec());

            // A provider failure is only logged; the flag stays false and construction continues.
            isBCProviderAvailable = insureBCProviderAvailable();
        }
	}

    public static boolean insureBCProviderAvailable()
    {
        boolean result = false;
        try {
            // Catches Throwable so that a missing provider class or a linkage error yields false
            // instead of propagating.
            CryptoProviderFactory.insureProviderAvailable(bcClassName, 2);
            result = true;
        } catch(Throwable t) {
            Debug.CN.println(t);
        }
        return result;
    }

    /*
     *  Provide the ServerConfig object acording to IoDH design Pattern
     */
    private static class ServerConfigHolder {
            /**
             * The JVM initializes this nested class, and so runs the constructor, once and
             * thread-safely on first access.
             */
            public static ServerConfig serverConfig  = new ServerConfig();
    }
    public static ServerConfig instance(){
        return ServerConfigHolder.serverConfig;
    }
    
    public boolean isCipherRequired()
	{
		return cipherRequired;
	}

	public String getCipherAlgorithm() 
	{
		return cipherAlgorithm;
	}

	public SecretKey getSecretKey() 
	{
		return secretKey;
	}

	public IvParameterSpec getParameterSpec() 
	{
		return ivParamSpec;
	}
    
    public boolean isBCProviderAvailable()
    {
        return isBCProviderAvailable;
    }
}
