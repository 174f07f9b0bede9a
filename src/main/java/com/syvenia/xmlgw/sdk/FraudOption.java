/*
 * Describes fraud-screening rules as "pp.fraudoption" elements that differ by their type
 * attribute; the abstract base holds the shared enabled flag and integer weight, and each nested
 * subclass fixes the type and may add its own attributes. Instances are built against a request
 * and only appear in it once passed to IntRequest.addFraudOption, as main shows by building one of
 * each kind and printing the result.
 */
package com.syvenia.xmlgw.sdk;

import com.syvenia.generic.TimeOfDay;

abstract public class FraudOption extends Request.RequestObject {

  /* package-private */ FraudOption (Request req, String type) {
    super(req, "pp.fraudoption");
    element.setAttribute("type", type);
  }

  /**
   * Only the exact text "true" counts as enabled; a missing attribute reads as empty and so as
   * false.
   */
  public boolean getEnabled() {
    return "true".equals(element.getAttribute("enabled"));
  }

  /**
   * Throws NumberFormatException when no weight was set, since a missing attribute reads as empty
   * text.
   */
  public int getWeight() {
    return Integer.parseInt(element.getAttribute("weight"));
  }

  public void setEnabled(boolean enabled) {
    element.setAttribute("enabled", String.valueOf(enabled));
  }

  public void setWeight(int weight) {
    element.setAttribute("weight", Integer.toString(weight));
  }

  /**
   * Builds all seven option kinds with sample weights, adds them to one request in order, and
   * prints its XML; disabled options are still added and carry enabled="false".
   */
  public static void main(String[] argv) {
    IntRequest ireq = new IntRequest();
    FraudOption.Email email = new FraudOption.Email(ireq);
    FraudOption.OffHours hours = new FraudOption.OffHours(ireq);
    FraudOption.Velocity velocity = new FraudOption.Velocity(ireq);
    FraudOption.AddressDiff diff = new FraudOption.AddressDiff(ireq);
    FraudOption.ShippingCost shipcost = new FraudOption.ShippingCost(ireq);
    FraudOption.CountryOrigin country = new FraudOption.CountryOrigin(ireq);
    FraudOption.HighThreshold threshold = new FraudOption.HighThreshold(ireq);
    email.setEnabled(true);
    email.setWeight(64);
    hours.setEnabled(false);
    hours.setWeight(32);
    hours.setOpenTime(new TimeOfDay("0800"));
    hours.setCloseTime(new TimeOfDay("1700"));
    velocity.setEnabled(true);
    velocity.setWeight(12);
    diff.setEnabled(false);
    diff.setWeight(24);
    shipcost.setEnabled(true);
    shipcost.setWeight(48);
    shipcost.setShippingCostPercentage(100);
    country.setEnabled(false);
    country.setWeight(76);
    country.setLowRiskCountries("CA US NO");
    threshold.setEnabled(true);
    threshold.setWeight(85);
    threshold.setThresholdAmount(2000);
    ireq.addFraudOption(email);
    ireq.addFraudOption(hours);
    ireq.addFraudOption(velocity);
    ireq.addFraudOption(diff);
    ireq.addFraudOption(shipcost);
    ireq.addFraudOption(country);
    ireq.addFraudOption(threshold);
    System.out.println("Request: " + ireq);
  }

  public static class AddressDiff extends FraudOption {

    public AddressDiff (Request req) {
      super(req, "address");
    }

  }

  public static class Email extends FraudOption {

    public Email (Request req) {
      super(req, "email");
    }

  }

  public static class CountryOrigin extends FraudOption {
    public CountryOrigin(Request req) {
      super(req, "country");
    }
    /**
     * Returns null when the attribute is absent, which getAttribute alone could not tell apart
     * from an empty list.
     */
    public String getLowRiskCountries() {
      if (element.getAttributeNode("countries") == null)
        return null;
      return element.getAttribute("countries");
    }
    public void setLowRiskCountries(String countries) {
      // Stored as given; main passes a space-separated list of country codes.
      element.setAttribute("countries", countries);
    }
  }

  public static class HighThreshold extends FraudOption {

    public HighThreshold (Request req) {
      super(req, "threshold");
    }

    /**
     * Returns -1 both when no amount is set and when the stored text is not an integer, e.g.
     * "2000.50" gives -1.
     */
    public int getThresholdAmount() {
      if (element.getAttributeNode("highamount") == null)
        return -1;
      String amount = element.getAttribute("highamount");
      int result;
      try {
        result = Integer.parseInt(amount);
      } catch (NumberFormatException ex) {
        result = -1;
      }
      return result;
    }

    public void setThresholdAmount(int amount) {
      element.setAttribute("highamount", Integer.toString(amount));
    }

  }

  public static class OffHours extends FraudOption {

    public OffHours (Request req) {
      super(req, "hours");
    }

    /**
     * Parses the stored text into a new TimeOfDay on each call; null means the close time was
     * never set.
     */
    public TimeOfDay getCloseTime() {
      if (element.getAttributeNode("closetime") == null)
        return null;
      String time = element.getAttribute("closetime");
      TimeOfDay t = new TimeOfDay(time);
      return t;
    }

    public TimeOfDay getOpenTime() {
      if (element.getAttributeNode("opentime") == null)
        return null;
      String time = element.getAttribute("opentime");
      return new TimeOfDay(time);
    }

    /**
     * Calls toString on the argument, so a null time throws instead of clearing the attribute.
     */
    public void setCloseTime(TimeOfDay time) {
      element.setAttribute("closetime", time.toString());
    }

    public void setOpenTime(TimeOfDay time) {
      element.setAttribute("opentime", time.toString());
    }

  }

  public static class ShippingCost extends FraudOption {

    public ShippingCost (Request req) {
      super(req, "shipcost");
    }

    /**
     * Same -1 convention as the threshold amount: absent or non-integer text both give -1.
     */
    public int getShippingCostPercentage() {
      if (element.getAttributeNode("shippingcostpercent") == null)
        return -1;
      String percentage = element.getAttribute("shippingcostpercent");
      int result;
      try {
        result = Integer.parseInt(percentage);
      } catch (NumberFormatException ex) {
        result = -1;
      }
      return result;
    }

    public void setShippingCostPercentage(int percentage) {
      element.setAttribute("shippingcostpercent", Integer.toString(percentage));
    }

  }

  public static class Velocity extends FraudOption {

    public Velocity (Request req) {
      super(req, "frequency");
    }

  }

}
