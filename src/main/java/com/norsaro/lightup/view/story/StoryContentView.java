/*
 * Fills a story's content section from its holder: text first, then, when photos exist, a pager of
 * image views loaded with thumbnails. The image views created by build are kept so
 * setOnImageClickListener can attach click handlers to them. Call build before
 * setOnImageClickListener, or there are no views to attach to.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.view.ViewPagerAdapter;
import com.norsaro.lightup.view.story.holder.BaseStoryViewHolder;
import com.norsaro.lightup.view.util.RecyclingImageView;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public final class StoryContentView extends AbstractStoryView {

    //-----------------------------------------------------
    // Constructors
    //-----------------------------------------------------
    private ImageLoader.Options mImageOption = new ImageLoader.Options();

    /**
     * Every photo loads as a center-cropped, unrounded thumbnail.
     */
    public StoryContentView(Context context, BaseStoryViewHolder holder) {
        super(context, holder);
        mImageOption.type = ImageLoader.ImageSizeType.THUMBNAILS;
        mImageOption.scaleType = ImageView.ScaleType.CENTER_CROP;
        mImageOption.isRounded = false;
        mImageOption.inSampleSize = 100;
    }


    //-----------------------------------------------------
    // StoryView Implement
    //-----------------------------------------------------
    @Override
    public void build(Story story) {
        getContentHolder().build(story);

        // Image work happens only when the holder reports content images. Otherwise just the text
        // is built, and any earlier image list is kept.
        if (getContentHolder().hasContentImage(story.getPhotos())) {
            int photoSize = story.getPhotos().size();
            setImageFacebookViews(photoSize);

            getContentHolder().setMarkerLayout(getContext(), photoSize);

            ViewPagerAdapter<ImageView> convertAdapter = getContentHolder().getContentImageViewPagerAdapter();
            List<ImageView> convertList = newImageViews(photoSize);
            // Reuses the holder's existing pager adapter by swapping its list. An adapter is
            // created only the first time.
            if (convertAdapter == null) {
                convertAdapter = new ViewPagerAdapter<ImageView>(convertList);
            } else {
                convertAdapter.setList(convertList);
                convertAdapter.notifyDataSetChanged();
            }

            // Keeps the new views so image click handlers attach to what is actually shown.
            mList = convertList;

            // Loads each photo into the image view at the same index.
            ImageLoader.get(mList, story.getPhotos(), mImageOption);

            getContentHolder().setContentImageViewPagerAdapter(convertAdapter);
            getContentHolder().setOffscreenPageLimit(10);
        }
    }

    public void setLinks(Story story) {
        getContentHolder().setLinks(story);
    }

    @Override
    public void setClickable(boolean state) {
        getContentHolder().setClickable(state);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        getContentHolder().setOnClickListener(l);
    }

    @Override
    public void setBackgroundResource(int resid) {
        getContentHolder().setBackgroundResource(resid);
    }

    @Override
    public void setVisibility(int visibility) {
        getContentHolder().setVisibility(visibility);
    }

    //-----------------------------------------------------
    // StoryView Extras
    //-----------------------------------------------------
    private List<ImageView> mList;

    /**
     * Gives each image an id equal to its index, 0 to n-1, which ContentImageClickListener sends
     * as "position". Does nothing when build made no images.
     */
    public void setOnImageClickListener(View.OnClickListener l) {
        if (mList != null && mList.size() > 0) {
            int listSize = mList.size();
            for (int i = 0; i < listSize; i++) {
                View view = mList.get(i);
                view.setId(i);
                view.setOnClickListener(l);
            }
        }
    }

    public void setTextCut(boolean textCut) {
        // Without a span, the cut text has no tap target.
        getContentHolder().setContentTextCut(textCut, null);
    }

    public void setTextCut(boolean textCut, ClickableSpan clickableSpan) {
        getContentHolder().setContentTextCut(textCut, clickableSpan);
    }

    /**
     * Returns one new image view per photo. A size of zero or less returns an immutable empty
     * list.
     */
    private List<ImageView> newImageViews(int size) {
        List<ImageView> list;
        if (size > 0) {
            list = Lists.newArrayList();
            for (int i = 0; i < size; i++) {
                list.add(newImageView());
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    private RecyclingImageView newImageView() {
        RecyclingImageView recyclingImageView = new RecyclingImageView(getContext());
        recyclingImageView.setFocusable(false);
        recyclingImageView.setClickable(false);
        return recyclingImageView;
    }



    private void setImageFacebookViews(int photoSize) {
        if (photoSize > 100000) {
            int width = getContext().getResources().getDimensionPixelOffset(R.dimen.dip_300);
            int height = getContext().getResources().getDimensionPixelOffset(R.dimen.dip_300);
            getContentHolder().setManyViewPager(photoSize, width, height);
        }
    }
}
