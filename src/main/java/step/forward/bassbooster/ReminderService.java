/*
 * Started service that checks on each start whether more than five days have passed since
 * "date_lastLaunch" in the "BassBooster" preferences. If so, it posts a notification that cannot
 * be swiped away and opens SplashActivity when tapped; otherwise it cancels that notification.
 * While "appReminder" is on, each check sets a one-shot wake-up alarm twelve hours ahead that
 * starts this same service again, so the checks repeat as a chain. onCreate must set up the
 * preferences and alarm manager before notifyIfIdle runs.
 */
package step.forward.bassbooster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;

public class ReminderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    private SharedPreferences prefs = null;

    /**
     * 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms. This is computed in int arithmetic and fits below
     * the int limit.
     */
    private final static long TIME_BETWEEN = 5*24*60*60*1000;

    private Calendar calendar = null;
    private AlarmManager alarmManager = null;

    public ReminderService() {
    }

    /**
     * The fields set here are all used by notifyIfIdle and scheduleAlarm.
     */
    @Override
    public void onCreate() {
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        prefs = getSharedPreferences("BassBooster", Context.MODE_PRIVATE);
        calendar = Calendar.getInstance();
    }

    /**
     * Both the older onStart path and onStartCommand run the same check.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        notifyIfIdle();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notifyIfIdle();
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which is harmless because notifyIfIdle never reads the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
    }
    private void notifyIfIdle() {
        // With no stored launch time the value is 0, so the deadline is five days after the epoch
        // and the notification is posted.
        long dateLastLaunch = prefs.getLong("date_lastLaunch", 0);
        dateLastLaunch += TIME_BETWEEN;
        Date date = new Date();
        long currentDate = date.getTime();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (currentDate > dateLastLaunch)
        {
            // Sets an ID for the notification
            int mNotificationId = 3445;

            String title = "Bass Booster";
            String text = "You haven't boosted your device in a while. Please, make sure to do a manual boost.";
            // The notification is filled in field by field; its title and text go into the extras
            // bundle.
            Notification notification = new Notification();

            // From Lollipop on, a separate status bar icon is used and tinted with the primary
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                notification.icon = R.drawable.status_bar_icon;
                notification.color = getResources().getColor(R.color.primary);
            }
            else
            {
                notification.icon = R.drawable.ic_launcher;
            }

            notification.when = System.currentTimeMillis();
            // FLAG_NO_CLEAR stops the user from swiping the notification away; only the cancel
            // below removes it.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            Intent myIntent = new Intent(getBaseContext(), SplashActivity.class);
            // Tapping the notification opens SplashActivity.
            PendingIntent myPendingIntent = PendingIntent.getActivity(this, 0, myIntent, 0);
            notification.contentIntent = myPendingIntent;
            notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
            notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);

            // Builds the notification and issues it.
            mNotificationManager.notify(mNotificationId, notification);
        }
        else {
            // Removes the notification if the app is launched
            mNotificationManager.cancel(3445);
        }

        // Defaults to true, so the chain of checks continues unless the setting is turned off.
        if (prefs.getBoolean("appReminder",true)) {
            scheduleAlarm();
        }
    }

    /**
     * Always builds the same intent with request code 0, so the system returns a matching
     * PendingIntent, and AlarmManager.set replaces any earlier alarm for it. At most one check is
     * pending at a time.
     */
    private void scheduleAlarm() {
        Intent intent = new Intent(getApplicationContext(), ReminderService.class);
        PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);

        // Reuses the calendar field, resetting it to now before adding the twelve hours.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.HOUR, 12);

        // schedule the next check in 12 hours
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
    }
}
