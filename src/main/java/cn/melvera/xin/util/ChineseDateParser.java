/*
 * Turns a Chinese validity or deadline phrase into an epoch-millisecond deadline measured from a
 * base timestamp. parseDeadline tries the recognisers in a fixed order (hours, today, a count of
 * days, this week, months, a single date, a date range, a date with a time of day) and hands the
 * first match to its parser. Counted phrases become offsets through shiftToUnitEnd. Date phrases
 * are reduced to yyyy-MM-dd text by normalizeDate and then turned into the end of that day, and
 * date-time phrases are built from normalizeDate and normalizeTime output and then parsed. A
 * phrase that no check recognises, or whose parsing throws, yields the base timestamp unchanged,
 * while concatDateText separately joins a date text and a time text into one phrase such as
 * 4月12日下午3点.
 */
package cn.melvera.xin.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析中文的日期、时间及有效期表达式，返回截止时间戳
 */
public class ChineseDateParser {

    private static final List<Integer> monthDays;
    // 匹配数字的正则表达式
    private static final Pattern digitPattern = Pattern.compile("\\d");
    // 匹配'号|日'
    private static final Pattern dayMarkPattern = Pattern.compile("[号日]");
    // 一个汉字字符的正则表达式
    private static final Pattern chineseDigitPattern = Pattern.compile("[\\u4e00-\\u9fa5]");
    // 常用年月日格式派生出来的日期格式
    private static final Pattern dayRangePattern = Pattern.compile("(((19|20)?[0-9]{2}[/.,， \\-_年])?(1[012]|0?[1-9])[/.,， \\-_月])?([12][0-9]|3[01]|0?[1-9])");
    // 考虑了各种写法的时间表达式
    private static final Pattern timePattern = Pattern.compile("(下午|晚上|中午|晚)?([01]?[0-9]|2[0-4])[:：时点](([0-5][0-9])|整|半|一刻)?");

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    // 每月的天数，不考虑闰年
    static {
        monthDays = new ArrayList<>();
        monthDays.add(31);
        monthDays.add(28);
        monthDays.add(31);
        monthDays.add(30);
        monthDays.add(31);
        monthDays.add(30);
        monthDays.add(31);
        monthDays.add(31);
        monthDays.add(30);
        monthDays.add(31);
        monthDays.add(30);
        monthDays.add(31);
    }

    /**
     * 根据有效期表达式计算截止时间戳，无法识别时返回原时间
     **/
    public static long parseDeadline(long date, String timeExpr) {
        // The order of these checks decides the meaning of texts that fit several patterns: a bare
        // "12日" already fits isDaysExpression and is read as twelve days, not as the twelfth of a
        // month, and "本月" passes the month check with parseMonths returning 0.
        try {
            if (isHoursExpression(timeExpr)) {
                // Hours are added to the raw base time, not to the end of its day; parseHours
                // returns 0 when the text contains 小时 but does not fit its full pattern, so the
                // result is then the base time itself.
                return shiftToUnitEnd(date, 3,parseHours(timeExpr));
            }
            else if (isTodayExpression(timeExpr)) {
                return shiftToUnitEnd(date,6,-1);
            }
            else if (isDaysExpression(timeExpr)) {
                // Example: a base on the 10th at 14:00 with "3天" gives 3, and the day unit adds 2
                // days to the 10th at 23:59:59.999, ending on the 12th, because today counts as
                // the first day.
                return shiftToUnitEnd(date,2,parseDays(timeExpr));
            }
            else if (isWeekExpression(timeExpr)) {
                return shiftToUnitEnd(date,5,-1);
            }
            else if (isMonthsExpression(timeExpr)) {
                int month = parseMonths(timeExpr);
                // 0 comes from 本月, 当月 or a literal 0 and means the last day of the current month;
                // other counts move the end of today forward by that many months.
                if (month == 0) {
                    return shiftToUnitEnd(date,4,-1);
                }
                else {
                    return shiftToUnitEnd(date,1,month);
                }
            }
            else if (isDateBeforeExpression(timeExpr)) {
                // Example: "2018年4月12日前" yields "2018年4月12日", normalizeDate turns it into
                // "2018-4-12", and the deadline is 2018-04-12 23:59:59 Shanghai time.
                String before_date = extractDateBefore(timeExpr);
                String resultDate = normalizeDate(before_date);
                return parseDateToDayEnd(date,resultDate);
            }
            else if (isDateRangeExpression(timeExpr)) {
                // For a range only the end date is kept, so "2018年1月12日至2018年12月12日" ends on
                // 2018-12-12 at 23:59:59.
                String before_date = extractDateFromRange(timeExpr);
                String resultDate = normalizeDate(before_date);
                return parseDateToDayEnd(date,resultDate);
            }
            else if (isDateTimeExpression(timeExpr)) {
                // Unlike the date branches, this keeps the stated hour and minute instead of
                // moving to the end of the day.
                return parseDateTime(date,timeExpr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for unrecognised text and after any exception, so callers get the base time back
        // rather than an error.
        return date;
    }

    /**
     * 以当天结束时刻为基准移动日期
     * unit: 1 按月偏移, 2 按天偏移, 3 按小时偏移(基于原时间), 4 本月最后一天, 5 本周最后一天, 6 当天结束
     * */
    private static Long shiftToUnitEnd(long date, int unit, int unitCount){
        // Starting from the input means a thrown exception still returns the base time; an unknown
        // unit gives -1.
        long result = date;

        try {
            Date baseDate = new Date(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(baseDate);

            // Every unit except 3 measures from 23:59:59.999 of the base day, in the default time
            // zone that Calendar.getInstance() uses.
            calendar.set(Calendar.HOUR_OF_DAY,23);
            calendar.set(Calendar.MINUTE,59);
            calendar.set(Calendar.SECOND,59);
            calendar.set(Calendar.MILLISECOND,999);

            Date d;
            switch (unit) {
                case 1:
                    // Calendar.add clamps the day to the target month's length, so the 31st plus
                    // one month can land on the 30th or an earlier day.
                    calendar.add(Calendar.MONTH, unitCount);
                    d = calendar.getTime();
                    result = d.getTime();
                    break;
                case 2:
                    // unitCount counts today as day 1, hence the minus one; a count of 1 stays on
                    // today.
                    calendar.add(Calendar.DAY_OF_MONTH, unitCount - 1);
                    d = calendar.getTime();
                    result = d.getTime();
                    break;
                case 3:
                    result = date + 1000L * 60 * 60 * unitCount;
                    break;
                case 4:
                    // getActualMaximum follows the calendar year, so February gives 29 in a leap
                    // year.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    d = calendar.getTime();
                    result = d.getTime();
                    break;
                case 5:
                    // Subtracting one gives Monday 1 through Saturday 6 and Sunday 0; Sunday is
                    // then taken as 7, so the add lands on the coming Sunday, e.g. Wednesday (3)
                    // moves 4 days and Sunday moves 0.
                    int day_of_week = calendar.get(Calendar.DAY_OF_WEEK)-1;
                    calendar.add(Calendar.DAY_OF_MONTH,-(day_of_week==0?7:day_of_week)+7);
                    d = calendar.getTime();
                    result = d.getTime();
                    break;
                case 6:
                    d = calendar.getTime();
                    result = d.getTime();
                    break;
                default:
                    result = -1;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 连接日期和时间表达式
     **/
    public static String concatDateText(String left, String right) {
        // An empty or null right leaves left untouched, while left itself must not be null. A left
        // text holding 月 together with 日 or 号 gets the time appended directly, as in 4月12日下午3点,
        // and other dates such as 2018-4-12 get a space first.
        if (!TextUtils.isEmpty(right)) {
            if ((left.contains("月") && left.contains("日")) || (left.contains("月") && left.contains("号"))) {
                left += right;
            } else {
                left += " " + right;
            }
        }
        return left;
    }

    private static boolean isHoursExpression(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return false;
        }
        // Only the presence of 小时 is checked here; the stricter shape is enforced later by
        // parseHours.
        if (expr.contains("小时")){
            return true;
        }
        return false;
    }

    private static boolean isTodayExpression(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return false;
        }
        // matches() needs the whole text to fit, so 今天到期 or 马上过期 pass but 今天下午 does not.
        Pattern todayPattern = Pattern.compile("((?:[今当壹][天日]|马上|即将))就?要?(?:到期|过期|失效)?");
        Matcher m = todayPattern.matcher(expr);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 将日期部分转为当天 23:59:59 的时间戳，缺少年份时使用给定时间所在的年份
     */
    private static long parseDateToDayEnd(long date, String dateExpr) {
        // Starting from the input means any failure, including an empty or unrecognised date text
        // that makes the final parse throw, returns the base time.
        long result = date;
        try {
            //去除'日'
            dateExpr = dateExpr.replace("日","");
            SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //设置时区
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            Calendar calendar = Calendar.getInstance();
            // A zero base leaves the calendar at the current time; the calendar only supplies the
            // year for month-day texts.
            if (date != 0L) {
                calendar.setTimeInMillis(date);
            }
            Pattern datePattern = Pattern.compile("(((19|20)?[0-9]{2}[/\\.,， \\-_年\\\\])?(1[012]|0?[1-9])[/\\.,， \\-_月\\\\])?([12][0-9]|3[01]|0?[1-9])");
            Matcher m = datePattern.matcher(dateExpr);
            String dayText = "";
            if (m.matches()) {
                String dateText = m.group(0);
                dateText = dateText.replace("/","-");
                dateText = dateText.replace("\\","-");
                dateText = dateText.replace(",","-");
                dateText = dateText.replace("，","-");
                dateText = dateText.replace("_","-");
                dateText = dateText.replace(" ","-");
                dateText = dateText.replace(".","-");
                dateText = dateText.replace("年","-");
                dateText = dateText.replace("月","-");

                // Splitting gives year, month and day for full dates or month and day when the
                // year is missing; any other shape leaves dayText empty.
                String[] date_arr = dateText.split("-");
                if (date_arr.length == 3 && Pattern.compile("(19|20)?[0-9]{2}").matcher(date_arr[0]).find()
                        && Pattern.compile("1[012]|0?[1-9]").matcher(date_arr[1]).find()
                        && Pattern.compile("([12][0-9]|3[01]|0?[1-9])").matcher(date_arr[2]).find()){
                    // Two-digit years pivot at 50, so 98 becomes 1998 and 18 becomes 2018; other
                    // year lengths are kept as written.
                    if (date_arr[0].length() != 2){
                        dayText = dateText;
                    }else if (Integer.parseInt(date_arr[0])>=50){
                        dayText = TextUtils.concat("19",dateText).toString();
                    }else{
                        dayText = TextUtils.concat("20",dateText).toString();
                    }
                }else if(date_arr.length == 2 && Pattern.compile("1[012]|0?[1-9]").matcher(date_arr[0]).find()
                                               && Pattern.compile("([12][0-9]|3[01]|0?[1-9])").matcher(date_arr[1]).find()){
                    dayText = TextUtils.concat(String.valueOf(calendar.get(Calendar.YEAR)),"-",dateText).toString();
                }
            }
            // The time is fixed at 23:59:59 and read in Asia/Shanghai whatever the device zone,
            // e.g. 2018-4-12 gives 2018-04-12 23:59:59 Shanghai time.
            result = simpleDateFormat.parse(dayText + " 23:59:59").getTime();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }

    /**
     * 根据日期和时间文本提取时间戳，不匹配时返回0
     */
    private static long parseDateTime(long date, String timeExpr) {
        String resultDateTime = "";
        // The base time is the result when an exception occurs, and 0 when the text does not fit;
        // parseDeadline only calls this after the same pattern has matched.
        long result = date;
        try {
            SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //匹配日期时间正则
            Pattern pattern2 = Pattern.compile("((?:(?:(?:19|20)?[0-9]{2}[/\\.,， \\-_年\\\\])?(?:1[012]|0?[1-9])[/\\.,， \\-_月\\\\])?(?:[12][0-9]|3[01]|0?[1-9])[日号]?)(?:\\s{0,3}|[-_])((?:下午|晚上|中午|晚)?(?:[01]?[0-9]|2[0-4])[:：时点](?:[0-5][0-9]|整|半|一刻)?[:：]?(?:[0-5]?[0-9])?).{0,8}");
            Matcher m = pattern2.matcher(timeExpr);
            if (m.matches()) {
                resultDateTime = joinDateAndTime(m.group(1),m.group(2));
                // No zone is set on this parser, so the wall time is read in the device's default
                // zone, unlike parseDateToDayEnd.
                Date date2 = simpleDateFormat.parse(resultDateTime);
                result = date2.getTime();
            } else {
                result = 0L;
            }
        } catch(Exception e) {
        }
        return result;
    }

    private static String joinDateAndTime(String date, String time){
        //格式化日期
        date = normalizeDate(date);
        //格式化时间
        time = normalizeTime(time);
        // Example: 4月12日 and 下午3点 give the current year with -4-12 and 15:00:00; an empty
        // normalised part makes the later parse throw, which returns the base time.
        return date + " " + time;
    }

    private static boolean isDaysExpression(String expr) {
        if (TextUtils.isEmpty(expr)){
            return false;
        }
        // The count is one to three characters from digits, 一 to 十, 两, 贰 to 拾, 明 or 后, followed by
        // 天 or 日 and optional 内/后 and expiry words.
        Pattern todayPattern = Pattern.compile("([明后贰两叁肆伍陆柒捌玖拾\\d一二三四五六七八九十]{1,3})[天日][内后]?(?:[有失]效|即?将?[过到]期|就?要[过到]期)?");
        Matcher m = todayPattern.matcher(expr);
        if (m.matches()){
            return true;
        }
        return false;
    }

    private static boolean isWeekExpression(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return false;
        }
        // Only 本周, optionally followed by 内/后 and an expiry phrase, passes.
        Pattern todayPattern = Pattern.compile("(本周)[内后]?(?:有效|即?将?[过到]期|就?要[过到]期)?");
        Matcher m = todayPattern.matcher(expr);
        if (m.matches()){
            return true;
        }
        return false;
    }

    private static boolean isMonthsExpression(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return false;
        }
        // 个 is optional here and in parseMonths. 本月 and 当月 also match here.
        Pattern todayPattern = Pattern.compile("([\\d本当一二两三四五六七八九十]{1,3})个?月[内后底]?(?:有效|即?将?[过到]期|就?要[过到]期)?");
        Matcher m = todayPattern.matcher(expr);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 判断日期范围表达式，支持2018年1月12日至2018年12月12日,2018.1.12至12月13日等多种方式
     **/
    private static boolean isDateRangeExpression(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return false;
        }
        // The full form needs a year of three or four digits beginning with 2 on both sides;
        // separators between year, month and day are optional.
        String fullDate = "(?:20?[0-9]{2}[/\\.\\-_年\\\\]?)(?:1[012]|0?[1-9])[/\\.\\-_月\\\\]?(?:[12][0-9]|3[01]|0?[1-9])日?";
        Pattern fullDateRangePattern = Pattern.compile(String.format("%s[至到~]((?:20?[0-9]{2}[/\\.\\-_年\\\\]?)(?:1[012]|0?[1-9])[/\\.\\-_月\\\\]?(?:[12][0-9]|3[01]|0?[1-9])日?)",fullDate));
        Matcher mfull = fullDateRangePattern.matcher(expr);

        String startDate = "((?:20?[0-9]{2}[/\\.\\-_年\\\\]?)?(?:1[012]|0?[1-9])[/\\.\\-_月\\\\]?)";
        String endDate = "(?:(?:1[012]|0?[1-9])[/\\.\\-_月\\\\])?((?:[12][0-9]|3[01]|0?[1-9])日?)";
        // The no-year form lets the end drop both year and month, as in 4月5日-12日, and also accepts
        // - as the range sign.
        Pattern noyearDateRangePattern = Pattern.compile(String.format("%s(?:[12][0-9]|3[01]|0?[1-9])日?[至到~-]%s",startDate,endDate));
        Matcher mNoYear = noyearDateRangePattern.matcher(expr);

        if (mfull.matches() || mNoYear.matches()) {
            return true;
        }
        return false;
    }

    private static boolean isDateBeforeExpression(String expr) {
        if (TextUtils.isEmpty(expr)){
            return false;
        }
        String fullDate = "((?:2?0?[0-9]{2}[/\\.\\-_年\\\\]?)?(?:1[012]|0?[1-9])[/\\.\\-_月\\\\]?(?:[12][0-9]|3[01]|0?[1-9])日?)";
        // The whole text must be one date plus an optional 前, 之前, 之内, 到期, 截止 or (就要)过期; compact
        // dates such as 20180412 fit too because the separators are optional.
        Pattern fullDatePattern = Pattern.compile(String.format("%s(?:前|之前|之内|到期|截止|(?:就要)?过期)?",fullDate));
        Matcher mfull = fullDatePattern.matcher(expr);

        if (mfull.matches()){
            return true;
        }
        return false;
    }

    private static boolean isDateTimeExpression(String expr) {
        if (TextUtils.isEmpty(expr)) {
            return false;
        }
        Pattern pattern2 = Pattern.compile("((?:(?:(?:19|20)?[0-9]{2}[/\\.,， \\-_年\\\\])?(?:1[012]|0?[1-9])[/\\.,， \\-_月\\\\])?(?:[12][0-9]|3[01]|0?[1-9])[日号]?)(?:\\s{0,3}|[-_])((?:下午|晚上|中午|晚)?(?:[01]?[0-9]|2[0-4])[:：时点](?:[0-5][0-9]|整|半|一刻)?[:：]?(?:[0-5]?[0-9])?).{0,8}");
        Matcher m = pattern2.matcher(expr);
        if(m.matches()){
            return true;
        }
        return false;
    }

    private static int parseHours(String expr) {
        Pattern pattern1 = Pattern.compile("([\\d一二两三四五六七八九十]{1,3})小时[内后]?(?:有效|即?将?[过到]期|就?要[过到]期)?");
        Matcher m = pattern1.matcher(expr);
        Pattern digitPattern = Pattern.compile("\\d+");
        int hours = 0;
        // Digit-only counts are parsed directly and others go to parseChineseNumber.
        if (m.matches()) {
            String hourStr = m.group(1);
            if (digitPattern.matcher(hourStr).matches()) {
                hours = Integer.parseInt(hourStr);
            } else {
                hours = parseChineseNumber(hourStr);
            }
        }
        return hours;
    }

    /**
     * 解析表达式返回距今天的天数
     **/
    private static int parseDays(String expr) {
        Pattern todayPattern = Pattern.compile("((?:[明后贰两叁肆伍陆柒捌玖拾][天日]|马上|即将))就?要?(?:到期|过期|失效)?");
        Matcher todayMatcher = todayPattern.matcher(expr);
        Pattern pattern1 = Pattern.compile("([\\d一二两三四五六七八九十]{1,3})(?:日|天)[内后]?(?:有效|即?将?[过到]期|就?要[过到]期)?");
        Matcher m = pattern1.matcher(expr);
        Pattern digitPattern = Pattern.compile("\\d+");
        int days = 0;
        // Word forms are tried first, so 两天 gives 2 through dayWordToOffset, while 十天 falls
        // through to the count pattern because 十 is a different character from 拾.
        if (todayMatcher.matches()) {
            String dayWord = todayMatcher.group(1);
            days = dayWordToOffset(dayWord);
        } else if (m.matches()) {
            String dayStr = m.group(1);
            if (digitPattern.matcher(dayStr).matches()) {
                days = Integer.parseInt(dayStr);
            } else {
                days = parseChineseNumber(dayStr);
            }
        }
        return days;
    }

    private static int parseMonths(String expr){
        // This count class leaves out 本 and 当, so 本月 fails here and reaches the contains check
        // below.
        Pattern pattern1 = Pattern.compile("([\\d一二两三四五六七八九十]{1,3})个?月[内后]?(?:有效|即?将?[过到]期|就?要[过到]期)?");
        Matcher m = pattern1.matcher(expr);
        // The result is -1 when neither a count with 月 nor 本月 or 当月 is found.
        int months = -1;
        Pattern digitPattern = Pattern.compile("\\d+");
        if (m.matches()){
            String monthStr = m.group(1);
            if (digitPattern.matcher(monthStr).matches()) {
                months = Integer.parseInt(monthStr);
            }else{
                months = parseChineseNumber(monthStr);
            }
        } else if (expr.contains("本月")||expr.contains("当月")) {
            months = 0;
        }
        return months;
    }

    private static String extractDateFromRange(String expr){
        if (TextUtils.isEmpty(expr)) {
            return "";
        }
        String fullDate = "(?:20?[0-9]{2}[/\\.\\-_年\\\\]?)(?:1[012]|0?[1-9])[/\\.\\-_月\\\\]?(?:[12][0-9]|3[01]|0?[1-9])日?";
        Pattern fullDateRangePattern = Pattern.compile(String.format("%s[至到~]((?:20?[0-9]{2}[/\\.\\-_年\\\\]?)(?:1[012]|0?[1-9])[/\\.\\-_月\\\\]?(?:[12][0-9]|3[01]|0?[1-9])日?)",fullDate));
        Matcher mfull = fullDateRangePattern.matcher(expr);

        String startDate = "((?:20?[0-9]{2}[/\\.\\-_年\\\\]?)?)((?:1[012]|0?[1-9])[/\\.\\-_月\\\\]?)";
        String endDate = "((?:[12][0-9]|3[01]|0?[1-9])日?)";
        Pattern noyearDateRangePattern = Pattern.compile(String.format("%s(?:(?:[12][0-9]|3[01]|0?[1-9])日?)[至到~-]((?:1[012]|0?[1-9])[/\\.\\-_月\\\\])?%s",startDate,endDate));
        Matcher mNoYear = noyearDateRangePattern.matcher(expr);

        String rangeDate = "";
        if (mfull.matches()){
            // A full range returns the end date exactly as written.
            rangeDate = mfull.group(1);
        }else if (mNoYear.matches()){
            // The start's year, the end's month (or the start's month if the end has none) and the
            // end's day are joined, so "4月5日-12日" gives "4月12日".
            rangeDate = mNoYear.group(1) + (mNoYear.group(3) != null ? mNoYear.group(3) : mNoYear.group(2)) + mNoYear.group(4);
        }
        return rangeDate;
    }

    private static String extractDateBefore(String expr){
        if (TextUtils.isEmpty(expr)) {
            return "";
        }
        String startDate = "((?:2?0?[0-9]{2}[/\\.\\-_年\\\\]?)?(?:1[012]|0?[1-9])[/\\.\\-_月\\\\]?(?:[12][0-9]|3[01]|0?[1-9])日?)";
        Pattern todayPattern = Pattern.compile(String.format("%s(?:前|之前|之内|到期|截止|(?:就要)?过期)?",startDate));
        Matcher m = todayPattern.matcher(expr);
        String result = "";
        if (m.matches()){
            // Group 1 drops the trailing 前, 之前 or other suffix, so only the date reaches
            // normalizeDate.
            result = m.group(1);
        }
        return result;
    }

    /**
     * 将 "20180412","4月5日","4月16号","2018年10月20" 转换成标准的日期表达式 yyyy-MM-dd
     * */
    private static String normalizeDate(String expr){
        //格式化日期表达式
        String result = "";
        try {
            //去除'号|日'
            expr = expr.replace("日","");
            expr = expr.replace("号","");
            SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd");
            //设置时区
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            Calendar calendar = Calendar.getInstance();
            Pattern dateNoYear = Pattern.compile("(((19|20)?[0-9]{2}[/\\.,， \\-_年\\\\])?(1[012]|0?[1-9])[/\\.,， \\-_月\\\\])?([12][0-9]|3[01]|0?[1-9])日?");
            Matcher mNoYear = dateNoYear.matcher(expr);
            Pattern fullDate = Pattern.compile("((?:2?0?[0-9]{2})(?:1[012]|0[1-9])(?:[12][0-9]|3[01]|0[1-9]))");
            Matcher mfull = fullDate.matcher(expr);

            // Separated dates are tried before the compact eight-digit form; example: 2018年4月12日
            // becomes 2018-4-12, with parts not zero padded.
            if (mNoYear.matches()){
                result = mNoYear.group(0);
                //对日期不完整的进行补齐
                //将20/25替换成20-25
                result = result.replace("/","-");
                result = result.replace(",","-");
                result = result.replace("，","-");
                result = result.replace("_","-");
                result = result.replace(" ","-");
                result = result.replace(".","-");
                result = result.replace("年","-");
                result = result.replace("月","-");

                String[] result_arr = result.split("-");
                if (result_arr.length == 3 && Pattern.compile("(19|20)?[0-9]{2}").matcher(result_arr[0]).find()
                        && Pattern.compile("1[012]|0?[1-9]").matcher(result_arr[1]).find()
                        && Pattern.compile("([12][0-9]|3[01]|0?[1-9])").matcher(result_arr[2]).find()){
                    // Four-digit years are kept; two-digit ones pivot at 50, so 98/4/12 becomes
                    // 1998-4-12.
                    if (result_arr[0].length() == 2){
                        if (Integer.parseInt(result_arr[0])>=50){
                            result = TextUtils.concat("19",result).toString();
                        }else{
                            result = TextUtils.concat("20",result).toString();
                        }
                    }
                }else if(result_arr.length == 2 && Pattern.compile("1[012]|0?[1-9]").matcher(result_arr[0]).find()
                                                 && Pattern.compile("([12][0-9]|3[01]|0?[1-9])").matcher(result_arr[1]).find()){
                    // A month-day pair takes the year of the current clock, not of any base
                    // timestamp, so 4月5日 becomes the current year followed by -4-5.
                    result = TextUtils.concat(String.valueOf(calendar.get(Calendar.YEAR)),"-",result).toString();
                }else{
                    // Separated text that does not split into two or three valid parts yields an
                    // empty string.
                    return "";
                }
            }else if(mfull.matches()){
                result = mfull.group(1);
                // 20180412 keeps its century, 180412 is widened to 20180412, and both come out as
                // 2018-04-12.
                if (!result.startsWith("20")){
                    result = TextUtils.concat("20",result).toString();
                }
                //转成日期
                SimpleDateFormat fullSimple = new SimpleDateFormat("yyyyMMdd");
                Date date = fullSimple.parse(result);
                result = simpleDateFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将时间表达式格式化
     * 当时间表达式的分钟或秒没有填写的时候进行补齐
     * */
    private static String normalizeTime(String expr) {
        // Returns an empty string when the text is not a time; otherwise the text is brought to
        // H:mm:ss form, with 下午, 晚上 and 晚 adding 12 to hours below 12 and 中午 adding 12 to hours
        // below 5.
        String formatTime = "";
        //匹配 时:分
        Pattern pattern1 = Pattern.compile("(下午|晚上|中午|晚)?([01]?[0-9]|2[0-4]):([0-5][0-9])");
        SimpleDateFormat simple = new SimpleDateFormat("HH:mm:ss");
        //设置时区
        simple.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            //匹配时间正则
            Pattern timePattern = Pattern.compile("(下午|晚上|中午|晚)?([01]?[0-9]|2[0-4])[:：时点](([0-5][0-9])|整|半|一刻)?[:：]?([0-5]?[0-9])?");
            Matcher m = timePattern.matcher(expr);
            if (!m.matches()) {
                return "";
            }
            formatTime = m.group(0);
            // Full-width colon, 点 and 时 all become ':' so one set of rules handles 3点, 3时 and
            // 3：00.
            formatTime = formatTime.replace("：",":");
            formatTime = formatTime.replace("点",":");
            formatTime = formatTime.replace("时",":");
            // A bare hour such as 9点 becomes 9:00:00.
            if (formatTime.endsWith(":")){
                formatTime = TextUtils.concat(formatTime,"00:00").toString();
            }
            // Hour and minute without seconds, like 8:30 or 下午3:05, get :00 appended; any prefix
            // is handled further down.
            if (pattern1.matcher(formatTime).matches()){
                formatTime = TextUtils.concat(formatTime,":00").toString();
            }

            // 9点半 arrives here as 9:半 and becomes 9:30:00; 整 and 一刻 likewise give :00:00 and
            // :15:00.
            if (formatTime.contains("半")){
                formatTime = formatTime.replace("半","30:00");
            }
            if (formatTime.contains("整")){
                formatTime = formatTime.replace("整","00:00");
            }
            if (formatTime.contains("一刻")){
                formatTime = formatTime.replace("一刻","15:00");
            }
            // At this point a Chinese character can only come from a prefix, because 点, 时, 半, 整
            // and 一刻 were already replaced.
            if (chineseDigitPattern.matcher(formatTime).find()){
                //去掉下午、晚上、晚、中午等前缀，并按24小时制换算小时
                if (formatTime.startsWith("晚上")||formatTime.startsWith("下午")){
                    formatTime = formatTime.substring(2,formatTime.length());
                    String[] format = formatTime.split(":");
                    if (format != null && format.length>=2) {
                        // 12 is added when the hour is below 12. Otherwise the stripped text is
                        // returned as it is.
                        if (Integer.parseInt(format[0])<12){
                            formatTime = TextUtils.concat(String.valueOf(Integer.parseInt(format[0])+12),formatTime.substring(format[0].length())).toString();
                        }else{
                            return formatTime;
                        }
                    }else{
                        return formatTime;
                    }
                }else if(formatTime.startsWith("晚")){
                    formatTime = formatTime.substring(1,formatTime.length());
                    String[] format = formatTime.split(":");
                    if (format != null && format.length>=2) {
                        if (Integer.parseInt(format[0])<12) {
                            formatTime = TextUtils.concat(String.valueOf(Integer.parseInt(format[0])+12),formatTime.substring(format[0].length())).toString();
                        }else {
                            return formatTime;
                        }
                    }else {
                        return formatTime;
                    }
                } else {
                    // Only 中午 reaches this branch; it strips two characters and adds 12 only to
                    // hours 0 to 4, so 中午1点 gives 13:00:00 while 中午12点 stays 12:00:00.
                    formatTime = formatTime.substring(2,formatTime.length());
                    String[] mt = formatTime.split(":");
                    if (mt!=null && mt.length >= 2){
                        if (Integer.parseInt(mt[0]) < 5) {
                            formatTime = TextUtils.concat(String.valueOf(Integer.parseInt(mt[0])+12),formatTime.substring(mt[0].length())).toString();
                        } else {
                            return formatTime;
                        }
                    }else{
                        return formatTime;
                    }
                }
            }
        } catch (Exception e) {
        }
        return formatTime;
    }

    /**
     * 根据日期表达式解析出天数
     **/
    private static int dayWordToOffset(String word) {
        // Counts include today so that, after shiftToUnitEnd subtracts one, 今天 (1) ends today, 明天
        // (2) ends tomorrow and 后天 (3) ends the day after; unknown words give 0.
        word = word.replace("天","");
        word = word.replace("日","");
        int result;
        switch(word){
            case "今":
            case "当":
            case "壹":
            case "马上":
            case "即将":
                result = 1;
                break;
            case "明":
            case "贰":
            case "两":
                result = 2;
                break;
            case "叁":
            case "后":
                result = 3;
                break;
            case "肆":
                result = 4;
                break;
            case "伍":
                result = 5;
                break;
            case "陆":
                result = 6;
                break;
            case "柒":
                result = 7;
                break;
            case "捌":
                result = 8;
                break;
            case "玖":
                result = 9;
                break;
            case "拾":
                result = 10;
                break;
            default: result = 0;
        }
        return result;
    }

    /***
     * 将中文数字类型的字符串转成数字
     * 包括"十一" "十" "一百" "一百五十" "一百五十三"
     */
    private static int parseChineseNumber(String chineseNumber) {
        HashMap<String, Integer> dec=new HashMap<>();
        dec.put("个", 1);dec.put("十", 10);dec.put("百", 100);
        HashMap<String, Integer> num=new HashMap<>();
        num.put("零", 0);num.put("一", 1);num.put("二", 2);
        num.put("三", 3);num.put("四", 4);num.put("五", 5);
        num.put("六", 6);num.put("七", 7);num.put("八", 8);
        num.put("九", 9);num.put("两", 2);
        //临时存储字符数字
        Map<String, Long> result = new LinkedHashMap<>();
        // tmp holds the digit read since the last 十 or 百; a digit in the last position is stored
        // directly as the units value.
        long tmp=0;
        for (int i = 0; i < chineseNumber.length(); i++) {
            char c=chineseNumber.charAt(i);
            if(!num.containsKey(""+c)){
                if(c=='百'&&tmp>0){
                    result.put("百", tmp);
                    tmp=0;
                    continue;
                }
                if(c=='十'){
                    // A 十 with no digit before it counts as one ten, so 十五 gives 10 + 5 = 15,
                    // while 二十 stores 十=2 and gives 20.
                    if(tmp==0){result.put("十", (long)1);
                        tmp=0;
                        continue;
                    }
                    result.put("十", tmp);
                    tmp=0;
                    continue;
                }
                // Characters other than 零 to 九, 两, 十 and 百 are skipped.
                continue;
            }else{
                if(i==chineseNumber.length()-1){
                    result.put("个", Long.valueOf(""+num.get(""+c)));
                    tmp=0;
                    continue;
                }
                tmp+=num.get(""+c);
                continue;
            }
        }
        //遍历存储字符装换结果
        Iterator<String> it=result.keySet().iterator();
        int v=0;
        while(it.hasNext()){
            String k=it.next();
            Integer base= dec.get(k);
            Long value=result.get(k);
            v+=base *value;
        }
        return v;
    }
}
