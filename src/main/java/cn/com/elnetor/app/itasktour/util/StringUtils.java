/*
 * Helpers for display strings: blank checks, file type by extension, distance, duration and
 * relative-time text, and normalizing server timestamps. Every time conversion goes through
 * parseServerTime, which accepts several ISO-8601 shapes. A new SimpleDateFormat is made for each
 * call, so no formatter instance is shared between threads. Many one-line public names simply
 * delegate to toStandard or formatDate(Date).
 */
package cn.com.elnetor.app.itasktour.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、文件类型、距离与时间的显示格式，以及把服务器的 ISO 时间转成
 * "yyyy-MM-dd HH:mm:ss"（TimeUtils.string2Millis 的默认格式）。
 */
public class StringUtils {

    /**
     * The display format that toStandard, formatDate(Date) and the space-separated branch of
     * parseServerTime all use.
     */
    private static final String STANDARD = "yyyy-MM-dd HH:mm:ss";
    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] VIDEO_EXT = {".mp4", ".3gp", ".mov", ".avi", ".mkv", ".flv", ".m3u8", ".wmv"};
    private static final String[] AUDIO_EXT = {".mp3", ".wav", ".aac", ".amr", ".m4a", ".ogg", ".flac"};

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    // ---------------------------------------------------------------- 文件类型

    private static boolean hasExt(String path, String[] exts) {
        if (isEmpty(path)) {
            return false;
        }
        // Lower-casing and cutting off any query string let an address like "a/B.JPG?x=1" count as
        // an image.
        String p = path.toLowerCase(Locale.ROOT);
        int query = p.indexOf('?');
        if (query >= 0) {
            p = p.substring(0, query);
        }
        for (String ext : exts) {
            // Matching is by suffix only; the file contents are never inspected.
            if (p.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String path) {
        return hasExt(path, IMAGE_EXT);
    }

    public static boolean isPicture(String path) {
        return isImage(path);
    }

    public static boolean isVideo(String path) {
        return hasExt(path, VIDEO_EXT);
    }

    public static boolean isAudio(String path) {
        return hasExt(path, AUDIO_EXT);
    }

    /**
     * 队名只能含汉字、字母、数字、下划线和空格，其他字符（表情等）视为无效。
     */
    public static boolean isInvalidText(String text) {
        // The pattern needs at least one character, so an empty string counts as invalid; text
        // must not be null.
        return !Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_ ]+$").matcher(text).matches();
    }

    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Keeps the first three and last four characters: "12345678901" gives "123****8901".
        // Strings shorter than 7 characters come back unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    // ---------------------------------------------------------------- 距离

    /**
     * 距离（米）拆成数值和单位：不足 1000 米为 {"850", "m"}，否则 {"1.2", "km"}。
     */
    public static String[] formatDistance(int meters) {
        if (meters < 1000) {
            // Negative distances show as 0 m.
            return new String[]{String.valueOf(Math.max(meters, 0)), "m"};
        }
        // Locale.ROOT keeps the decimal point a dot: 1234 m gives 1.234, shown as "1.2".
        return new String[]{String.format(Locale.ROOT, "%.1f", meters / 1000f), "km"};
    }

    /**
     * 同 formatDistance，单位用中文：{"850", "米"}、{"1.2", "公里"}。
     */
    public static String[] formatDistanceWithoutUnit(int meters) {
        String[] parts = formatDistance(meters);
        // Only the unit element is replaced; the number is the same as in formatDistance.
        parts[1] = "m".equals(parts[1]) ? "米" : "公里";
        return parts;
    }

    public static String[] splitDistance(int meters) {
        return formatDistance(meters);
    }

    // ---------------------------------------------------------------- 时间

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /**
     * 服务器时间（如 "2020-05-01T08:00:00.000+0000"、"2020-05-01T08:00:00Z"、
     * "2020-05-01 08:00:00"）解析为 Date，无法解析时返回 null。
     */
    private static Date parseServerTime(String time) {
        if (isBlank(time)) {
            return null;
        }
        String t = time.trim();
        // A bare date such as "2020-05-01" (10 characters) is treated as midnight local time.
        if (t.length() == 10) {
            t = t + " 00:00:00";
        }
        // The space-separated form goes straight to the standard pattern and is read in the
        // device's time zone.
        if (t.length() == 19 && t.charAt(10) == ' ') {
            try {
                return format(STANDARD).parse(t);
            } catch (ParseException e) {
                return null;
            }
        }
        // Every other shape is turned into the 'T'-separated ISO form, and a trailing Z becomes
        // the offset +0000.
        t = t.replace(' ', 'T');
        if (t.endsWith("Z")) {
            t = t.substring(0, t.length() - 1) + "+0000";
        }
        // "+08:00" -> "+0800"
        if (t.length() > 6 && t.charAt(t.length() - 3) == ':' && (t.charAt(t.length() - 6) == '+' || t.charAt(t.length() - 6) == '-')) {
            // The Z letter in SimpleDateFormat reads offsets without a colon, which is why the
            // colon is dropped here.
            t = t.substring(0, t.length() - 3) + t.substring(t.length() - 2);
        }
        // Patterns are tried in order, those with an offset first. DateFormat.parse does not need
        // to consume the whole string, so the first pattern that matches a prefix wins.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat f = format(pattern);
                // Patterns without an offset read the time in the device's time zone; offset
                // patterns take the zone from the text.
                if (!pattern.endsWith("Z")) {
                    f.setTimeZone(TimeZone.getDefault());
                }
                return f.parse(t);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static String toStandard(String time) {
        Date date = parseServerTime(time);
        // Input that cannot be parsed comes back unchanged, whereas formatDate(String) and the
        // other formatters return "".
        return date == null ? time : format(STANDARD).format(date);
    }

    public static String normalizeTime(String time) {
        return toStandard(time);
    }

    public static String normalizeDate(String time) {
        return toStandard(time);
    }

    public static String normalizeDateTime(String time) {
        return toStandard(time);
    }

    public static String toStandardTime(String time) {
        return toStandard(time);
    }

    public static String formatTimeString(String time) {
        return toStandard(time);
    }

    public static String parseDate(String time) {
        return toStandard(time);
    }

    public static String formatTime(String time) {
        return toStandard(time);
    }

    /**
     * 毫秒时间戳转 Date。
     */
    public static Date parseDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : format(STANDARD).format(date);
    }

    /**
     * 只取日期部分："yyyy-MM-dd"。
     */
    public static String formatDate(String time) {
        Date date = parseServerTime(time);
        return date == null ? "" : format("yyyy-MM-dd").format(date);
    }

    public static String getDateString(Date date) {
        return formatDate(date);
    }

    public static String dateToString(Date date) {
        return formatDate(date);
    }

    public static String convertTime(Date date) {
        return formatDate(date);
    }

    public static String formatYearMonthDay(String time) {
        Date date = parseServerTime(time);
        return date == null ? "" : format("yyyy.MM.dd").format(date);
    }

    public static String formatDayTime(String time) {
        Date date = parseServerTime(time);
        return date == null ? "" : format("MM月dd日 HH:mm").format(date);
    }

    /**
     * "刚刚"、"5分钟前"、"3小时前"、"2天前"，更早的显示日期。
     */
    public static String formatSomeAgo(String time) {
        Date date = parseServerTime(time);
        if (date == null) {
            return "";
        }
        // The difference is in whole seconds; a time in the future gives a negative value and
        // shows as "刚刚".
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            // For example, 7,500 s shows as 2 hours and 90,000 s as 1 day.
            return diff / 3600 + "小时前";
        } else if (diff < 86400 * 30) {
            return diff / 86400 + "天前";
        }
        // Times 30 days old or more fall back to the plain date.
        return format("yyyy-MM-dd").format(date);
    }

    /**
     * 播放进度（毫秒）显示为 "mm:ss"。
     */
    public static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        // Minutes are not capped at 59: 3,725,000 ms is 3,725 s, shown as "62:05".
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 用时（秒）显示为 "HH:mm:ss"。
     */
    public static String formatDuration(long seconds) {
        long s = Math.max(seconds, 0);
        // 3725 s gives "01:02:05"; hours above 99 simply take more digits.
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    /**
     * 用时（秒）显示为 "1小时2分3秒"。
     */
    public static String formatSpendTime(long seconds) {
        long s = Math.max(seconds, 0);
        StringBuilder sb = new StringBuilder();
        if (s >= 3600) {
            sb.append(s / 3600).append("小时");
        }
        // The minute part appears whenever the total is at least one minute, even when it is zero:
        // 3605 s gives "1小时0分5秒".
        if (s >= 60) {
            sb.append(s % 3600 / 60).append("分");
        }
        sb.append(s % 60).append("秒");
        return sb.toString();
    }

    /**
     * "得分/总分"，得分放大并着色。
     */
    public static SpannableStringBuilder formatScore(String score, String total) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(score + "/" + total);
        // Only characters 0 to score.length() get the colour and the 1.3× size; score must be
        // non-null.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6A3D")), 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(1.3f), 0, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
