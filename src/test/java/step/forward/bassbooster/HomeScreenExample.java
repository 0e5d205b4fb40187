/*
 * Launches the app through the splash intent as BassBoosterTest does, runs MainActivity's whole
 * lifecycle, lets the looper run, then prints the toolbar title, both percent labels and each
 * drawer row's label to standard output. It asserts nothing.
 */
package step.forward.bassbooster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: launches the app as a device does and prints what the home screen shows.
 * Run it with: mvn -B test -Dtest=HomeScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

    @Test
    public void start() {
        // The device's part: the player is told what the asset holds (a 2 s track).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Without these 200 ms the drawer would list only its 4 fixed rows instead of 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        System.out.println("Toolbar: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Bass: " + ((TextView) main.findViewById(R.id.bassProgressTextView)).getText());
        System.out.println("Volume: " + ((TextView) main.findViewById(R.id.volumeProgressTextView)).getText());
        ListView drawer = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a new row, so its label can be read without
            // the list being laid out.
            TextView label = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drwLabel);
            System.out.println("Drawer row " + i + ": " + label.getText());
        }
    }
}
