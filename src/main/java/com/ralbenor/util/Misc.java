package com.ralbenor.util;

import java.util.Calendar;

/**
 ** Small helpers shared by the client classes.
 **/
public final class Misc {

	private Misc() {
	}

	/**
	 ** Is the string <TT>null</TT>, empty or only whitespace?
	 **/
	public static boolean emptyString(String s) {
		return (s == null) || (s.trim().length() == 0);
	}

	/**
	 ** Gives the year and month of a calendar as "yyyy-mm" for messages.
	 ** An unset field shows as question marks. The calendar itself is not
	 ** touched, since <TT>get</TT> would fill in the unset fields.
	 **/
	public static String calendarString(Calendar calendar) {
		if (calendar == null) {
			return "null";
		}
		Calendar copy = (Calendar) calendar.clone();
		String year = calendar.isSet(Calendar.YEAR)
			? String.valueOf(copy.get(Calendar.YEAR)) : "????";
		String month = "??";
		if (calendar.isSet(Calendar.MONTH)) {
			int m = copy.get(Calendar.MONTH) + 1;
			month = (m < 10 ? "0" : "") + m;
		}
		return year + "-" + month;
	}
}
