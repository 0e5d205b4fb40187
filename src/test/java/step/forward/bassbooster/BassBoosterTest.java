/*
 * Robolectric tests that launch the app through SplashActivity and drive MainActivity, its
 * fragments, ReminderService and AdHelper, checking the screens, saved preferences, notifications,
 * alarms and media state. setUp gives ShadowMediaPlayer a 2000 ms track for any source, so the
 * activity's MediaPlayer can prepare, and binds prefs to the file MainActivity reads. Each test
 * must first call launch() or start(), which set controller and main; every other helper reads
 * main. Preferences written before start() act as state saved by an earlier run. Ones written
 * later only count once the code reads them again, as with updateNotification or a new
 * ReminderService command.
 */
package step.forward.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.core.AdHelper;
import ads.promo.AppItem;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BassBoosterTest {

    private static final String STORE_PAGE = "market://details?id=step.forward.bassbooster";
    /**
     * One day is 24 × 60 × 60 × 1000 = 86,400,000 ms. The L keeps this and products such as 6 *
     * DAY in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The device's part: the player is told what the asset holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Robolectric gives each test a fresh application, so values stored here never carry over
        // between tests.
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.preferencesName, Context.MODE_PRIVATE);
    }

    /** Starts the app from its launcher activity, as a device does, up to MainActivity's onCreate. */
    private ActivityController<MainActivity> launch() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertTrue(splash.isFinishing());
        // MainActivity is built from the exact intent the splash started, as on a device. Only
        // create() runs here, so tests can look at the screen before start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).create();
        main = controller.get();
        return controller;
    }

    /** The whole start: created, started, resumed and shown. */
    private void start() {
        // The order matters: postCreate must follow start and come before resume, as in a real
        // activity lifecycle.
        launch().start().postCreate(null).resume().visible();
    }

    private void idle(long millis) {
        // The main looper is paused in Robolectric, so posted and delayed tasks run only when its
        // clock is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    private void clickDrawerRow(int position) {
        ListView list = main.findViewById(R.id.drawer_list);
        // A null view is accepted, and the position doubles as the row id. The short idle runs
        // whatever the click posted before the test looks at the screen.
        list.performItemClick(null, position, position);
        idle(10);
    }

    private void clickToolbarButton() {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Toolbar puts its navigation button in as an ImageButton child, so clicking every
            // ImageButton presses it without knowing its id.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Robolectric never draws: the drawer settles in one computeScroll once its time has passed.
        idle(1000);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).computeScroll();
        idle(10);
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(main, "mediaPlayer");
    }

    private void plugHeadset() {
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
    }

    // Job 1
    @Test
    public void launcherOpensTheHomeScreen() {
        start();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(main.getString(R.string.menu), text(R.id.toolbar_title));
        assertNotNull(main.findViewById(R.id.drawer_list));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainFragment);
        // With no saved bass the label starts at 100%.
        assertEquals("100%", text(R.id.bassProgressTextView));
        // 710927 is the id of the status notification checked throughout these tests. Start shows
        // it because bass is nonzero and the setting is on.
        assertNotNull(notification(710927));
        // The first alarm booked at start fires a PendingIntent aimed at ReminderService.
        assertEquals(ReminderService.class.getName(),
                shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    // Job 2 and the bass half of the notification rule
    @Test
    public void bassSliderRestoresSavesAndDrivesTheEffect() {
        // A saved strength of 250 out of BassBoost's 0 to 1000 range shows as 250 / 10 = 25%, and
        // the same 250 reaches the effect.
        prefs.edit().putInt("bass", 250).commit();
        start();
        // bassBoost is a private field of the fragment in content_frame, so it is read by
        // reflection.
        BassBoost effect = ReflectionHelpers.getField(
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame), "bassBoost");
        assertEquals("25%", text(R.id.bassProgressTextView));
        assertTrue(effect.getEnabled());
        assertEquals(250, effect.getRoundedStrength());

        ((SeekBar) main.findViewById(R.id.bassSliderSeekBar)).setProgress(0);
        assertEquals("0%", text(R.id.bassProgressTextView));
        assertEquals(0, prefs.getInt("bass", -1));
        assertEquals(0, effect.getRoundedStrength());
        // The notification goes at bass 0 even though notificationIcon was never turned off.
        assertNull(notification(710927));
    }

    // Job 3 and the percent labels, truncated
    @Test
    public void volumeSliderRestoresAndSetsTheMusicStream() {
        prefs.edit().putInt("volume", 3).commit();
        start();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // With a maximum of 15, the saved volume 3 reads as 3 × 100 / 15 = 20%.
        assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("20%", text(R.id.volumeProgressTextView));

        ((SeekBar) main.findViewById(R.id.volumeSliderSeekBar)).setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 7 × 100 / 15 = 46.67, and the label drops the fraction rather than rounding up to 47.
        assertEquals("46%", text(R.id.volumeProgressTextView));
        assertEquals(7, prefs.getInt("volume", -1));
    }

    // Job 4: the headset dialog comes once, then play and pause
    @Test
    public void boostButtonAsksForHeadsetOncePlaysAndPauses() {
        start();
        ImageView boost = main.findViewById(R.id.boostImageView);
        // Without a headset the first press only shows the headset dialog and starts nothing.
        boost.performClick();
        Dialog headset = ShadowDialog.getLatestDialog();
        assertTrue(headset.isShowing());
        headset.findViewById(R.id.gotItButton).performClick();
        assertFalse(headset.isShowing());

        // The dialog is not shown again, so this press plays at once.
        boost.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause, shadowOf(boost.getDrawable()).getCreatedFromResId());

        boost.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, shadowOf(boost.getDrawable()).getCreatedFromResId());
        // Pausing brings up the rate dialog, which is recognised here by its i_love_it button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it));
    }

    @Test
    public void boostButtonPlaysAtOnceWithAHeadset() {
        start();
        plugHeadset();
        main.findViewById(R.id.boostImageView).performClick();
        // No dialog has been shown at all during this test, so getLatestDialog gives null.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(player().isPlaying());
    }

    @Test
    public void pauseReleasesThePlayerAndResumeBuildsANewOne() {
        start();
        plugHeadset();
        ImageView boost = main.findViewById(R.id.boostImageView);
        boost.performClick();
        MediaPlayer first = player();
        controller.pause();
        // On pause the player is released, so its shadow reports END, and the button falls back to
        // the play icon.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.drawable.play, shadowOf(boost.getDrawable()).getCreatedFromResId());
        controller.resume();
        assertNotSame(first, player());
        // Resume builds a new player and prepares it. That only succeeds because setUp told the
        // shadow what the asset holds.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());
    }

    // Job 5
    @Test
    public void rateDialogButtons() {
        start();
        // Before the user has rated the app, the call answers false and shows the rate dialog
        // itself; start shows no dialog, so the latest dialog is this one.
        assertFalse(RateDialog.shouldShowRateDialog(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.another_cool_app_btn).performClick();
        assertEquals("market://search?q=pub:Step Forward", nextStarted().getDataString());
        dialog.findViewById(R.id.maybe_later).performClick();
        assertFalse(dialog.isShowing());

        assertFalse(RateDialog.shouldShowRateDialog(main));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.i_love_it).performClick();
        assertEquals(STORE_PAGE, nextStarted().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(RateDialog.shouldShowRateDialog(main));
    }

    // Job 6
    @Test
    public void drawerOpensFromTheToolbarAndItsRowsAct() {
        start();
        // 200 ms of looper time lets the ad rows arrive, as the next test shows.
        idle(200);
        clickToolbarButton();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));

        ListView list = main.findViewById(R.id.drawer_list);
        // 7 rows: 4 fixed rows plus one for each of the three promoted apps AdHelper supplies. Row
        // 3 is the rate row, 2 is share and 4 is the first app.
        assertEquals(7, list.getAdapter().getCount());
        TextView icon = list.getAdapter().getView(3, null, list).findViewById(R.id.drwIcon);
        assertEquals(main.getString(R.string.icon_rate), icon.getText().toString());

        clickDrawerRow(2);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("step.forward.bassbooster"));
        clickDrawerRow(3);
        assertEquals(STORE_PAGE, nextStarted().getDataString());
        clickDrawerRow(4);
        Intent ad = nextStarted();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertTrue(ad.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void adRowsComeWithLoadAdsAndWaitForTheClosedDrawer() {
        launch();
        ListView list = main.findViewById(R.id.drawer_list);
        // Before start only the 4 fixed rows exist; the ad rows are added later on the main
        // looper.
        assertEquals(4, list.getAdapter().getCount());
        controller.start().postCreate(null).resume().visible();
        idle(200);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(ReflectionHelpers.<Boolean>getField(main, "pendingLoad"));
        clickToolbarButton();
        // pendingLoad stays true while the drawer is closed and is cleared once the toolbar button
        // opens it.
        assertFalse(ReflectionHelpers.<Boolean>getField(main, "pendingLoad"));
    }

    // Job 7
    @Test
    public void moreAppsListsTheAppsAndOpensTheTappedOne() {
        start();
        clickDrawerRow(0);
        assertEquals(main.getString(R.string.moreApp), text(R.id.toolbar_title));
        AppItem first = main.getAdHelper().getApps().get(0);
        ListView apps = main.findViewById(R.id.appsListView);
        assertEquals(main.getAdHelper().getApps().size(), apps.getAdapter().getCount());
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.appTitle)).getText().toString());
        assertEquals(first.getCategory(), ((TextView) row.findViewById(R.id.appCategory)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.appLogo)).getDrawable());
        row.findViewById(R.id.appsLayout).performClick();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void moreAppsDropsDuplicates() {
        start();
        final AdHelper real = main.getAdHelper();
        final AppItem a = real.getApps().get(0);
        final AppItem b = real.getApps().get(1);
        // A subclass replaces the activity's AdHelper so that getApps answers with duplicates; the
        // other members keep AdHelper's behaviour.
        ReflectionHelpers.setField(main, "adHelper", new AdHelper(main, null, true) {
            @Override
            public ArrayList<AppItem> getApps() {
                return new ArrayList<>(Arrays.asList(a, a, b, b, a));
            }
        });
        clickDrawerRow(0);
        // a, a, b, b, a gives 2 rows: repeats are dropped even when they are not adjacent.
        assertEquals(2, ((ListView) main.findViewById(R.id.appsListView)).getAdapter().getCount());
    }

    // Job 8
    @Test
    public void settingsRowsToggleTheirSettings() {
        start();
        // getNextScheduledAlarm removes the alarm it returns, so this drops the alarm booked at
        // start and leaves only ones booked by the clicks below.
        alarms().getNextScheduledAlarm();
        clickDrawerRow(1);
        assertEquals(main.getString(R.string.settings), text(R.id.toolbar_title));

        main.findViewById(R.id.doubleClickLayout).performClick();
        assertTrue(((CheckBox) main.findViewById(R.id.doubleClickSwitch)).isChecked());
        assertTrue(prefs.getBoolean("doubleClick", false));

        main.findViewById(R.id.appReminderLayout).performClick();
        assertFalse(prefs.getBoolean("appReminder", true));
        // After the reminder setting is toggled, an alarm is booked again.
        assertNotNull(alarms().getNextScheduledAlarm());

        main.findViewById(R.id.notificationLayout).performClick();
        assertFalse(prefs.getBoolean("notificationIcon", true));
        // Turning notificationIcon off removes the status notification straight away, while bass
        // is still nonzero.
        assertNull(notification(710927));
    }

    // Job 9
    @Test
    public void backAndToolbarReturnHomeThenBackExits() {
        start();
        clickDrawerRow(1);
        // Back from a page other than home returns to the home fragment rather than leaving.
        main.onBackPressed();
        idle(10);
        assertEquals(main.getString(R.string.menu), text(R.id.toolbar_title));
        assertNotNull(main.findViewById(R.id.bassSliderSeekBar));

        clickDrawerRow(0);
        // On a page other than home the toolbar button leads home instead of opening the drawer.
        clickToolbarButton();
        assertEquals(main.getString(R.string.menu), text(R.id.toolbar_title));
        assertNotNull(main.findViewById(R.id.bassSliderSeekBar));

        main.onBackPressed();
        // On the home screen back finishes the activity when doubleClick is off.
        assertTrue(main.isFinishing());
    }

    @Test
    public void doubleClickToastsThenExitsOnTheSecondPress() {
        prefs.edit().putBoolean("doubleClick", true).commit();
        start();
        main.onBackPressed();
        // With doubleClick on, the first back press only shows a toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Job 10
    @Test
    public void statusNotificationShowsWhileOnAndOpensTheSplash() {
        start();
        Notification shown = notification(710927);
        assertEquals("Bass Booster", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("enabled", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        prefs.edit().putBoolean("notificationIcon", false).commit();
        // updateNotification reads the setting again; without this call the changed preference
        // would have no effect.
        main.updateNotification();
        assertNull(notification(710927));
    }

    // Job 11
    @Test
    public void reminderShowsAfterFiveIdleDaysAndClearsOtherwise() {
        start();
        // 6 days since the last launch is over the reminder's limit, so command 1 posts
        // notification 3445.
        prefs.edit().putLong("date_lastLaunch", System.currentTimeMillis() - 6 * DAY).commit();
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        Notification reminder = notification(3445);
        assertEquals("Bass Booster", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("You haven't boosted"));

        prefs.edit().putLong("date_lastLaunch", System.currentTimeMillis() - 4 * DAY).commit();
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 2);
        // At 4 days the same command removes the reminder, so the limit lies between 4 and 6 days.
        assertNull(notification(3445));
    }

    @Test
    public void reminderRebooksItselfOnlyWhileOn() {
        start();
        // This drops the alarm booked at start, so the next read sees only the one the service
        // books.
        alarms().getNextScheduledAlarm();
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        // 12 × 60 × 60 × 1000 = 43,200,000 ms, twelve hours ahead. The 1000 ms delta absorbs the
        // time between booking and this check.
        assertEquals(System.currentTimeMillis() + 12 * 60 * 60 * 1000L, next.triggerAtTime, 1000);

        prefs.edit().putBoolean("appReminder", false).commit();
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 2);
        // With appReminder off the service books no new alarm.
        assertNull(alarms().getNextScheduledAlarm());
    }

    // Job 12
    @Test
    public void adChecksAfterPlaybackStopAfterFiftyOneTries() {
        start();
        plugHeadset();
        final int[] tries = {0};
        // showAd always fails here, so the activity keeps checking until its own limit stops it.
        ReflectionHelpers.setField(main, "adHelper", new AdHelper(main, null, true) {
            @Override
            public boolean showAd(boolean interstitial) {
                tries[0]++;
                return false;
            }
        });
        main.findViewById(R.id.boostImageView).performClick();
        idle(30000);
        // After playback starts, 30 s of looper time gives exactly 51 tries, so the checks end
        // after that many failures.
        assertEquals(51, tries[0]);
    }

    // Job 13
    @Test
    public void backgroundAnimationsRunWhileResumed() {
        launch().start();
        // After start alone the two slider panels already run their entry animations, 800 ms and
        // 1200 ms.
        assertEquals(800, main.findViewById(R.id.volumeWrapper).getAnimation().getDuration());
        assertEquals(1200, main.findViewById(R.id.bassWrapper).getAnimation().getDuration());
        controller.postCreate(null).resume().visible();
        int[] ids = {R.id.raindrop_1, R.id.raindrop_2, R.id.raindrop_3, R.id.raindrop_4,
                R.id.circle_1, R.id.circle_2, R.id.circle_3};
        for (int id : ids) {
            // The background animations run only once the activity is resumed.
            assertNotNull(main.findViewById(id).getAnimation());
        }
        controller.pause();
        for (int id : ids) {
            // Pausing clears every background animation, so getAnimation gives null for each view.
            assertNull(main.findViewById(id).getAnimation());
        }
    }
}
