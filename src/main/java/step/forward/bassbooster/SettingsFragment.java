/*
 * Settings screen with three checkboxes bound to boolean preferences: "doubleClick" (default
 * false), "appReminder" (default true) and "notificationIcon" (default true). Each change is
 * committed at once. The reminder change then calls MainActivity.scheduleReminder, and the
 * notification change calls updateNotification. Tapping the row around a checkbox toggles it,
 * which runs the same listener. Like AppsFragment, it sets up the toolbar and reports titles to
 * the host, which must be both a MainActivity and a SettingsFragmentListener.
 */
package step.forward.bassbooster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

public class SettingsFragment extends Fragment
{
    private SharedPreferences prefs;
    private SettingsFragmentListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Assigned before any listener is attached, so every listener below has it available.
        prefs = getActivity().getSharedPreferences(MainActivity.preferencesName, Context.MODE_PRIVATE);


        CheckBox doubleClickCheckBox = (CheckBox)view.findViewById(R.id.doubleClickSwitch);
        // The saved state is restored before the listener is attached, so restoring it does not
        // write the value back.
        doubleClickCheckBox.setChecked(prefs.getBoolean("doubleClick", false));
        doubleClickCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("doubleClick", isChecked);
                editor.commit();
            }
        });
        // Captured by the anonymous listener below, which in this Java level needs a final local.
        final CheckBox dblCheckBoxFinal = doubleClickCheckBox;
        final RelativeLayout doubleClickLayout = (RelativeLayout)view.findViewById(R.id.doubleClickLayout);
        doubleClickLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // setChecked runs the checkbox's change listener, so a tap on the row is saved
                // exactly like a tap on the box.
                dblCheckBoxFinal.setChecked(!dblCheckBoxFinal.isChecked());
            }
        });

        CheckBox appReminderCheckBox = (CheckBox)view.findViewById(R.id.appReminderSwitch);
        // Defaults to true, the same default ReminderService uses when it reads this key.
        appReminderCheckBox.setChecked(prefs.getBoolean("appReminder", true));
        appReminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("appReminder", isChecked);
                editor.commit();

                // Runs after the commit, so any read of the flag during rescheduling sees the new
                // value.
                getMainActivity().scheduleReminder();
            }
        });
        final CheckBox appReminderCheckBoxFinal = appReminderCheckBox;
        final RelativeLayout appReminderLayout = (RelativeLayout)view.findViewById(R.id.appReminderLayout);
        appReminderLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                appReminderCheckBoxFinal.setChecked(!appReminderCheckBoxFinal.isChecked());
            }
        });

        CheckBox notificationIconCheckBox = (CheckBox)view.findViewById(R.id.notificationIconSwitch);
        notificationIconCheckBox.setChecked(prefs.getBoolean("notificationIcon", true));
        notificationIconCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("notificationIcon", isChecked);
                editor.commit();

                // Runs after the commit, so the notification refresh sees the new setting.
                getMainActivity().updateNotification();
            }
        });
        final CheckBox notificationIconCheckBoxFinal = notificationIconCheckBox;
        final RelativeLayout notificationLayout = (RelativeLayout)view.findViewById(R.id.notificationLayout);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notificationIconCheckBoxFinal.setChecked(!notificationIconCheckBoxFinal.isChecked());
            }
        });

        // Uses the activity's toolbar, as AppsFragment does, with up navigation on and no title.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (listener != null)
        {
            // Gives the host this screen's title and the font resource string.
            listener.onTitlesChanged(getResources().getString(R.string.settings), getResources().getString(R.string.custFont1));
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SettingsFragmentListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time if the host does not implement SettingsFragmentListener.
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public MainActivity getMainActivity()
    {
        // The cast throws ClassCastException if the host is not a MainActivity.
        return (MainActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Repeats the action bar options once the activity is created and also turns on the home
        // display.
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Same shape as AppsFragment's listener: the host receives the two title strings for this
     * screen.
     */
    public interface SettingsFragmentListener {
        void onTitlesChanged(String title1, String title2);
    }
}
