/*
 * Shows each Donation of an endless list as one row with its first photo, its title and its price
 * put through the format_lights string. The base adapter inflates the layout given by resource(),
 * wraps it with createViewHolder and then fills it per item through setViewHolder. The image
 * options are built once in the constructor and reused for every row.
 */
package com.norsaro.lightup.main.menu.exchange;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.Donation;
import com.norsaro.lightup.net.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ExchangeAdapter extends AppEndlessAdapter<Donation, ExchangeAdapter.ViewHolder> {
    /**
     * Loader options shared by all rows; the constructor sets them to center-crop.
     */
    private final ImageLoader.Options mImageLoaderOptions = new ImageLoader.Options();

    private final DisplayImageOptions mDisplayImageOptions;

    private final static int DEFAULT_IMAGE_RES = R.drawable.ic_default_image_logo;

    ExchangeAdapter(Context context) {
        super(context);
        mImageLoaderOptions.scaleType = ImageView.ScaleType.CENTER_CROP;
        // Built once from the default logo drawable and passed with every displayImage call, so
        // rows don't rebuild options.
        mDisplayImageOptions = ImageLoader.buildDisplayImageOptions(DEFAULT_IMAGE_RES);
    }

    @Override
    public int resource() {
        return R.layout.adapter_exchange;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void setViewHolder(ViewHolder holder, Donation item, int position, ViewGroup parent) {
        // Only the first photo is shown, so each donation needs at least one photo: get(0) on an
        // empty list throws.
        ImageLoader.displayImage(holder.exchangeImageView, item.getPhotos().get(0), mDisplayImageOptions, mImageLoaderOptions);
        holder.titleTextView.setText(item.getTitle());
        holder.priceTextView.setText(getString(R.string.format_lights, item.getPrice()));
    }

    public static class ViewHolder {
        public final ImageView exchangeImageView;
        public final TextView titleTextView;
        public final TextView priceTextView;

        /**
         * The constructor is private, so only the enclosing adapter's createViewHolder makes
         * holders, one per inflated row.
         */
        private ViewHolder(View view) {
            exchangeImageView = (ImageView) view.findViewById(R.id.exchangeImageView);
            titleTextView = (TextView) view.findViewById(R.id.exchangeTitleTextView);
            priceTextView = (TextView) view.findViewById(R.id.exchangePriceTextView);
        }
    }
}
