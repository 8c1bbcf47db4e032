/*
 * Formats and parses by walking the same field list in order, with SEPARATORS giving the character
 * that goes before each field. Both directions shift the month by one because Calendar counts
 * months from 0.
 */
package app.commands;

import java.util.Calendar;
import java.util.Date;

/** Dates as yyyy-MM-dd HH:mm, in the phone's time zone */
public class DateFormatter {
    private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE };
    /**
     * Index i is the separator placed before field i, so position 0 is never used.
     */
    private static final String SEPARATORS = " -- :";

    public String format(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < FIELDS.length; i++) {
            int value = calendar.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            if (i > 0) {
                out.append(SEPARATORS.charAt(i));
            }
            out.append(value < 10 ? "0" : "").append(value);
        }
        return out.toString();
    }

    public Date parse(String text) {
        Calendar calendar = Calendar.getInstance();
        int start = 0;
        for (int i = 0; i < FIELDS.length; i++) {
            // Each field ends at the next separator after start. The text must contain every
            // separator in order, because a missing one makes indexOf return -1 and substring then
            // throws.
            int end = i + 1 < FIELDS.length ? text.indexOf(SEPARATORS.charAt(i + 1), start) : text.length();
            int value = StringUtils.parseInt(text.substring(start, end));
            calendar.set(FIELDS[i], value - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            start = end + 1;
        }
        // These fields would otherwise keep the current time's values, so they are cleared.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
