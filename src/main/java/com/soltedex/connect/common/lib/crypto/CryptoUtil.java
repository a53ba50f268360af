/*
 * Command-line tool that encrypts configuration secrets, run through main, which parses flags and
 * then calls one or more actions in a fixed order: property encryption, password-property
 * encryption, connection-string encryption, then XML attribute toggling. The property and
 * connection-string actions load a properties file, encrypt one value through the configured
 * CryptoProvider or CryptoPasswordHandler, and either print a "<key>.encrypted=<value>" line or
 * rewrite the file so that line holds the new cipher text. The XML action walks a parsed DOM tree
 * and flips each marked element between plain and encrypted text. Key generation and password
 * migration are handed to KeyWriter and UserPasswordMigration, and the program stops once either
 * has run.
 */
package com.soltedex.connect.common.lib.crypto;

import com.solritra.common.lib.Util;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.UserPasswordMigration;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlLeafNode;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;
import com.soltedex.connect.common.net.xml.event.KcXmlEventParser;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CryptoUtil {
    
    /**
     * Property holding the plain connection string that encryptConnectionString reads.
     */
    private static final String DATABASE_CONNECT_KEY = "database.connect";
    /**
     * Property that encryptConnectionString prints or writes with the encrypted connection string;
     * updateFile matches lines by this prefix.
     */
    private static final String DATABASE_CONNECT_ENCRYPTED_KEY = "database.connect.encrypted";

    /**
     * Prints the supported command forms; the args parameter is not read.
     */
    private static void printUsage(String[] args) {
        System.out.println("Usage:");
        System.out.println("");
        System.out.println("Generate an RSA key pair using settings in crypto.properties:");
        System.out.println("\tCryptoUtil -k");
        System.out.println("");
        System.out.println("Generate a secret key for symmetric encryption using settings in crypto.properties:");
        System.out.println("\tCryptoUtil -ks");
        System.out.println("");
        System.out.println("Migrate database passwords to new encryption scheme:");
        System.out.println("\tCryptoUtil -migrate");
        System.out.println("");
        System.out.println("Encrypt connection string using settings in crypto.properties:");
        System.out.println("\tCryptoUtil -c -a database.properties");
        System.out.println("");
        System.out.println("Encrypt property using settings in crypto.properties:");
        System.out.println("\tCryptoUtil -p -a apns.properties propertyname");
        System.out.println("");
        System.out.println("Encrypt password property using corresponding '.encryptor' from properties file:");
        System.out.println("\tCryptoUtil -pe -a crypto.properties propertyname");
        System.out.println("");
        System.out.println("Encrypt/Decrypt encrypted attributes in kcxml file:");
        System.out.println("\tCryptoUtil -x file.kcxml");
    }

    /**
     * Flags are case-insensitive and may appear in any order. The first of -migrate, -k or -ks met
     * in the argument list runs at once and ends the program, ignoring later arguments. Any other
     * argument that is not a flag fills a slot: the XML file if -x came earlier and none is set
     * yet, else the properties file, else the property name, with later names overwriting earlier
     * ones. For example "-p -a apns.properties name" sets encryptProperty and updateFile, propFile
     * "apns.properties" and propName "name".
     */
    public static void main(String[] args) {
      if (args.length < 1) {
          printUsage(args);
      }
      boolean updateFile = false;
      boolean echoConnString = false;
      String xmlFile = null;
      String propFile = null;
      String propName = null;
      boolean encryptConnString = false;
      boolean encryptXml = false;
      boolean encryptProperty = false;
      boolean encryptPasswordProperty = false;
      boolean needPropFile = false;
      try {
          for (String arg : args) {
                if ("-migrate".equalsIgnoreCase(arg)) {
                    UserPasswordMigration.migrate();
                    return;
                }
                if ("-k".equalsIgnoreCase(arg)) {
                    KeyWriter.generateRSAKeysAndSaveToFile();
                    return;
                }
                if ("-ks".equalsIgnoreCase(arg)) {
                    KeyWriter.generateSymmetricKeyAndSave();
                    return;
                }
                // -a switches every action from printing the result to rewriting the properties
                // file.
                if ("-a".equalsIgnoreCase(arg)) {
                    updateFile = true;
                } else if ("-c".equalsIgnoreCase(arg)) {
                    encryptConnString = true;
                } else if ("-ce".equalsIgnoreCase(arg)) {
                    encryptConnString = true;
                    echoConnString = true;
                } else if ("-p".equalsIgnoreCase(arg)) {
                    encryptProperty = true;
                } else if ("-pe".equalsIgnoreCase(arg)) {
                    encryptPasswordProperty = true;
                } else if ("-x".equalsIgnoreCase(arg)) {
                    encryptXml = true;
                } else if (encryptXml && xmlFile == null) {
                    xmlFile = arg;
                } else if (propFile == null) {
                    propFile = arg;
                } else {
                    propName = arg;
                }
            }
        // Several actions can run in one call; each block below is independent and uses the same
        // propFile and propName.
        if (encryptProperty) {
            String encryptedValue = encryptProperty(updateFile, propFile, propName);
            if (!updateFile) {
                System.out.println(propName + ".encrypted=" + encryptedValue);
            }
        }
        
        if (encryptPasswordProperty) {
            String encryptedValue = encryptPasswordProperty(updateFile, propFile, propName);
            if (!updateFile) {
                System.out.println(propName + ".encrypted=" + encryptedValue);
            }
        }
        if (encryptConnString) {
            String encryptedValue = encryptConnectionString(updateFile, propFile, echoConnString);
            if (!updateFile) {
                System.out.println(DATABASE_CONNECT_ENCRYPTED_KEY + "=" + encryptedValue);
            }
        }
        
        String encryptedXmlContent = null;
        // The XML file is overwritten in place with the serialized, toggled document.
        if (encryptXml) {
            if (xmlFile != null) {
                encryptedXmlContent = encryptXmlDocument(xmlFile);
                writeTextFile(xmlFile, encryptedXmlContent);
            }
        }
                
      } catch (Exception e) {
          // Every failure from any action ends here and is only printed, so the program exits
          // normally after an error; actions before the failing one have already taken effect.
          e.printStackTrace();
      }
      
    }
    
    /**
     * Generate a key pair suitable for the given algorithm and key size
     * 
     * @param keyAlgorithm The algorithm to use. For instance: "DSA" "RSA"
     * @param numBits The key size for the generated key.
     */
    private static void generateKeys(String keyAlgorithm, int numBits) throws CryptoException {
    	
    	// Generates a key pair, then rebuilds both keys from their encodings (PKCS#8 for the
    	// private key, X.509 for the public key) through a KeyFactory and prints whether each
    	// rebuilt key equals the original, so the round trip of the encoded forms is checked. Keys
    	// are only printed as format details; nothing is stored.
    	try {
    		KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm);
    	
    		keyGen.initialize(numBits);
    	
    		KeyPair keyPair = keyGen.genKeyPair();
    	
    		PrivateKey privateKey = keyPair.getPrivate();
    		PublicKey publicKey = keyPair.getPublic();
    	
    		System.out.println("\nGenerating key/value pair using " + 
    		     privateKey.getAlgorithm() + " algorithm"); 
			
    		byte[] privateKeyBytes = privateKey.getEncoded();
    		byte[] publicKeyBytes = publicKey.getEncoded();
    		
    		String formatPrivate = privateKey.getFormat();
    	    String formatPublic = publicKey.getFormat();

    		System.out.println("  Private Key Format : " + formatPrivate);
    	    System.out.println("  Public Key Format  : " + formatPublic);
    		
    		KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
    	    
    	    EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);

    	    PrivateKey restoredPrivateKey = keyFactory.generatePrivate(privateKeySpec);
    	    
    	    EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);

    	    PublicKey restoredPublicKey = keyFactory.generatePublic(publicKeySpec);
    	    
    	    System.out.println("  Are both private keys equal? " + privateKey.equals(restoredPrivateKey));     	    
    	    System.out.println("  Are both public keys equal? " + publicKey.equals(restoredPublicKey));
		
		} catch (InvalidKeySpecException specException) {
			throw new CryptoException("Invalid Key Spec Exception", specException);
    	} catch (NoSuchAlgorithmException e) {
			throw new CryptoException("No such algorithm: " + keyAlgorithm, e);
		}
    	
    } 
	
    /**
     * The file must exist and define a non-empty database.connect, otherwise a CryptoException
     * names the missing piece. If the password between the first '/' and the following '@' is
     * empty or absent, it is asked for on the console and spliced in before encrypting. The result
     * comes from encryptAndBase64EncodeForDB and, when addToFile is set, is also written back
     * under database.connect.encrypted.
     */
    private static String encryptConnectionString(boolean addToFile, String propFile, boolean echoConnStr) throws CryptoException {
        if (propFile != null && new File(propFile).exists()) {
            Properties props = new CRMProperties(propFile);
            String connString = props.getProperty(DATABASE_CONNECT_KEY);
            String encryptedConnStr = null;
            if (connString != null && connString.length() != 0) {
                try {
                    // if pwd is missing from connection string, request it
                    String password = fetchPassword(connString);
                    if (password == null || password.length() == 0) {
                        // Only a non-empty typed password is inserted; an empty one leaves the
                        // connection string as it was, and it is encrypted unchanged.
                        password = requestPassword();
                        if (password != null && password.length() > 0)
                            connString = replacePassword(connString, password);
                    }
                    
                    if (echoConnStr)
                        System.out.println ("ConnStr:" + connString );
                    
                    CryptoProvider crypto = CryptoProviderFactory.getCryptoProvider();
                    encryptedConnStr = crypto.encryptAndBase64EncodeForDB(connString);
                    if (addToFile) {
                        updateFile(propFile, encryptedConnStr);
                    }
                    return encryptedConnStr;
                } catch (UnsupportedEncodingException e) {
                    throw new CryptoException("Can't convert encrypted bytes to String", e);
                } catch (IOException e) {
                    throw new CryptoException ("Can't process file database.properties", e);
                }
            } else {
                throw new CryptoException("Key <" + DATABASE_CONNECT_KEY + "> is missing from " + propFile);
            }
        } else {
            throw new CryptoException("Can't find properties file:" +propFile);
        }
    }

    
    // masks user input
    private static String requestPassword() throws CryptoException {
        // Reads the password twice with echo turned off and repeats both prompts until the two
        // entries match, then returns the first entry. Without an interactive console, as when
        // input is piped, it throws instead of reading.
        Console console;
        char[] password1 = null;
        char[] password2 = null; 
        if ((console = System.console()) != null) {
            boolean first = true;
            String pwd1;
            String pwd2;
            while (true) {
                if (!first) {
                    System.out.println("Password and confirmation password are different. Please repeat...");
                    System.out.println("");
                }
                password1 = console.readPassword("[%s]", "Please enter database password: ");
                password2 = console.readPassword("[%s]", "Please confirm database password: ");
                pwd1 = String.valueOf(password1);
                pwd2 = String.valueOf(password2);
                first = false;
                if (pwd1.equals(pwd2)) {
                    break;
                }
            }
            String result = null;
            if (password1 != null) {
                result = String.valueOf(password1);
            }
            return result;
        } else {
            throw new CryptoException("System input stream not available. This is not a true system console?");
        }
    }

    // the password is expected to in an URL define with the pattern: /password@
    private static String fetchPassword(String connString) {
       // Takes the text between the first '/' and the first '@' after it. For "usr/pw@host"
       // idxSlash is 3 and idxAt is 6, giving "pw"; for "usr/@host" it gives an empty string, and
       // with no '/' or no later '@' it returns null. Both empty and null make
       // encryptConnectionString prompt for a password.
       String password = null;
       if (connString != null) {
           int idxSlash = connString.indexOf('/');
           int idxAt = -1;
           if (idxSlash >= 0) {
               idxAt = connString.indexOf('@', idxSlash);
               if (idxAt > 0) {
                   // grab the pwd
                   password = connString.substring(idxSlash +1, idxAt);
               }
           }
       }
       return password;
    }

    private static String replacePassword(String connString, String password) {
        StringBuilder sb = new StringBuilder();
        if (connString != null) {
            int idxSlash = connString.indexOf('/');
            int idxAt = -1;
            if (idxSlash >= 0) {
                idxAt = connString.indexOf('@', idxSlash);
                if (idxAt > 0) {
                    // put the pwd between '/' and '@'
                    sb.append(connString.substring(0,idxSlash + 1))
                      .append(password)
                      .append(connString.substring(idxAt));
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : connString;
    }
    
    /**
     * Rebuilds the whole file in memory, replacing the value of each line that starts with
     * database.connect.encrypted, or appending such a line if none starts with it, and then
     * overwrites the file. Lines are rejoined with the platform line separator, so the original
     * line endings are not kept. If a matching line has no '=', the exception is thrown before
     * writing, so the file stays untouched.
     */
    private static void updateFile(String fileName, String encryptedConnString) throws IOException, CryptoException {
        StringBuilder contents = new StringBuilder();
        File aFile = new File(fileName);
        boolean connStrExists = false;
        BufferedReader input =  new BufferedReader(new FileReader(aFile));
        try {
          String line = null; 
          while (( line = input.readLine()) != null) {
            if (line.startsWith(DATABASE_CONNECT_ENCRYPTED_KEY)) {
                int idx=line.indexOf('=');
                if (idx >= 0) {
                    line = DATABASE_CONNECT_ENCRYPTED_KEY + "=" + encryptedConnString;
                } else {
                    // throw an exception
                    throw new CryptoException(" Can't find '=' character in " + DATABASE_CONNECT_ENCRYPTED_KEY + " definition");
                }
                connStrExists = true;
            }
            contents.append(line);
            contents.append(System.getProperty("line.separator"));
          }
          // did not find DATABASE_CONNECT_ENCRYPTED_KEY, so let's add it
          if (!connStrExists) {
              line = DATABASE_CONNECT_ENCRYPTED_KEY + "=" + encryptedConnString;
              contents.append(line);
              contents.append(System.getProperty("line.separator"));
          }
        }
        finally {
          // The reader is closed before writeTextFile opens the same file for writing.
          input.close();
        }

        //now overwrite the file with the new content
        writeTextFile(fileName, contents.toString());
    }
    
    /**
     * Replaces the whole file with content using the platform default charset, creating it if
     * absent; the writer is closed even when write fails.
     */
    public static void writeTextFile(String fileName, String content) throws IOException {
        FileWriter fw = null;
        try {
            fw = new FileWriter(fileName);
            fw.write(content);
        } finally {
            if (fw != null) {
                fw.close(); 
            }
        }
    }
    
    /**
     * Rewrites each line of the file as "<line>=<encrypted line>", with the value from
     * encryptAndBase64Encode. Errors are only printed, and the file is still rewritten with
     * whatever lines were processed before a failure.
     */
    private static void encodeContent(String filename) {
        StringBuilder contents = new StringBuilder();
        File aFile = null;
        BufferedReader input = null;
        
        try {
            aFile = new File(filename); 
            input =  new BufferedReader(new FileReader(aFile));
            String line = null; 
            CryptoProvider crypto = CryptoProviderFactory.getCryptoProvider();
            while (( line = input.readLine()) != null) {
                contents.append(line).append('=');
                contents.append(crypto.encryptAndBase64Encode(line));
                contents.append(Util.newLine);
            } 
        } 
        catch (IOException ex) {
            ex.printStackTrace();
        } 
        catch (CryptoException e) {
            e.printStackTrace();
        }
        finally {
          if (input != null) {
            try {
                input.close(); 
            } catch (IOException e) {
                e.printStackTrace();
            }
          }
        }
        try {
            //now write the encrypted content back to the file 
            writeTextFile(filename, contents.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Loads the whole file as text, parses it without validation, and passes each element directly
     * under the root to processXmlElement, which recurses into the deeper levels. The root
     * element's own attributes are never checked, only those of its descendants. The changed DOM
     * is returned as text for main to write back.
     */
    private static String encryptXmlDocument(String xmlFile) throws KcXmlException, CryptoException, TransformerException {
        CryptoProvider cp = CryptoProviderFactory.getCryptoProvider();
        NonValidatingDOMParser parser = new NonValidatingDOMParser();
        String xml = KcXmlEventParser.getContents(new File(xmlFile));
        Document doc = parser.parseContent(xml);
        Node documentNode = doc.getDocumentElement();
        NodeList children = documentNode.getChildNodes();
        for (int i=0;i < children.getLength(); i++) {
            Node node = children.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) node;
                    processXmlElement(element, cp);
                    break;
                    
            }
        }
        
        return getStringFromDocument(doc);
    }
    
    /**
     * Runs an identity Transformer over the DOM to serialize it into a string; no output
     * properties are set, so the factory's default settings for indentation and the XML
     * declaration apply.
     */
    public static String getStringFromDocument(Document doc) throws TransformerException   
    {   
        DOMSource domSource = new DOMSource(doc);   
        StringWriter writer = new StringWriter();   
        StreamResult result = new StreamResult(writer);   
        TransformerFactory tf = TransformerFactory.newInstance();   
        Transformer transformer = tf.newTransformer();   
        transformer.transform(domSource, result);   
        return writer.toString();   
    }
    
    /**
     * Visits children before the element itself, so nested marked elements are toggled first. An
     * element marked encrypted="true" or "yes" is decrypted and re-marked encrypt="true";
     * otherwise one marked encrypt="true" or "yes" is encrypted and re-marked encrypted="true".
     * Running the tool twice on a file therefore restores the original values. The encrypted check
     * comes first, so an element carrying both attributes is decrypted.
     */
    private static void processXmlElement(Element element, CryptoProvider cp) throws KcXmlException, CryptoException {
        // check children
        if (element.hasChildNodes()) {
            NodeList children = element.getChildNodes();
            for (int i=0;i < children.getLength(); i++) {
                Node node = children.item(i);
                switch (node.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        Element childElement = (Element) node;
                        processXmlElement(childElement, cp);
                        break;
                }
            }
        }
        // current node
        element.getTagName();
        String encryptAttr = element.getAttribute("encrypt");
        String encryptedAttr = element.getAttribute("encrypted");
        KcXmlLeafNode leaf = new KcXmlLeafNode(element);
        // The value is read before the attribute checks, so it is computed even for elements that
        // carry neither marker.
        String value = leaf.getValue();
        
        if ("true".equalsIgnoreCase(encryptedAttr) || "yes".equalsIgnoreCase(encryptedAttr)) {
            value = cp.decryptFromBase64Encoded(value);
            element.removeAttribute("encrypted");
            element.setAttribute("encrypt", "true");
            // setTextContent replaces all child nodes of the element with a single text node
            // holding the new value.
            element.setTextContent(value);
        } else if ("true".equalsIgnoreCase(encryptAttr) || "yes".equalsIgnoreCase(encryptAttr)) {
            value = cp.encryptAndBase64Encode(value);
            element.removeAttribute("encrypt");
            element.setAttribute("encrypted", "true");
            element.setTextContent(value);
        }       
    }
    
    /**
     * Needs a non-blank value for propName, else it throws naming the key and file. The value is
     * encrypted with the provider's encryptAndBase64EncodeForDB and, when addToFile is set, stored
     * under "<propName>.encrypted" by the three-argument updateFile; the plain entry is left in
     * the file.
     */
    private static String encryptProperty(boolean addToFile, String propFile, String propName) throws CryptoException {
        Properties props = new CRMProperties(propFile);
        String propVal = props.getProperty(propName);
        String cipherText = null;
        if (propVal != null && propVal.trim().length() != 0) {
            try {
                CryptoProvider crypto = CryptoProviderFactory.getCryptoProvider();
                // A null provider is reported as a CryptoException here rather than failing on the
                // encrypt call.
                if (crypto == null) {
                    throw new CryptoException("Unable to find provider");
                }
                cipherText = crypto.encryptAndBase64EncodeForDB(propVal);
                if (addToFile) {
                    updateFile(propFile, propName, cipherText);
                }
                return cipherText;
            } catch (UnsupportedEncodingException e) {
                throw new CryptoException("Can't convert encrypted bytes to String", e);
            } catch (IOException e) {
                throw new CryptoException ("Can't process file database.properties", e);
            }
        } else {
            throw new CryptoException("Key <" + propName + "> is missing from " + propFile);
        }
    }

    /**
     * Generate the encrypted value for password properties. The encryption is
     * delegated to CryptoPasswordHandler, which is given the property name, its
     * value and all properties of the file, so it can use the corresponding
     * '.encryptor' entry.
     */
    private static String encryptPasswordProperty(boolean addToFile, String propFile, String propName) throws CryptoException {
        Properties props = new CRMProperties(propFile);
        String propVal = props.getProperty(propName);
        String cipherText = null;
        // Whitespace-only values count as missing, like in encryptProperty; the untrimmed value is
        // what gets encrypted.
        if (propVal != null && propVal.trim().length() != 0) {
            try {                
                cipherText = CryptoPasswordHandler.encryptPassword(propName, propVal, props);
                if (addToFile) {
                    updateFile(propFile, propName, cipherText);
                }
                return cipherText;
            } catch (UnsupportedEncodingException e) {
                throw new CryptoException("Can't convert encrypted bytes to String", e);
            } catch (IOException e) {
                throw new CryptoException ("Can't process file database.properties", e);
            }
        } else {
            throw new CryptoException("Key <" + propName + "> is missing from " + propFile);
        }
    }
    
    /**
     * Works like the connection-string updateFile but for the key "<propName>.encrypted": for
     * propName "apns.password" it rewrites or appends "apns.password.encrypted=<cipherText>".
     * Matching is by prefix, so any line starting with that key text is rewritten to the exact
     * key. A matching line without '=' aborts before the file is written.
     */
    private static void updateFile(String fileName, String propName, String cipherText) throws IOException, CryptoException {
        StringBuilder contents = new StringBuilder();
        String propNameEncrypted = propName + ".encrypted";
        File aFile = new File(fileName);
        boolean found = false;
        BufferedReader input =  new BufferedReader(new FileReader(aFile));
        try {
          String line = null; 
          while (( line = input.readLine()) != null) {
            if (line.startsWith(propNameEncrypted)) {
                int idx=line.indexOf('=');
                if (idx >= 0) {
                    line = propNameEncrypted + "=" + cipherText;
                } else {
                    // throw an exception
                    throw new CryptoException(" Can't find '=' character in " + propNameEncrypted + " definition");
                }
                found = true;
            }
            contents.append(line);
            contents.append(System.getProperty("line.separator"));
          }
          // did not find propNameEncrypted, so let's add it
          if (!found) {
              line = propNameEncrypted + "=" + cipherText;
              contents.append(line);
              contents.append(System.getProperty("line.separator"));
          }
        }
        finally {
          input.close();
        }

        //now overwrite the file with the new content
        writeTextFile(fileName, contents.toString());
    }

}
