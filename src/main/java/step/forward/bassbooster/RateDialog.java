/*
 * Decides at launch whether to show a rating prompt, keeping a launch counter, an opt-out flag and
 * a timestamp in the "VolumeBooster" preferences file. The dialog offers three buttons: rate opens
 * the store page and sets the opt-out flag, maybe later only closes the dialog, and the third
 * opens a publisher search in the store. shouldShowRateDialog returns false when it has just shown
 * the dialog and true otherwise.
 */
package step.forward.bassbooster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateDialog {

    public static Boolean shouldShowRateDialog(final Context context) {

        final SharedPreferences prefs = context.getSharedPreferences("VolumeBooster", Context.MODE_PRIVATE);

        // Once the user has chosen to rate, this returns at once without counting the launch.
        if (prefs.getBoolean("dontshowagain", false)) { return true; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.commit();

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        // After the increment launch_count is at least 1 (a first launch gives 0 + 1 = 1), so
        // every call that gets here shows the dialog.
        if (launch_count >= 1) {
            showRateDialog(context, editor);
            // Overwrites the stored time each time the dialog is shown.
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.commit();
            return false;
        }

        return true;
    }

    /**
     * editor may be null; only the rate button uses it, and it checks for null first.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button moreCoolApp = (Button) dialog.findViewById(R.id.another_cool_app_btn);
        Button rateBtn = (Button) dialog.findViewById(R.id.i_love_it);
        Button maybeLaterBtn = (Button) dialog.findViewById(R.id.maybe_later);

        rateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens this package's page through the store's market URI scheme.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=step.forward.bassbooster")));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        // Sets no flag, so the prompt appears again on the next call.
        maybeLaterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Leaves the dialog open while the store search is shown.
        moreCoolApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Step Forward")));
            }
        });

        dialog.show();
    }
}
