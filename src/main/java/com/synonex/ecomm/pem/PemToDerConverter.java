/*
 * Converts a store's PEM file, holding a private key and a certificate, into two binary DER files.
 * convertPemFile opens storeID.pem in the given directory and calls extractDataBlock twice to read
 * two consecutive BEGIN/END blocks. The static certType, set by each call, decides whether that
 * block is the key or the certificate, so it must be checked right after each call and before the
 * next. Each base64 body is decoded and written to storeIDkey.der and storeIDcert.der, and each
 * output file is then given Mac OS type and creator codes.
 */
package com.synonex.ecomm.pem;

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
 *  Converts PEM certificates to der format.
 */
public class PemToDerConverter
{
  /**
   * Holds "KEY" or "CERT" from the most recent BEGIN line seen by extractDataBlock; it stays ""
   * until a header is found.
   */
  private static String certType = "";


  /**
   *  Command-line driver.
   *
   *  @param args   Command-line arguments.
   */
  public static void main(String[] args)
  {
    try
    {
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
   *  extract private key or cert
   *
   * @param br   reader over the .pem file
   * @return the base64 body of the block, empty if none was found
   */
  private static StringBuffer extractDataBlock(BufferedReader br)
    throws IOException
  {
    // State 0 means a BEGIN header is still being sought, and any lines before it are skipped;
    // state 1 means the body is being collected.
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

          // The header starts with "--", so "KEY" can never be at index 0; "-----BEGIN RSA PRIVATE
          // KEY-----" gives KEY, while "-----BEGIN CERTIFICATE-----" gives CERT.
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
        // Inside a block, a line starting with '-' is the END marker. Stopping here leaves the
        // reader just past it, so the next call starts at the following block.
        break;
      }
      else
      {
        int x = line.length() - 1;

        // Trailing whitespace such as a carriage return is trimmed, so "AbC=\r" is appended as
        // "AbC=". An all-whitespace line leaves x at -1 and appends nothing.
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
   *  convert pem to der
   *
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

      // The two blocks may appear in either order, because certType routes each one to the key or
      // the certificate slot.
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

      // Both bodies are checked before any output file is created, so an invalid .pem writes no
      // .der files.
      if(privateKey == null || privateKey.length() == 0)
      {
        throw new IOException("Invalid .pem file (private key not valid)");
      }
      else if(publicCert == null || publicCert.length() == 0)
      {
        throw new IOException("Invalid .pem file (Certificate not valid)");
      }

      br.close();

      // Setting the reader to null keeps the finally block from closing it again. The same applies
      // to ps further down.
      br = null;

      File derOutputFile = new File(outputDir,storeID+"key.der");

      ps = new PrintStream(new FileOutputStream(derOutputFile));

      // The MIME decoder skips characters outside the base64 alphabet, so any leftover line breaks
      // or stray characters in the body do not cause a failure.
      ps.write(Base64.getMimeDecoder().decode(privateKey.toString()));
      ps.close();

      ps = null;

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
      // Only streams left open by an exception thrown part-way through are still non-null here.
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
