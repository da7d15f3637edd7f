/*
 * Converts between date text and Date values, reading and writing wall-clock text in GMT except
 * for one Asia/Chongqing formatter. It also picks a constellation name from resource arrays,
 * fetches the current time from the Date header of a fixed web address, counts the days in a
 * month, and pads or strips a leading zero on two-digit numbers. Each conversion builds its own
 * SimpleDateFormat, so no formatter state is shared between calls.
 */
package cn.com.elnetor.app.itasktour.view.pickers.util;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils extends android.text.format.DateUtils {

    /**
     * 将String类型 YYYY-MM-DD HH:mm:ss ===》 date类型
     *
     * @param strDate String类型
     * @return Date
     */
    public static Date ConverStringToDate(String strDate) {
        // A null reference and the literal text "null" both give null, the same result a parse
        // failure gives.
        if (strDate == null || strDate.equals("null")) return null;
        // Replacing every "T" and cutting to 19 characters turns an ISO-style value with
        // fractional seconds or a zone suffix into exactly the "yyyy-MM-dd HH:mm:ss" shape;
        // shorter input is passed on unchanged and may fail to parse.
        strDate = strDate.replace("T", " ");
        if (strDate.length() > 19) strDate = strDate.substring(0, 19);
        return ConverStringToDate(strDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将String类型format ===》 date类型(format的格式)
     *
     * @param strDate  String类型
     * @param dfFormat String格式
     * @return Date
     */
    public static Date ConverStringToDate(String strDate, String dfFormat) {
        SimpleDateFormat df;
        Date date = null;
        try {
            df = new SimpleDateFormat(dfFormat);
            // The text is read as GMT wall-clock time, the same zone ConverDateToString formats
            // in, so parsing and then formatting gives back the same digits.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = df.parse(strDate);
        } catch (ParseException e) {
            // A parse failure is only printed, and the method returns null.
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将Date转换为yyyy-MM-dd HH:mm格式的String
     *
     * @param date Date
     * @return String
     */
    public static String ConverDateToString(Date date) {
        return ConverDateToString(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * 将Date按GMT时区转换为dataStyle格式的String
     *
     * @param date      Date
     * @param dataStyle String
     * @return String
     */
    public static String ConverDateToString(Date date, String dataStyle) {
        if (date == null)
            return "";
        DateFormat dataFormat = new SimpleDateFormat(dataStyle);
        dataFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dataFormat.format(date);
    }

    /**
     * 将Date按Asia/Chongqing时区转换为dataStyle格式的String
     *
     * @param date      Date
     * @param dataStyle String
     * @return String
     */
    public static String ConverDateToStringGMT(Date date, String dataStyle) {
        if (date == null)
            return "";
        DateFormat dataFormat = new SimpleDateFormat(dataStyle);
        // This formats in Asia/Chongqing time, so its text differs from ConverDateToString's GMT
        // text by that zone's offset; a null date still gives "".
        dataFormat.setTimeZone(TimeZone.getTimeZone("Asia/Chongqing"));
        return dataFormat.format(date);
    }

    /**
     * 将Date转换为yyyy-MM-dd格式的String
     *
     * @param date Date
     * @return String
     */
    public static String ConverDateToStringWithoutHHMM(Date date) {
        return ConverDateToString(date, "yyyy-MM-dd");
    }


    public static String getConstellation(String beginDateStr) {
        return getConstellation(ConverStringToDate(beginDateStr));
    }

    /**
     * 通过生日日期判断星座
     *
     * @param beginDate
     * @return
     */
    public static String getConstellation(Date beginDate) {
        if (beginDate == null) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beginDate);
        int month = calendar.get(Calendar.MONTH);
        // The month index is 0-based and also indexes the edge-day array. A day before that
        // month's edge day selects the previous index, so index 4 becomes 3.
        if (calendar.get(Calendar.DATE) < TasktourApplication.getInstance().getResources().getIntArray(R.array.constellation_edge_day)[month]) {
            month = month - 1;
        }
        // Only a January date before its edge day reaches -1, which falls through to index 11.
        if (month >= 0) {
            return TasktourApplication.getInstance().getResources().getStringArray(R.array.constellation_arr)[month];
        }
        // before the edge day in January: wrap to the last entry
        return TasktourApplication.getInstance().getResources().getStringArray(R.array.constellation_arr)[11];
    }

    /**
     * Reads the text as device-local time and rewrites the same instant as GMT wall-clock text. On
     * any failure the input string is returned unchanged, and null input returns null.
     */
    private static String LocalToGTM(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if (timestamp == null)
            return timestamp;
        String str = "";

        long inputDate = 0;
        try {
            // Local time zone
            sdf.setTimeZone(TimeZone.getDefault());
            inputDate = sdf.parse(timestamp).getTime();
            // Formate to GMT date
            sdf.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
            str = sdf.format(inputDate);
        } catch (Exception e) {
            e.printStackTrace();
            str = timestamp;
        }
        return str;
    }

    public static Date getWebsiteDatetime() {
        try {
            URL url = new URL("http://www.baidu.com");// 取得资源对象

            URLConnection uc = url.openConnection();// 生成连接对象

            long ld;
            try {
                uc.connect();// 发出连接

                // getDate returns the response's Date header in milliseconds since the epoch, or 0
                // when the header is absent.
                ld = uc.getDate();// 读取网站日期时间
            } finally {
                // The finally block releases the HTTP connection whether or not connect or getDate
                // throws.
                if (uc instanceof HttpURLConnection) ((HttpURLConnection) uc).disconnect();
            }

            Date date = new Date(ld);// 转换为标准时间对象


            // The instant is formatted in the device zone, rewritten as GMT text by LocalToGTM and
            // parsed back as GMT. This gives the server's instant again, truncated to whole
            // seconds.
            String returnStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA).format(date);
            return ConverStringToDate(LocalToGTM(returnStr));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A malformed URL or an I/O error is printed and yields null.
        return null;
    }

    /**
     * Gets the total number of days in the specified month of the specified year
     *
     * @param year  year
     * @param month month of the year (1-12)
     * @return number of days in the month
     */

    public static int calculateDaysInMonth(int year, int month) {
        String month31[] = {"1", "3", "5", "7", "8", "10", "12"};
        String month30[] = {"4", "6", "9", "11"};
        List<String> month_31_list = Arrays.asList(month31);
        List<String> month_30_list = Arrays.asList(month30);

        // Months are matched as strings. Any value outside 1-12, such as 0 or 13, falls through to
        // the February branch.
        if (month_31_list.contains(String.valueOf(month))) {
            return 31;
        } else if (month_30_list.contains(String.valueOf(month))) {
            return 30;
        } else {
            // A year of zero or less always gives 29. Otherwise 2000 gives 29 (divisible by 400),
            // 1900 gives 28 (divisible by 100 only) and 2024 gives 29.
            if (year <= 0) {
                return 29;
            } else {
                // February: 29 days in a leap year, otherwise 28
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    return 29;
                } else {
                    return 28;
                }
            }
        }
    }

    @NonNull
    public static String fillZero(int number) {
        // For example, 7 becomes "07" and 12 stays "12".
        return (number < 10 ? "0" : "") + number;
    }

    public static int trimZero(@NonNull String number) {
        try {
            // Only one leading zero is removed: "07" gives 7, while "0" becomes "", which fails to
            // parse.
            return Integer.parseInt(number.startsWith("0") ? number.substring(1) : number);
        } catch (NumberFormatException e) {
            // Any unparsable text, including the empty string, is logged and read as 0.
            LogUtils.warn(e);
            return 0;
        }
    }
}
