/*
 * Binds a story's title, body text and photo area into one section of a story view. The
 * constructor looks up the child views once, applies the app typefaces and wires the image pager
 * to a marker strip. build fills the text, then shows or hides the image area. Callers supply the
 * pager adapter, marker images, multi-page layout, tag links and text cutting through separate
 * public methods, and these act on whatever build last set, so the order of calls matters.
 */
package com.norsaro.lightup.view.story.holder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.main.tag.TagHelper;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.view.MarkerLayout;
import com.norsaro.lightup.view.PagerContainer;
import com.norsaro.lightup.view.ViewPagerAdapter;
import com.google.common.base.Strings;

import java.util.List;

public final class ContentViewHolder extends AbstractStoryHolder {
    private final LinearLayout mContentTextLayout;
    private final LinearLayout mContentTitleLayout;
    private final TextView mContentTitleTextView;
    private final TextView mContentTextView;
    private final ViewPager mContentImageViewPager;
    private final RelativeLayout mContentImageLayout;
    private final MarkerLayout mMarkerLayout;

    ContentViewHolder(final View view) {
        super(view);
        mContentTextLayout = findViewById(R.id.contentTextLayout, LinearLayout.class);
        mContentTitleLayout = findViewById(R.id.contentTitleLayout, LinearLayout.class);
        mContentTitleTextView = findViewById(R.id.contentTitleTextView, TextView.class);
        mContentTitleTextView.setTypeface(App.getTitleTypeface());
        mContentTextView = findViewById(R.id.contentTextView, TextView.class);
        mContentTextView.setTypeface(App.getContentTypeface());
        mContentImageViewPager = findViewById(R.id.pagerContainer, PagerContainer.class).getViewPager();
        mContentImageLayout = findViewById(R.id.contentImageLayout, RelativeLayout.class);
        mMarkerLayout = findViewById(R.id.markerLayout, MarkerLayout.class);
        setRootView(findViewById(R.id.storyContentLayout));

        // Keeps the marker strip in step with the pager: on each page selection, every marker is
        // turned off except the one at the selected index. For example, with 3 markers and page 1
        // selected, markers 0 and 2 go off and marker 1 goes on. A position at or past the marker
        // count leaves every marker off.
        mContentImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int size = mMarkerLayout.size();
                for (int i = 0; i < size; i++) {
                    if (i == position) {
                        mMarkerLayout.on(position);
                    } else {
                        mMarkerLayout.off(i);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void build(Story story) {
        buildText(story);
        buildImage(story);
    }

    public void setTextClickable(boolean clickable) {
        mContentTextLayout.setClickable(clickable);
        mContentTextView.setClickable(clickable);
    }

    /**
     * Unlike setTextClickable, this also toggles the image layout and the pager.
     */
    @Override
    public void setClickable(boolean clickable) {
        mContentImageLayout.setClickable(clickable);
        mContentTextLayout.setClickable(clickable);

        mContentTextView.setClickable(clickable);
        mContentImageViewPager.setClickable(clickable);
    }

    /**
     * Only the text block and the text view get the listener; the image layout and the pager get
     * none from this method.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mContentTextLayout.setOnClickListener(listener);
        mContentTextView.setOnClickListener(listener);
    }

    /**
     * Adds tagged-user links to the text already in the content view. build later replaces that
     * text with setText, which removes these links, so call this after build.
     */
    public void setLinks(final Story story) {
        TagHelper.addAllLinks(mContentTextView, story.getTaggedUsers(), true);
    }

    private void buildText(final Story story) {
        // The text block is hidden only when both the title and the content are empty. The title
        // is trimmed before the check but the content is not, so content of "  " still shows the
        // block.
        if (emptyTitle(story.getTitle()) && emptyContent(story.getContent())) {
            mContentTextLayout.setVisibility(View.GONE);
        } else {
            // Only the title row is hidden here. The content is still set below even when it is
            // null or empty, as long as the title is not.
            if (emptyTitle(story.getTitle())) {
                mContentTitleLayout.setVisibility(View.GONE);
            } else {
                mContentTitleLayout.setVisibility(View.VISIBLE);
                mContentTitleTextView.setVisibility(View.VISIBLE);
                mContentTitleTextView.setText(story.getTitle());
            }

            mContentTextView.setText(story.getContent());
            mContentTextLayout.setVisibility(View.VISIBLE);
        }
    }

    private void buildImage(final Story story) {
        // photos must not be null, since hasContentImage calls size on it. The pager is made
        // visible only on this path, and the hide path hides its parent layout instead.
        if (hasContentImage(story.getPhotos())) {
            mContentImageViewPager.setVisibility(View.VISIBLE);
            mContentImageLayout.setVisibility(View.VISIBLE);
        } else {
            mContentImageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The null test comes before trim to avoid a NullPointerException, and a title of only
     * whitespace counts as empty.
     */
    private boolean emptyTitle(final String title) {
        return title == null || Strings.isNullOrEmpty(title.trim());
    }

    private boolean emptyContent(final String content) {
        return Strings.isNullOrEmpty(content);
    }

    /**
     * Returns the adapter set on the pager, or null if none was set. The cast assumes that adapter
     * was a ViewPagerAdapter.
     */
    public ViewPagerAdapter<ImageView> getContentImageViewPagerAdapter() {
        return (ViewPagerAdapter<ImageView>) mContentImageViewPager.getAdapter();
    }

    public void setContentImageViewPagerAdapter(final ViewPagerAdapter<ImageView> adapter) {
        mContentImageViewPager.setAdapter(adapter);
    }

    /**
     * Works from the text currently shown. Passing false sets it back as a plain String, which
     * drops spans such as the links added by setLinks, and it does not bring back text removed by
     * an earlier cut.
     */
    public void setContentTextCut(final boolean cut, final ClickableSpan link) {
        final String content = mContentTextView.getText().toString();

        if (cut) {
            mContentTextView.setText(StringUtil.cut(content, link));
        } else {
            mContentTextView.setText(content);
        }
    }

    public void setOffscreenPageLimit(final int limit) {
        mContentImageViewPager.setOffscreenPageLimit(limit);
    }

    public boolean hasContentImage(final List<CommonImageSet> photos) {
        return photos.size() > 0;
    }

    /**
     * A count of zero or less adds no markers.
     */
    public void setMarkerLayout(Context context, final int adapterCount) {
        if (adapterCount > 0) {
            mMarkerLayout.addAll(MarkerLayout.makeImageViews(context, adapterCount));
        }
    }

    /**
     * Changes the layout only for two or more pages. All pages are kept alive offscreen, pages get
     * a 15-pixel gap, and children are not clipped, so neighbouring pages can draw outside the
     * pager's bounds. The pager is then sized to the container dimensions and centred. With one
     * page, or none, the pager layout is left as it is.
     */
    public void setManyViewPager(final int adapterCount, final int containerWidth, final int containerHeight) {
        if (adapterCount > 1) {
            mContentImageViewPager.setOffscreenPageLimit(adapterCount);
            mContentImageViewPager.setPageMargin(15);
            mContentImageViewPager.setClipChildren(false);

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(containerWidth, containerHeight);
            layoutParams.gravity = Gravity.CENTER;

            mContentImageViewPager.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only the text block gets the background; the image area keeps its own.
     */
    @Override
    public void setBackgroundResource(final int backgroundResource) {
        mContentTextLayout.setBackgroundResource(backgroundResource);
    }
}
