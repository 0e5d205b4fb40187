/*
 * Main screen. Two seek bars control a process-wide BassBoost strength and the music stream
 * volume. Both values are read from shared preferences when the view is created, applied right
 * away, and saved again on every change. The raindrop and circle views are wrapped in AnimatedView
 * objects built in bindViews, started in onResume and stopped in onPause, so they run only while
 * the fragment is resumed. setupControls also starts the host's ad helper loading and asks the
 * activity to refresh its notification after each bass change, so the host must be a MainActivity.
 */
package step.forward.bassbooster;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import step.forward.bassbooster.ui.AnimatedView;

public class MainFragment extends Fragment {

    //region Class variables

    protected ImageView raindrop1 = null;
    protected ImageView raindrop2 = null;
    protected ImageView raindrop3 = null;
    protected Animation animation = null;
    protected ImageView raindrop4 = null;
    protected ImageView circle1 = null;
    protected ImageView circle2 = null;
    protected ImageView circle3 = null;
    protected RelativeLayout volumeWrapper = null;
    protected RelativeLayout bassWrapper = null;
    private AnimatedView boostAnimation = null;


    private AudioManager audioManager = null;
    /**
     * Static, so every instance of this fragment shares one effect, and the effect outlives any
     * single view.
     */
    private static BassBoost bassBoost = null;

    private SeekBar volumeSeekBar;
    private SeekBar bassSeekBar;
    private TextView volumeTextView;
    private TextView bassTextView;
    /**
     * Set from the device's music stream maximum; the value differs between devices.
     */
    private Integer maxVolume = 0;
    /**
     * Fixed at 1000, the top of the BassBoost strength range.
     */
    private Integer maxBass = 0;
    private SharedPreferences prefs;
    private ImageView boostImageView;

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        rootView = view;

        // Both methods only look up views in the new layout. The animations they prepare start in
        // onResume, which runs after onCreateView.
        setupControls(view);
        bindViews(view);

        return view;
    }

    //region Views and animations

    private View rootView;

    private AnimatedView raindrop1Animation  = null;
    private AnimatedView raindrop2Animation  = null;
    private AnimatedView raindrop3Animation  = null;
    private AnimatedView raindrop4Animation  = null;
    private AnimatedView circle1Animation    = null;
    private AnimatedView circle2Animation    = null;
    private AnimatedView circle3Animation    = null;
    private AnimatedView volumeWrapperAnimation = null;
    private AnimatedView bassWrapperAnimation   = null;

    private void bindViews(View view)
    {
        // get references to views
        raindrop1 = (ImageView) view.findViewById(R.id.raindrop_1);
        raindrop2 = (ImageView) view.findViewById(R.id.raindrop_2);
        raindrop3 = (ImageView) view.findViewById(R.id.raindrop_3);
        raindrop4 = (ImageView) view.findViewById(R.id.raindrop_4);

        circle1 = (ImageView) view.findViewById(R.id.circle_1);
        circle2 = (ImageView) view.findViewById(R.id.circle_2);
        circle3 = (ImageView) view.findViewById(R.id.circle_3);

        volumeWrapper = (RelativeLayout) view.findViewById(R.id.volumeWrapper);
        bassWrapper = (RelativeLayout) view.findViewById(R.id.bassWrapper);

        // Each wrapper pairs a view and its id with an animation resource. Nothing starts here;
        // startAnimations passes the resource again when it starts each one.
        raindrop1Animation = new AnimatedView(raindrop1, getActivity(), AnimatedView.ViewKind.IMAGEVIEW, R.id.raindrop_1, R.anim.raindrop_1 , true);
        raindrop2Animation = new AnimatedView(raindrop2, getActivity(), AnimatedView.ViewKind.IMAGEVIEW, R.id.raindrop_2, R.anim.raindrop_2, true);
        raindrop3Animation = new AnimatedView(raindrop3, getActivity(), AnimatedView.ViewKind.IMAGEVIEW, R.id.raindrop_3, R.anim.raindrop_3 , true);
        raindrop4Animation = new AnimatedView(raindrop4, getActivity(), AnimatedView.ViewKind.IMAGEVIEW, R.id.raindrop_4, R.anim.raindrop_4 , true);
        circle1Animation   = new AnimatedView(circle1, getActivity(), AnimatedView.ViewKind.IMAGEVIEW, R.id.circle_1, R.anim.circle_1, true);
        circle2Animation   = new AnimatedView(circle2, getActivity(), AnimatedView.ViewKind.IMAGEVIEW, R.id.circle_2, R.anim.circle_2, true);
        circle3Animation   = new AnimatedView(circle3, getActivity(), AnimatedView.ViewKind.IMAGEVIEW, R.id.circle_3, R.anim.circle_3, true);

        volumeWrapperAnimation = new AnimatedView(volumeWrapper, getActivity(), AnimatedView.ViewKind.RELATIVELAYOUT, R.id.volumeWrapper , R.anim.appear_1 , true);
        bassWrapperAnimation = new AnimatedView(bassWrapper , getActivity(), AnimatedView.ViewKind.RELATIVELAYOUT, R.id.bassWrapper , R.anim.appear_2 , true);
    }

    /**
     * Needs bindViews to have run first, which onCreateView ensures before onResume can call this.
     */
    private void startAnimations()
    {
        raindrop1Animation.startAnimation(R.anim.raindrop_1);
        raindrop2Animation.startAnimation(R.anim.raindrop_2);
        raindrop3Animation.startAnimation(R.anim.raindrop_3);
        raindrop4Animation.startAnimation(R.anim.raindrop_4);
        circle1Animation.startAnimation(R.anim.circle_1);
        circle2Animation.startAnimation(R.anim.circle_2);
        circle3Animation.startAnimation(R.anim.circle_3);
    }

    /**
     * Stops the same seven decorations that startAnimations starts.
     */
    private void stopAnimations()
    {
        raindrop1Animation.stopAnimation();
        raindrop2Animation.stopAnimation();
        raindrop3Animation.stopAnimation();
        raindrop4Animation.stopAnimation();
        circle1Animation.stopAnimation();
        circle2Animation.stopAnimation();
        circle3Animation.stopAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimations();
    }

    //endregion

    //region Setup controls

    private Vibrator vibrator = null;

    private void setupControls(View view)
    {
        // Both services and the preferences are read once here and captured by the seek bar
        // listeners below.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Uses the same preferences file as SettingsFragment, through
        // MainActivity.preferencesName.
        prefs = getActivity().getSharedPreferences(MainActivity.preferencesName, Context.MODE_PRIVATE);

        boostImageView = (ImageView) view.findViewById(R.id.boostImageView);

        // Priority 5 on audio session 0, the global output mix, so the effect is not tied to one
        // player. One effect serves the process, so views made again reuse it.
        if (bassBoost == null)
            bassBoost = new BassBoost(5, 0);

        bassSeekBar = (SeekBar) view.findViewById(R.id.bassSliderSeekBar);
        bassTextView = (TextView) view.findViewById(R.id.bassProgressTextView);

        maxBass = 1000;

        // With no saved value the strength defaults to 1000, so a first launch starts at 100%.
        Integer savedBass = prefs.getInt("bass", maxBass);

        Spannable wordText = percentText(maxBass, savedBass);
        bassTextView.setText(wordText);
        bassSeekBar.setMax(maxBass);
        // Progress is restored before the listener is attached, so restoring it does not save the
        // value again or refresh the notification.
        bassSeekBar.setProgress(prefs.getInt("bass", maxBass));
        // Unboxes the Integer and then narrows it to short; values from 0 to 1000 fit without
        // loss.
        bassBoost.setStrength((short) (int) savedBass);
        // Enabled on every view creation, even when the effect instance is reused.
        bassBoost.setEnabled(true);
        bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The permission android.permission.VIBRATE is needed
                vibrator.vibrate(20);
            }



            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every progress step updates the label, applies the new strength, writes it with
                // a synchronous commit and refreshes the host notification, all on the UI thread.
                Spannable wordText = percentText(maxBass, progress);
                bassTextView.setText(wordText);
                bassBoost.setStrength((short) progress);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("bass", progress);
                editor.commit();

                getMainActivity().updateNotification();
            }
        });

        volumeSeekBar = (SeekBar) view.findViewById(R.id.volumeSliderSeekBar);
        volumeTextView = (TextView) view.findViewById(R.id.volumeProgressTextView);

        // For example, with a maximum of 15, progress 7 shows as 46%.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // With no saved value the volume defaults to the stream maximum.
        Integer savedVolume = prefs.getInt("volume", maxVolume);

        wordText = percentText(maxVolume, savedVolume);
        volumeTextView.setText(wordText);
        // Flag 0 applies the saved volume with no system UI and no sound. This replaces the
        // current system music volume each time the view is created.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        volumeSeekBar.setMax(maxVolume);
        // Set before the listener is attached, for the same reason as the bass bar.
        volumeSeekBar.setProgress(prefs.getInt("volume", maxVolume));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The permission android.permission.VIBRATE is needed
                vibrator.vibrate(20);
            }



            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Spannable wordText = percentText(maxVolume, progress);
                volumeTextView.setText(wordText);
                // FLAG_PLAY_SOUND plays the system feedback tone at each step.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("volume", progress);
                editor.commit();
            }
        });

        // Starts the ad helper loading; AppsFragment later reads the apps from the same helper.
        getMainActivity().getAdHelper().load();
    }

    /**
     * Divides as float and truncates: (7 / 15) * 100 = 46.67 becomes 46. A max of 0 with val 0
     * gives NaN, which casts to 0.
     */
    protected Integer percentOf(Integer max, Integer val)
    {
        return (int)(((float)val / (float)max) * 100f);
    }

    public MainActivity getMainActivity()
    {
        return (MainActivity)getActivity();
    }

    /**
     * Builds text such as "46%" in which only the final percent sign is drawn at 70% of the normal
     * size.
     */
    protected Spannable percentText(Integer max, Integer val)
    {
        String percentages = percentOf(max, val) + "%";
        Spannable wordText = new SpannableString(percentages);
        wordText.setSpan(new RelativeSizeSpan(0.7f), percentages.length() - 1, percentages.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordText;
    }

    //endregion
}
