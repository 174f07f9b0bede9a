package com.synonex.ecomm;

import com.Fentelor.payment.PFProAPI;
import com.synonex.fm.FMPluginBroker;

import java.util.Properties;

/****************************************************************
 * This class provides an interface to the Verisign PayFlow Pro payment gateway
 * to enable FileMaker to perform credit card and check transactions.
 *<p>
 * <b>OVERVIEW:</b><br>The basic loop for utilizing this class boils down to this:<br>
 *<ol type="a">
 * <li>get an instance of the class</li>
 * <li>set the properties</li>
 * <li>call the transaction method you want (for Verisign, authorize())</li>
 *</ol>     
 ***************************************************************/
public class VerisignGateway30 extends PaymentGateway
{
    //URL to post to:
    final String test_hostname = "test-payflow.verisign.com",
          live_hostname = "payflow.verisign.com";
    /**
     * The same port is used for both the test and the live host.
     */
    final int hostPort =443;
    protected java.net.URL authnet;

    //Stringbuffers to build reqBuff:
    protected StringBuffer ReqBuff = null;

    //Verisign request Object:
    protected PFProAPI req = null;
    /**
     * Static, so one flag is shared by every instance in the JVM. Once the cert file has been
     * rewritten, later gateways skip the rewrite until the JVM restarts.
     */
    private static boolean CertFileFixed = false;

  //-----------------------------------------------
  public VerisignGateway30()
  /**
   * Constructor (Simply creates the main request API file
   *  instance -- other data is added later when needed)
   *
   *<p>
   *<b>Environment</b><br>
   * FileMaker and Java
   *</p>
   */
  //-----------------------------------------------
  {
    // If the API object can't be built, the error is only printed and req stays null. authorize()
    // builds it again before use, so the constructor always completes.
    try {
      req = new PFProAPI ();
      FMPluginBroker.debug (this, "Using PayFlow Pro API Version: " + req.Version ()
                   );
    }

    catch (Exception ex)
      {
       System.out.println("Error creating Verisign Context during initialization: "
                    + ex.getMessage ());
     }
  }

  //-----------------------------------------------
  private void addReqParam (String pName,
          String pValue,
          boolean pAmpersand)
  //-----------------------------------------------
  {
    String addme = "";

    // Null or empty values are dropped entirely, and their name is not sent either. Each later
    // parameter still carries its own leading "&".
    if (pValue == null || pValue.equals (""))
      {
        return;
    }

    addme = encodeParam (pName, pValue);
    // pAmpersand is false only for the first parameter of a request. Every later one is prefixed
    // with "&".
    ReqBuff.append ( (pAmpersand ? "&" : "") + addme);

    try {
      if (com.synonex.fm.FMPluginBroker._debug)
        {
          // Password, card, bank account and social security values are kept out of the debug log.
          if (pName.equals ("PWD") || pName.equals ("ACCT") || pName.equals ("CVV2")
              || pName.equals ("SS") || pName.equals ("MICR") || pName.startsWith ("SWIPE"))
            {
              FMPluginBroker.debug (this,"Verisign30 Param: " + pName + "=XXXXX");
          }
          else
            {
              FMPluginBroker.debug (this, "Verisign30 Param: " + addme);
          }
      }
    }

    catch (Exception e)
      {
        System.out.println ("AddReqParam@Verisign30 Module: " + e.getMessage ());
    }
  }

  //-----------------------------------------------
  private String encodeParam (String pName, String pValue)
  //-----------------------------------------------
  {
    String buf = "";

    if (pValue == null) // treat as empty string.
      {
        return buf;
    }

    //need to have &'s between params
    // check to see if we need to do the [length] name value syntax:
    if (pName.endsWith ("]") || ( (pValue.indexOf ('&') < 0) && (pValue.indexOf ('=') < 0)))
      {
        return pName + "=" + pValue;
    }

    //ok do the length syntax...
    int len = pValue.length ();
    buf = pName + "[" + len + "]";
    buf += "=" + pValue;

    return buf;
  }

  //==========================================================================================
  //========= OVERRIDE ME:
  //-----------------------------------------------
  public PaymentResponse sendTransaction ()
  /**
   * This is the main method for executing transactions. It will
   * simply call the default transaction (AUTHORIZE), and return the result.
   * Make sure you have 'set' your gateway properties for this transaction.
   *
   *<p>
   *<b>Environment</b><br>
   * Java Application
   *</p>
   *@return a PaymentResponse object, which contains the transaction response
   */
  //-----------------------------------------------
  {
    //common call... allows for generic applications... do or just
    //let the API object know what it is:
    return authorize ();
  }

  //-----------------------------------------------
  private String translateTransactionType ()
      throws PaymentException
  //-----------------------------------------------
  {
    String tAbrv = "";
    String type = getType ();

    // A null type is sent as a sale ("S"), the same as AUTH_CAPTURE.
    if (type == null || type.equalsIgnoreCase ("AUTH_CAPTURE"))
      {
        tAbrv = "S";
    }

    else if (type.equalsIgnoreCase ("VOID"))
      {
        tAbrv = "V";
    }

    else if (type.equalsIgnoreCase ("AUTH_ONLY"))

        //we just need to add more options here
        //depending upon how "comfy" we are with
        //exposing the enterprise methods for CC processing.
        //the issue is going to be in defining these
        //methods in the credit card plug-in..
        tAbrv = "A";

    else if (type.equalsIgnoreCase ("CREDIT"))
      {
        tAbrv = "C";
    }
    else if (type.equalsIgnoreCase ("CAPTURE_ONLY"))
    {
      tAbrv = "F";
    }
    else if (type.equalsIgnoreCase ("PRIOR_AUTH_CAPTURE"))
    {
      tAbrv = "D";
    }
    else
      {
        // Any unmatched type ends up here. authorize() catches this and returns response code 3
        // without contacting the host.
        throw new PaymentException ("Invalid Sale Type for PayFlow Pro Payment Network {" +
                                 type +  "}; please use one of: "  + "AUTH_CAPTURE" + ", " + "VOID" + ", " + "PRIOR_AUTH_CAPTURE" + ", " + "CREDIT" + ", " + "AUTH_ONLY");

    }

    return tAbrv;
  }

  //==========================================================================================
  public VerisignResponse30 authorize ()
  /**
   * This is the method for executing payment authorization transactions. Make sure you have
   * 'set' your parameters before execution.
   *
   *<p>
   *<b>Environment</b><br>
   * Java Application
   *
   *@return a PaymentResponse object, which contains the transaction response
   */
  {
    String re="";
    String rTrans = "C"; //default to CC

    // This object is always returned. Failures are reported through response code 3, not thrown to
    // the caller.
    VerisignResponse30 tReturn = new VerisignResponse30 ();

    try {
      // req can be null here when the constructor failed to create it.
      if (req == null)
        {
          req = new PFProAPI ();
      }

      // The JavaCompanion.dir system property, when set, takes precedence over the plugin
      // preferences directory.
      String jcompDir = System.getProperty ("JavaCompanion.dir");
      java.io.File jcompDirFile = null;

      if (jcompDir == null)
        {
          jcompDirFile = com.synonex.fm.FMPluginBroker.getPreferencesDir ();
      }

      else {
        jcompDirFile = new java.io.File (jcompDir);
      }

      java.io.File aFolder = new java.io.File (jcompDirFile, "certs");

      if (!aFolder.exists () || !aFolder.isDirectory ())
        {
          throw new PaymentException ("Missing 'certs' directory. Verisign PayFlow Pro 3.0 requires a certs directory with a specific file in it. This directory must be placed into the 'FileMaker Java Extensions' directory within your FileMaker directory");
      }

      else {
        // This must run before SetCertPath so the API reads the rewritten file.
        fixCertFile (aFolder); //hack to get rid of the ^M characters at the end of the file from the windows --> unix conversion.
      }

      req.SetCertPath (aFolder.getAbsolutePath ());
      FMPluginBroker.debug (this, "Verisign3.0 Certs dir: " +
                   aFolder.getAbsolutePath ());

      //if we have a valid payment method string, override the above:
      String pm = null;
      // A fresh buffer is needed on each call, or parameters from the previous transaction would
      // carry over.
      ReqBuff = new StringBuffer ();

      FMPluginBroker.debug (this, "Starting Versign Transaction");

      //process the req settings:
      pm = getPaymentMethod ();

      if (pm != null)
        {
          FMPluginBroker.debug (this, "PAYMENT METHOD = " + pm);

          // ECHECK gives "K" and ACH gives "A". Any other method keeps "C", and that also decides
          // below whether the bank fields are sent.
          if (getPaymentMethod ().equalsIgnoreCase ("ECHECK"))
            {
              rTrans = "K";
          }

          else if (getPaymentMethod ().equalsIgnoreCase ("ACH"))
            {
              rTrans = "A";
          }
      }

      //ok, do the params:
      //required fields: the PayFlow Pro account login, used for both the USER and VENDOR parameters
      //need to change these properties to include actual partner info, use only 'VeriSign' for default
      addReqParam ("USER", getLogin (), false);
      // The same login is sent as both USER and VENDOR.
      addReqParam ("VENDOR", getLogin (), true);
      addReqParam ("PWD", getPassword (), true);

      //treat everything as a decimal, and let the host system chop of the cents if necesarry
      addReqParam ("AMT", getAmount (), true);

      //call our conversion routine
      addReqParam ("TRXTYPE", translateTransactionType (), true);
      addReqParam ("TENDER", rTrans, true);

      // Swipe data replaces ACCT and EXPDATE. The name carries the length of the trimmed swipe
      // string, so 40 characters gives "SWIPE[40]".
      if (!isNullOrZeroLengthString (getSwipeString ()))
        {
          int len = getSwipeString ().trim ().length ();
          addReqParam ("SWIPE[" + len + "]", getSwipeString ().trim (), true);
      }

      else {
        addReqParam ("ACCT", getCC (), true);
        addReqParam ("EXPDATE", getExp (), true);
      }

      //check identifier code: (values in 'document_id')
      addReqParam ("ORIGID", getTransactionId (), true);

      //check INVOICE
      addReqParam ("INVNUM", getInvoiceNum (), true);

      //check ORDER ID (?? using customer ID for this right now)
      addReqParam ("CUSTCODE", getCustomerID (), true);

      //check First Name:
      addReqParam ("FIRSTNAME", getFirstName (), true);

      //check Last Name:
      addReqParam ("LASTNAME", getLastName (), true);

      //check COMMENT1
      addReqParam ("COMMENT1", getDescription (), true);

      //check STREET
      addReqParam ("STREET", getAddress (), true);

      //check Email
      addReqParam ("EMAIL", getEmail (), true);

      //check CITY
      addReqParam ("CITY", getCity (), true);

      //check STATE
      addReqParam ("STATE", getBillingState(), true);

      //check ZIP CODE
      addReqParam ("ZIP",
                   getZIP (),
                   true);

      //check Card Verification:
      addReqParam ("CVV2", getCardVerificationValue (), true);

      //check Tax Exempt
      if (!isNullOrZeroLengthString (getTaxExempt ()))
        {
          addReqParam ("TAXEXEMPT", getTaxExempt (), true);
      }

      //check FREIGHT:
      if (!isNullOrZeroLengthString (getFreight ()))
        {
          addReqParam ("FREIGHTAMT", getFreight (), true);
      }

      //check TAX:
      if (!isNullOrZeroLengthString (getTax ()))
        {
          addReqParam ("TAXAMT", getTax (), true);
      }

      //check PO NUM:
      if (!isNullOrZeroLengthString (getPONum ()))
        {
          addReqParam ("PONUM", getPONum (), true);
      }

      //get partner:
      String vpartner = getPartner ();

      // PARTNER falls back to "VeriSign" when it is unset or empty.
      if (vpartner == null || vpartner.length () == 0)
        {
          vpartner = "VeriSign";
      }

      addReqParam ("PARTNER", vpartner, true);

      //ok, get bank specific info:
      //capture only:
      if ("CAPTURE_ONLY".equalsIgnoreCase (getType ()))
        {
          // For CAPTURE_ONLY the bank fields below are never sent, even with tender K or A,
          // because the branches are exclusive.
          addReqParam ("AUTHCODE", getBankAuthorizationCode (), true);
      }

      //ok, get bank specific info:
      else if (!rTrans.equals ("C"))
        {
          // requires bank acct/aba info
          addReqParam ("ACCT", fBankAcct,
                       true);

          // "SAVINGS" maps to "S" and any other non-null type to "C". A null type omits ACCTTYPE.
          if (fBankAcctType != null)
            {
              //need to lookup... if serializing the bank acct type, we
              //cant just go 'CHECKING", need to know if checking or savings
              addReqParam ("ACCTTYPE",
                           (fBankAcctType.equalsIgnoreCase ("SAVINGS") ? "S" : "C"),
                           true);
          }

          //now, add the name of the bank acct
          String tName = getNameOnAccount ();

          // Only a null name triggers the fallback. An empty name is then dropped by addReqParam.
          if (tName == null)
            {
              tName = fFname + " " + fLname;
          }

          addReqParam ("NAME", tName,
                       true);

          //and add the other fields from the check (dob, ss, dl)
          //DOB
          addReqParam ("DOB", getDateOfBirth (), true);

          //social security num
          addReqParam ("SS", getSsNumber (), true);

          //drivers license
          addReqParam ("DL", getDriversLicense (), true);

          //and check TYPE
          //this is meaningless in a regular echeck transaction..
          addReqParam ("CHKTYPE",
                       getCheckType (), true);

          String micr = getMicrNum ();

          // The MICR is built as ABA + account + check number, with nulls treated as empty. ABA
          // "111", account "222" and check "33" give "11122233". If all three are empty, MICR is
          // not sent.
          if (micr == null || micr.equals(""))
            {
              //no MICR given: build it from the ABA, the account number and the check number
              String bAcct = fBankAcct;

              if ( (bAcct == null))
                {
                  bAcct = "";
              }

              String bABA = fABA;

              if ( (bABA == null))
                {
                  bABA = "";
              }
              String checkNum = getCheckNumber();
              if ( (checkNum == null))
                {
                      checkNum = "";
              }
              micr = bABA+bAcct+checkNum;
          }

          //normally, we start with the bank ABAA (fABA), bank acct number (fBankAcct), then check number
          //not sure what the checkNum offset is, and this is highly important:
          addReqParam ("MICR", micr, true);

          // The check number is sent on its own as well, even when it is already part of the MICR.
          addReqParam ("CHKNUM", getCheckNumber (), true);
      }

      //ok, now we shall poast it:
      String hostname = null;

      if (sendTestRequest ())
        {
          hostname = test_hostname;
      }

      else {
        hostname = live_hostname;
      }

      // The defaults mean no proxy and port 0. They remain if the properties are absent or can't
      // be read.
      String proxyAddress = "", proxyLogin = "", proxyPassword = "";
      int portnum = 0;
      //get the proxy server from properties, if its there:
      Properties proxyProps = FMPluginBroker.JCGetProperties ("CCAuthorize.properties");

      // Reads happen in order. If proxyPort is not a number, the address is already set but login
      // and password stay "". A null properties object leaves every default.
      try {
        proxyAddress = proxyProps.getProperty ("verisign.proxyAddress", "");
        portnum = Integer.parseInt (proxyProps.getProperty ("verisign.proxyPort",
                "0"));
        proxyLogin = proxyProps.getProperty ("verisign.proxyLogin", "");
        proxyPassword = proxyProps.getProperty("verisign.proxyPassword","");
        FMPluginBroker.debug (this, "Proxy: " + proxyAddress);
      }
      catch (Exception eff)
      {
        FMPluginBroker.debug (this, "Error retrieving Verisign proxy server info: " +
                     eff.getMessage ());
      }
      FMPluginBroker.debug (this, "Contacting Verisign Network... " + hostname +
                   ":" + hostPort + "; Timeout = " + getTimeout ());

      req.CreateContext (hostname,
                         hostPort,
                         new Integer (getTimeout ()),
                         proxyAddress,
                         portnum,
                         proxyLogin,
                         proxyPassword);

      // Only the raw response string is stored. Result codes are filled in when parse() runs on
      // the returned object.
      re = req.SubmitTransaction (ReqBuff.toString ());

      FMPluginBroker.debug (this, "Verisign Response: " + (re == null ? "<missing>" : re)
                   );
      tReturn.setNativeResponseObject (re);

    }

    catch (Exception ex)
      {
        ex.printStackTrace ();
        // Code 3 marks an error, the same value VerisignResponse30 uses.
        tReturn.setResponseCode (3); // error
        tReturn.setResponseText ("Error: " + ex.getMessage ());

      }
      finally
      {
        // Runs on every path, including failures that happened before CreateContext.
        if (req != null)
          {
            req.DestroyContext ();
        }
    }

    return tReturn;
  }

  //-----------------------------------------------
  private void fixCertFile (java.io.File directory)
  //-----------------------------------------------
  throws PaymentException
  {
    String tempFileName = "tempCertFile";
    /*
    NOTES:
      Rewrites the first file found in the 'certs' directory so that every line
      ends with \n. This is done only once per session.
    */
    try {
      // Only the first successful call in a JVM rewrites the file. A failed attempt leaves the
      // flag false, so the next authorize() tries again.
      if (CertFileFixed)
        {
          return; //all done, file has been fixed this session
      }

      FMPluginBroker.debug (this, "Fixing Verisign3.0 Cert file...");
      // The first name in the listing is taken as the cert file, so the certs directory should
      // hold only that file. A null listing raises an exception that is rethrown below as
      // PaymentException.
      String[] files = directory.list ();

      if (files.length < 1)
        {
          throw new PaymentException ("Missing Verisign3.0 cert file."
                                   );
      }

      java.io.File in = new java.io.File (directory, files[0]);
      java.io.File tmpFile = new java.io.File (directory, tempFileName);

      // A temp file left by an earlier failed run is removed before writing.
      if (tmpFile.exists () && !tmpFile.isDirectory ())
        {
          tmpFile.delete ();
      }

      //do the copy
      java.io.BufferedReader tIn = new java.io.BufferedReader (new java.io.FileReader (in));
      java.io.PrintWriter out = new java.io.PrintWriter (new java.io.FileWriter (tmpFile));
      String line = null;

      // readLine strips "\n", "\r\n" or "\r", so "ABC\r\n" is written back as "ABC\n". A last line
      // with no terminator also gains "\n".
      while ( (line = tIn.readLine ()) != null)
        {
          out.print (line + "\n");
      }

      // The writer is closed before the rename so the full content is on disk.
      out.flush ();
      out.close ();
      tIn.close ();

      // The original is deleted first so the temp file can take its name.
      in.delete ();
      tmpFile.renameTo (in);

      //set flag:
      CertFileFixed = true;
    }
    catch (Exception x)
    {
      // Any failure is turned into a PaymentException carrying the original message, and
      // CertFileFixed stays false.
      System.out.println (
              "Error while attempting to 'fix' Verisign3.0 cert file. " +
              x.getMessage ());

      // The inner finally removes the temp file before the exception leaves. The outer finally
      // repeats this on every path, including the early return.
      try {
        throw new PaymentException (x.getMessage ());
      }
      finally
      {
        //just to be sure
        java.io.File tmpFile = null;
        try {
          tmpFile = new java.io.File (directory, tempFileName);

          if (tmpFile.exists () && !tmpFile.isDirectory ())
            {
              tmpFile.delete ();
          }
      }
      catch (Exception ignored)
      {}
      }
    }

    finally
    {
      //just to be sure
      java.io.File tmpFile = null;

      try {
        tmpFile = new java.io.File (directory, tempFileName);

        if (tmpFile.exists () && !tmpFile.isDirectory ())
          {
            tmpFile.delete ();
          }
      }
      catch (Exception ignored)
      {}
    }
  }

  //-----------------------------------------------
  public String toString ()
  /**
   * Returns the name of this API module.
   *
   *<p>
   *<b>Environment</b><br>
   * Java
   *
   *@return a string naming this API module.
   */
  //-----------------------------------------------
  {
    // This name identifies the module.
    return "Verisign";
  }
}
