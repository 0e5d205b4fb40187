/*
 * Stand-in for the ad service's promoted app item: the ad service is not rebuilt here. It holds a
 * title, a category and a package, shows a plain solid square as its icon, and opens its store page.
 */
package ads.promo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class AppItem {
    private final Activity activity;
    private final String title;
    private final String category;
    private final String packageName;
    private final Bitmap icon;

    public AppItem(Activity activity, String title, String category, String packageName, int color) {
        this.activity = activity;
        this.title = title;
        this.category = category;
        this.packageName = packageName;
        icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void load() {
    }

    public void onShown() {
    }

    public void open() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void onClicked() {
        open();
    }
}
