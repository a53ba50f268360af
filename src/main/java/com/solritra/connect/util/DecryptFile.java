package com.solritra.connect.util;

import com.soltedex.connect.common.lib.Base64;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A command line utility to read a file, decrypt its contents, and
 * write the results out to an output stream. It is meant to decrypt
 * a file that was encrypted with the companion utility EncryptFile.
 * <br><br>
 */

public class DecryptFile {
  /**
   * Read an entire file, and return the file contents in a byte array.
   *
   * @param in The FileInputStream to read from.
   * @return   The byte array containing the file contents.
   */
  public static byte[] readFileContents(FileInputStream in) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for(;;) {
      int cc = in.read(buf);
      if(cc == -1) break;
      baos.write(buf, 0, cc);
    }
    return baos.toByteArray();
  }
  
  /**
   * Read a file and decrypt its contents, writing the decrypted contents
   * to the output stream.
   *
   * @param args The command line arguments.
   */
  public static void main(String[] args) {
    boolean base64 = false;
    String inputFile = null;
    String outputFile = null;
      
    // With no arguments the usage text is printed and the process exits with status 1.
    if(args.length < 1) {
      System.out.println("usage: [-b64] inputfile [outputfile]");
      System.exit(1);
    }
      
    for(int argc = 0; argc < args.length; argc++) {
      String arg = args[argc];
      // Options are recognized anywhere on the line; "-b64" matches regardless of case and other
      // dash arguments are only warned about.
      if(arg.startsWith("-")) {
        if("-b64".equalsIgnoreCase(arg)) {
          base64 = true;
        } else {
          System.err.println("Unknown argument ignored: " + arg);
        }
      } else {
        // The first bare argument is the input and the second the output; further ones are ignored
        // with a warning.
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
    // Standard output is used when no output file is named, and error messages also print there.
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
    // The provider is obtained before reading so that a provider failure exits without doing the
    // read.
    try {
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

    byte[] decodedBytes = null;
    // Base64 decoding must happen before decryption, reversing EncryptFile, which encodes after
    // encrypting; the -b64 flag must match the one used to encrypt.
    if(base64) {
      decodedBytes = Base64.decode(inputContents);
    } else {
      decodedBytes = inputContents;
    }
    
    // Decrypt the file contents.
    byte[] clearBytes = null;
    try {
      // Any decryption failure, such as input not produced by the matching encrypt, ends the
      // process with status 1.
      clearBytes = cp.decrypt(decodedBytes);
    } catch(Exception x) {
      System.out.println("Error decrypting file contents "+x.getMessage());
      System.exit(1);        
    }

    // Write to the output stream.
    try {
      // Writes the clear bytes exactly, with no trailing newline, and flushes the possibly
      // buffered PrintStream.
      out.write(clearBytes, 0, clearBytes.length);
      out.flush();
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
