package com.synonex.ecomm.LinkPoint;

import com.apple.mrj.MRJOSType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

import java.util.Base64;

/**
 *  This class is responsible for converting LinkPoint .pem certificates to der format.
 */
public class pem2der
{
  /**
   * Holds the kind of the last BEGIN line that extractDataBlock read, either "KEY" or "CERT".
   * convertPemFile reads it right after each call to decide where the block goes. A call that
   * finds no BEGIN line leaves it unchanged.
   */
  private static String certType = "";


  /**
   *  <b>main</b>
   *
   *  Command-line driver for the class.
   *
   *  @param args   Command-line arguments.
   */
  public static void main(String[] args)
  {
    try
    {
      // With fewer than two arguments only the usage line is printed. Exceptions from the
      // conversion are printed, not rethrown.
      if(args.length < 2)
      {
        // print out syntax
        System.err.println("Usage: java pem2der storeID outputDir");
      }
      else
      {
        convertPemFile(args[0],new File(args[1]));
        System.out.println("Done!");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   *  <b>extractDataBlock</b>
   *
   *  Reads the next BEGIN/END block and records whether it holds a key or a certificate.
   *
   * @param br   reader over the .pem file
   * @return the base64 body of the block, empty if none was found
   */
  private static StringBuffer extractDataBlock(BufferedReader br)
    throws IOException
  {
    // Stays 0 until a BEGIN line is seen. Until then every line, blank or not, is ignored.
    int state = 0;
    StringBuffer sb = new StringBuffer();

    while(true)
    {
      String line = br.readLine();

      if (line == null)
      {
        break;
      }
      else if (state == 0)
      {
        if( line.startsWith("--") &&
            line.endsWith("--") &&
            line.indexOf("BEGIN",0) != -1 )
        {
          state = 1;

          // The header starts with "--", so "KEY" can never be at index 0, and > 0 is enough.
          if(line.toUpperCase().indexOf("KEY") > 0)
          {
            // found "PRIVATE KEY"
            certType = "KEY";
          }
          else
          {
            // found "CERTIFICATE"
            certType = "CERT";
          }
        }
      }
      else if(line.length() == 0)
      {
        // skip zero-length lines
        continue;
      }
      else if(line.charAt(0) == '-')
      {
        // Inside a block, any line starting with '-' counts as the END line. The reader stops just
        // after it, so the next call begins on the following block.
        break;
      }
      else
      {
        // Only trailing whitespace is stripped, so "MIIB ab  " is appended as "MIIB ab". Lines are
        // joined with no separator.
        int x = line.length() - 1;

        while(x >= 0 && Character.isWhitespace(line.charAt(x)))
        {
          --x;
        }

        sb.append(line.substring(0,x+1));
      }
    }

    return sb;
  }


  /**
   *  <b>convertPemFile</b>
   *
   *  Writes the private key and certificate of storeID.pem as storeIDkey.der and storeIDcert.der.
   *
   * @param storeID     the store id naming the .pem file
   * @param outputDir   directory holding the .pem file and receiving the .der files
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void convertPemFile(String storeID, File outputDir)
    throws FileNotFoundException, IOException
  {
    System.out.println("** Creating LinkPoint private key and certificate files...");

    BufferedReader  br = null;
    PrintStream     ps = null;

    try
    {
      // Checked before the lookup, so an empty id never resolves to a file named ".pem".
      if(storeID == null || storeID.length() == 0)
      {
        throw new FileNotFoundException("PEM file not found; invalid or missing StoreID provided");
      }

      StringBuffer privateKey     = null;
      StringBuffer publicCert     = null;
      File         stdinPemFile   = new File(outputDir,storeID+".pem");

      if(stdinPemFile.exists() == false)
      {
        throw new FileNotFoundException("PEM file named "+
              storeID+".pem not found in FileMaker Java Extensions directory");
      }

      br = new BufferedReader(new InputStreamReader(new FileInputStream(stdinPemFile)));

      // The key and certificate blocks may come in either order. certType decides which slot each
      // one fills.
      StringBuffer sb = extractDataBlock(br);

      if(certType.equals("KEY"))
      {
        privateKey = sb;
      }
      else
      {
        publicCert = sb;
      }

      sb = extractDataBlock(br);

      if(certType.equals("KEY"))
      {
        privateKey = sb;
      }
      else
      {
        publicCert = sb;
      }

      // Two blocks of one kind, or a missing block, leave the other buffer null or empty. That
      // fails here, before any .der file is written.
      if(privateKey == null || privateKey.length() == 0)
      {
        throw new IOException("Invalid .pem file (private key not valid)");
      }
      else if(publicCert == null || publicCert.length() == 0)
      {
        throw new IOException("Invalid .pem file (Certificate not valid)");
      }

      br.close();

      // Nulling after close keeps the finally block from closing it a second time.
      br = null;

      // For storeID "1234" this writes "1234key.der" and then "1234cert.der" into outputDir,
      // overwriting any existing files.
      File derOutputFile = new File(outputDir,storeID+"key.der");

      ps = new PrintStream(new FileOutputStream(derOutputFile));

      ps.write(Base64.getMimeDecoder().decode(privateKey.toString()));
      ps.close();

      ps = null;

      // Sets the Mac OS file type and creator codes through MRJFileUtils, so the com.apple.mrj
      // classes must be present at run time.
      com.apple.mrj.MRJFileUtils.setFileTypeAndCreator(derOutputFile,
                                                       new MRJOSType("TEXT"),
                                                       new MRJOSType("ttxt"));

      derOutputFile = new File(outputDir,storeID+"cert.der");
      ps = new PrintStream(new FileOutputStream(derOutputFile));

      ps.write(Base64.getMimeDecoder().decode(publicCert.toString()));
      ps.close();

      ps = null;

      com.apple.mrj.MRJFileUtils.setFileTypeAndCreator(derOutputFile,
                                                       new MRJOSType("TEXT"),
                                                       new MRJOSType("ttxt"));

      System.out.println("** LinkPoint private key and certificate files created successfully!");
    }
    finally
    {
      if(br != null)
      {
        br.close();
      }

      if(ps != null)
      {
        ps.close();
      }
    }
  }
}
