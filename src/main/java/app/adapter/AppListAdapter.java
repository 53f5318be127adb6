/*
 * Shows a list of AppInfo entries as cards with a name and a logo, and opens an entry's link when
 * its card is tapped. RecyclerView calls onCreateViewHolder, which inflates exit_list_item and
 * builds an ExitViewHolder; that holder sizes the card and attaches the tap handler once.
 * onBindViewHolder then fills in the text and image for each position. The list given to the
 * constructor is kept by reference, so the item count tracks that list.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import photo.corner.navigationkey.com.R;
import app.model.AppInfo;
import app.util.AppConfig;

public class AppListAdapter extends RecyclerView.Adapter {
    ArrayList<AppInfo> apps = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    View itemView;
    /**
     * Shared by all holders: each holder constructor overwrites it with the current display width
     * in pixels, and only those constructors read it.
     */
    private int screenWidth;

    public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same layout and holder type.
        return inflateExitViewHolder(parent, viewType);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an ExitViewHolder.
        bindExitItem(((ExitViewHolder) holder), position);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bindExitItem(ExitViewHolder holder, int position) {
        holder.nameText.setText(apps.get(position).getName());

        // Glide loads whatever getLogo returns into the recycled ImageView and shows the launcher
        // icon until the load completes.
        Glide.with(context).load(apps.get(position).getLogo()).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(holder.logoImage);
    }

    public ExitViewHolder inflateExitViewHolder(ViewGroup parent, int viewType) {
        itemView = inflater.inflate(R.layout.exit_list_item, parent, false);
        return new ExitViewHolder(itemView);
    }

    class ExitViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cardMain,cardMain2;
        TextView nameText;
        ImageView logoImage;
        LinearLayout cardLayout;

        public ExitViewHolder(View view) {
            super(view);
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The width is set once per holder rather than per bind, so recycled rows keep it; on
            // a 1080-pixel-wide screen, 1080 / 3.2 = 337.5, which the cast truncates to 337
            // pixels.
            cardMain = (FrameLayout) view.findViewById(R.id.cv_main);
            // Card width is a fraction of the screen width
            cardMain.setLayoutParams(new FrameLayout.LayoutParams((int)(screenWidth/3.2),FrameLayout.LayoutParams.WRAP_CONTENT));
            cardMain2 = (FrameLayout) view.findViewById(R.id.cv_main2);
            nameText = (TextView) view.findViewById(R.id.txtName);
            nameText.setTypeface(AppConfig.getRegularTypeface(context));
            // A TextView only runs a marquee while it is selected, so this matters if the layout
            // sets marquee ellipsizing.
            nameText.setSelected(true);
            logoImage = (ImageView) view.findViewById(R.id.imgLogo);
            cardLayout = (LinearLayout) view.findViewById(R.id.cvApp);
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is read at tap time rather than captured here, because the
                        // holder is rebound to other positions as it is recycled.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException anfe) {
                        // Reached when no installed activity handles the ACTION_VIEW intent; the
                        // user sees a long toast instead of a crash.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

}
