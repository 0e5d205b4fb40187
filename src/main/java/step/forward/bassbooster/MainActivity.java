package step.forward.bassbooster;

import ads.core.AdHelper;
import ads.promo.AppItem;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity 
						  implements AppsFragment.AppsFragmentListener, SettingsFragment.SettingsFragmentListener {

	private Handler pollHandler;
	private Runnable pollRunnable;
	
	public static String preferencesName = "BassBooster";
	private SharedPreferences prefs;
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator = null;
	private AudioManager audioManager = null;
	private Dialog headsetDialog;
	private Boolean headsetConfirmed = false;
	private Handler stopHandler = null;
	private Runnable stopRunnable = null;
	private int attempts;
	private long lastBackPressTime = 0;
	
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerAdapter drawerAdapter;
	private String[] navTitles;
	private int[] navIconIds = {R.string.icon_more_apps, R.string.icon_settings, R.string.icon_share, R.string.icon_rate};
	private boolean pendingLoad = false; // Tracks whether we have ads that we haven't loaded into the drawer yet
	private AppItem[] adSlots;
	private MainFragment homeFragment = null;
	private SettingsFragment settingsFragment = null;
	private AppsFragment moreAppsFragment = null;
	private boolean onMenuScreen = true;
	Toolbar toolbar = null;
	TextView toolbarTitle = null;
	
	private ImageView boostImageView;
	
	SpannableString dialogText = null;
	private AdHelper adHelper = null;

	
	//-------------------------------//
	//----  Lifecycle / Display  ----//
	//-------------------------------//
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Set before setContentView so the window is full screen when the layout is first shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Initialize our ad helper
		adHelper = new AdHelper(this, (ViewGroup) getWindow().getDecorView(), true);
		
		// Initialize prefs and system services
		prefs = getSharedPreferences(preferencesName, MODE_PRIVATE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		setContentView(R.layout.activity_main);
		
		headsetDialog = new Dialog(this);
		headsetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		headsetDialog.setContentView(R.layout.popup_dialog);
		TextView tv = (TextView) headsetDialog.findViewById(R.id.textView1);
		tv.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
		final TextView gotitbtn = (TextView) headsetDialog.findViewById(R.id.gotItButton);
		gotitbtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				headsetDialog.dismiss();
			}
		});
		
		homeFragment = new MainFragment();
		settingsFragment = new SettingsFragment();
		moreAppsFragment = new AppsFragment();
		
		setupDrawer();
		// The first screen is added only on a fresh start. After recreation, the restored state
		// supplies it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new MainFragment()).commit();
		}
        
		adHelper.onCreate();
		waitForAds();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    // Pass the configuration change on to the drawer toggle
	    drawerToggle.onConfigurationChanged(newConfig);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selectedItem = true;
		
		// Away from the home screen, the toolbar button returns home instead of reaching the
		// drawer toggle.
		if (onMenuScreen == false) {
			// If we're on a non-home screen, navigate to the home screen (main)
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, homeFragment);
			ft.commit();
			
			setToolbarTitle(getResources().getString(R.string.menu));
			drawerToggle.setDrawerIndicatorEnabled(true);
			onMenuScreen = true;
		}
		else if (drawerToggle.onOptionsItemSelected(item))
			selectedItem = true;
		else
			selectedItem = super.onOptionsItemSelected(item);
		
		return selectedItem;
	}
	
	
	/** Polls the ad helper until its app items are available, then loads them into the drawer.
	 */
	private void waitForAds() {
		pollHandler = new Handler();
		pollRunnable = new Runnable() {
			@Override
			public void run() {
				if (adHelper.hasAppItems()) {
					loadAds();
				} else {
					// Polls every 100 ms with no upper limit. It stops once hasAppItems reports
					// true, or when the activity is destroyed.
					pollHandler.postDelayed(pollRunnable, 100);
				}
			}
		};
		pollHandler.postDelayed(pollRunnable, 100);
	}
	
	
	/** Load our custom ads into custom ad slots in our navigation drawer. Depending on the drawer's state, each ad
	 * is either loaded into its slot right away, or remembered with a flag so that it gets loaded later from the
	 * drawer toggle's callback.
	 */
	private void loadAds() {
		
		// Set before the loop so the slots stay pending when the drawer check fails. The drawer
		// callback then loads every slot once and clears the flag.
		pendingLoad = true;
		
		adSlots = new AppItem[3];
		for (int i = 0; i < adSlots.length; i++) {
			adSlots[i] = adHelper.nextAppItem();
		
			// Load this ad into its slot right away if the drawer layout reports so for the left gravity;
			// otherwise it stays pending.
			if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				adSlots[i].load();
				pendingLoad = false;
			}
		}
			
		adHelper.onAppItemsTaken();
		
		drawerAdapter.setAds(adSlots);
		ArrayAdapter adapter = (ArrayAdapter) drawerList.getAdapter();
		adapter.notifyDataSetChanged();
	}

	
	/** Configure the navigation drawer of the app, which is the slide-out menu that appears from the side bezel
	 * of the app. This contains a list of menus/drawer items with icons, plus also houses ads in some of those
	 * list items. The actual adding of ads to the ad slots is handled in the loadAds() function, but we prepare
	 * the ad slots here.
	 */
	private void setupDrawer() {
		Resources res = getResources();

		DrawerItem[] drawerItems = new DrawerItem[4];
		navTitles = res.getStringArray(R.array.nav_drawer_items);
		
		// Assumes nav_drawer_items has at least four entries, matching the four icons in
		// navIconIds.
		for (int i = 0; i < 4; i++)
			drawerItems[i] = new DrawerItem(navIconIds[i], navTitles[i]);
	        
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		setToolbarTitle(getResources().getString(R.string.menu));
		toolbarTitle.setText(getResources().getString(R.string.menu));
		
		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer_list);
		
		drawerAdapter = new DrawerAdapter(this, drawerItems);
		drawerList.setAdapter(drawerAdapter);
		
	    // ActionBarDrawerToggle ties togthe DrawerLayout and the ActionBar app icon
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
			
	            public void onDrawerClosed(View view) {
	                super.onDrawerClosed(view);
	                MainActivity.this.supportInvalidateOptionsMenu();
	                syncState();
	            }
	
	            public void onDrawerOpened(View drawerView) {
	                super.onDrawerOpened(drawerView);
	                super.onDrawerSlide(drawerView, 0);
	                MainActivity.this.supportInvalidateOptionsMenu();
	                
	                // If there are ads waiting to be loaded, load them now
	                if (pendingLoad) {
	                	for (int i = 0; i < adSlots.length; i++)
	                		adSlots[i].load();
	                	pendingLoad = false;
	                }
	                
	                syncState();
	            }
	        };

	        // Post another toggle update to the drawer layout's queue
	        drawerLayout.post(new Runnable() {
	            @Override
	            public void run() {
	                drawerToggle.syncState();
	            }
	        });

	        // Set the drawer toggle as the DrawerListener
	        drawerLayout.setDrawerListener(drawerToggle);

	        // enable ActionBar app icon to behave as action to toggle nav drawer
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);

	        drawerToggle.syncState();
	        
	    // Handle navigation drawer item clicks
		drawerList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				String title = null;
				Fragment fragment = null;
				
				// Set the appropriate fragment according to the selected drawer
				switch (position) {
					case 0:
						fragment = moreAppsFragment;
						title = "More Apps";
						break;
					case 1:
						fragment = settingsFragment;
						title = "Settings";
						break;
					case 2:
						shareApp();
						break;
					case 3:
						rateApp();
						break;
						
					default:
						// If user clicks on an ad, launch it
						if (adSlots != null) {
							// The first four rows are the fixed items, so row 4 maps to
							// adSlots[0]. adSlots stays null until loadAds has run, so ad rows do
							// nothing before then.
							if (adSlots[position - 4] != null)
								adSlots[position - 4].open();
						}
						break;
				} 
					
				// If we clicked on an option that really loads a fragment, then do so here
				if (fragment != null) {
					drawerToggle.setDrawerIndicatorEnabled(false);
		
					// Load fragment into the main screen
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fragment);
					ft.commit();
			
					// Update options menu, update selected item, then close the drawer
					drawerList.setItemChecked(position, true);
			
					getSupportActionBar().setDisplayShowTitleEnabled(false);
					setToolbarTitle(title);
					onMenuScreen = false;
				}
				
				drawerLayout.closeDrawers();
			}
		});
	}

	
	/** Launches a share intent to allow you to share this app with others.
	 */
	private void shareApp() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Hey check out this cool app: \n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "New cool app");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	
	/** Opens a navigating intent which takes the user to a link on the Google Play store where they can rate/
	 * review the app.
	 */
	private void rateApp() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
		adHelper.onPostCreate();
		updateNotification();    //<-- for setting notification in status bar

		// Track the current system time
		long currentTime = System.currentTimeMillis();
		Editor editor = prefs.edit();
		// Written on every post-create, so the value always holds the most recent launch time.
		editor.putLong("date_lastLaunch", currentTime);
		editor.commit();
		
		// Schedule the reminder
		scheduleReminder();
	}

	
	//-----------------------------------------//
	//----  Event Handlers / Boost Button  ----//
	//-----------------------------------------//
	
	public void onBoostButtonClick(View view) {
		vibrator.vibrate(50);
		// mediaPlayer is created in onResume and released in onPause, so this handler relies on
		// being called between the two.
		if (mediaPlayer.isPlaying()) {
	        mediaPlayer.pause();
	        ((ImageView) view).setImageResource(R.drawable.play); // Play BMP
	        RateDialog.shouldShowRateDialog(this);
	        
		} else if (headsetConfirmed || checkHeadset()) {
	        mediaPlayer.start();
	        ((ImageView) view).setImageResource(R.drawable.pause); // Pause BMP
	        // Each start of playback restarts the ad checks from zero.
	        scheduleAdCheck();
		}
	}

	
	/**
	 * The flag is set before the check, so the headset dialog appears at most once per activity
	 * instance. After that, the next press plays even without a wired headset.
	 */
	protected Boolean checkHeadset() {
		headsetConfirmed = true;
		if(!audioManager.isWiredHeadsetOn()) {
			headsetDialog.show();
			return false;
		}
		return true;
	}

	
	@Override
	public void onBackPressed() {
		// Cancel ad checks
		if (stopHandler != null)
			stopHandler.removeCallbacks(stopRunnable);
		
		// Exit out of the settings screen, if we're currently pulled up. If we're already on the main home screen of the
		// app, then exit the app.
		// Close the settings screen if it is open, and update the ActionBar toggle indicator.
		if (onMenuScreen == false) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, homeFragment);
			ft.commit();
			setToolbarTitle(getResources().getString(R.string.menu));
			drawerToggle.setDrawerIndicatorEnabled(true);
			onMenuScreen = true;
		
		} else {
			long diff = System.currentTimeMillis() - lastBackPressTime;
			// With doubleClick on, back only exits when it comes within 5000 ms of the previous
			// press. lastBackPressTime starts at 0, so the first press always shows the toast.
			// Every press, including one that only toasts, restarts the window.
			if (prefs.getBoolean("doubleClick", false) && diff >= 5000) {
				Toast.makeText(this, "Press back button twice to exit Bass Booster.", Toast.LENGTH_SHORT).show();
			} else {
				adHelper.onBackPressed();
				super.onBackPressed();
			}
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	
	@Override
	protected void onPause() {
		// Cancel ad checks
		if (stopHandler != null)
			stopHandler.removeCallbacks(stopRunnable);
		
		// A released player cannot be reused, which is why onResume builds a new one every time.
		mediaPlayer.stop();
		mediaPlayer.release();
		
		// Playback has ended, so the button goes back to the play image. The view is null when the
		// current fragment does not contain it.
		boostImageView = (ImageView) findViewById(R.id.boostImageView);
		if (boostImageView != null)
			boostImageView.setImageResource(R.drawable.play);
		
		super.onPause();
		adHelper.onPause();
	}
	

	@Override
	protected void onDestroy() {
		pollHandler.removeCallbacks(pollRunnable);
		super.onDestroy();
	}
	

	@Override
	protected void onResume() {
		mediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getAssets().openFd("remix2010.mp3");
		    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    // The player keeps its own reference, so the descriptor can be closed once
		    // setDataSource returns.
		    afd.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		adHelper.onResume();
		super.onResume();
	}
	
	
	/** Tests to make sure that we have ads ready and loaded to be played at the current time. If not,
	 * we repeatedly try on a regular interval until either we have an ad to play, or a set number of
	 * attempts is passed.
	 */
	public void scheduleAdCheck() {
		// Cancel ad checks
		if (stopHandler != null)
			stopHandler.removeCallbacks(stopRunnable);
		
		stopHandler = new Handler();
		stopRunnable = new Runnable(){
			@Override
			public void run() {
				if (!adHelper.showAd(true)) {
					// Note: no ad was shown
					if (50 > attempts++) {	// We only try this 50 times
						// The check uses the count before the increment, so starting from 0 the
						// runnable reposts at most 50 times: 51 showAd calls at most, spread over
						// about 100 ms + 50 × 500 ms ≈ 25.1 s.
						stopHandler.postDelayed(stopRunnable, 500);
					}
				}
				
			}
		}; // End of runnable block
		
		// Try repeatedly until we either find an ad to show, or get to the limit
		attempts = 0;
		// The counter is reset only after any earlier run has been removed above, so each start of
		// playback gets a fresh budget of attempts.
		stopHandler.postDelayed(stopRunnable, 100);
	}
	
	
	public void updateNotification() {
		
		Notification notification; 
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// Shown only when bass is above 0 (default 10) and the icon setting is on (default true).
		// Otherwise cancelAll removes every notification this app has posted.
		if (prefs.getInt("bass", 10) > 0 && prefs.getBoolean("notificationIcon", true)) {
			notification = new Notification();
			// The color field exists only from Lollipop on; older devices fall back to the
			// launcher icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notification.icon = R.drawable.status_bar_icon;
				notification.color = getResources().getColor(R.color.primary);
			} else {
				notification.icon = R.drawable.ic_launcher;
			}
			
			notification.when = System.currentTimeMillis();
			// Keeps the notification from being removed by the user clearing notifications.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(getBaseContext(), SplashActivity.class), 0);
			CharSequence from = "Bass Booster";
			CharSequence message = "enabled";
			notification.contentIntent = pi;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, from);
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
			// Posting again under the same id replaces the earlier notification instead of adding
			// another.
			notificationManager.notify(710927, notification);
		} else {
			notificationManager.cancelAll();
		}
	}
	
	
	public void scheduleReminder() {
		Intent intent = new Intent(this, ReminderService.class);
		// Request code 0 and flags 0 give the same PendingIntent on every call, so set() replaces
		// any earlier alarm and at most one reminder is pending.
		PendingIntent pIntent = PendingIntent.getService(this, 0, intent, 0);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		      
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The trigger time is the current time, so the service is started right away rather than
		// later.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
		
	}
	
	
	private void setToolbarTitle(String title) {
		if (isHoneycombOrLater())
			toolbarTitle.setText(title);
		else
			toolbarTitle.setText(title);
	}
	
	
	@Override
	public void onTitlesChanged(String title, String title2) {
		setToolbarTitle(title);
	}


	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}


	/** Returns the app's reference to the adHelper object, which hosts all the advertising functions offered to this app.
	 */
	public AdHelper getAdHelper() {
		return adHelper;
	}
}
