/*
 * Generates a new symmetric key for one deployment record from an "algorithm/mode/padding#keysize"
 * spec given on the command line. It checks the key with an encrypt/decrypt round trip, then
 * stores the raw key bytes and IV on the deployment. main parses the id, initializes
 * configuration, loads the row through findDeployment and passes it to generateNewKey. Checked
 * crypto exceptions are printed, not rethrown.
 */
package com.soltedex.connect.common.lib.crypto;

import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.lib.ServerConfig;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides support for cipher key creation/manipulation.
 *
 */
public class CipherKeyUtil {

	private static void generateNewKey(String transformationAnsKey, Deployment deploy) 
		throws NoSuchProviderException, 
			NoSuchAlgorithmException, 
			NoSuchPaddingException, 
			InvalidKeyException,
			InvalidParameterSpecException,
			InvalidAlgorithmParameterException,  
			IllegalBlockSizeException,
			BadPaddingException {
		
		ServerConfig.insureBCProviderAvailable();
		KeyGenerator kgen = null;
		// The whole spec string, including the "#size" suffix, is set on the deployment before any
		// validation.
		deploy.setCipherAlgorithm(transformationAnsKey);
		String algorithm = transformationAnsKey;
		String cipherTransformation =  null;
		SecretKey secret = null;
		int size = 0;
		
		if (algorithm == null || algorithm.length() == 0)
			throw new IllegalArgumentException("Undefined cipher algorithm");
		// Example: "AES/CBC/PKCS5Padding#128" gives cipherTransformation "AES/CBC/PKCS5Padding",
		// algorithm "AES" and size 128. A suffix that is not a number makes Integer.valueOf throw
		// NumberFormatException.
		if (algorithm.contains("#")) { 
			int dPos = transformationAnsKey.indexOf('#');
			algorithm = transformationAnsKey.substring(0,dPos);
			cipherTransformation = algorithm;
			size = Integer.valueOf(transformationAnsKey.substring(dPos+1));
			int fwdSlashPos = algorithm.indexOf('/');
			if (fwdSlashPos >= 0)
				algorithm = algorithm.substring(0,fwdSlashPos);
			if (size > 0) {
				// The key generator uses the default provider lookup, while both Cipher instances
				// below request ServerConfig.bcJCEProvider explicitly.
				kgen = KeyGenerator.getInstance(algorithm);
		        kgen.init(size);
		        secret = kgen.generateKey();
			} else 
				throw new IllegalArgumentException("Invalid cipher algorithm key size");
		} else
			throw new IllegalArgumentException("Cipher algorithm key size not specified");
   
		byte[] iv = null;
		IvParameterSpec paramSpec = null;
		Cipher cipher = Cipher.getInstance(cipherTransformation, ServerConfig.bcJCEProvider);  
	    cipher.init(Cipher.ENCRYPT_MODE, secret);
	    
	    // An IV-based mode such as CBC reports generated parameters after init. A mode without
	    // parameters returns null, so iv and paramSpec stay null and the test cipher is
	    // initialized without them.
	    if (cipher.getParameters() != null) {
	    	paramSpec = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
	    	iv = paramSpec.getIV();
	    }
	    
	    byte[] raw = secret.getEncoded();
	    SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm); 

	    // test new key
	    cipher = Cipher.getInstance(cipherTransformation, ServerConfig.bcJCEProvider);
	    // The test rebuilds the key from the raw encoded bytes. This proves that the exact bytes
	    // and IV about to be stored give a working cipher.
	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);

		String original = "this is a test:0123456789~!@#$%^&*()_+";
		byte[] encrypted = cipher.doFinal(original.getBytes());
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
		// Both the getBytes call and this String constructor use the platform default charset, so
		// the comparison is consistent.
		String originalDecrypted = new String (cipher.doFinal(encrypted));
		if (!original.equals(originalDecrypted))
			throw new IllegalStateException("Round trip encryption/decryption with provided algorithm failed");
		
		// These lines run only after the round trip succeeds. The key and IV are written and
		// persisted together by update().
		deploy.setCipherKey(raw);
		deploy.setParameterSpec(iv);
		deploy.update();
	}
	
	private static Deployment findDeployment(long deploymentId) {
		// getRow looks the row up by id. A missing row becomes an IllegalArgumentException rather
		// than a null Deployment.
		DeploymentRow dRow = (DeploymentRow) DeploymentTable.getInstance().getRow(deploymentId);
		if (dRow == null) 
			throw new IllegalArgumentException("Couldn't find deployment id="+deploymentId);
		return new Deployment(dRow);
	}
	
	private static void printUsage (String[] args) {
		  System.out.println("Usage:");
		  System.out.println("");		  
		  System.out.println("Populate cipher algorithm and secret key for specified deployment:");
		  System.out.println("         cipher algorithm = \"algorithm/mode/padding#key size\"");
		  System.out.println("");
		  System.out.println("\tCipherKeyUtil <deploymentId> <cipher algorithm>");
	}
	
	public static void main(String[] args) {
		if (args.length < 2) {
			printUsage(args);
			return;
		}
		long depId = -1;
		try {
			depId = Long.parseLong(args[0]);
		} catch (NumberFormatException nfe) {
			System.out.println("Invalid department id");
			return;
		}
		
		// IllegalArgumentException and IllegalStateException from generateNewKey or findDeployment
		// are not caught here, so they leave main as uncaught exceptions.
		try {
			Config.init();
			generateNewKey(args[1],findDeployment(depId));
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidParameterSpecException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
	}
}
