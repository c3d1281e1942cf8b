/*
 * Static helpers used across the app: dp, sp and pixel conversions and screen size, date and time
 * formatting and parsing through shared SimpleDateFormat fields, regex-based string checks, number
 * parsing with fallback values, file-path splitting, copying, deleting and JSON save and load, 2D
 * point rotation and scaling, and a sorted, URL-encoded parameter string hashed into a signature.
 * The timestamp-based file namers must be built by initFileNamers before any next…FileName call,
 * since those calls lock on the namer objects. Most helpers are independent of each other; the
 * mutable shared state is the namers, the date formats and the last-click time.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.melvivo.cn.zhengjianzhao.MainApplication;
import com.melvivo.cn.zhengjianzhao.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class CommonUtils {

    /**
     * Subdirectory names with a trailing slash, meant for getExternalFilePath; PICTURE_DIR is the
     * one that getAvailableStorageBytes and getImageDir use.
     */
    public static final String TAG = "CommonUtils";
    public static final String PICTURE_DIR = "pictures/";
    public static final String MP3_DIR = "mp3s/";
    public static final String VIDEO_DIR = "videos/";

    /**
     * 按时间生成文件名，同一秒内重复生成时追加序号
     */
    public static class UniqueNamer {

        /**
         * Pattern comes from a string resource given by initFileNamers; it formats in the device's
         * default time zone.
         */
        public SimpleDateFormat formatter;
        /**
         * Millisecond time of the first name handed out in the current second; it changes only
         * when a call falls in a different second, so later calls in that second compare against
         * it.
         */
        public long lastTime;
        /**
         * Number of repeat names in the current second; 0 means the plain name was the last one
         * returned.
         */
        public int suffixIndex;

        public UniqueNamer(String formatString) {
            this.formatter = new SimpleDateFormat(formatString);
        }

        /**
         * Worked case: calls at 5000, 5300 and 5999 ms give name, name_1 and name_2, because all
         * three divide to second 5; a call at 6001 ms gives the plain name again and resets the
         * count. Only the last second is remembered, so a call whose second is earlier than the
         * last one also resets the count.
         */
        public String nextName(long time) {
            Date date = new Date(time);
            String result = formatter.format(date);
            if ((time / 1000) == (lastTime / 1000)) {
                suffixIndex++;
                result += ("_" + suffixIndex);
            } else {
                lastTime = time;
                suffixIndex = 0;
            }
            return result;
        }
    }

    /**
     * Set only by initFileNamers. Each next…FileName method synchronizes on one of these, so
     * calling it before initialization throws NullPointerException; each kind of name has its own
     * counter and lock.
     */
    public static UniqueNamer imageNamer;
    public static UniqueNamer videoNamer;
    public static UniqueNamer docNamer;
    public static UniqueNamer pdfNamer;
    public static UniqueNamer txtNamer;

    /**
     * Wall-clock millis of the last click isDoubleClick accepted; it starts at 0, so the first
     * call is never a double click.
     */
    public static long lastClickTime;

    /**
     * Must run before any next…FileName call; calling it again replaces the namers and restarts
     * their same-second counters.
     */
    public static void initFileNamers(Context context) {
        imageNamer = new UniqueNamer(context.getString(R.string.image_file_name_format));
        videoNamer = new UniqueNamer(context.getString(R.string.video_file_name_format));
        docNamer = new UniqueNamer(context.getString(R.string.doc_file_name_format));
        pdfNamer = new UniqueNamer(context.getString(R.string.pdf_file_name_format));
        txtNamer = new UniqueNamer(context.getString(R.string.txt_file_name_format));
    }

    public static String nextImageFileName(long time) {
        // Locking the namer serializes nextName, whose read-modify-write of lastTime and
        // suffixIndex would otherwise interleave between threads and could hand out the same
        // suffix twice.
        synchronized (imageNamer) {
            return imageNamer.nextName(time);
        }
    }

    public static String nextVideoFileName(long time) {
        synchronized (videoNamer) {
            return videoNamer.nextName(time);
        }
    }

    public static String nextDocFileName(long time) {
        synchronized (docNamer) {
            return docNamer.nextName(time);
        }
    }

    public static String nextPdfFileName(long time) {
        synchronized (pdfNamer) {
            return pdfNamer.nextName(time);
        }
    }

    public static String nextTxtFileName(long time) {
        synchronized (txtNamer) {
            return txtNamer.nextName(time);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds half up for non-negative results: 10 dp at density
     * 2.75 is 27.5, plus 0.5 gives 28 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding: 28 px at density 2.75 is about 10.18, which
     * becomes 10 dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * scaledDensity includes the user's font-size setting, so sp results change with that setting
     * while dp results do not.
     */
    public static int spToPx(Context context, float spValue) {
        final float factor = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * factor + 0.5F);
    }

    public static int pxToSp(Context context, float pxValue) {
        final float factor = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / factor + 0.5F);
    }

    /**
     * 获得手机屏幕的宽度
     *
     * @param context 上下文
     * @return 手机屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 秒数转化为时分秒字符串
     *
     * @param seconds 单位：s
     * @return
     */
    public static String formatSecondsAsClock(int seconds) {
        // Minutes are not folded into hours: 65 gives 01:05 and 3725 gives 62:05. Each part gets a
        // leading zero only below 10.
        int min = seconds / 60;
        int sec = seconds % 60;
        if (min < 10) {
            if (sec < 10) {
                return "0" + min + ":" + "0" + sec;
            } else {
                return "0" + min + ":" + sec;
            }
        } else {
            if (sec < 10) {
                return min + ":" + "0" + sec;
            } else {
                return min + ":" + sec;
            }
        }
    }

    /**
     * 毫秒数转化为时钟形式
     *
     * @param mss 单位:ms
     * @return 返回（分:秒:百分之一秒）
     */
    public static String formatMillisAsClock(int mss) {
        // Takes hundredths from the sub-second part, then splits whole seconds into minutes. 65432
        // ms gives 43 hundredths and 65 s, then 1 min 5 s, so 01:05:43; minutes are not capped and
        // can run past two digits.
        int ms = (mss % 1000) / 10;
        int s = mss / 1000;
        int m = 0;
        if (s > 59) {
            m = s / 60;
            s = s % 60;
        }

        return String.format(Locale.CHINA, "%02d" + ":" + ("%02d") + ":" + "%02d", m, s, ms);
    }

    /**
     * 获得手机屏幕的高度
     *
     * @param context 上下文
     * @return 手机屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获得手机屏幕的宽高
     *
     * @param context 上下文
     * @return x为宽度，y为高度
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return new Point(width, height);
    }

    /**
     * @return 屏幕高宽比
     */
    public static float getScreenAspectRatio(Context context) {
        // Height over width, cast before dividing so integer division does not truncate: 2340 by
        // 1080 gives about 2.17. The metrics follow the current orientation, so rotating the
        // device inverts the ratio.
        Point size = getScreenSize(context);
        return (float) size.y / size.x;
    }

    /**
     * 合并list中字符串
     *
     * @param list 要合并的字符串
     * @param separator    以什么分隔字符串(如","" "等)
     * @return 合并后的字符串
     */
    public static String join(ArrayList<String> list, String separator) {
        // Every item is followed by the separator and the last one is cut off afterwards: a and b
        // with a comma become a,b, and then a,b. A null or empty list yields an empty string.
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (String item : list) {
                sb.append(item);
                sb.append(separator);
            }
            sb.delete(sb.length() - separator.length(), sb.length());// 去掉最后一个分隔符
        }
        return sb.toString();
    }

    /**
     * 合并list中字符串
     *
     * @param iter 要合并的字符串
     * @param separator    以什么分隔字符串(如","" "等)
     * @return 合并后的字符串
     */
    public static String join(Iterator<String> iter, String separator) {
        // Without the length check, delete(-separator.length(), 0) on an empty buffer would throw.
        StringBuffer sb = new StringBuffer();
        if (iter != null) {
            while (iter.hasNext()) {
                sb.append(iter.next());
                sb.append(separator);
            }
            if (sb.length() > 0) {
                sb.delete(sb.length() - separator.length(), sb.length());// 去掉最后一个分隔符
            }
        }
        return sb.toString();
    }

    /**
     * 按“yyyy-MM-dd HH:mm:ss”格式解析时间字符串
     *
     * @return 解析失败时返回null
     */
    public static Date parseDateTime(String text) {
        // Only ParseException is caught. The shared format is lenient by default, so out-of-range
        // fields roll over instead of failing, and any text after a complete match is ignored.
        try {
            return DATE_TIME_FORMAT.parse(text);
        } catch (ParseException e) {
            return null;
        }

    }

    /**
     * 按“yyyy-MM-dd”格式解析日期字符串
     *
     * @return 解析失败时返回null
     */
    public static Date parseDate(String text) {
        // Same rules as parseDateTime; text with a time part still parses here, since the trailing
        // part is ignored, and the result is local midnight of that day.
        try {
            return DATE_FORMAT.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Shared formats using Locale.PRC for their field text. All use the device's default time
     * zone, so one instant can give different strings on devices in different zones.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.PRC);
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.PRC);
    public static final SimpleDateFormat DATE_MINUTE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.PRC);
    public static final SimpleDateFormat MONTH_DAY_TIME_FORMAT = new SimpleDateFormat(
            "MM-dd HH:mm", Locale.PRC);

    public static final SimpleDateFormat SLASH_DATE_FORMAT = new SimpleDateFormat(
            "yyyy/MM/dd", Locale.PRC);

    /**
     * 同一年的时间按“MM-dd HH:mm”输出，否则按“yyyy-MM-dd HH:mm”输出
     *
     * @param timeStamp 单位：s
     */
    public static String formatSmartDate(long timeStamp) {
        // Seconds are scaled to milliseconds, formatted and parsed back, which drops the
        // sub-second part before the year test. A date in the device's current calendar year gets
        // the shorter month-day form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.PRC);
        String time = sdf.format(timeStamp * 1000);
        Date date = parseDateTime(time);
        if (date == null) {
            return "Unknown";
        }
        Calendar now = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        boolean sameYear = now.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR);

        if (sameYear) {
            return MONTH_DAY_TIME_FORMAT.format(date);
        } else {
            return DATE_MINUTE_FORMAT.format(date);
        }
    }

    /**
     * @return 当前日期按“yyyy/MM/dd”格式加上路径分隔符，用作目录名
     */
    public static String getDateDirName() {
        Calendar calendar = Calendar.getInstance();
        // The slashes in the pattern make a three-level relative path of year, month and day
        // folders, with a trailing separator ready for a file name.
        return SLASH_DATE_FORMAT.format(calendar.getTime()) + File.separator;
    }

    /**
     * Takes seconds, unlike formatMinuteFromMillis and formatHourMinute, which take milliseconds.
     */
    public static String formatDayFromSeconds(long timeStamp) {
        return DATE_FORMAT.format(timeStamp * 1000);
    }

    public static String formatMinuteFromMillis(long millis) {
        return DATE_MINUTE_FORMAT.format(millis);
    }

    /**
     * 提取字符串中的第一个数字
     *
     * @param str 含有数字的字符串
     * @return
     */
    public static int parseFirstNumber(String str) {
        // The pattern also matches the empty string at every position, so empty matches are
        // skipped. Only the first non-zero parse is kept while the loop keeps scanning and
        // logging: a12b34 gives 12, and 0x7 gives 7, because a first number that parses to 0, or
        // overflows int, is replaced by the next one. No digits give 0.
        AppLog.log(TAG, "getNumberFromStr : " + str);
        Pattern p = Pattern.compile("\\d*");
        Matcher m = p.matcher(str);
        int num = 0;
        while (m.find()) {
            if (!"".equals(m.group())) {
                AppLog.log(TAG, m.group());
                if (num == 0) {
                    num = toIntSafe(m.group());
                }
            }
        }
        return num;
    }

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
            "HH:mm", Locale.PRC);

    public static String formatHourMinute(long timeStamp) {
        return TIME_FORMAT.format(timeStamp);
    }

    /**
     * Binary multiples: a KB is 1024 bytes and an MB is 1024 KB.
     */
    public static final double BYTES_PER_KB = 1024.0;
    public static final double BYTES_PER_MB = BYTES_PER_KB * 1024;
    public static final double BYTES_PER_GB = BYTES_PER_MB * 1024;

    public static String formatFileSize(long size) {
        // Picks the largest unit the size reaches: 1023 gives 1023B, 1536 gives 1.5KB and 1572864
        // gives 1.5MB. String.format uses the default locale, so the decimal mark may be a comma.
        double num = size;
        if (num < BYTES_PER_KB) {
            return size + "B";
        } else if (num < BYTES_PER_MB) {
            return String.format("%.1f", num / BYTES_PER_KB) + "KB";
        } else if (num < BYTES_PER_GB) {
            return String.format("%.1f", num / BYTES_PER_MB) + "MB";
        } else {
            return String.format("%.1f", num / BYTES_PER_GB) + "GB";
        }
    }

    public static Date truncateToDate(long time) {
        // Formatting to the date-only pattern and parsing back truncates to local midnight of that
        // day; a parse failure leaves null after printing the trace.
        String str = DATE_FORMAT.format(time);
        Date date = null;
        try {
            date = DATE_FORMAT.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date truncateToMinute(long time) {
        // Same round trip as truncateToDate, here dropping seconds and milliseconds.
        String str = DATE_MINUTE_FORMAT.format(time);
        Date date = null;
        try {
            date = DATE_MINUTE_FORMAT.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 判断字符串是否为空白,注:null、""、"null"以及只含空白字符的字符串都判断为true
     *
     * @param str
     * @return 传入字符串没有有效字符时返回true
     */
    public static boolean isBlank(String str) {
        // The literal text null counts as blank. Only space, tab, carriage return and line feed
        // count as whitespace, so a form feed or non-breaking space makes the string non-blank.
        if (str == null || "".equals(str) || "null".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * 视频时间四舍五入
     *
     * @param millis
     * @return
     */
    public static int toRoundedSeconds(long millis) {
        // The cast applies to millis before the division, so millis is narrowed to int first. Any
        // value under 1000 ms, including 0 and negatives, becomes 1 s; otherwise a remainder above
        // 500 rounds up, so 1500 ms gives 1 and 1501 ms gives 2.
        int seconds = (int) millis / 1000;
        if (seconds < 1) {
            seconds = 1;
        } else {
            int remainder = (int) millis % 1000;
            if (remainder > 500) {
                seconds++;
            }
        }
        return seconds;
    }

    public static final long MAX_FILE_SIZE = 50000000;
    public static final long MIN_FREE_SPACE = 1500000;
    /**
     * Negative sentinels returned by getAvailableStorageBytes in place of a byte count, so callers
     * can test for a value below zero.
     */
    public static final long STORAGE_ERROR_NOT_MOUNTED = -1L;
    public static final long STORAGE_ERROR_CHECKING = -2L;
    public static final long STORAGE_ERROR_UNKNOWN = -3L;

    /*
     * 获取手机外部存储中可用存储空间大小（getAvailableStorageBytes，单位：字节）
     *
     * @param context
     * @return 可用字节数。
     */
    public static long getAvailableStorageBytes(Context context) {
        // The checking state is tested before the mounted test, so storage still being checked
        // reports -2 rather than -1.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return STORAGE_ERROR_CHECKING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return STORAGE_ERROR_NOT_MOUNTED;
        }

        File dir = new File(getExternalFilePath(context, PICTURE_DIR));
        // mkdirs makes sure the picture folder exists before StatFs reads it; a folder that still
        // is not a writable directory is reported as not mounted.
        dir.mkdirs();
        if ((!dir.isDirectory()) || (!dir.canWrite())) {
            return STORAGE_ERROR_NOT_MOUNTED;
        }

        try {
            StatFs stat = new StatFs(getExternalFilePath(context, PICTURE_DIR));
            // The long cast comes before the multiply, so block count times block size is computed
            // in 64 bits. Any failure here is logged and falls through to the unknown sentinel.
            return stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
            Log.i(TAG, "Fail to access external storage", e);
        }
        return STORAGE_ERROR_UNKNOWN;
    }

    /**
     * The app's picture directory (see PICTURE_DIR), ending with a separator.
     */
    public static String getImageDir() {
        // Uses the application context instead of a passed one, and adds the trailing separator
        // that getExternalFilePath leaves off.
        return getExternalFilePath(MainApplication.getContext(), PICTURE_DIR) + File.separator;
    }

    public static String getExternalFilePath(Context context, String dir) {
        // Resolves the app-specific external files folder for the given subfolder, returned as a
        // string with no trailing separator.
        return context.getExternalFilesDir(dir).toString();
    }

    /**
     * 判断字符串是否是一个数字("\\d*\\.{0,1}\\d*")
     */
    public static boolean isNumeric(String str) {
        // Both digit runs and the dot are optional, so the empty string and a lone dot match, as
        // do 3, 3. and .5; signs, exponents and grouping commas do not.
        Pattern pattern = Pattern.compile(NUMBER_PATTERN);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static final String NUMBER_PATTERN = "\\d*\\.{0,1}\\d*";

    // 判断字符串是否只由字母和数字组成
    public static boolean isAlphanumeric(String input) {
        // ASCII letters and digits only; the star lets the empty string match.
        Pattern pattern = Pattern.compile(ALPHANUMERIC_PATTERN);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    public static final String ALPHANUMERIC_PATTERN = "[A-Za-z0-9]*";

    /**
     * 判断手机格式是否正确
     */
    public static boolean isPhone(String phone) {
        // The blank check trims but the match does not, so surrounding spaces make an otherwise
        // valid number fail. The pattern accepts exactly 11 ASCII digits starting with 1.
        if (phone == null || phone.trim().length() == 0) {
            return false;
        }
        return PHONE_PATTERN.matcher(phone).matches();
    }

    public static final Pattern PHONE_PATTERN = Pattern
            .compile("^1[0-9]{10}$");

    public static final Pattern PHONE_ALT_PATTERN = Pattern
            .compile("^[1]\\\\d{10}$");

    public static String maskPhone(String phone) {
        // Each run of 3, 4 and 4 digits has its middle four replaced: 13812345678 becomes
        // 138****5678. Text with no such run comes back unchanged; blank input gives null.
        if (phone == null || phone.trim().length() == 0) {
            return null;
        }

        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})",
                "$1****$2");
    }

    public static boolean isToday(String time) {
        // Tries the full date-time form first and falls back to date-only text; the result is then
        // compared with today as yyyy-MM-dd strings in the default time zone, so any time on
        // today's date gives true and unparsable text gives false.
        Date date = parseDateTime(time);
        Date nowTime = new Date();
        if (date == null) {
            date = parseDate(time);
        }
        if (date != null) {
            String nowDate = DATE_FORMAT.format(nowTime);
            String timeDate = DATE_FORMAT.format(date);
            AppLog.log(TAG, "nowDate : " + nowDate + " , timeDate : " + timeDate);
            if (nowDate.equals(timeDate)) {
                return true;
            }
        }
        return false;
    }

    public static Date parseDayDate(String time) {
        Date date = null;
        try {
            // Like parseDate but prints the stack trace on failure; both return null then.
            date = DATE_FORMAT.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date parseMinuteDate(String time) {
        Date date = null;
        try {
            date = DATE_MINUTE_FORMAT.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 通过正则表达式，判断是否是一个可用的url地址
     */
    public static boolean isUrl(String url) {
        if (url == null || url.trim().length() == 0)
            return false;
        return URL_PATTERN.matcher(url).matches();
    }

    /**
     * 通过正则表达式判断是否是一个合法的文件名
     */
    public static boolean isValidFileName(String str)
    {
        // Length is counted in chars. The first and last characters must not be whitespace,
        // backslash, slash, colon, asterisk, question mark, double quote, angle bracket or
        // vertical bar, and the last also not a dot; between them a plain space is allowed but
        // tabs and other whitespace are not. First and last are matched separately, so at least
        // two characters are needed: ab passes, while a and a. fail.
        if (str != null && str.length() <= 255 && str.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$")) {
            return true;
        } else {
            return false;
        }
    }

    public static final Pattern URL_PATTERN = Pattern
            .compile("(http|https)://[0-9A-Za-z:/[-]_#[?][=][.][&]%]+");

    /**
     * Digit here means ASCII 0 to 9, so full-width digits do not match; exactly six are required.
     */
    public static final Pattern SIX_DIGIT_PATTERN = Pattern
            .compile("\\p{Digit}{6}");

    public static boolean isSixDigitCode(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        return SIX_DIGIT_PATTERN.matcher(str).matches();
    }

    public static boolean isPhoneOrEmail(String str) {
        if (str == null || str.trim().length() == 0)
            return false;
        // Email is tried first; matching either form is enough.
        return isEmailFormat(str) || isPhone(str);
    }

    public static boolean isEmailFormat(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        return EMAIL_PATTERN.matcher(str).matches();
    }

    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    public static boolean isValidEmail(String email) {
        // Beyond the pattern, rejects any address containing either of two listed domain strings
        // anywhere in the text.
        return (email != null && email.trim().length() != 0
                && EMAIL_PATTERN.matcher(email).matches()
                && !email.contains("@maker.example") && !email
                .contains("@maker-mail.example"));
    }

    /**
     * Formats a span of milliseconds as "HH:mm:ss", e.g. 65000 as "00:01:05".
     */
    public static String formatTimeOfDay(long millis) {
        // UTC is set so the span is not shifted by the device zone. Hours wrap at 24, so 25 hours,
        // 90000000 ms, gives 01:00:00.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss",
                Locale.PRC);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(millis);
    }

    /**
     * @param str          字符串
     * @param defaultValue 转换出错时返回的默认值
     * @return 将输入的字符串转为整型
     */
    public static int parseIntOrDefault(String str, int defaultValue) {
        try {
            // No trimming is done: a leading space, null and any value outside int range all fall
            // back to defaultValue.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * @param str 字符串
     * @return 将输入的字符串转为长整型，如果转换出错，则返回0
     */
    public static long parseLongSafe(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean parseBooleanSafe(String str) {
        try {
            // Boolean.parseBoolean gives true only for the text true in any letter case; anything
            // else, including null, gives false.
            return Boolean.parseBoolean(str);
        } catch (Exception e) {
            return false;
        }
    }

    public static float parseFloatSafe(String str) {
        try {
            // Float.parseFloat trims surrounding whitespace and accepts forms such as 1e3 and NaN;
            // null or other bad text gives 0.
            return Float.parseFloat(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getFileExtension(String filepath) {
        // Works on the last path element only. With no dot, lastIndexOf gives -1 and the +1 makes
        // it 0, so the whole name comes back: README gives README, a.tar.gz gives gz.
        File file = new File(filepath);
        String filename = file.getName();
        String extension = filename
                .substring(filename.lastIndexOf(".") + 1);
        return extension;
    }

    /**
     * MIME type from the file name's extension, e.g. "image/jpeg" for "a.jpg".
     */
    public static String getMimeType(String fileName) {
        // The extension is lower-cased with Locale.ROOT so A.JPG still matches; an extension the
        // map does not know gives null.
        String extension = getFileExtension(fileName).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getFileBaseName(String filepath) {
        // Strips only the last extension: a.tar.gz gives a.tar, and .hidden gives an empty string.
        File file = new File(filepath);
        String filename = file.getName();
        if (filename.lastIndexOf(".") < 0) {
            return filename;
        }
        return filename.substring(0, filename.lastIndexOf("."));
    }


    /**
     * 包含localpath+"_index"  +  "." + extend
     *
     * @param path 路径
     * @return
     */
    public static int getFileIndex(String path) {
        // Reads the number after the last underscore of the base name: img_3.jpg gives 3. With no
        // underscore the whole base name is parsed, so 12.png gives 12; photo.jpg and img_a.jpg
        // give 0.
        String base = getFileBaseName(getFileName(path));
        return parseIntOrDefault(
                base.substring(base.lastIndexOf("_") + 1, base.length()), 0);
    }

    public static String nullToEmpty(String str)
    {
        if (str == null)
        {
            return "";
        }

        return str;
    }

    /**
     * @return 去掉首尾空白的字符串，null时返回""
     */
    public static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    // 判断字符串是否相等,相等时返回true
    public static boolean equalsSafe(String strA, String strB) {
        // The same reference, including both null, is true. A null first argument is swapped for
        // the empty string, so null matches an empty second string, while an empty first string
        // does not match a null second one.
        if (strA == strB)
            return true;
        if (strA == null)
            strA = "";
        return strA.equals(strB);
    }

    /**
     * @param object 对象
     * @return 将对象转为整型，转换出错时返回0
     */
    public static int toIntSafe(Object object) {
        // Goes through toString, so a Double 3.0 becomes the text 3.0 and gives 0, not 3.
        if (object == null) {
            return 0;
        }
        return parseIntOrDefault(object.toString(), 0);
    }

    /**
     * @return 返回当前时间的秒数
     */
    public static long currentTimeSeconds() {
        // Integer division truncates to the whole second.
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 判断字符串是否包含特定字符串。若字符串为null，则认为字符串中不包含特定字符
     *
     * @param str    要判断的字符串
     * @param subStr 特定字符串
     */
    public static boolean containsText(String str, String subStr) {
        if (isEmpty(str))
            return false;
        // An empty subStr matches any non-empty str, since indexOf returns 0.
        return str.indexOf(subStr) > -1;
    }

    /**
     * 忽略大小写判断字符串是否包含特定字符串。 若字符串为null，则认为字符串中不包含特定字符
     *
     * @param str    要判断的字符串
     * @param subStr 特定字符串
     */
    public static boolean containsIgnoreCase(String str, String subStr) {
        if (isEmpty(str))
            return false;
        // Both sides are lower-cased with Locale.ENGLISH so the result does not depend on the
        // device language's casing rules, such as the Turkish dotted and dotless i.
        return str.toLowerCase((Locale.ENGLISH)).indexOf(
                subStr.toLowerCase(Locale.ENGLISH)) > -1;
    }

    /**
     * 判断是否在500毫秒内重复点击
     *
     * @return
     */
    public static boolean isDoubleClick() {
        // A click within 500 ms of the last accepted one returns true and does not move
        // lastClickTime, so clicks at t, t+300 and t+600 ms give false, true, false. A step of 0
        // or less, as when the clock moves back, counts as a new click.
        long current = System.currentTimeMillis();

        long step = current - lastClickTime;
        if (0 < step && step < 500) {
            return true;
        }
        lastClickTime = current;
        return false;
    }

    /**
     * @param dt 日期
     * @return 将日期按“yyyy-MM-dd”的格式输出
     */
    public static String formatDate(Date dt) {
        return DATE_FORMAT.format(dt);
    }

    /**
     * @param datetime
     * @return 将日期按“yyyy-MM-dd HH:mm”的格式输出
     */
    public static String formatMinute(Date datetime) {
        return DATE_MINUTE_FORMAT.format(datetime);
    }

    /**
     * @return 将当前时间按“yyyy-MM-dd HH:mm”的格式输出
     */
    public static String formatCurrentMinute() {
        return DATE_MINUTE_FORMAT.format(new Date());
    }

    /**
     * @param datetime
     * @return 将日期按“HH:mm”的格式输出
     */
    public static String formatTime(Date datetime) {
        return TIME_FORMAT.format(datetime);
    }

    public static final SimpleDateFormat MINUTE_SECOND_FORMAT = new SimpleDateFormat(
            "mm:ss", Locale.PRC);

    public static String formatMinuteSecond(long seconds) {
        // Seconds are scaled to milliseconds and formatted as the minute and second of a clock
        // time, so minutes wrap every hour: 3725 s gives 02:05.
        return MINUTE_SECOND_FORMAT.format(seconds * 1000);
    }

    /**
     * @param startTime
     * @param endTime
     * @return 判断两个时间戳是否为同一天
     */
    public static boolean isSameDay(long startTime, long endTime) {
        // Compares the local calendar days of two millisecond timestamps by their yyyy-MM-dd text.
        String startDay = DATE_FORMAT.format(startTime);
        String endDay = DATE_FORMAT.format(endTime);
        return startDay.equals(endDay);
    }

    /**
     * @return 判断当前时间是否早于datetime
     */
    public static boolean isBeforeNow(String datetime) {
        Date time;
        Date current;
        try {
            // Returns true when the parsed datetime is later than now. The current time is
            // formatted and parsed back to drop milliseconds, so a datetime in the current second
            // gives false; unparsable text also gives false.
            time = DATE_TIME_FORMAT.parse(datetime);
            String now = DATE_TIME_FORMAT.format(new Date());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA);
            current = format.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (current.before(time)) {
            return true;
        }

        return false;
    }

    public static String urlEncode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes + and & becomes %26, so a b&c becomes a+b%26c. If
            // encoding fails the input comes back unchanged.
            str = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static ArrayList<Integer> splitDateFields(long birthday) {
        // A timestamp of exactly 0 is treated as unset and gives null, so the epoch itself cannot
        // be split.
        if (birthday == 0) {
            return null;
        }

        ArrayList<Integer> fields = new ArrayList<Integer>();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.PRC);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.PRC);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.PRC);

        SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.PRC);
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.PRC);
        SimpleDateFormat secondFormat = new SimpleDateFormat("ss", Locale.PRC);

        // The order is year, month from 1 to 12, day, hour, minute, second, read from the
        // millisecond timestamp in the default time zone; the second arguments are only fallbacks
        // if a field fails to parse.
        fields.add(parseIntOrDefault(yearFormat.format(birthday), 1970));
        fields.add(parseIntOrDefault(monthFormat.format(birthday), 1));
        fields.add(parseIntOrDefault(dayFormat.format(birthday), 1));
        fields.add(parseIntOrDefault(hourFormat.format(birthday), 0));
        fields.add(parseIntOrDefault(minuteFormat.format(birthday), 0));
        fields.add(parseIntOrDefault(secondFormat.format(birthday), 0));
        return fields;
    }

    /**
     * 转换性别
     *
     * @param gender      待转换的性别
     * @param toChinese 转换方向：true-转换为中文，false-转换为英文
     */
    public static String convertGender(String gender, boolean toChinese) {
        // Blank input, including the text null, gives null. Unmatched values map to the secret
        // option in either direction.
        if (isBlank(gender)) {
            return null;
        }
        if (toChinese) {
            if (gender.equals("male"))
                return "男";
            else if (gender.equals("female"))
                return "女";
            else
                return "保密";
        } else {
            if (gender.equals("男"))
                return "male";
            else if (gender.equals("女"))
                return "female";
            else
                return "secret";
        }
    }

    /**
     * 获取文件名字
     *
     * @param path 文件路径，包含文件扩展名
     * @return
     */
    public static String getFileName(String path) {
        // Splits on forward slashes only, so a path with backslashes comes back whole.
        path = path.trim();
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * @param path 文件start_path的路径，包含文件扩展名
     * @return 将start_path的父目录作为字符串返回
     */
    public static String getParentPath(String path) {
        path = path.trim();
        // A path without a slash makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException; /a gives an empty string.
        return path.substring(0, path.lastIndexOf("/"));
    }

    /**
     * @param filename 字符串，主要用于涉及到文件名去扩展名的比较。
     *                 如文件名abc.txt转为abc再和abc进行比较，返回true。
     *                 若filename为ab.c.txt，但baseName为ab.c
     * @see 如果字符串与扩展名相同，但扩展名错误，返回假 例如ab.c.txt和ab.c
     */
    public static boolean fileNameBaseEquals(String filename, String baseName) {
        // A name starting with a dot has an empty first part, so it equals only an empty baseName.
        return filename.split("\\.")[0].equals(baseName);
    }

    /**
     * 以参照点为轴心旋转坐标，并按缩放比的差值缩放.
     *
     * @param point      坐标点
     * @param pivot 参照点
     * @param angle      角度
     * @param oldScale     旧缩放比
     * @param newScale     当前缩放比
     */
    public static Point rotateAndScalePoint(Point point, Point pivot, float angle, float oldScale, float newScale) {
        float x = point.x;
        float y = point.y;

        // Rotates the offset from the pivot and adds the pivot back. With y pointing down on
        // screen a positive angle turns clockwise: (10,0) about the origin by 90 degrees with
        // equal scales gives (0,10).
        float sin = (float) Math.sin(Math.toRadians(angle));
        float cos = (float) Math.cos(Math.toRadians(angle));

        float px = pivot.x;
        float py = pivot.y;
        // prop is 1 minus the growth in scale. With oldScale 1.0 and newScale 1.25, prop is 0.75. It
        // multiplies the absolute rotated coordinates, not the offset from the pivot.
        float prop = (1f - (newScale - oldScale));
        float newX = (px + (x - px) * cos - (y - py) * sin) * prop;
        float newY = (py + (y - py) * cos + (x - px) * sin) * prop;

        return new Point(Math.round(newX), Math.round(newY));
    }

    /**
     * 对四个坐标点进行旋转操作，不是四个点时返回null
     */
    public static Point[] transformPoints(Point[] oldPoints, Point baseOnPoint, int angle, float x_zoom,
                                          float y_zoom) {
        // Only exactly four points are accepted; any other length returns null. Each point is
        // rotated by angle degrees about baseOnPoint.
        if (oldPoints.length != 4)
            return null;

        // A new array is filled and oldPoints is left as it is; a point lying on baseOnPoint comes
        // back as the baseOnPoint object itself, so the two entries share one object.
        Point[] newPoints = new Point[oldPoints.length];
        AppLog.logVerbose(TAG, "baseOnPoint : " + baseOnPoint.toString());
        for (int i = 0; i < oldPoints.length; i++) {
            newPoints[i] = rotatePointDegrees(oldPoints[i], baseOnPoint, angle);
            AppLog.logVerbose(TAG, "newPoint[" + i + "] : " + newPoints[i].toString());
            AppLog.logVerbose(TAG, "--------------------------");
        }

        return newPoints;
    }

    /**
     * 缩放点
     */
    public static Point scalePoint(Point oldPoint, Point baseOnPoint, float x_zoom, float y_zoom) {
        // Whatever the quadrant of the offset, each branch multiplies the absolute coordinates,
        // not the offset, by y_zoom over x_zoom: (10,20) with x_zoom 2 and y_zoom 1 gives (5,10).
        // A point on baseOnPoint returns that same object.
        Point offset = new Point();
        offset.x = oldPoint.x - baseOnPoint.x;
        offset.y = oldPoint.y - baseOnPoint.y;
        Point newOffsetPoint = new Point();

        if (offset.x == 0 && offset.y == 0) {
            newOffsetPoint = baseOnPoint;
        } else if (offset.x >= 0 && offset.y >= 0) {
            newOffsetPoint.x = Math.round(oldPoint.x * y_zoom / x_zoom);
            newOffsetPoint.y = Math.round(oldPoint.y * y_zoom / x_zoom);
        } else if (offset.x < 0 && offset.y >= 0) {
            newOffsetPoint.x = Math.round(oldPoint.x * y_zoom / x_zoom);
            newOffsetPoint.y = Math.round(oldPoint.y * y_zoom / x_zoom);
        } else if (offset.x < 0 && offset.y < 0) {
            newOffsetPoint.x = Math.round(oldPoint.x * y_zoom / x_zoom);
            newOffsetPoint.y = Math.round(oldPoint.y * y_zoom / x_zoom);
        } else if (offset.x >= 0 && offset.y < 0) {
            newOffsetPoint.x = Math.round(oldPoint.x * y_zoom / x_zoom);
            newOffsetPoint.y = Math.round(oldPoint.y * y_zoom / x_zoom);
        }
        return newOffsetPoint;
    }

    /**
     * 根据指定的角度 旋转当前坐标. 以参照点为轴心，旋转 angle 角度.
     *
     * @param oldPoint    坐标点
     * @param baseOnPoint 参照系原点
     * @param angle       顺时针角度
     */
    public static Point rotatePointDegrees(Point oldPoint, Point baseOnPoint, float angle) {
        Point newPoint = new Point();

        Point offset = new Point();
        offset.x = oldPoint.x - baseOnPoint.x;
        offset.y = oldPoint.y - baseOnPoint.y;
        Point newOffsetPoint = new Point();

        // Converts the offset to polar form. Each quadrant branch takes asin of a non-negative
        // ratio and adds a quarter-turn multiple, giving an angle from 0 to 2π measured from +x
        // toward +y.
        double radius = Math.sqrt(offset.x * offset.x + offset.y * offset.y);

        double radian = 0d;
        if (offset.x == 0 && offset.y == 0) {
            // A point on the pivot has no angle, so the pivot object itself is returned rather
            // than a copy.
            return baseOnPoint;
        } else if (offset.x >= 0 && offset.y >= 0) {
            radian = Math.asin(offset.y / radius);
        } else if (offset.x < 0 && offset.y >= 0) {
            radian = Math.asin(Math.abs(offset.x) / radius) + (Math.PI / 2);
        } else if (offset.x < 0 && offset.y < 0) {
            radian = Math.asin(Math.abs(offset.y) / radius) + (Math.PI);
        } else if (offset.x >= 0 && offset.y < 0) {
            radian = Math.asin(offset.x / radius) + (Math.PI / 2 * 3);
        }// 再将弧度转为角度
        double degree = toDegrees(radian);// 原始角度 需要根据旋转的角度计算
        // 整体的角度.
        // 然后 关键的一步 旋转 当前角度+旋转角度
        degree = degree + angle;

        double toRadians = toRadians(degree);

        // Example: (0,10) about the origin sits at 90 degrees; adding 90 gives 180, so the result
        // is (-10,0). Each coordinate is rounded to the nearest integer.
        newPoint.x = (int) Math.round(Math.cos(toRadians) * radius);
        newPoint.y = (int) Math.round(Math.sin(toRadians) * radius);

        // 在把旋转后 的相对坐标 转为绝对坐标
        newOffsetPoint.x = newPoint.x + baseOnPoint.x;
        newOffsetPoint.y = newPoint.y + baseOnPoint.y;

        return newOffsetPoint;
    }

    /**
     * 类似platfrom => Math.PI / 180 * angle;
     */
    public static double toRadians(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * 类似platfrom => 180 / Math.PI * angle;
     */
    public static double toDegrees(double radian) {
        return radian * 180 / Math.PI;
    }

    public static int maxValue(Integer... integers) {
        // Arrays.asList is backed by the varargs array, so sorting reorders an Integer[] passed in
        // directly. No arguments make the get throw an index exception, and a null element makes
        // the sort throw.
        List<Integer> list = Arrays.asList(integers);
        //调用Collections的sort()方法进行排序
        Collections.sort(list);
        //返回得到最大值
        return list.get(list.size() - 1);
    }

    public static int minValue(Integer... integers) {
        // Same sort as maxValue, so the same array reordering and the same rules for empty or null
        // input apply.
        List<Integer> list = Arrays.asList(integers);
        Collections.sort(list);
        return list.get(0);
    }

    /**
     * string类型数据转为数组
     *
     * @param list
     * @return 转换后的数组
     */
    public static String[] toStringArray(ArrayList<String> list) {
        // The array is sized to the list, so toArray fills it in place instead of allocating
        // another.
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    public static double roundToDecimals(double d, int decimals) {
        // Example: 3.14159 with decimals 2 is multiplied to 314.159, rounded to 314 and divided
        // back to 3.14.
        double pow = Math.pow(10, decimals);
        // Rounding happens on the binary double. 2.675 with decimals=2 gives 2.67, because 2.675 × 100 is
        // just under 267.5. Halves also go toward positive infinity, so -2.5 with decimals=0 gives -2.
        return Math.round(d * pow) / pow;
    }

    /**
     * Writes the builder's text as UTF-8, replacing any existing file. The mounted-storage check
     * applies whatever folder txtPath names, and the parent folder must already exist or opening
     * fails and gives false.
     */
    public static boolean writeStringToFile(String txtPath, StringBuilder content) {
        // SD卡是否存在
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        File file = new File(txtPath);
        // Any old file is deleted before writing. An unmounted card or a failure to open or write
        // returns false.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(txtPath));
            //将接收到的内容写入到文件中
            fos.write(new String(content).getBytes("UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Flush and close run whether the write succeeded or not, each with its own catch, so
            // a failed flush still closes; their failures do not change the result.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
        return true;
    }

    /**
     * Returns 0 on success and -1 on any failure, such as a missing source or a target that cannot
     * be opened. An existing target is truncated and overwritten, and both streams are closed by
     * the try-with-resources.
     */
    public static int copyFile(String oldPath, String newPath) {
        // 读入原文件
        try (InputStream inStream = new FileInputStream(oldPath);
             FileOutputStream fs = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop; only the bytes actually read
            // are written.
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;

    }

    /**
     * newPath is used as a prefix, so it must end with a separator; the recursive call appends one
     * for subfolders. Results of nested copies are ignored, so 0 means only that the source
     * existed. oldPath must be a directory, since listFiles gives null for a plain file.
     */
    public static int copyDirectory(String oldPath, String newPath) {

        File file = new File(oldPath);

        if (!file.exists()) {
            return -1;
        }

        File[] files = file.listFiles();

        File child;
        File targetFile = new File(newPath);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        for (int i = 0; i < files.length; i++) {
            child = files[i];
            if (child.isDirectory()) {
                copyDirectory(child.getPath() + File.separator, newPath + child.getName() + File.separator);
            } else {
                copyFile(child.getPath(), newPath + child.getName());

            }
        }
        return 0;
    }

    /**
     * 删除文件；若为目录，则在后台线程中递归删除
     */
    public static void deleteFileOrDirectory(final File file) {
        // Files are deleted at once. A directory is deleted on a new thread, its nested directories
        // on that same thread, so this returns before the directory is gone.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteRecursively(file);
                }
            }).start();
        }
    }

    /**
     * Deletes a file, or a directory with all it holds, on the calling thread.
     */
    private static void deleteRecursively(File file) {
        // Children go first because File.delete removes only empty directories. For a plain file
        // listFiles gives null and the file is deleted directly. Delete results are ignored.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * 判断对象是否为空和空串
     *
     * @param object
     * @return true is empty, otherwise false
     */
    public static boolean isEmptyObject(Object object) {
        // Goes through toString, so an empty StringBuilder counts as empty too.
        return object == null || object.toString().length() == 0;
    }

    public static boolean anyEmpty(String... strings) {
        // No arguments or a null array count as empty; otherwise one null or empty string is
        // enough, so a and an empty string give true.
        if (strings == null || strings.length == 0) {
            return true;
        }
        for (String s : strings) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static double roundToScale(double d, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Double.toString gives the shortest decimal for d, so 2.675 stays 2.675 and HALF_UP gives
        // 2.68, where roundToDecimals gives 2.67. Halves go away from zero: -2.5 at scale 0 gives
        // -3. NaN or infinity makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(d)).divide(
                new BigDecimal("1"), scale,
                BigDecimal.ROUND_HALF_UP
        ).doubleValue();
    }

    /**
     * 按GBK字节数截取子串
     *
     * @param source  母串
     * @param byteNum 截取的最大字节数
     * @return 子串
     */
    public static String substringByBytes(String source, int byteNum) {
        if (source == null) {
            return "";
        }
        String subString = "";
        try {
            // Each char takes at least one GBK byte, so the first byteNum chars are an upper
            // bound; the loop then drops one char at a time until the GBK length fits. Example
            // with 中文ab and 5 bytes, where each Chinese char takes 2: the whole string is 6 bytes,
            // end 4 changes nothing, and end 3 gives 中文a at 5 bytes. An encoding failure is
            // swallowed and keeps the current substring.
            subString = source.substring(0, source.length() < byteNum ? source.length() : byteNum);
            int subLength = subString.getBytes("GBK").length;
            int end = byteNum;

            while (subLength > byteNum) {
                end -= 1;
                subString = source.substring(0, end > source.length() ? source.length() : end);
                subLength = subString.getBytes("GBK").length;
            }
        } catch (UnsupportedEncodingException e) {
        }

        return subString;
    }

    public static Map<String, String> parseKeyValueMap(String text) {
        // Expects text like a="1", b="2": keys are trimmed, and each value loses its first and
        // last character, taken to be quotes. Values are not trimmed, so a space after = leaves a
        // stray quote; a pair without = throws ArrayIndexOutOfBoundsException, a comma inside a
        // value starts a new pair, and a repeated key keeps the later value.
        String[] pairs = text.split(",");//将字符串以","为隔断剪成字符串数组
        Map map = new HashMap();
        for (int i = 0; i < pairs.length; i++) {
            String[] keyValue = pairs[i].split("=");//再次将部分对象以"="为分段键值对
            //去除空格和去除双引号符号
            map.put(keyValue[0].trim(), keyValue[1].substring(1, keyValue[1].length() - 1));
        }

        return map;
    }

    /**
     * 以任意对象为键值转为String类型的json数据
     *
     * @param obj      将要存储为json的数据对象
     * @param filePath 存储json文件的路径+文件名
     * @return
     */
    public static boolean writeJsonToFile(Object obj, String filePath) {
        try {
            // A blank path, including the text null, returns false without writing. getBytes uses
            // the platform default charset. Any exception from opening, serializing or writing is
            // logged and gives false.
            if (!isBlank(filePath)) {
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    Gson gson = new Gson();
                    fos.write(gson.toJson(obj).getBytes());
                    fos.flush();
                }
                return true;
            }
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        return false;
    }

    /**
     * 从json文件取出Java对象
     *
     * @param filePath 存储json文件的路径+文件名
     * @return 为预期Class<T>的对象
     */
    public static <T> T readJsonFromFile(Class<T> clasz, String filePath) {
        try {
            // A null text gives null; any exception from reading or from Gson parsing is logged
            // and also gives null, so one null result covers both cases.
            String json = FileUtils.readTextFileUtf8(new File(filePath));
            if (json != null) {
                Gson gson = new Gson();
                return gson.fromJson(json, clasz);
            }

        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        return null;
    }

    /**
     * 获取绕旋转点旋转后的坐标值
     *
     * @param srcPoint    需要移动的点
     * @param pivotPoint  旋转点(一般为中心点)
     * @param rotateAngle 旋转弧度
     */
    public static Point rotatePointRadians(Point srcPoint, Point pivotPoint,
                                           float rotateAngle) {
        // The angle is in radians and the formula turns the opposite way to rotatePointDegrees:
        // (10,0) about the origin by π/2 gives (0,-10), where rotatePointDegrees by 90 gives
        // (0,10). Each coordinate is rounded separately.
        int offset = (int) Math
                .round((((srcPoint.x - pivotPoint.x) * Math
                        .cos(rotateAngle) + (srcPoint.y - pivotPoint.y)
                        * Math.sin(rotateAngle))));
        int rotateX = offset + pivotPoint.x;

        offset = (int) Math
                .round(((-(srcPoint.x - pivotPoint.x) * Math
                        .sin(rotateAngle) + (srcPoint.y - pivotPoint.y)
                        * Math.cos(rotateAngle))));
        int rotateY = offset + pivotPoint.y;

        return new Point(rotateX, rotateY);
    }

    /**
     * 从Uri查询文件的本地路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Reads the _data column of the first row only; no rows give null, and a provider without
        // that column makes getColumnIndexOrThrow throw IllegalArgumentException. The cursor is
        // closed by the try-with-resources.
        String[] projection = {"_data"};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        }
    }

    /**
     * @param minFractionDigits 最少小数位数，为0时按2位处理
     */
    public static String formatDecimal(double d, int minFractionDigits) {
        // 0 becomes 2, giving exactly two decimals, so 1.5 gives 1.50. A value above 2 also raises
        // the pattern's two-digit maximum, so 3 gives exactly three, while 1 gives one or two.
        // Rounding is half-even and the pattern has no grouping.
        int digits = minFractionDigits == 0 ? 2 : minFractionDigits;
        DecimalFormat format = new DecimalFormat("#######.##");
        format.setMinimumFractionDigits(digits);
        return "" + format.format(d);
    }

    public static String formatTwoDecimals(double d) {
        // DecimalFormat rounds half-even, so 0.125 gives 0.12; the decimal mark follows the
        // default locale.
        return new DecimalFormat("0.00").format(d);
    }

    public static String formatOneDecimal(double d) {
        // Half-even here too: 0.25 gives 0.2 and 0.75 gives 0.8.
        return new DecimalFormat("0.0").format(d);
    }

    /**
     * 解析颜色字符串，空串或解析失败时返回默认值
     */
    public static int parseColorOrDefault(String color, int defaultColor) {
        if (isEmpty(color)) {
            return defaultColor;
        }
        try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names and throws
            // IllegalArgumentException otherwise; that and any other failure give defaultColor.
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    /**
     * 将“yyyy-[m]m-[d]d hh:mm:ss[.f...]”格式的时间转为毫秒数字符串，负数或出错时返回"0"
     */
    public static String toTimeMillisString(String time) {
        String result;
        try {
            // Timestamp.valueOf reads the text in the default time zone. A time before the epoch
            // gives 0, as does null or badly formed text, after printing the trace.
            Timestamp timestamp = Timestamp.valueOf(time);
            result = new StringBuilder().append(timestamp.getTime() >= 0L ? timestamp.getTime() : 0L).append("").toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    public static ArrayList<String> splitToList(String str, String regex) {
        ArrayList<String> list = new ArrayList<>();
        // String.split drops trailing empty strings, so a,b,, split on a comma gives a and b only.
        // regex is a regular expression, so a dot must be escaped.
        Collections.addAll(list, str.split(regex));
        return list;
    }

    /**
     * @return 两个数都是有限值且d不大于other加0.001时返回true
     */
    public static boolean lessThanOrClose(double d, double other) {
        // 1.0005 against 1.0 gives true and 1.002 gives false; any d smaller than other also gives
        // true.
        return !Double.isNaN(d) && !Double.isNaN(other) && !Double.isInfinite(d) && !Double.isInfinite(other)
                && d - other < 0.001;
    }

    /**
     * 获取指定包名的版本名，失败时返回"1.1.0"
     */
    public static String getVersionName(Context context, String packageName) {
        String versionName;
        try {
            // Any lookup failure, such as an unknown package, falls back to 1.1.0; the
            // empty-string concatenation turns a null versionName into the text null.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.1.0";
        }
        return "" + versionName;
    }

    /**
     * 按键名排序，空map时返回null
     */
    public static Map<String, String> sortMap(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            // The comparator gives natural String order by UTF-16 code units, so uppercase keys
            // sort before lowercase ones. A new map is returned and the input is left unchanged; a
            // null key makes compareTo throw.
            Map<String, String> sorted = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String s, String s1) {
                    return s.compareTo(s1);
                }
            });
            sorted.putAll(map);
            return sorted;
        }
        return null;
    }

    /**
     * 将参数按键名排序后拼接为“key=value&”，末尾追加app_key，计算摘要并转为大写
     */
    public static String buildSignature(Map map, String appKey) {
        StringBuffer buffer = new StringBuffer();
        // sortMap returns null for an empty map, so map must hold at least one entry. Keys go in
        // sorted and unencoded; values are URL-encoded and empty ones skipped. Example with b=2
        // and a=x y: a=x+y&b=2&app_key= followed by appKey is hashed, then upper-cased in the
        // default locale. A null value throws on toString.
        for (Iterator iterator = sortMap(map).entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = urlEncode(entry.getValue().toString());
            if (value != null && !"".equals(value)) {
                buffer.append(key + "=" + value + "&");
            }
        }
        return HashUtils.hash(buffer.append("app_key=" + appKey).toString()).toUpperCase();
    }
}
