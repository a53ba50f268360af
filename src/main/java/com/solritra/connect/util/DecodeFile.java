package com.solritra.connect.util;

import com.soltedex.connect.common.lib.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A command line utility to read a file, decode its contents from Base64,
 * and write the results out to an output stream.
 * <br><br>
 */

public class DecodeFile {
  /**
   * Read an entire file, and return the file contents in a byte array.
   *
   * @param in The FileInputStream to read from.
   * @return   The byte array containing the file contents.
   */
  public static byte[] readFileContents(FileInputStream in) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // Reads until read returns -1; a zero-length file yields an empty array, and the whole file is
    // held in memory.
    for(;;) {
      int cc = in.read(buf);
      if(cc == -1) break;
      baos.write(buf, 0, cc);
    }
    return baos.toByteArray();
  }

  /**
   * Read a file and, if requested, decode its contents from Base64,
   * writing the result to the output stream.
   *
   * @param args The command line arguments.
   */
  public static void main(String[] args) {
    boolean base64 = false;
    String inputFile = null;
    String outputFile = null;
      
    // With no arguments the usage text is printed and the process exits with status 1 before any
    // file is touched.
    if(args.length < 1) {
      System.out.println("usage: [-b64] inputfile [outputfile]");
      System.exit(1);
    }
      
    for(int argc = 0; argc < args.length; argc++) {
      String arg = args[argc];
      // Any argument beginning with "-" is treated as an option, so an input file name starting
      // with a dash cannot be given.
      if(arg.startsWith("-")) {
        if("-b64".equalsIgnoreCase(arg)) {
          base64 = true;
        } else {
          System.err.println("Unknown argument ignored: " + arg);
        }
      } else {
        // The first bare argument is the input and the second the output; with only options given,
        // inputFile stays null and opening it fails below.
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
    // Without an output file the bytes go to standard output, which is also where the error
    // messages go, so errors mix with data.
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

    byte[] decodedBytes = null;
    // Without -b64 the input is copied through unchanged, so the tool then just copies the file.
    if(base64) {
      decodedBytes = Base64.decode(inputContents);
    } else {
      decodedBytes = inputContents;
    }
    
    // Write to the output stream.
    try {
      // Writes raw bytes with no line ending added, then flushes because the PrintStream may
      // buffer.
      out.write(decodedBytes, 0, decodedBytes.length);
      out.flush();
    } catch(Exception x) {
      System.out.println("Error writing file content "+x.getMessage());
      System.exit(1);        
    }

  } // end of main

}
