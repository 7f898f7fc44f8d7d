/*
 * Stand-in for the platform's date utilities; the platform is not in this repository. A date is
 * read with the short date format of the given language ("fr": dd/MM/yyyy).
 */
package com.stratelia.webactiv.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static Date stringToDate(String date, String language) throws ParseException {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, new Locale(language));
        format.setLenient(false);
        return format.parse(date);
    }
}
