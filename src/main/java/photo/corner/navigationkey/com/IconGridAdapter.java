/*
 * Adapter for a list of icon sets, with one row per index of three parallel drawable-resource
 * arrays; backIcons sets the row count. selectedPosition starts from pref_IconPosition in the
 * app's preference file and decides which row shows its selection view. Tapping a row stores that
 * row's index, redraws the list, and calls onBackPressed on the picker activity so it closes.
 */
package photo.corner.navigationkey.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One row per icon set, showing its back, home and recent icons. The saved pref_IconPosition row is
 * marked; a tap saves the row's index and returns.
 */
public class IconGridAdapter extends BaseAdapter {

    IconSelectActivity activity;
    /**
     * All three arrays are read at the same index, so homeIcons and recentIcons must be at least
     * as long as backIcons.
     */
    int[] backIcons, homeIcons, recentIcons;
    int selectedPosition;
    final SharedPreferences prefs;
    private final LayoutInflater inflater;

    public IconGridAdapter(IconSelectActivity activity, int[] backIcons, int[] homeIcons, int[] recentIcons) {
        this.activity = activity;
        this.backIcons = backIcons;
        this.homeIcons = homeIcons;
        this.recentIcons = recentIcons;
        prefs = activity.getApplicationContext().getSharedPreferences("photo.corner.navigationkey.com", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is saved, so the first row is marked on a first run.
        selectedPosition = prefs.getInt("pref_IconPosition", 0);
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return backIcons.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not reused, so each row
        // always reflects the current selectedPosition.
        View rowview = inflater.inflate(R.layout.icon_list, viewGroup, false);
        ((ImageView) rowview.findViewById(R.id.back)).setImageResource(backIcons[position]);
        ((ImageView) rowview.findViewById(R.id.home)).setImageResource(homeIcons[position]);
        ((ImageView) rowview.findViewById(R.id.recent)).setImageResource(recentIcons[position]);
        rowview.findViewById(R.id.selection).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        rowview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // Example: tapping row 7 stores 7, and the next adapter built reads 7 and marks
                // that row.
                prefs.edit().putInt("pref_IconPosition", position).apply();
                notifyDataSetChanged();
                activity.onBackPressed();
            }
        });
        return rowview;
    }
}
