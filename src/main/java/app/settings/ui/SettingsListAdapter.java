package app.settings.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galviro.calendarnotification.R;

/**
 * This adapter fills information about the appearance of the different items that can be found inside the settings activity and its list.
 */
public class SettingsListAdapter extends ArrayAdapter<String>{

    public final Activity activity;
    public final String[] titles;
    public final Integer[] icons;
    public final String[] descriptions;

    /**
     * @param activitySettings The activity the appearance here should be implemented in, usually the settings.
     * @param titles An array of item titles.
     * @param descriptions An array of descriptions to for every item in the settings.
     * @param icons An array of icons to for every item in the settings.
     */
    public SettingsListAdapter(Activity activitySettings, String[] titles, String[] descriptions, Integer[] icons) {
        // The superclass gets titles, so the item count is titles.length. descriptions and icons
        // must be at least that long, or getView throws ArrayIndexOutOfBoundsException.
        super(activitySettings, R.layout.list_settings_main , titles);
        this.activity = activitySettings;
        this.titles = titles;
        this.descriptions = descriptions;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Activity as inflater.
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // A fresh view is inflated on every call and the passed-in view is not reused. With a null
        // root, the attach flag has no effect.
        View rootView;
        // For the premium version.
        if(position == (4)){
            // Use the premium version layout.
            rootView = layoutInflater.inflate(R.layout.list_settings_main_pro, null, true);
        }
        else {
            // Create the view with the regular layout.
            rootView = layoutInflater.inflate(R.layout.list_settings_main, null, true);
        }
        TextView titleText = (TextView) rootView.findViewById(R.id.item);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.icon);
        TextView descriptionText = (TextView) rootView.findViewById(R.id.textView1);

        titleText.setText(titles[position]);
        // icons holds Integer, so a null entry throws NullPointerException when unboxed here.
        imageView.setImageResource(icons[position]);
        descriptionText.setText(descriptions[position]);

        return rootView;
    };
}
