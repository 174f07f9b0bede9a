/*
 * Builds a "pp.identification" element fixed to type "driverslicense", with the issuing state
 * stored under the "issuedby" attribute and the license number under "number".
 */
package com.syvenia.xmlgw.sdk;

public class DriversLicense extends Request.RequestObject {

  public DriversLicense (Request req, String issuingstate, String number) {
    super(req, "pp.identification");
    // The type is set once here and has no setter, so every instance stays a driver's license.
    element.setAttribute("type", "driverslicense");
    setIssuingState(issuingstate);
    setNumber(number);
  }

  public String getIssuingState() {
    return element.getAttribute("issuedby");
  }

  public String getNumber() {
    return element.getAttribute("number");
  }

  public void setIssuingState(String issuingstate2) {
    element.setAttribute("issuedby", issuingstate2);
  }

  public void setNumber(String number) {
    element.setAttribute("number", number);
  }

}
