/*
 * Feeds a banner carousel of Tutorial images. onCreateHolder builds a bare full-size ImageView for
 * each page in code, with no layout inflation, and onBindView loads each item's source into it
 * through Glide.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.data.Tutorial;
import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class TutorialAdapter extends BannerAdapter<Tutorial, TutorialAdapter.BannerViewHolder> {

    public TutorialAdapter(List<Tutorial> datas) {
        super(datas);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, Tutorial data, int position, int size) {
        // Glide ties the request to the lifecycle of the view's host and replaces any load still
        // pending on this reused view, so a recycled page does not show an older image.
        Glide.with(holder.imageView)
                .load(data.getSrc())
                .into(holder.imageView);
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

}
