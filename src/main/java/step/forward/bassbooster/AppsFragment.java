/*
 * Shows the app list that the host MainActivity's ad helper provides, with repeated items removed,
 * through an AppsAdapter. It also sets up the activity toolbar as an action bar with up navigation
 * and no title, and passes two title strings to the host. onAttach stores the host as the listener
 * before onCreateView runs. The host must implement AppsFragmentListener, or onAttach throws, and
 * it must be a MainActivity for getMainActivity's cast to succeed.
 */
package step.forward.bassbooster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ads.promo.AppItem;

public class AppsFragment extends Fragment {

    /**
     * Set in onAttach; the null check in onCreateView only skips the title callback.
     */
    private AppsFragmentListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ads, container, false);

        ArrayList<String> apps = new ArrayList<>();
        ArrayList<Bitmap> images = new ArrayList<>();
        // The removals below act on the list object returned by getApps itself.
        ArrayList<AppItem> listOfItems = getMainActivity().getAdHelper().getApps();
        Set<AppItem> noDuplicatesSet = new HashSet<>();

        // Repeats are found through AppItem's equals and hashCode. remove(Object) drops the first
        // equal element, which lies before i, so the later copy stays and everything after it
        // shifts left, and i-- makes the loop recheck the slot. For example, [A,B,A]: at i=2 the
        // set already holds A, index 0 is removed, the list becomes [B,A] and the loop ends with
        // both items unique.
        for (int i = 0; i < listOfItems.size(); i++)
        {
            AppItem item = listOfItems.get(i);

            if (noDuplicatesSet.contains(item))
            {
                listOfItems.remove(item);
                i--;
            }

            noDuplicatesSet.add(item);
        }

        // Copies the list into an array because AppsAdapter takes an array.
        AppItem[] items = new AppItem[listOfItems.size()];

        for (int i = 0; i < listOfItems.size(); i++)
        {
            items[i] = listOfItems.get(i);
        }

        AppsAdapter adapter = new AppsAdapter(getActivity(), items);

        final ListView listView = (ListView) view.findViewById(R.id.appsListView);
        listView.setAdapter(adapter);

        // The toolbar belongs to the activity's layout, not to this fragment's view, so it is
        // looked up through getActivity.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (listener != null)
        {
            // Gives the host two strings read from resources: this screen's title and a font
            // resource string.
            listener.onTitlesChanged(getResources().getString(R.string.moreApp), getResources().getString(R.string.custFont1));
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (AppsFragmentListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time with a message naming the host, instead of failing later at
            // first use.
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
     * Callback the host implements to receive the two title strings for this screen.
     */
    public interface AppsFragmentListener {
        void onTitlesChanged(String title1, String title2);
    }
}
