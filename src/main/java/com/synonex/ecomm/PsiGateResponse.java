/*
 * Maps a PSIGate JCharge result, taken from the base's native response, onto the shared response
 * fields. processResponse sets result code 3 when no result exists, otherwise derives code 1, 2 or
 * 3 from the approval string, then copies the text, AVS code, reference and approval code.
 * debugLog and logCharge only write debug output.
 */
package com.synonex.ecomm;

import telvofen.ssl.JCharge;

import com.synonex.fm.FMPluginBroker;

/**
  * A custom response class for PSIGATE.
  */
public class PsiGateResponse extends GatewayResponseBase
{
  int responseCount = 0;

  PsiGateResponse()
  {
  }


  private void debugLog(String stage, String msg, boolean stdout)
  {
    try
    {
      // When stdout is true the message is printed, otherwise it goes to the plugin debug log;
      // logging failures are ignored.
      if (stdout)
        System.out.println(msg + " @ " + stage);
      else
        FMPluginBroker.debug(this, msg + " @ " + stage);
    }
    catch (Exception e) {}
  }


  private void logCharge(JCharge sbr)
  {
    FMPluginBroker.debug(this, "Reference:\t" + sbr.getRef());
    FMPluginBroker.debug(this, "Approved?:\t" + sbr.getApproved());
    FMPluginBroker.debug(this, "Appr. Code:\t" + sbr.getCode());
    FMPluginBroker.debug(this, "AVS Code:\t" + sbr.getAVSCode());
    FMPluginBroker.debug(this, "Error:\t" + sbr.getError());
    FMPluginBroker.debug(this, "Order Num:\t" + sbr.getOrdernum());
  }


  /**
    * Translates the PSIGate result code to our own.
    */
  public void processResponse()
  {
    debugLog("parse", "Parsing PSIGate response", false);

    JCharge result = (JCharge) getNativeResponse();

    // If we have no result code then we have a problem.
    if (result == null)
    {
      System.out.println("WARNING! PSIGate transaction response is null");
      setResultCode(3);
      setResponse("Internal Error (null PSIGate charge response)");
      return;
    }

    logCharge(result);

    // Map the approval string to a result code.
    String rc = result.getApproved();
    // An empty string or "declined" in any case gives 2, "approved" gives 1, and anything else
    // gives 3.
    if (rc.length() == 0 || rc.equalsIgnoreCase("declined"))
      setResultCode(2);
    else
      if (rc.equalsIgnoreCase("approved"))
        setResultCode(1);
      else
        setResultCode(3);

    // isApproved depends on the result code set just above.
    if (isApproved())
    {
      setResponse("Transaction approved");
    }
    else
    {
      setResponse(result.getError());
    }

    // Extract the AVS code.
    setAvsCode(result.getAVSCode());

    setCaptureReferenceId(result.getRef());
    // The capture reference and the reference id both take the same Ref value.
    setReferenceId(result.getRef());
    setApprovalCode(result.getCode());
  }

}
