/*
 * Shows AppInfo entries as cards with a name and a logo, and opens an entry's link on tap.
 * onCreateViewHolder inflates second_splash_list_item into a SecondSplashViewHolder, which sets
 * the card to half the screen width and attaches the click handler. onBindViewHolder then sets the
 * name and starts the logo load for each position. The list passed in is used directly, so
 * getItemCount reflects later changes to it.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class ShuffledAppAdapter extends RecyclerView.Adapter {
    ArrayList<AppInfo> apps = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    View itemView;
    /**
     * Overwritten by every holder constructor with the display width in pixels, then used to size
     * that holder's card.
     */
    private int screenWidth;

    public ShuffledAppAdapter(Context context, ArrayList<AppInfo> apps) {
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
        // viewType is not used; all rows share one layout and one holder type.
        return inflateSecondSplashViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast is valid because every holder comes from
        // inflateSecondSplashViewHolder.
        bindSecondSplashItem(((SecondSplashViewHolder) holder), position);
    }

    public void bindSecondSplashItem(SecondSplashViewHolder holder, int position) {
        holder.nameText.setText(apps.get(position).getName());
        // Glide loads the logo asynchronously and shows the launcher icon as a placeholder until
        // it arrives.
        Glide.with(context).load(apps.get(position).getLogo()).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(holder.logoImage);
    }

    public SecondSplashViewHolder inflateSecondSplashViewHolder(ViewGroup parent, int viewType) {
        itemView = inflater.inflate(R.layout.second_splash_list_item, parent, false);
        return new SecondSplashViewHolder(itemView);
    }

    class SecondSplashViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cardMain;
        TextView nameText;
        ImageView logoImage;
        LinearLayout cardLayout;

        public SecondSplashViewHolder(View view) {
            super(view);
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The width is applied once per holder, so rebinding keeps it; a 1080-pixel-wide
            // screen gives 1080 / 2 = 540 pixels, and an odd width such as 1081 also gives 540.
            cardMain = (FrameLayout) view.findViewById(R.id.cv_main);
            // Card width is half of the screen width
            cardMain.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT));
            nameText = (TextView) view.findViewById(R.id.txtName);
            nameText.setTypeface(AppConfig.getRegularTypeface(context));
            // Selected state is what a TextView needs to scroll a marquee, if the layout turns
            // that on.
            nameText.setSelected(true);
            logoImage = (ImageView) view.findViewById(R.id.imgLogo);
            cardLayout = (LinearLayout) view.findViewById(R.id.card_view);
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The current adapter position is looked up when the tap happens, so the
                        // right link opens after recycling.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException anfe) {
                        // Shown when no activity on the device can handle the ACTION_VIEW intent
                        // for the link.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

}
