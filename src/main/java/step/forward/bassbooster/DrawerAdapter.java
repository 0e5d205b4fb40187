/*
 * Backs a navigation drawer in which positions 0 to 3 are menu rows from the DrawerItem array and
 * later positions are promoted apps supplied through setAds. The superclass list only supplies the
 * row count: setAds appends one blank placeholder per ad, and getView maps each position of 4 or
 * more to ads[position - 4]. The context must be an Activity, because getView casts it to get a
 * LayoutInflater.
 */
package step.forward.bassbooster;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ads.promo.AppItem;

public class DrawerAdapter extends ArrayAdapter<DrawerItem>
{
    private DrawerItem[] items = null;
    private AppItem[] ads = null;
    private Context context;

    public DrawerAdapter(Context context, DrawerItem[] items)
    {
        super(context, R.layout.drawer_item);

        this.context = context;
        this.items = items;

        for (int i = 0; i < items.length; i++)
        {
            add(items[i]);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View rowView = convertView;
        DrawerItem itm = null;

        // The split at four is fixed and does not depend on items.length.
        if (4 > position)
        {
            itm = items[position];

            rowView = inflater.inflate(R.layout.drawer_item, parent, false);

            TextView icon = (TextView) rowView.findViewById(R.id.drwIcon);
            TextView label = (TextView) rowView.findViewById(R.id.drwLabel);

            // setText(int) loads a string resource, so the icon is drawn as text held in
            // iconResId.
            icon.setText(itm.iconResId);
            label.setText(itm.label);
        }
        else
        {
            // Example: position 6 shows ads[2].
            int adPos = position - 4;
            // If ads has not been set or this entry is null, the recycled view passed in is
            // returned unchanged.
            if (null != ads && null != ads[adPos])
            {
                rowView = inflater.inflate(R.layout.drawer_ad_item, parent, false);
                rowView.setVisibility(View.VISIBLE);

                ImageView icon = (ImageView) rowView.findViewById(R.id.drwIcon);
                TextView label = (TextView) rowView.findViewById(R.id.drwLabel);

                icon.setImageBitmap(ads[adPos].getIcon());
                label.setText(ads[adPos].getTitle());
            }
        }

        return rowView;
    }

    public void setAds(AppItem[] adItems)
    {
        ads = adItems;

        for (int i = 0; i < ads.length; i++)
        {
            // The placeholders only raise the count by ads.length; their content is never drawn,
            // because getView reads the ads array for these positions.
            add(new DrawerItem(0, ""));
        }
    }
}
