/*
 * Loads an XSL stylesheet and an XML document from files into strings, sets up an XSLTransformer
 * with the stylesheet and prints the transformed result, as a command-line check. setUpXSLT runs
 * before transform, and the optional third argument is passed as the base URI, or null when it is
 * absent. Each failure prints its stack trace and then every nested cause. Read failures exit with
 * status 1, while setup and transform failures only return.
 */
package com.solritra.connect.util;

import com.soltedex.connect.common.net.xml.XSLTransformer;

import java.io.FileReader;
import java.io.IOException;

public class XslTest {
    private static int BUFSIZ = 2048;
    
    private static String fileToString(String filename) throws IOException {
        FileReader r = null;
        try {
            r = new FileReader(filename);
            
            char[] cbuf = new char[BUFSIZ];
            StringBuffer buf = new StringBuffer();
            
            int cc;
            // Reads at most BUFSIZ chars per call until -1, decoding with the platform default
            // charset.
            while(-1 != (cc = r.read(cbuf,0,BUFSIZ))) {
                buf.append(cbuf,0,cc);
            }
            
            return buf.toString();
        }
        finally {
            // r stays null when the FileReader constructor throws, for example for a missing file,
            // so there is nothing to close.
            if (r != null) {
                r.close();
            }
        }
    }

    public static void main(String[] args) {

        // With fewer than two arguments the program exits with status 1 before reading anything.
        if (args.length < 2) {
            System.out.println("Usage: XSL-File XML-File [Base URI]");
            System.exit(1);
        }

        String xslFilename = args[0];
        String baseURI = null;
        
        if (args.length > 2) {
            baseURI = args[2];
        }
        
        System.out.println("Reading xsl file: " + xslFilename);
        System.out.println("Base URI for xsl file: " + baseURI);
        
        String xslFile = null;
        try {
            xslFile = fileToString(xslFilename);
            System.out.println("Got " + xslFile.length() + " chars");
        }
        catch (IOException x) {
            x.printStackTrace();
            // Walks the getCause chain until it reaches null, printing each nested exception in
            // turn.
            for (Throwable th=x.getCause();th != null;th=th.getCause()) {
                System.out.println("Inner Exception:");
                th.printStackTrace();
            }
            System.exit(1);
        }
        
        String xmlFilename = args[1];
        System.out.println("Reading xml file: " + xmlFilename);
        String xmlFile = null;
        try {
            xmlFile = fileToString(xmlFilename);
            System.out.println("Got " + xmlFile.length() + " chars");
        }
        catch (IOException x) {
            x.printStackTrace();
            for (Throwable th=x.getCause();th != null;th=th.getCause()) {
                System.out.println("Inner Exception:");
                th.printStackTrace();
            }
            System.exit(1);
        }

        System.out.println("Creating XSLTransformer");
        
        XSLTransformer trans = new XSLTransformer();
        
        System.out.println("Set up XSLT...");
        String result = null;
        try {
            trans.setUpXSLT(xslFile,baseURI);
        }
        catch (Exception x) {
            x.printStackTrace();
            for (Throwable th=x.getCause();th != null;th=th.getCause()) {
                System.out.println("Inner Exception:");
                th.printStackTrace();
            }
            // Returning here instead of calling System.exit leaves the exit status at 0.
            return;
        }
        
        try {
            result = trans.transform(xmlFile,xslFile,false);
            System.out.println("RESULTS:");
            System.out.println(result);
        }
        catch (Exception x) {
            x.printStackTrace();
            for (Throwable th=x.getCause();th != null;th=th.getCause()) {
                System.out.println("Inner Exception:");
                th.printStackTrace();
            }
        }
        

    }

}
