/*
 * Builds the broadcast overlay from the broadcast_overlay layout. It holds four image buttons
 * (picture, keyword, Twitter, Facebook), a horizontal picture strip and a past-keyword list.
 * onViewCreated looks up and builds all of these, so every other method relies on it having run
 * first. Clicks on the four buttons reach one shared BroadcastItemListener, tagged with a
 * BroadcastMenu value. The Twitter and Facebook toggles are kept both as booleans and as the
 * buttons' selected state.
 */
package com.norsaro.lightup.main.menu.broadcast;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.main.menu.keywords.PastKeywords;
import com.norsaro.lightup.main.menu.picture.PictureHorizontal;
import com.norsaro.lightup.model.form.KeywordForm;
import com.norsaro.lightup.model.form.PictureForm;

import java.util.Collection;

public class OverlayLayout extends AppLayout
{
    private PictureHorizontal mPictureHorizontal;
    private PastKeywords mPastKeywords;

    private ImageView mPictureImageView;
    private ImageView mKeywordImageView;
    private ImageView mTwitterImageView;
    private ImageView mFacebookImageView;

    /**
     * Mirror the selected state set through setTwitterSelected and setFacebookSelected, and are
     * read back by isTwitter and isFacebook.
     */
    private boolean mTwitter;
    private boolean mFacebook;

    public OverlayLayout(Context context) {
        super(context);
    }

    public OverlayLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public OverlayLayout(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    @Override
    public int resource() {
        return R.layout.broadcast_overlay;
    }

    @Override
    public void onViewCreated()
    {
        mPictureImageView = (ImageView)findViewById(R.id.pictureImageView);
        mKeywordImageView = (ImageView)findViewById(R.id.keywordImageView);
        mTwitterImageView = (ImageView)findViewById(R.id.twitterImageView);
        mFacebookImageView = (ImageView)findViewById(R.id.facebookImageView);
        // Both helpers are built over the inflated child view; PastKeywords gets true as its
        // second argument.
        mPictureHorizontal = new PictureHorizontal(getChildView());
        mPastKeywords = new PastKeywords(getChildView(), true);
        // The keyword list starts hidden.
        mPastKeywords.setVisibility(GONE);
    }

    public void setOnRemoveKeywords(final PastKeywords.RemoveKeywordsListener l)
    {
        mPastKeywords.setOnRemoveKeywords(l);
    }

    public void buildPicture(final Collection<PictureForm> data)
    {
        mPictureHorizontal.addAll(data);
    }

    /**
     * Fills rect with the picture button's visible area in screen coordinates, and returns false
     * when no part of it is visible, as View.getGlobalVisibleRect does.
     */
    public boolean getPictureImageViewGlobalVisibleRect(final Rect rect)
    {
        return mPictureImageView.getGlobalVisibleRect(rect);
    }

    public boolean isPictureFormSetEmpty()
    {
        return mPictureHorizontal.isEmpty();
    }

    public void setOnPlusViewClickListener(final OnClickListener l)
    {
        mPictureHorizontal.setOnPlusViewClickListener(l);
    }

    public void buildKeyword(final Collection<KeywordForm> data)
    {
        mPastKeywords.addAll(data);
    }

    /**
     * Each button gets its own wrapper, so one listener can tell the buttons apart by the
     * BroadcastMenu value; calling this again replaces all four wrappers.
     */
    public void setItemClickListener(final BroadcastItemListener l)
    {
        mPictureImageView.setOnClickListener(new ItemClickListener(BroadcastMenu.GALLERY, l));
        mKeywordImageView.setOnClickListener(new ItemClickListener(BroadcastMenu.KEYWORD, l));
        mTwitterImageView.setOnClickListener(new ItemClickListener(BroadcastMenu.TWITTER, l));
        mFacebookImageView.setOnClickListener(new ItemClickListener(BroadcastMenu.FACEBOOK, l));
    }

    /**
     * Setting the flag and the button together keeps isTwitter in step with what the button shows.
     */
    public void setTwitterSelected(final boolean select) {
        mTwitter = select;
        mTwitterImageView.setSelected(select);
    }

    public void setFacebookSelected(final boolean select) {
        mFacebook = select;
        mFacebookImageView.setSelected(select);
    }

    public boolean isTwitter() {
        return mTwitter;
    }

    public boolean isFacebook() {
        return mFacebook;
    }

    /**
     * Binds one BroadcastMenu value to the shared listener, so onClick can forward which button
     * was pressed.
     */
    private class ItemClickListener implements OnClickListener
    {
        private BroadcastMenu mBroadcastMenu;
        private BroadcastItemListener mBroadcastItemListener;

        private ItemClickListener(final BroadcastMenu menu, final BroadcastItemListener l)
        {
            mBroadcastMenu = menu;
            mBroadcastItemListener = l;
        }

        @Override
        public void onClick(View v) {

            // A null listener is allowed and turns the click into a no-op.
            if (mBroadcastItemListener != null)
            {
                mBroadcastItemListener.onItemClick(v, mBroadcastMenu);
            }
        }
    }
}
