/*
 * Validates resident ID numbers. An 18-character number must have a real birth date, not in the
 * future, in characters 7–14, and a check character equal to the weighted sum modulo 11. A
 * 15-digit number only has its six-digit birth date checked, read as 19xx.
 */
package cn.com.elnetor.app.itasktour.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验（GB 11643）：18 位号码校验出生日期和末位校验码，15 位旧号码校验出生日期。
 */
public class IdcardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean validateCard(String card) {
        if (card == null) {
            return false;
        }
        // Trimming and upper-casing let a lowercase x as the check character match.
        String id = card.trim().toUpperCase(Locale.ROOT);
        if (id.matches("\\d{17}[0-9X]")) {
            if (!validDate(id.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum of the first 17 digits, modulo 11, indexes CHECK_CODES: a sum of 35
            // gives 35 % 11 = 2, so the last character must be X.
            return CHECK_CODES[sum % 11] == id.charAt(17);
        }
        if (id.matches("\\d{15}")) {
            return validDate("19" + id.substring(6, 12));
        }
        return false;
    }

    private static boolean validDate(String yyyymmdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Strict parsing rejects impossible dates such as 19990231 instead of rolling them over
        // into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyymmdd);
            // A birth date later than the current moment fails.
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
