/*
 * Stateless helpers that parse and print backend and header dates, and format numbers, currencies,
 * durations and relative times. They also check e-mail addresses, style parts of a TextView's
 * text, and convert between birth dates and ages. Backend parsing tries each pattern in turn
 * through one private parse that needs the whole text to match. Both span helpers build one span
 * per part and share setSpans. Every formatter is created per call, so none is shared between
 * threads.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting of dates, numbers and texts. Backend dates are ISO 8601 with offset, e.g.
 * "2019-05-01T12:30:00+0200", optionally with milliseconds ("+02:00" and "Z" are read too); header
 * dates are RFC 1123.
 */
public final class DateUtils {
    private static final String BACKEND_DATE = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String BACKEND_DATE_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Tried in this order. Z reads offsets such as +0200, and XXX reads forms such as +02:00 or a
     * literal Z. A text with milliseconds stops at the dot under a seconds-only pattern and falls
     * through to a millisecond pattern.
     */
    private static final String[] BACKEND_DATES = {BACKEND_DATE, BACKEND_DATE_MILLIS, "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"};
    private static final String HEADER_DATE = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private DateUtils() {
    }

    /**
     * @return the date the backend wrote, or null when the text is no backend date
     */
    public static Date formatFromBackendDate(String date) {
        for (String pattern : BACKEND_DATES) {
            Date parsed = parse(date, pattern);
            if (parsed != null) {
                return parsed;
            }
        }
        // This is also reached for null input, because parse returns null for every pattern.
        AppLog.warn("Not a backend date: " + date);
        return null;
    }

    /**
     * @return the date of an HTTP Date header, or null when it is missing or unreadable
     */
    public static Date formatFromHeaderDate(String date) {
        return parse(date, HEADER_DATE);
    }

    public static String formatToBackendDate(Date date) {
        return new SimpleDateFormat(BACKEND_DATE, Locale.US).format(date);
    }

    public static String formatToBackendDateWithMilliSeconds(Date date) {
        return new SimpleDateFormat(BACKEND_DATE_MILLIS, Locale.US).format(date);
    }

    /**
     * The whole text must match the pattern.
     */
    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        // A new format is made per call because SimpleDateFormat is not thread-safe. The position
        // variant returns null on failure instead of throwing ParseException.
        Date parsed = new SimpleDateFormat(pattern, Locale.US).parse(date, position);
        // A partial match leaves the index short of the end. For example,
        // "2019-05-01T12:30:00+0200junk" stops at index 24, not 28, so the result is dropped.
        return position.getIndex() == date.length() ? parsed : null;
    }

    /**
     * @return the units as a whole number with grouping, e.g. "1,250"
     */
    public static String formatUnits(double units) {
        // The integer instance rounds half-even and groups digits in the default locale. For
        // example, 1250.5 gives "1,250" and 1251.5 gives "1,252" in an English locale.
        NumberFormat format = NumberFormat.getIntegerInstance();
        return format.format(units);
    }

    /**
     * @return the amount with its currency, e.g. "€5.00"; with an unknown currency code the code
     * follows the amount
     */
    public static String formatCurrencyValue(double value, String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            format.setCurrency(Currency.getInstance(currency));
            return format.format(value);
        } catch (IllegalArgumentException | NullPointerException e) {
            return String.format(Locale.getDefault(), "%.2f %s", value, currency);
        }
    }

    /**
     * @return the duration as "h:mm:ss", or "m:ss" under an hour
     */
    public static String formatSeconds(long seconds) {
        // For example, 3725 seconds gives hours 1, minutes 2 and secs 5, printed as "1:02:05". 125
        // seconds gives "2:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * @return the date relative to now, e.g. "2 hours ago"; "" without a date
     */
    public static String formatToFeedDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        // Differences are reported in units no finer than minutes.
        return String.valueOf(android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS));
    }

    /**
     * @return true for a syntactically valid e-mail address
     */
    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the text with each part in the style of the same index (Typeface constants).
     */
    public static void formatTextWithStyleSpan(TextView view, String text, String[] parts, int[] styles) {
        // styles needs at least as many entries as parts, or this loop throws
        // ArrayIndexOutOfBoundsException. The same holds for colors below.
        CharacterStyle[] spans = new CharacterStyle[parts.length];
        for (int i = 0; i < parts.length; i++) {
            spans[i] = new StyleSpan(styles[i]);
        }
        setSpans(view, text, parts, spans);
    }

    /**
     * Shows the text with each part in the colour of the same index.
     */
    public static void formatTextWithColorSpan(TextView view, String text, String[] parts, int[] colors) {
        CharacterStyle[] spans = new CharacterStyle[parts.length];
        for (int i = 0; i < parts.length; i++) {
            spans[i] = new ForegroundColorSpan(colors[i]);
        }
        setSpans(view, text, parts, spans);
    }

    /**
     * Each span covers the first occurrence of its part; parts not in the text are skipped.
     */
    private static void setSpans(TextView view, String text, String[] parts, CharacterStyle[] spans) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < parts.length; i++) {
            // Only the first occurrence is styled. For example, text "a-b-a" with part "a" gets a
            // span from 0 to 1 only.
            int start = text.indexOf(parts[i]);
            if (start >= 0) {
                spannable.setSpan(spans[i], start, start + parts[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannable);
    }

    /**
     * @return the age in whole years today
     */
    public static int dateToAge(Date dayOfBirth) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(dayOfBirth);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // If the birthday has not yet come this year, the year difference drops by one. For
        // example, a birth day later in the current month than today turns a difference of 24 into
        // 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * @return the day of birth of someone of this age today
     */
    public static Date ageToDate(int age) {
        return ageToDate(age, new Date());
    }

    /**
     * @return the day of birth of someone who has this age on the given date
     */
    public static Date ageToDate(int age, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Month, day and time of day stay those of the given date. So ageToDate(18) gives the
        // moment 18 years earlier, the latest birth date of someone who is 18 on that date.
        calendar.add(Calendar.YEAR, -age);
        return calendar.getTime();
    }
}
