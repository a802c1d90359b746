/*
 * Binds recommended apps to cards that show a title, a description, and a banner and icon loaded
 * with Glide. Tapping a card or its install button opens the app's store page. Each bound view
 * carries its RecommendApp as its tag, and openAppStore reads it back. For that reason, both the
 * item view and the install button are tagged during binding, before any click can happen.
 */
package com.jalrito.utilscommon.kts.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrito.hidden.recorder.R;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.ui.RippleUtils;

import java.util.List;

public class RecommendAppAdapter extends RecyclerView.Adapter<RecommendAppAdapter.RecommendAppViewHolder> implements View.OnClickListener {


    private final Context context;
    private List<RecommendApp> apps;

    @Override
    public RecommendAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_app_item_recycler, parent, false);
        // The adapter itself listens for item clicks and relies on the tag that onBindViewHolder
        // sets.
        view.setOnClickListener(this);
        return new RecommendAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendAppViewHolder holder, int position) {
        RecommendApp app = apps.get(position);
        holder.title.setText(app.getTitle());
        holder.description.setText(app.getDescription());
        Log.v(this.toString(), "getUrlIcon : " + app.getUrlIcon());
        Log.v(this.toString(), "getUrlBanner : " + app.getUrlBanner());
        Glide.with(context).load(app.getUrlBanner()).centerCrop().into(holder.banner);
        Glide.with(context).load(app.getUrlIcon()).centerCrop().into(holder.icon);
        // A new listener is attached on every bind. It reads the tag of the install button, not of
        // the item view.
        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppStore(view);
            }
        });
        holder.installButton.setTag(app);
        holder.itemView.setTag(app);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onClick(View v) {
        openAppStore(v);
    }

    /**
     * The view's tag must be a RecommendApp set during binding, otherwise the cast or getId fails.
     * If starting the market intent throws, for example because no store app can handle it, the
     * web details page opens with the same id.
     */
    public void openAppStore(View v) {
        RecommendApp app = (RecommendApp) v.getTag();
        // Fall back to the web store page when no market app can handle the intent
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getId())));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getId())));
        }
    }

    /**
     * RippleUtils is given the outer adapter's context, so holders can only be created through an
     * adapter instance.
     */
    protected class RecommendAppViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView icon;
        public ImageView banner;
        public CardView installLayout;
        public TextView installButton;

        public RecommendAppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            banner = itemView.findViewById(R.id.banner);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            installLayout = itemView.findViewById(R.id.install_layout);
            installButton = itemView.findViewById(R.id.install);
            RippleUtils.setSelectableBorderlessBackground(context, installButton);
        }
    }

    /**
     * The list is kept by reference, so later changes to it only appear after the owner calls one
     * of the notify methods.
     */
    public RecommendAppAdapter(List<RecommendApp> apps, Context context) {
        this.context = context;
        this.apps = apps;
    }

}
