/*
 * Reads a whole input file into memory, encrypts it with the provider from CryptoProviderFactory,
 * optionally Base64-encodes the ciphertext, and writes it to a named output file or to standard
 * output. main runs these steps in a fixed order and exits with status 1 when one fails, printing
 * the cause.
 */
package com.solritra.connect.util;

import com.soltedex.connect.common.lib.Base64;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A command line utility to read a file, encrypt its contents, and
 * write the results out to an output stream.
 * <br><br>
 */

public class EncryptFile {

  // Read in an entire file, and return the file contents in a byte array.
  public static byte[] readFileContents(FileInputStream in) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // Loops until read returns -1, appending only the cc bytes actually read, since a read can
    // fill less than the 8192-byte buffer.
    for(;;) {
      int cc = in.read(buf);
      if(cc == -1) break;
      baos.write(buf, 0, cc);
    }
    return baos.toByteArray();
  }

  public static void main(String[] args) {
    boolean base64 = false;
    String inputFile = null;
    String outputFile = null;
      
    // With no arguments there is no input file to open, so the usage line is printed and the tool
    // exits.
    if(args.length < 1) {
      System.out.println("usage: [-b64] inputfile [outputfile]");
      System.exit(1);
    }
      
    // Options may appear anywhere; the first non-option argument is the input file, the second is
    // the output file, and later ones are ignored with a warning. For example, "in.txt -B64
    // out.bin" encrypts in.txt, encodes the result and writes out.bin, because the flag match
    // ignores case.
    for(int argc = 0; argc < args.length; argc++) {
      String arg = args[argc];
      if(arg.startsWith("-")) {
        if("-b64".equalsIgnoreCase(arg)) {
          base64 = true;
        } else {
          System.err.println("Unknown argument ignored: " + arg);
        }
      } else {
        if(inputFile == null) {
          inputFile = arg;
        } else if(outputFile == null) {
          outputFile = arg;
        } else {
          System.err.println("Extra argument ignored: " + arg);
        }
      }
    }

    // Open the input stream.
    FileInputStream instream = null;
    try {
      instream = new FileInputStream(inputFile);
    } catch(Exception x) {
      System.out.println("Error opening input file "+inputFile+": "+x.getMessage());
      System.exit(1);        
    }

    // Open the output stream.
    PrintStream out = null;
    if(outputFile == null) {
      out = System.out;
    } else {
      try {
        out = new PrintStream(outputFile);
      } catch(Exception x) {
        System.out.println("Error opening output file "+outputFile+": "+x.getMessage());
        System.exit(1);        
      }
    }

    // Get a crypto provider.
    CryptoProvider cp = null;
    try {
      // The provider is fetched before the input is read, so a provider failure stops the tool
      // without reading the file.
      cp = CryptoProviderFactory.getCryptoProvider();
    } catch(Exception x) {
      System.out.println("Error getting crypto provider "+x.getMessage());
      System.exit(1);        
    }

    // Read the file contents.
    byte[] inputContents = null;
    try {
      inputContents = readFileContents(instream);
    } catch(Exception x) {
      System.out.println("Error reading input file "+inputFile+": "+x.getMessage());
      System.exit(1);        
    }

    // Encrypt the file contents.
    byte[] cipherBytes = null;
    try {
      cipherBytes = cp.encrypt(inputContents);
    } catch(Exception x) {
      System.out.println("Error encrypting file contents "+x.getMessage());
      System.exit(1);        
    }

    byte[] encodedBytes = null;
    // Encoding comes after encryption, the reverse of DecryptFile's decode-then-decrypt order.
    if(base64) {
      encodedBytes = Base64.encodeBytesToBytes(cipherBytes);
    } else {
      encodedBytes = cipherBytes;
    }
    
    // Write to the output stream.
    try {
      out.write(encodedBytes, 0, encodedBytes.length);
      out.flush();
      // PrintStream does not throw on I/O failure and only sets an error flag, so checkError is
      // what detects a failed write or flush here.
      if(out.checkError()) {
        System.err.println("Error writing file content");
        System.exit(1);
      }
    } catch(Exception x) {
      System.out.println("Error writing file content "+x.getMessage());
      System.exit(1);        
    }

  } // end of main

}
