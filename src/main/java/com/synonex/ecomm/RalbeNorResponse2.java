/*
 * Maps a native RalbeNor client response object into the result code, message, approval code and
 * reference id. If response2 was not set beforehand, the object is taken from getNativeResponse.
 * Any exception is printed, and fields already set keep their values.
 */
package com.synonex.ecomm;

public class RalbeNorResponse2 extends GatewayResponseBase
{
  com.ralbenor.client.Response   response2 = null;
  
  RalbeNorResponse2()
  {
  
  }

  public void   processResponse()
  {    
    try
    {
      // The cast throws ClassCastException if the native response is another type, which the catch
      // below only prints.
      if (response2 == null)
        response2 = (com.ralbenor.client.Response)getNativeResponse();

      // A missing native object gives result code 3 with an internal error message.
      if (response2 == null)
      {
        setResultCode(3);
        setResponse("Internal error: No RalbeNor response object available.");
        return;
      }
      
      // Anything not authorised, including a declined payment, gets result code 2.
      if (response2.isAuthorised())
      {
        setResultCode(1);
      }
      else
      {
        setResultCode(2);
      }
      
      setResponse(response2.getMessage());
      
      System.out.println("RalbeNor result: " + response2.toString());
    
      // get authorization code
      setApprovalCode(response2.getResult());
   
      Long longObj = response2.getRalbeNorRef();
   
      // A missing reference is stored as an empty string rather than null.
      if (longObj != null)
        setReferenceId(longObj.toString());
      else
        setReferenceId("");
    }
    catch(Exception ex)
    {
      System.out.println("Error parsing RalbeNor response: " + ex.getMessage());
      ex.printStackTrace();
    }
  }
  
  public String toString()
  {
    return "RalbeNor Response";
  }
}
