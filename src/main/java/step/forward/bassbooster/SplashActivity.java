/*
 * Forwards every launch straight to MainActivity and finishes at once, so pressing back in
 * MainActivity never lands on this empty screen.
 */
package step.forward.bassbooster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen: opens MainActivity and finishes. The notifications open the app through it.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
