package com.solritra.connect.util;

import com.soltedex.connect.common.lib.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A command line utility to read a file, encode its contents into Base64,
 * and write the results out to an output stream.
 * <br><br>
 */

public class EncodeFile {
  /**
   * Read an entire file, and return the file contents in a byte array.
   *
   * @param in The FileInputStream to read from.
   * @return   The byte array containing the file contents.
   */
  public static byte[] readFileContents(FileInputStream in) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // Reads until end of stream; the whole file ends up in memory and an empty file gives an empty
    // array.
    for(;;) {
      int cc = in.read(buf);
      if(cc == -1) break;
      baos.write(buf, 0, cc);
    }
    return baos.toByteArray();
  }

  /**
   * Read a file and, if requested, encode its contents into Base64,
   * writing the result to the output stream.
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
      // Any dash-prefixed argument counts as an option, and "-b64" is matched ignoring case.
      if(arg.startsWith("-")) {
        if("-b64".equalsIgnoreCase(arg)) {
          base64 = true;
        } else {
          System.err.println("Unknown argument ignored: " + arg);
        }
      } else {
        // The first bare argument is the input, the second the output, and any more are ignored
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
    // Output defaults to standard output, which also receives the error messages.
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

    // Read the file contents.
    byte[] inputContents = null;
    try {
      inputContents = readFileContents(instream);
    } catch(Exception x) {
      System.out.println("Error reading input file "+inputFile+": "+x.getMessage());
      System.exit(1);        
    }

    byte[] encodedBytes = null;
    // Without -b64 the bytes pass through unchanged, so the tool only copies the file.
    if(base64) {
      encodedBytes = Base64.encodeBytesToBytes(inputContents);
    } else {
      encodedBytes = inputContents;
    }
    
    // Write to the output stream.
    try {
      // No newline is appended to the encoded text; the flush pushes out anything the PrintStream
      // buffered.
      out.write(encodedBytes, 0, encodedBytes.length);
      out.flush();
    } catch(Exception x) {
      System.out.println("Error writing file content "+x.getMessage());
      System.exit(1);        
    }

  } // end of main

}
