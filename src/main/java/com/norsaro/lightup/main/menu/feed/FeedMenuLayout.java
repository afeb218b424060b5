/*
 * A row of five image buttons, one per FeedMenu entry, each wrapped in an Item that reports clicks
 * back to this layout. A click clears every button's selected state and then forwards the click,
 * with a null AdapterView, to the listener set by setOnItemClickListener. The clock button starts
 * out selected.
 */
package com.norsaro.lightup.main.menu.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.main.menu.Item;
import com.google.common.collect.Lists;

import java.util.List;

public class FeedMenuLayout extends AppLayout implements Item.OnItemClickListener {
    private ImageView mSearchImageView;
    private ImageView mSupportersImageView;
    private ImageView mSpotlightImageView;
    private ImageView mStarImageView;
    private ImageView mClockImageView;

    /**
     * May be null, in which case a click only clears the selection.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FeedMenuLayout(Context context) {
        super(context);
    }

    public FeedMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int resource() {
        return R.layout.feed_menu;
    }

    @Override
    public void onViewCreated() {
        // Views are looked up here, and bindView needs them, so these lookups must come first.
        mSearchImageView = findViewById(R.id.searchImageView, ImageView.class);
        mSupportersImageView = findViewById(R.id.supportersImageView, ImageView.class);
        mSpotlightImageView = findViewById(R.id.spotlightImageView, ImageView.class);
        mStarImageView = findViewById(R.id.starImageView, ImageView.class);
        mClockImageView = findViewById(R.id.clockImageView, ImageView.class);

        final List<Item> list = bindView();
        for(Item item : list) {
            item.setOnItemClickListener(this);
        }

        // onItemClick clears every button but sets none, so the clicked button is not marked
        // selected here.
        mClockImageView.setSelected(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private List<Item> bindView() {
        List<Item> list = Lists.newArrayList();

        // Position and ID are both the enum ordinal, from SEARCH at 0 to CLOCK at 4.
        list.add(new Item(FeedMenu.SEARCH.ordinal(), FeedMenu.SEARCH.ordinal(), mSearchImageView));
        list.add(new Item(FeedMenu.SUPPORTERS.ordinal(), FeedMenu.SUPPORTERS.ordinal(), mSupportersImageView));
        list.add(new Item(FeedMenu.SPOTLIGHT.ordinal(), FeedMenu.SPOTLIGHT.ordinal(), mSpotlightImageView));
        list.add(new Item(FeedMenu.STAR.ordinal(), FeedMenu.STAR.ordinal(), mStarImageView));
        list.add(new Item(FeedMenu.CLOCK.ordinal(), FeedMenu.CLOCK.ordinal(), mClockImageView));

        return list;
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        mSearchImageView.setSelected(false);
        mSupportersImageView.setSelected(false);
        mSpotlightImageView.setSelected(false);
        mStarImageView.setSelected(false);
        mClockImageView.setSelected(false);

        if (mOnItemClickListener != null) {
            // The parent is passed as null because there is no AdapterView, so the listener must
            // not use it.
            mOnItemClickListener.onItemClick(null, view, position, id);
        }
    }
}
