/*
 * Lays out one story from R.layout.layout_story and fills it through six part views that all share
 * one BaseStoryViewHolder created in onViewCreated. A Builder collects the story, delete listener,
 * text-cut flag, enable flags and background resources, and setBuilder copies them into the view.
 * It builds the parts, wires click listeners from StoryClickFactory, then applies the flags and
 * backgrounds. The user and content parts are rebuilt only when the story id differs from the last
 * one built, while keywords, light-ups and comments are rebuilt on each call. The part fields are
 * null until onViewCreated runs, so setBuilder and setClickable need it to have run first.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.view.story.holder.BaseStoryViewHolder;

public class StoryView extends AppLayout {

    /**
     * Builder last applied by setBuilder, or an empty one made in the public constructor, so
     * getBuilder returns it.
     */
    private Builder mStoryBuilder;

    private StoryBadgeView mStoryBadgeView;
    private StoryKeywordsView mStoryKeywordsView;
    private StoryCommentView mStoryCommentView;
    private StoryLightUpsView mStoryLightUpsView;
    private StoryContentView mStoryContentView;
    private StoryUserView mStoryUserView;
    private LinearLayout mStoryViewLayout;

    /**
     * The one holder passed to every part view, so all parts reach their widgets under the same
     * inflated child view.
     */
    private BaseStoryViewHolder mHolder;

    private OnDeleteListener mOnDeleteListener;

    /**
     * Id of the story whose user and content parts were last built; it starts at 0, so a story
     * with id 0 skips those two parts on its first build.
     */
    private int mStoryId;

    /**
     * Span from the latest setOnListener call; only the three-argument setBuilder hands it to the
     * content part, after build has refreshed it.
     */
    private ClickableSpan mClickableSpan;

    /**
     * Starts with an empty Builder for this context and builds nothing; the story arrives later
     * through setBuilder.
     */
    public StoryView(Context context) {
        super(context);
        mStoryBuilder = new Builder(context);
    }

    /**
     * Used only by Builder.build, which has already checked that the context is non-null, and
     * applies the builder at once.
     */
    private StoryView(Builder builder) {
        super(builder.mContext);
        setBuilder(builder);
    }

    public interface OnDeleteListener {
        void onDelete(Story story);
    }

    /**
     * StoryView Builder
     */
    public static class Builder {

        /**
         * Copied into StoryView before build, because setOnListener reads it when wiring the
         * more-image listener.
         */
        private OnDeleteListener mOnDeleteListener;

        private boolean mTextCut;
        /**
         * User and content parts default to clickable, and a false value is applied through
         * setClickable on that part.
         */
        private boolean mEnableUser = true;
        private boolean mEnableContent = true;

        private Context mContext;
        private Story mStory;

        /**
         * A value of 0 means leave the part's background unchanged, since the StoryView setters
         * skip 0.
         */
        private int mUserBackgroundResource;
        private int mContentBackgroundResource;
        private int mCommentBackgroundResource;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder(Context context, Story story) {
            mContext = context;
            mStory = story;
        }

        /**
         * Leaves the context null, so build() throws; this form only suits setBuilder on an
         * existing StoryView.
         */
        public Builder(Story story) {
            mStory = story;
        }

        /**
         * Retargets the builder at another story, while the enable flags and background resources
         * keep their current values.
         */
        public Builder reset(Story story, boolean textCut, OnDeleteListener deleteListener) {
            mStory = story;
            mTextCut = textCut;
            mOnDeleteListener = deleteListener;
            return this;
        }

        public Builder reset(Story story, boolean textCut, boolean enableUser, OnDeleteListener deleteListener) {
            mStory = story;
            mTextCut = textCut;
            mEnableUser = enableUser;
            mOnDeleteListener = deleteListener;
            return this;
        }

        /**
         * Restores context, story, enable flags and backgrounds to their defaults; mTextCut and
         * mOnDeleteListener keep their values.
         */
        private void clearBuilder() {
            mContext = null;
            mStory = null;
            mEnableUser = true;
            mEnableContent = true;
            mUserBackgroundResource = 0;
            mContentBackgroundResource = 0;
            mCommentBackgroundResource = 0;
        }

        public Builder setOnDeleteListener(OnDeleteListener listener) {
            mOnDeleteListener = listener;
            return this;
        }

        public Builder setContentTextCut(boolean cut) {
            mTextCut = cut;
            return this;
        }

        public Builder setEnableUser(boolean enableUser) {
            mEnableUser = enableUser;
            return this;
        }

        public Builder setEnableContent(boolean enableContent) {
            mEnableContent = enableContent;
            return this;
        }

        public Builder setUserBackgroundResource(int resource) {
            mUserBackgroundResource = resource;
            return this;
        }

        public Builder setContentBackgroundResource(int resource) {
            mContentBackgroundResource = resource;
            return this;
        }

        public Builder setCommentBackgroundResource(int resource) {
            mCommentBackgroundResource = resource;
            return this;
        }

        /**
         * A Builder made with Builder(Story) reaches this throw because its context was never set.
         */
        public StoryView build() {
            if (mContext == null) {
                throw new NullPointerException("context is null.. or call new StoryView(Context context); and setBuilder");
            }
            return new StoryView(this);
        }
    }


    @Override
    public int resource() {
        return R.layout.layout_story;
    }

    @Override
    public void onViewCreated() {

        mStoryViewLayout = findViewById(R.id.storyViewLayout, LinearLayout.class);

        // Must run before the part views below are made, since each constructor receives
        // getHolder().
        mHolder = new BaseStoryViewHolder(getChildView());

        mStoryUserView = new StoryUserView(getContext(), getHolder());

        mStoryContentView = new StoryContentView(getContext(), getHolder());

        mStoryKeywordsView = new StoryKeywordsView(getContext(), getHolder());

        mStoryLightUpsView = new StoryLightUpsView(getContext(), getHolder());

        mStoryCommentView = new StoryCommentView(getContext(), getHolder());

        mStoryBadgeView = new StoryBadgeView(getContext(), getHolder());
    }

    /**
     * The user part is left out here; its clickability is set only through setEnableUser from the
     * builder.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        mStoryContentView.setClickable(clickable);
        mStoryKeywordsView.setClickable(clickable);
        mStoryLightUpsView.setClickable(clickable);
        mStoryCommentView.setClickable(clickable);
        mStoryBadgeView.setClickable(clickable);
    }

    public void setBuilder(Builder builder) {
        mStoryBuilder = builder;

        // Must be set before build, because setOnListener passes mOnDeleteListener to the
        // more-image listener.
        mOnDeleteListener = builder.mOnDeleteListener;

        // Dereferences the story for its id, so a builder without a story fails here before any
        // flag is applied.
        build(getContext(), builder.mStory);

        // set other fields
        setContentTextCut(builder.mTextCut);

        setEnableUser(builder.mEnableUser);

        setEnableContent(builder.mEnableContent);

        setUserBackgroundResource(builder.mUserBackgroundResource);

        setContentBackgroundResource(builder.mContentBackgroundResource);

        setCommentBackgroundResource(builder.mCommentBackgroundResource);

    }

    /**
     * Builds with position -1, then sets links on the content part after the text cut has been
     * applied.
     */
    public void setBuilder(Builder builder, AppAdapter appAdapter) {
        mStoryBuilder = builder;
        mOnDeleteListener = builder.mOnDeleteListener;

        build(getContext(), builder.mStory, appAdapter, -1);

        // set other fields
        setContentTextCut(builder.mTextCut);

        setEnableUser(builder.mEnableUser);

        setEnableContent(builder.mEnableContent);

        setUserBackgroundResource(builder.mUserBackgroundResource);

        setContentBackgroundResource(builder.mContentBackgroundResource);

        setCommentBackgroundResource(builder.mCommentBackgroundResource);

        mStoryContentView.setLinks(builder.mStory);
    }

    public void setBuilder(Builder builder, AppAdapter appAdapter, int position) {
        mStoryBuilder = builder;

        mOnDeleteListener = builder.mOnDeleteListener;

        // Runs setOnListener, which replaces mClickableSpan, so the span passed on the next line
        // belongs to this story and position.
        build(getContext(), builder.mStory, appAdapter, position);

        // set other fields
        setContentTextCut(builder.mTextCut, mClickableSpan);

        setEnableUser(builder.mEnableUser);

        setEnableContent(builder.mEnableContent);

        setUserBackgroundResource(builder.mUserBackgroundResource);

        setContentBackgroundResource(builder.mContentBackgroundResource);

        setCommentBackgroundResource(builder.mCommentBackgroundResource);

        mStoryContentView.setLinks(builder.mStory);
    }

    public Builder getBuilder() {
        return this.mStoryBuilder;
    }

    /**
     * For example, showing story 7 twice rebuilds keywords, light-ups and comments but leaves user
     * and content as they were, and story 8 next rebuilds all five; the badge part is never built
     * here.
     */
    private void build(Context context, Story story) {

        // Only build child if different story
        if (mStoryId != story.getId()) {
            mStoryUserView.build(story);
            mStoryContentView.build(story);
            mStoryId = story.getId();
        }

        mStoryKeywordsView.build(story);
        mStoryLightUpsView.build(story);
        mStoryCommentView.build(story);

        // After the part builds, the more image is made visible and the keywords part is hidden,
        // so keywords end GONE on every build.
        initMore(getHolder());
        initHideView();

        // Listeners are rewired on every call, even for the same id, so they always use a factory
        // made for the current story.
        setOnListener(StoryClickFactory.getInstance(context, story), story.getStoryType(), null);
    }

    private void build(Context context, Story story, AppAdapter appAdapter, int position) {

        // Only build child if different story
        if (mStoryId != story.getId()) {
            mStoryUserView.build(story);
            mStoryContentView.build(story);
            mStoryId = story.getId();
        }
        mStoryKeywordsView.build(story);
        mStoryLightUpsView.build(story);
        mStoryCommentView.build(story);

        initMore(getHolder());
        initHideView();

        setOnListener(StoryClickFactory.getInstance(context, story, position), story.getStoryType(), appAdapter);
    }

    public BaseStoryViewHolder getHolder() {
        return this.mHolder;
    }

    /**
     * Init View.GONE
     */
    private void initHideView() {
        mStoryKeywordsView.setVisibility(View.GONE);
    }

    /**
     * Each part gets a fresh listener from the factory, and the light-ups text and the comment
     * part each receive their own newCommentListener result.
     */
    private void setOnListener(StoryClickFactory storyClickFactory, StoryClickFactory.StoryType storyType, AppAdapter appAdapter) {
        getHolder().getMoreImageView().setOnClickListener(storyClickFactory.newMoreListener(storyType, mOnDeleteListener));
        mStoryUserView.setOnClickListener(storyClickFactory.newUserListener());
        mStoryContentView.setOnClickListener(storyClickFactory.newContentListener());
        mStoryContentView.setOnImageClickListener(storyClickFactory.newContentImageListener());
        mStoryLightUpsView.setOnClickListener(storyClickFactory.newLightUpsListener(appAdapter));
        mStoryLightUpsView.setTextOnClickListener(storyClickFactory.newCommentListener());
        mStoryCommentView.setOnClickListener(storyClickFactory.newCommentListener());
        mClickableSpan = storyClickFactory.newClickableSpan();
    }

    private void initMore(BaseStoryViewHolder storyViewHolder) {
        storyViewHolder.getMoreImageView().setVisibility(View.VISIBLE);
    }

    private void setContentTextCut(boolean textCut) {
        mStoryContentView.setTextCut(textCut);
    }

    private void setContentTextCut(boolean textCut, ClickableSpan clickableSpan) {
        mStoryContentView.setTextCut(textCut, clickableSpan);
    }

    private void setEnableUser(boolean enableUser) {
        mStoryUserView.setClickable(enableUser);
    }

    private void setEnableContent(boolean enableContent) {
        mStoryContentView.setClickable(enableContent);
    }

    /**
     * Zero is skipped, so a background set by an earlier builder stays when the new builder leaves
     * the value at 0.
     */
    private void setUserBackgroundResource(int backgroundResource) {
        if (backgroundResource != 0)
            mStoryUserView.setBackgroundResource(backgroundResource);
    }

    private void setContentBackgroundResource(int backgroundResource) {
        if (backgroundResource != 0)
            mStoryContentView.setBackgroundResource(backgroundResource);
    }

    private void setCommentBackgroundResource(int backgroundResource) {
        if (backgroundResource != 0)
            mStoryCommentView.setBackgroundResource(backgroundResource);
    }

    /**
     * Padding goes to the inner storyViewLayout, not to this view, and calls made before
     * onViewCreated sets that layout are ignored.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (mStoryViewLayout != null) {
            mStoryViewLayout.setPadding(left, top, right, bottom);
        }
    }
}
