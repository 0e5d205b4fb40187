/*
 * Stand-in for the ad service's helper: the ad service is not rebuilt here. It holds three fixed
 * promoted apps, hands them out in turn, and has no interstitial ad to show.
 */
package ads.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import java.util.ArrayList;

import ads.promo.AppItem;

public class AdHelper {
    private final ArrayList<AppItem> items = new ArrayList<>();
    private int next = 0;

    public AdHelper(Activity activity, ViewGroup container, boolean showInterstitials) {
        items.add(new AppItem(activity, "Loud Equalizer", "Music & Audio", "example.promo.equalizer", Color.BLUE));
        items.add(new AppItem(activity, "Night Radio", "Music & Audio", "example.promo.radio", Color.MAGENTA));
        items.add(new AppItem(activity, "Ring Maker", "Personalization", "example.promo.ringmaker", Color.GREEN));
    }

    public void onCreate() {
    }

    public void onPostCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }

    public void load() {
    }

    public boolean hasAppItems() {
        return !items.isEmpty();
    }

    public AppItem nextAppItem() {
        return items.get(next++ % items.size());
    }

    public void onAppItemsTaken() {
    }

    public ArrayList<AppItem> getApps() {
        return new ArrayList<>(items);
    }

    /** Answers false: the stand-in has no ad to show. */
    public boolean showAd(boolean interstitial) {
        return false;
    }
}
