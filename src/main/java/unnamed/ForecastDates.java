package unnamed;

import android.content.Context;

import de.miralor.applike.databaseutils.AppUser;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Returns the next forecast time: the user's create date at the configured daytime, moved forward
 * in whole intervals until it is no longer in the past.
 */
public final class ForecastDates {
    public static Date calculateForecastDate(Context context) {
        Calendar daysIncrementCalendar = Calendar.getInstance(); // we need create date from user
        daysIncrementCalendar.setTime(AndroidBackend.getInstance(context).getAndroidUser().getCreateDate());

        int hours = 0;
        int minutes = 0;
        String daytime = AffiliateStats.getUserAppsUpdateDaytime(context, "17:00:00");
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY); // converts string to daytime

        try {
            Calendar daytimeCalendar = Calendar.getInstance(); // use calendar to get hours and minutes from daytime
            // Parse failure leaves hours and minutes at 0, so the forecast falls at midnight.
            daytimeCalendar.setTime(dateFormat.parse(daytime));
            hours = daytimeCalendar.get(Calendar.HOUR_OF_DAY); // get hours from daytime
            minutes = daytimeCalendar.get(Calendar.MINUTE); // get minutes from daytime
        } catch (ParseException e) {
            AppLog.error("Couldn't get a valid daytimeFormat: " + daytime, e, context);
        }

        // If the local user can't be loaded, the next-day shift below is skipped.
        try {
            Calendar userCalendar = Calendar.getInstance(); // we need createdate from local app user
            userCalendar.setTime(AppUser.getLocalUser(context).getCreated());
            int userDayOfYear = userCalendar.get(Calendar.DAY_OF_YEAR); // get day of year from createdate
            int userYear = userCalendar.get(Calendar.YEAR); // get year from createdate

            userCalendar.setTime(new Date()); // we need todays day of year to compare with user date of day of year
            int dayOfYear = userCalendar.get(Calendar.DAY_OF_YEAR); // get day of year from date
            int year = userCalendar.get(Calendar.YEAR); // get year from date
            int hourNow = userCalendar.get(Calendar.HOUR_OF_DAY);
            int minuteNow = userCalendar.get(Calendar.MINUTE);

            // This check uses the local user's create date, while the date being shifted comes
            // from the backend user.
            if (userYear == year && userDayOfYear == dayOfYear) { // if user was created today, we need to check if he can get first number of apps today or must wait for tomorrow
                // If the update time is still ahead today, 24 is added; the lenient Calendar turns
                // HOUR_OF_DAY 41 into 17:00 on the next day.
                if ((hours > hourNow) || (hours == hourNow && minutes > minuteNow)) // if update time is still missing today, he will have the first number of apps tomorrow. else he will have it today
                    hours += 24;
            }
        } catch (SQLException e) {
            AppLog.error("An error occurred getting the local user in game manager", e, context);
        }

        daysIncrementCalendar.set(Calendar.MILLISECOND, 0); // we want no value for millisecond
        daysIncrementCalendar.set(Calendar.SECOND, 0); // we want no value for second
        daysIncrementCalendar.set(Calendar.MINUTE, minutes);
        daysIncrementCalendar.set(Calendar.HOUR_OF_DAY, hours);

        Timestamp then = new Timestamp(daysIncrementCalendar.getTimeInMillis()); // build timestamp from daysIncrementCalendar for comparing with now
        Timestamp now = new Timestamp(System.currentTimeMillis()); // actual time

        int daysIncrement = AffiliateStats.getUserAppsIncreaseInterval(context, 3);

        // An interval of 0 or less would never move the date forward, so the loop below would not
        // end.
        if (daysIncrement <= 0) {
            daysIncrement = 1;
        }

        if (now.after(then) || then.equals(now)) { // move the forecast forward if the given time is not in the future
            // Steps are whole intervals from the start date, e.g. created Monday 17:00, interval
            // 3, now Thursday 18:00: Thursday 17:00 is still past, so the result is Sunday 17:00.
            while (then.before(now)) { // if the timestamp right now is after this timestamp, we must calculate the next date
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTimeInMillis(then.getTime());


                dateCalendar.add(Calendar.DAY_OF_YEAR, daysIncrement);

                then = new Timestamp(dateCalendar.getTimeInMillis()); // next candidate date, one interval later
            }
        }

        AppLog.verbose("then: " + then.toString());
        return new java.util.Date(then.getTime()); // changes timestamp to date
    }
}
