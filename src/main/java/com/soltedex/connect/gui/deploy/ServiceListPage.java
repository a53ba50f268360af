/*
 * Shows the services of the deployment held by the DeployNavigator as a list sorted by category
 * name, and creates a new cipher key for that deployment on request. The constructor takes the
 * deployment from the navigator, sorts its services and hands both to ListPage through setObject
 * and setList. Delete and create list events are ignored, while select-and-go records the chosen
 * service on the navigator. A UIEvent whose first parameter is E_CREATE_NEW_KEY runs
 * generateNewKey. That method reads the deployment's cipher setting, builds and round-trip tests a
 * key, and only then stores the key and IV on the deployment.
 */
package com.soltedex.connect.gui.deploy;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Service;
import com.soltedex.connect.common.bl.deploy.ServiceList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.UIEvent;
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
import javax.servlet.http.HttpServletRequest;

public class ServiceListPage extends ListPage{

    /**
     * The navigator must already hold a deployment, because its services are read straight away.
     * They are sorted before setList so that the list opens in category-name order.
     */
    public ServiceListPage(DeployNavigator nav, HttpServletRequest request) {
        super(nav, request);
        deploy = nav.getDeploy();
        serviceList = deploy.getServices();
        serviceList.sort(serviceList.new CompareByCategoryName());
        Debug.CE.println("servicelist size " + serviceList.size());
        setObject(deploy);
        setList(serviceList);
    }

    /**
     * Deleting a service from this page does nothing; the superclass handler is not called.
     */
    public void processEvent(ListDeleteEvent ev) {
        return;
    }

    /**
     * ListPage handles the selection first, then the selected object is set as the navigator's
     * current service. The cast assumes the list holds Service objects.
     */
    public void processEvent(ListSelectAndGoEvent ev) {
        super.processEvent(ev);
        ((DeployNavigator)nav).setService((Service)nav.getSelectedObject());
    }

    /**
     * Creating an object from this page does nothing; the superclass handler is not called.
     */
    public void processEvent(ListCreateObjectEvent ev) {
        return;
    }

    /**
     * Dispatches on the event's first integer parameter; any value other than E_CREATE_NEW_KEY is
     * ignored.
     */
    public void processEvent(UIEvent ev) {
	switch (ev.getParam1AsInt()) {
        case E_CREATE_NEW_KEY:
            generateNewKey(ev);
            break;
        }
	return;
    }

    /**
     * The cipher setting has the form transformation#keysize. For example,
     * "AES/CBC/PKCS5Padding#128" gives the transformation "AES/CBC/PKCS5Padding", the key
     * algorithm "AES" and a size of 128. Every failure is reported through alertAndStay, and the
     * deployment is left unchanged.
     */
    private void generateNewKey(UIEvent ev) {
        try {
            // Decides the provider for both Cipher.getInstance calls below.
            boolean bcProviderAvailable = ServerConfig.insureBCProviderAvailable();
            KeyGenerator kgen = null;
            String transformation = deploy.getCipherAlgorithm();
            String algorithm = transformation;
            String cipherTransformation = null;
            SecretKey secret = null;
            int size = 0;
            if (algorithm == null || algorithm.length() == 0) {
                ev.alertAndStay(I18n.get("cipher.algorithm.parameter.not.defined", Localizer.getBrowserLocale(), new Object[0]));
                return;
            }
            if (!algorithm.contains("#")) {
                ev.alertAndStay(I18n.get("cipher.algorithm.key.size.not.specified", Localizer.getBrowserLocale(), new Object[0]));
                return;
            }
            // Only the first '#' splits the setting, and the text after it must parse as an int.
            int dPos = transformation.indexOf('#');
            cipherTransformation = algorithm = transformation.substring(0, dPos);
            size = Integer.valueOf(transformation.substring(dPos+1));
            int fwdSlashPos = algorithm.indexOf('/');
            // KeyGenerator and SecretKeySpec take only the algorithm name, so the mode and padding
            // after '/' are dropped. A setting without '/' is used as it stands.
            if (fwdSlashPos >= 0) algorithm = algorithm.substring(0, fwdSlashPos);
            // Zero or negative sizes are rejected before KeyGenerator.init sees them.
            if (size <= 0) {
                ev.alertAndStay(I18n.get("cipher.algorithm.key.size.invalid", Localizer.getBrowserLocale(), new Object[0]));
                return;
            }
            kgen = KeyGenerator.getInstance(algorithm);
            kgen.init(size);
            secret = kgen.generateKey();
	    byte[] iv = null;
	    IvParameterSpec paramSpec = null;
	    Cipher cipher = null;
	    if (bcProviderAvailable) {
		cipher = Cipher.getInstance(cipherTransformation,ServerConfig.bcJCEProvider);
	    } else {
		cipher = Cipher.getInstance(cipherTransformation);
	    }
            // This init with the generated key lets the cipher create its own parameters. For a
            // mode that needs an IV, that IV is read from getParameters. If getParameters is null,
            // as with ECB, iv and paramSpec stay null.
            cipher.init(Cipher.ENCRYPT_MODE, secret);
	    if (cipher.getParameters() != null) {
		paramSpec = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
		iv = paramSpec.getIV();
	    }
            // The raw bytes are what gets stored, so the key is rebuilt from them to test the key
            // exactly as it will later be loaded.
            byte[] raw = secret.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, algorithm);
	    // A fresh cipher instance is used for the test, with the same provider choice as before.
	    if (bcProviderAvailable) {
		cipher = Cipher.getInstance(cipherTransformation,ServerConfig.bcJCEProvider);
	    } else {
		cipher = Cipher.getInstance(cipherTransformation);
	    }
            // Encrypts and then decrypts a fixed text with the rebuilt key and the captured IV.
            // Any difference from the original rejects the transformation.
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
	    String original = "this is a test:0123456789~!@#$%^&*()_+";
            byte[] encrypted = cipher.doFinal(original.getBytes());
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, skeySpec, paramSpec);
            String originalDecrypted = new String(cipher.doFinal(encrypted));
	    if (!original.equals(originalDecrypted)) {
		// verification failed.  cipher algorithm is not suitable.
                ev.alertAndStay(I18n.get("cipher.algorithm.round.trip.encryption.failed", Localizer.getBrowserLocale(), new Object[0]));
		return;
	    }
            // The key and IV are set, and update is called, only after the round trip has passed.
            deploy.setCipherKey(raw);
            deploy.setParameterSpec(iv);
            deploy.update();
        } catch (java.security.NoSuchAlgorithmException e) {
            ev.alertAndStay(I18n.get("cipher.algorithm.does.not.exist", Localizer.getBrowserLocale(), new Object[0]) + ": " + e.getLocalizedMessage());
        } catch (java.security.InvalidKeyException e) {
            ev.alertAndStay(I18n.get("cipher.algorithm.invalid.key", Localizer.getBrowserLocale(), new Object[0]) + ": " + e.getLocalizedMessage());
        } catch (javax.crypto.NoSuchPaddingException e) {
            ev.alertAndStay(I18n.get("cipher.algorithm.no.such.padding", Localizer.getBrowserLocale(), new Object[0]) + ": " + e.getLocalizedMessage());
        } catch (javax.crypto.BadPaddingException e) {
            ev.alertAndStay(I18n.get("cipher.algorithm.bad.padding", Localizer.getBrowserLocale(), new Object[0]) + ": " + e.getLocalizedMessage());
        } catch (javax.crypto.IllegalBlockSizeException e) {
            ev.alertAndStay(I18n.get("cipher.algorithm.illegal.block.size", Localizer.getBrowserLocale(), new Object[0]) + ": " + e.getLocalizedMessage());
        } catch (java.security.InvalidAlgorithmParameterException e) {
            ev.alertAndStay(I18n.get("cipher.algorithm.invalid.parameter", Localizer.getBrowserLocale(), new Object[0]) + ": " + e.getLocalizedMessage());
        } catch (java.security.spec.InvalidParameterSpecException e) {
            ev.alertAndStay(I18n.get("cipher.algorithm.invalid.parameter.spec", Localizer.getBrowserLocale(), new Object[0]) + ": " + e.getLocalizedMessage());
        } catch (java.security.NoSuchProviderException e) {
            ev.alertAndStay(I18n.get("cipher.provider.not.available", Localizer.getBrowserLocale(), new Object[0]) + ": " + e.getLocalizedMessage());
        }
    }
	
    public String getDeployName() {
        if (deploy == null)
            return I18n.get("admin.deploy.label.notavailable", loc, new Object[0]);
        else
            return deploy.getName();
    }

    /**
     * Priorities 1, 2 and 3 map to the low, normal and high labels in the locale loc; any other
     * value gives an empty string.
     */
    public String getPriorityName(Service service){
        if (service.getPriority() == 1)
            return I18n.get("admin.deploy.label.service.priority.low", loc, new Object[0]);
	else if (service.getPriority() == 2)
            return I18n.get("admin.deploy.label.service.priority.normal", loc, new Object[0]);
	else if (service.getPriority() == 3)
            return I18n.get("admin.deploy.label.service.priority.high", loc, new Object[0]);
	else return "";
    }	
	
    /**
     * Only column 0 can be sorted, by category name; any other column returns null.
     */
    protected Compare getCompareObject(int column) {
        Debug.CE.println("Inside compare method");
	switch (column) {
	case 0: return serviceList.new CompareByCategoryName();
	default: return null;
    	}
    }

    /**
     * The value of the event's first parameter that triggers key generation.
     */
    public static final int E_CREATE_NEW_KEY = 1;

    /**
     * Set once in the constructor and used by the key, name and sort methods.
     */
    Deployment deploy = null;
    ServiceList serviceList = null;
}
