package com.soltedex.connect.common.lib.crypto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;

/**
 * Factory class to obtain proper Crypto Provider
 * per configuration information.
 * 
 *
 */

public class CryptoProviderFactory
{
		
    /**
	 * Only one Crypto Provider implementation class must be made
	 * available.  Make it static volatile and make sure only one
	 * gets loaded in the class.
	 */
	private static volatile Class cryptoProviderClass = null;
	    
	/** Synchronizing on this lock ensures that the crypto-provider class is loaded only once per JVM */
	private static final Object myLock = new Object();
	   
	/** Properties containing crypto-provider configuration properties */
	private static Properties cryptoProperties = null;
	    	    
	private CryptoProviderFactory() { /* prevent Instantiation */ }

	private static void checkProviderAvailable() throws CryptoException {
		if (cryptoProviderClass == null) 
			throw new CryptoException("Crypto provider not available.");
	}
	
	/**
	 * Method to obtain an instance of the correct Crypto Provider.
	 * @return CryptoProvider implements the CryptoProvider interface; it's up to the
	 * implementation to provide desired encryption functionality.  
	 * @throws CryptoException
	 */
	public static CryptoProvider getCryptoProvider() throws CryptoException {
		// Unsynchronized fast path; initialize() checks again under the lock.
		if (cryptoProviderClass == null)
			initialize();
	    	checkProviderAvailable();
	    	CryptoProvider cryptoProvider = null;
	    	try {
	    		// Creates a new provider on every call, each one initialized with the same shared
	    		// Properties object.
	    		cryptoProvider = (CryptoProvider)cryptoProviderClass.newInstance();
	    	} catch (InstantiationException e) {
		      throw new CryptoException("Can't instantiate new provider "+cryptoProviderClass.getName());
	    	} catch (IllegalAccessException e) {
	    		throw new CryptoException("Illegal access while instantiating new provider "+cryptoProviderClass.getName());
	    	}	
	    	// now initialize it
	    	if (cryptoProvider != null) {
	    		cryptoProvider.init(cryptoProperties);
	    	} else
	    		throw new CryptoException("Can't create new CryptoProvider object");
	    	return cryptoProvider;
	}	  
	
	/**
	 * Loads configuration properties calling loadProperties() the first time only. Subsequent
	 * crypto-providers are instantiated by getCryptoProvider(), which uses cryptoProviderClass to
	 * create new specific implementation of the CryptoProvider while passing cryptoProperties down
	 * to the CryptoProvider's init() method.  
	 * @throws CryptoException
	 */
    private static void initialize() throws CryptoException {
      // Double-checked locking. cryptoProperties is written before the volatile
      // cryptoProviderClass, so a thread that sees a non-null class also sees the loaded
      // properties.
      synchronized (myLock) {
    	  if (cryptoProviderClass == null) {
    		 
    		try {
    			// The system property "connect.crypto.config" overrides the default file name.
    			String sysConfigName = System.getProperty("connect.crypto.config",CryptoSettings.CONFIG_FILE_NAME);
    			cryptoProperties = loadProperties(sysConfigName);
    			String providerClassname = cryptoProperties.getProperty(CryptoSettings.CRYPTO_PROVIDER_CLASS); 
    			if (providerClassname == null || providerClassname.length() == 0)
    				throw new CryptoException("Key "+CryptoSettings.CRYPTO_PROVIDER_CLASS+
    						" is missing from configuration file "+CryptoSettings.CONFIG_FILE_NAME);

                // installing JCE provider
                String jceProviderMainclass = cryptoProperties.getProperty(CryptoSettings.CRYPTO_PROVIDER_JCE_PROVIDER_CLASSNAME);
                String positionValue = cryptoProperties.getProperty(CryptoSettings.CRYPTO_PROVIDER_JCE_PROVIDER_POSITION);
                // A non-numeric position throws NumberFormatException, which is not caught here.
                // The position defaults to 1 when absent.
                Integer position = (positionValue != null) ? Integer.valueOf(positionValue) : null;
                if (jceProviderMainclass != null && jceProviderMainclass.length() > 0) {
                    int pos = (position != null) ? position.intValue() : 1;
                    // Registered before the provider class is loaded, so the provider's init() can
                    // rely on the JCE provider.
                    insureProviderAvailable(jceProviderMainclass,pos);
                }
    			
    			// Assigned last. Any exception above leaves it null, and the next
    			// getCryptoProvider() call tries again.
    			cryptoProviderClass = Class.forName(providerClassname);  		
    		} catch (ClassNotFoundException e) {
    			throw new CryptoException(e.getMessage(),e);
    		} catch (InstantiationException e) {
    			throw new CryptoException(e.getMessage(),e);
    		} catch (IllegalAccessException e) {
    			throw new CryptoException(e.getMessage(),e);
    		} catch (IOException e) {
    			throw new CryptoException(e.getMessage(),e);
    		}
    		
    		
    	  }
      }
    }    
    
    /**
     * Check if provider with specified classname is registered in Java security environment.
     * 
     * @param providerClassname class implementing provider (e.g. org.bouncycastle.jce.provider.BouncyCastleProvider)
     * @return boolean true if provider is currently registered
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws CryptoException
     */
    public static boolean isProviderAvailable(String providerClassname) throws ClassNotFoundException, 
    	IllegalAccessException, InstantiationException, CryptoException {
        // Matches on the exact class name; a subclass does not count.
        Provider[] providers = Security.getProviders();
        boolean found = false;
        for (Provider p : providers) {
            if (p.getClass().getName().equals(providerClassname)) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Verifies Java encryption provider availability. If not available, registers it at the specified position.
     * Method starts registration at specified position and if the attempt fails, it will try positions above (presumably lower priority).
     * @param providerClassname provider class (e.g. org.bouncycastle.jce.provider.BouncyCastleProvider)
     * @param position desired position in the ladder of registered providers
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws CryptoException thrown if the attempts to insert crypto-provider into Java security framework fails.
     */
    public static void insureProviderAvailable(String providerClassname, int position) throws ClassNotFoundException, 
    	 IllegalAccessException, InstantiationException, CryptoException
    {
    	if (!isProviderAvailable(providerClassname)) {
    		Provider newProvider = (Provider) Class.forName(providerClassname).newInstance();
 
    		// insertProviderAt returns the 1-based position used, or -1 when a provider with the
    		// same name is already installed.
    		int result = Security.insertProviderAt(newProvider, position);
    		if (result < 0) {
    			// Tries each following position up to 49; throws below if none succeeded.
    			for (int i = position + 1; i < 50; i++) {
    				result = Security.insertProviderAt(newProvider, i);
    				if (result > 0)
    					break;
    			}
    		}
    		if (result < 0) {
    		    throw new CryptoException("Can't insert provider '"+providerClassname+"' at position (or greater): "+Integer.toString(position));
    		}   	
    	}
    }
 
    /**
     *  Lists the registered security providers.
     */
    static String getRegisteredSecurityProvidersInfo() {
        // One line per provider, in JCE preference order.
        String newLine = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer("Registered security providers:").append(newLine);
        
        Provider[] providers = Security.getProviders();
        
        for (Provider p : providers) {
            sb.append("Name=").append(p.getName()).append(", class=").append(p.getClass().getName())
            .append(", version=").append(p.getVersion()).append(", info=").append(p.getInfo())
            .append(newLine);
        }
        return sb.toString();
    }


    /***
     * Loads Properties object from text file; the filename is first tried as an absolute
     * file name. If it fails as such, it is tried as a resource in classpath.
     */
    public static Properties loadProperties(String filename)  throws IOException {
    	Properties props = null;
    	InputStream in = null;
    	
    	try {
              // try absolute filename
    		in = new FileInputStream(filename);
    	} catch (FileNotFoundException ex) {
    		in = CryptoProviderFactory.class.getResourceAsStream("/"+filename);
    	}

    	// Returns null when neither the file nor the resource exists.
    	if (in != null) {
    		try {
    			props = new Properties();
    			props.load(in);
    		} finally {
    			// Closed even if load() throws.
    			in.close();
    		}
    	} 
        return props;
    }
}
