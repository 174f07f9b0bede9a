package com.syvenia.generic;

/**
 * A time of day on the 24-hour clock, written as "HHMM" (e.g. "0800", "1700").
 */
public class TimeOfDay {

  private final int hour;
  private final int minute;

  /**
   * Throws IllegalArgumentException unless the text is a valid "HHMM" time.
   */
  public TimeOfDay(String hhmm) {
    if (!hhmm.matches("([01][0-9]|2[0-3])[0-5][0-9]"))
      throw new IllegalArgumentException("Time of day must be HHMM: " + hhmm);
    hour = Integer.parseInt(hhmm.substring(0, 2));
    minute = Integer.parseInt(hhmm.substring(2));
  }

  /**
   * The time as "HHMM", the form the gateway reads.
   */
  public String toString() {
    return (hour < 10 ? "0" : "") + hour + (minute < 10 ? "0" : "") + minute;
  }

}
