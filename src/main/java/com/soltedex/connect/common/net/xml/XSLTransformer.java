/*
 * Wraps an XSLTransform engine from XSLTransformFactory so callers can set up a stylesheet once
 * and then run it over XML strings. A caller either hands stylesheet text to setUpXSLT or passes
 * an XML document to setAssociatedStylesheet, then calls transform, which can drop the leading XML
 * declaration from the result. setUpXSLT and transform are synchronized on the instance, so one
 * object can be shared but runs one of them at a time against its single engine. Error listeners
 * given to the constructor reach the engine once, at construction. The main method and its helpers
 * run sample transforms read from local files and from a URL.
 */
package com.soltedex.connect.common.net.xml;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.UniqueIdGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class XSLTransformer extends CRMObject
{
  // ===========================================================
  // static class members
  // ===========================================================
  private static UniqueIdGenerator uniqueID;
  
  // ===========================================================
  // class members
  // ===========================================================
  private XSLTransform transformer = XSLTransformFactory.create();
  private ErrorListener compilerErrorListenerL;
  private ErrorListener executorErrorListener;

  // ===========================================================
  // constructor(s)/destructor
  // ===========================================================
  public XSLTransformer()
  {
    // With no listeners, the engine receives null for both.
    this(null, null);
  }
  
  public XSLTransformer(ErrorListener xslCompilerEL, ErrorListener xslExecutorEL)
  {
    // Recreates the static generator shared with every other instance, so task ids logged after
    // this point come from the new generator.
    uniqueID = new UniqueIdGenerator(1);
    
    compilerErrorListenerL = xslCompilerEL;
    executorErrorListener = xslExecutorEL;
    
    // Listeners reach the engine only here; the setters below update only these fields.
    transformer.setCompilerErrorListener(compilerErrorListenerL);
    transformer.setExecutorErrorListener(executorErrorListener);
  }

  public ErrorListener getCompilerErrorListenerL()
  {
    return this.compilerErrorListenerL;
  }
  
  public void setCompilerErrorListenerL(ErrorListener compilerErrorListenerL)
  {
    this.compilerErrorListenerL = compilerErrorListenerL;
  }

  public ErrorListener getExecutorErrorListener()
  {
    return this.executorErrorListener;
  }
  
  public void setExecutorErrorListener(ErrorListener executorErrorListener)
  {
    this.executorErrorListener = executorErrorListener;
  }
  
  /**
   * Trims the stylesheet text, wraps it in a StreamSource and hands it to the engine. Being
   * synchronized like transform, it never runs while a transform is using the same engine.
   */
  public synchronized void setUpXSLT(String xslt, String baseURI)
  throws KcXmlException
  {
    StringReader reader = null;
    
    try
    {
      if (xslt != null) {
        // Trimming removes leading whitespace, which would otherwise come before an XML
        // declaration that must open the text.
        xslt = xslt.trim();
      }
      reader = new StringReader(xslt);
      Source src = new StreamSource(reader);
      // The base URI becomes the source's system id, against which relative references in the
      // stylesheet are resolved; a null or empty value leaves it unset.
      if (baseURI != null && baseURI.length() > 0) {
        src.setSystemId(baseURI);
      }

      transformer.setUpXSLT(src);
    }
    finally
    {
      // Runs whether or not the engine throws.
      Util.close(reader);
    }
  }

  /**
   * Overload that passes no base URL.
   */
  public String transform(String xmlFile, String xslFile, boolean returnXmlHeader)
  throws KcXmlException
  {
    return transform(xmlFile, xslFile, null, returnXmlHeader);
  }
  
  /**
   * Trims the stylesheet argument, logs the start and, at the more verbose level, the input XML,
   * runs the engine on both strings, then keeps or strips the leading declaration of the result.
   */
  public synchronized String transform(String xmlFile, String xslFile, String baseUrl, boolean returnXmlHeader)
  throws KcXmlException
  {
    long startMS = 0;
    long taskID = 0;
    if (xslFile != null) {
        xslFile = xslFile.trim();
    }
    
    
    if (Debug.XML.isEnabled())
    {
      // The time and task id are taken only when XML debugging is on; otherwise both stay 0.
      startMS = CRMTime.getCurrentMillis();
      taskID = uniqueID.getNextId();
      
      Debug.XML.println("Starting xsl transform taskID:{0} at {1} ms", new Object[]
                                                                                {
                                                                              Long.valueOf(taskID), Long.valueOf(startMS)
                                                                                });
    }
    
    
    
    if (Debug.XMLVV.isEnabled())
    {
      Debug.XMLVV.println("Starting XSLT on XML:" + Util.newLine + "{0}", new Object[]
                                                                                   {
                                                                                 xmlFile
                                                                                   });
    }

    String result = transformer.transform(xmlFile, xslFile);

    if (Debug.XML.verbose)
    {
      Debug.XML.println("Finished xsl transform taskID:{0} duration {1} ms", new Object[]
                                                                                        {
                                                                                      Long.valueOf(taskID), Long.valueOf(CRMTime.getCurrentMillis() - startMS)
                                                                                        });
    }
    
    // Example: with false, "<?xml version="1.0"?><r/>" comes back as "<r/>".
    if (returnXmlHeader) {
      return result;
    }
    return stripHeader(result);
  }
  
  /**
   * Removes only the first processing instruction, and only when the text starts exactly with
   * "<?"; leading whitespace or a missing "?>" leaves the text unchanged, and null stays null.
   * Anything after "?>", such as a newline, is kept.
   */
  private String stripHeader(String xml)
  {
    if (xml == null) {
      return null;
    }
    String result = xml;
    if (result.startsWith("<?")) {
      int index = result.indexOf("?>");
      if (index > 0) {
        result = result.substring(index + 2);
      } 
    }
    return result;
  }
  
  // ===========================================================
  // Utility method(s) 
  // ===========================================================
  public static void main(String[] args)
  {
    try
    {
      testChaseXsl();
      testXSLT1();
      
      testMultipleXSLT();
      testWOXml();
      
      testWOXsl1();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Sets up a stylesheet, then transforms one document and keeps the XML declaration.
   */
  private static void testXSLT1()
  throws KcXmlException
  {
    XSLTransformer tf = new XSLTransformer();
    String xsl = tf.getContents(new File("E:\\bsts\\kct\\src\\tests\\xsl\\xsl1\\issue.xsl"));
    tf.setUpXSLT(xsl, null);
    String xml1 = tf.getContents(new File("E:\\bsts\\kct\\src\\tests\\xsl\\xsl1\\issue.xml"));
    System.out.println(tf.transform(xml1, null, true));
  }
  
  /**
   * Reuses one stylesheet for two documents, stripping the declaration from the first result only.
   */
  private static void testMultipleXSLT()
  throws KcXmlException
  {
    XSLTransformer tf = new XSLTransformer();
    String xsl = tf.getContents(new File("E:\\bsts\\kct\\src\\tests\\xsl\\xsl2\\summarize.xsl"));
    tf.setUpXSLT(xsl, null);
    String xml1 = tf.getContents(new File("E:\\bsts\\kct\\src\\tests\\xsl\\xsl2\\books.xml"));
    String xml2 = tf.getContents(new File("E:\\bsts\\kct\\src\\tests\\xsl\\xsl2\\othello.xml"));
    System.out.println(tf.transform(xml1, null, false));
    System.out.println(tf.transform(xml2, null, true));
  }
  
  /**
   * Passes no XML and gives the stylesheet text as the second transform argument, without calling
   * setUpXSLT first.
   */
  private static void testWOXml()
  throws KcXmlException
  {
    XSLTransformer tf = new XSLTransformer();
    String xsl = tf.getContents(new File("E:\\bsts\\kct\\src\\tests\\xsl\\xsl2\\tour.xsl"));
    System.out.println(tf.transform(null, xsl, false));
  }
  
  private static void testWOXsl()
  throws KcXmlException
  {
    XSLTransformer tf = new XSLTransformer();
    String xml1 = tf.getContents(new File("E:\\bsts\\kct\\src\\tests\\xsl\\xsl1\\issuewxsl.xml"));
    
    tf.setAssociatedStylesheet(xml1, "file:///E:/bsts/kct/src/tests/xsl/xsl1/");

    System.out.println(tf.transform(xml1, null, false));
  }
  
  /**
   * Fetches XML over HTTP, passes it to setAssociatedStylesheet with a base URL, then transforms
   * the same text.
   */
  private static void testWOXsl1()
  throws KcXmlException
  {
    XSLTransformer tf = new XSLTransformer();
    String xml1 = tf.fetchContent("http://localhost/issuewxsl.xml");
    
    tf.setAssociatedStylesheet(xml1, "http://localhost/");

    System.out.println(tf.transform(xml1, null, false));
  }
  
  private static void testChaseXsl()
  throws KcXmlException
  {
    XSLTransformer tf = new XSLTransformer();
    String xsl = tf.getContents(new File("E:\\bsts\\kct\\issues\\sample\\issue1.xsl"));
    tf.setUpXSLT(xsl, null);
    String xml1 = tf.getContents(new File("E:\\bsts\\kct\\issues\\sample\\issue2.xml"));
    System.out.println(tf.transform(xml1, null, true));
  }
  
  /**
   * Reads the file with the platform default charset and appends the platform line separator after
   * every line, so the result ends with a separator even when the file does not. On an IOException
   * the stack trace is printed and whatever was read so far is returned, which is an empty string
   * if opening failed.
   */
  private String getContents(File aFile) {
    StringBuilder contents = new StringBuilder();
    
    try {
      //use buffering, reading one line at a time
      //FileReader always assumes default encoding is OK!
      BufferedReader input =  new BufferedReader(new FileReader(aFile));
      try {
        String line = null; //not declared within while loop
        /*
        * readLine is a bit quirky :
        * it returns the content of a line MINUS the newline.
        * it returns null only for the END of the stream.
        * it returns an empty String if two newlines appear in a row.
        */
        while (( line = input.readLine()) != null){
          contents.append(line);
          contents.append(System.getProperty("line.separator"));
        }
      }
      finally {
        input.close();
      }
    }
    catch (IOException ex){
      ex.printStackTrace();
    }
    
    return contents.toString();
  }
  
  /**
   * Wraps the XML text in a StreamSource whose system id is the base URL that URLLink derives from
   * the given URI, then passes it to the engine. Unlike setUpXSLT, this method is not synchronized
   * and does not trim the text.
   */
  public void setAssociatedStylesheet(String content, String uris)
    throws KcXmlException
  {
    StringReader reader = null;
    
    try
    {
      String uriBase = null;
      reader = new StringReader(content);
      Source src = new StreamSource(reader);
      uriBase = URLLink.getBaseUrl(uris);
      src.setSystemId(uriBase);
          
      transformer.setAssociatedStylesheet(src);
    }
    finally
    {
      Util.close(reader);
    }
  }  
    
  /**
   * A null argument returns false. Example: in a long document, a stylesheet instruction that
   * starts at position 320 is not found.
   */
  public static boolean hasAssociatedStylesheet(String content)
  {
    // only the first 300 characters are searched for the processing instruction
    return ((content != null) && (content.substring(0, Math.min(300, content.length())).indexOf("<?xml-stylesheet") >= 0));
  }

    /**
     * Handles lines the same way as getContents but reads from a URL stream with the default
     * charset. A malformed URL or a read failure is printed and returns the text read so far.
     */
    private String fetchContent(String urlToFetch) {
        StringBuffer sb = new StringBuffer();
        URL url;
        try {
            url = new URL(urlToFetch);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append(System.getProperty("line.separator"));
            }
            in.close();
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return sb.toString();
    }
  
}
