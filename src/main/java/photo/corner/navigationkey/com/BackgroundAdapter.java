/*
 * Lists background drawables for the selection screen as full-row tiles and marks the chosen one.
 * The chosen index lives in a static field loaded from shared preferences when the adapter is
 * built. Tapping a row stores the new index under the "BACKGROUND" key, refreshes the list, then
 * leaves and recreates the hosting activity.
 */
package photo.corner.navigationkey.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BackgroundAdapter extends BaseAdapter {

    BGSelectActivity activity;
    int[] icons;
    /**
     * Static, so every instance shares the last chosen index; it must stay below icons.length or
     * getView throws on icons[selectedPosition].
     */
    public static int selectedPosition = 0;

    @SuppressLint("WrongConstant")
    public BackgroundAdapter(BGSelectActivity activity, int[] icons) {
        this.activity = activity;
        this.icons = icons;
        SharedPreferences prefs = this.activity.getApplicationContext().
                getSharedPreferences("photo.corner.navigationkey.com",
                        Context.MODE_PRIVATE);
        editor = prefs.edit();
        selectedPosition = prefs.getInt("BACKGROUND",0);

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater inflater = null;

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    final SharedPreferences.Editor editor;

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // Inflates a fresh row on every call and never reuses the recycled view passed in.
        View rowview = inflater.inflate(R.layout.bg_list, null);
        holder.selectionIcon = (ImageView)rowview.findViewById(R.id.selection);
        holder.container = (LinearLayout)rowview.findViewById(R.id.llmain);
        holder.container.setBackgroundResource(icons[position]);

        // Compares resource ids rather than positions, so if two entries hold the same drawable
        // both rows show the marker.
        if(icons[position] == icons[selectedPosition]){
            holder.selectionIcon.setVisibility(View.VISIBLE);
        }else{
            holder.selectionIcon.setVisibility(View.INVISIBLE);
        }
        rowview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // Stores the index through PrefsHelper under the key the constructor reads, so the
                // next adapter starts with this row selected.
                PrefsHelper.putInt(activity ,selectedPosition ,"BACKGROUND");
                notifyDataSetChanged();
                activity.onBackPressed();
                activity.recreate();
            }
        });

        return rowview;
    }

    public class ViewHolder {
        ImageView selectionIcon;
        LinearLayout container;
    }
}
