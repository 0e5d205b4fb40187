/*
 * Fills a list with promoted apps from an AppItem array. The superclass holds only the titles,
 * which sets the row count, while getView reads the icon, title and category for the same position
 * straight from the array. Each row keeps its position as a tag on its layout, so the click
 * handler can find its item, and each time a row is drawn the item is reported as shown.
 */
package step.forward.bassbooster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.promo.AppItem;

public class AppsAdapter extends ArrayAdapter<String> {
    private final Activity activity;
    private final AppItem[] items;

    public AppsAdapter(Activity activity, AppItem[] items) {
        super(activity, R.layout.apps_item);
        this.activity = activity;
        this.items = items;

        // One title is added per item, so getCount equals items.length and every position that
        // getView receives is a valid index into items.
        for (int i = 0; i < items.length; i++)
        {
            add(items[i].getTitle());
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();

        // The recycled view argument is ignored and a new row is inflated on every call, so
        // onShown below runs each time a row is drawn, including when it scrolls back into view.
        View rowView = inflater.inflate(R.layout.apps_item, parent, false);

        ImageView img = (ImageView)rowView.findViewById(R.id.appLogo);
        img.setImageBitmap(items[position].getIcon());

        TextView title = (TextView)rowView.findViewById(R.id.appTitle);
        title.setText(items[position].getTitle());

        TextView category = (TextView)rowView.findViewById(R.id.appCategory);
        category.setText(items[position].getCategory());

        RelativeLayout appsLayout = (RelativeLayout) rowView.findViewById(R.id.appsLayout);
        appsLayout.setTag(position);
        appsLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The position comes from the tag stored on this layout, not from the getView
                // parameter, and picks the item whose onClicked runs.
                int position = (Integer) v.getTag();
                items[position].onClicked();
            }
        });

            items[position].onShown();

        return rowView;
    }
}
