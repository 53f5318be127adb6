/*
 * Lists AppInfo entries as tappable cards with a name and a logo, opening an entry's link on tap.
 * onCreateViewHolder inflates first_splash_list_item into a FirstSplashViewHolder, whose
 * constructor sets the card width and attaches the click handler; onBindViewHolder later writes
 * the name and starts the logo load for each position. The adapter keeps the caller's list by
 * reference, so getItemCount follows changes made to it, and the holders reach back into that list
 * and the shared context.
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

public class AppListAdapter2 extends RecyclerView.Adapter {
    ArrayList<AppInfo> apps = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    View itemView;
    /**
     * Each holder constructor rewrites this with the display width in pixels just before using it.
     */
    private int screenWidth;

    public AppListAdapter2(Context context, ArrayList<AppInfo> apps) {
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
        // Every row uses one layout whatever viewType is, which is why onBindViewHolder can cast
        // without checking.
        return inflateFirstSplashViewHolder(parent, viewType);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates FirstSplashViewHolder instances.
        bindFirstSplashItem(((FirstSplashViewHolder) holder), position);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bindFirstSplashItem(FirstSplashViewHolder holder, int position) {
        holder.nameText.setText(apps.get(position).getName());
        // The launcher icon stays visible until Glide finishes loading the logo into this row's
        // ImageView.
        Glide.with(context).load(apps.get(position).getLogo()).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(holder.logoImage);
    }

    public FirstSplashViewHolder inflateFirstSplashViewHolder(ViewGroup parent, int viewType) {
        itemView = inflater.inflate(R.layout.first_splash_list_item, parent, false);
        return new FirstSplashViewHolder(itemView);
    }

    class FirstSplashViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cardMain,cardMain2;
        TextView nameText;
        ImageView logoImage;
        LinearLayout cardLayout;

        public FirstSplashViewHolder(View view) {
            super(view);
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The width is fixed when the holder is created, not on each bind; on a 1080-pixel
            // screen it is 1080 / 3 = 360 pixels, and integer division drops any remainder, as
            // with 1081 / 3 = 360.
            cardMain = (FrameLayout) view.findViewById(R.id.cv_main);
            // Card width is a third of the screen width
            cardMain.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 3, FrameLayout.LayoutParams.WRAP_CONTENT));
            cardMain2 = (FrameLayout) view.findViewById(R.id.cv_main2);
            nameText = (TextView) view.findViewById(R.id.txtName);
            nameText.setTypeface(AppConfig.getRegularTypeface(context));
            // Selection lets the name scroll as a marquee when its layout enables marquee
            // ellipsizing.
            nameText.setSelected(true);
            logoImage = (ImageView) view.findViewById(R.id.imgLogo);
            // Taps register on this card_view layout, not on the cv_main frame whose width was set
            // above.
            cardLayout = (LinearLayout) view.findViewById(R.id.card_view);
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition is called on each tap, so a recycled holder opens the
                        // link of the entry it currently shows.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException anfe) {
                        // Thrown when nothing on the device can view the link's URI; a long toast
                        // is shown and the tap does nothing else.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
