/*
 * Binds one comment row. The constructor looks up the row's child views once, and setBuilder fills
 * them from a Builder that carries the context, the comment, listeners, a group id and a children
 * count. setBuilder shows the author's photo and name, attaches click listeners from a
 * CommentClickFactory made for this comment and group, and fills in the relative time, the content
 * with tagged-user links, the children count and the light-ups count. The Builder works out
 * whether the stored user wrote the comment, so the user store must be readable when it is built.
 */
package com.norsaro.lightup.main.menu.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.tag.TagHelper;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.view.UserPhotoLayout;

public class CommentViewHolder {
    public final LinearLayout commentLinearLayout;
    public final TextView nameTextView;
    public final TextView timeTextView;
    public final TextView contentTextView;
    public final TextView lightUpsTextView;
    public final TextView childCountTextView;
    public final LinearLayout lightUpsLayout;
    public final LinearLayout childCountLayout;
    public final ImageView photoImageView;
    public final ImageView moreImageView;
    public final ImageView lightUpsImageView;
    public final UserPhotoLayout userPhotoLayout;
    
    /**
     * Each view is found by id once per inflated row, so later calls to setBuilder do no lookups.
     * Each cast throws ClassCastException if an id belongs to a widget of another type.
     */
    public CommentViewHolder(View view) {
        commentLinearLayout = (LinearLayout) view.findViewById(R.id.commentLinearLayout);
        photoImageView = (ImageView) view.findViewById(R.id.userImageView);
        moreImageView = (ImageView) view.findViewById(R.id.moreImageView);
        lightUpsImageView = (ImageView) view.findViewById(R.id.lightUpsImageView);
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        lightUpsTextView = (TextView) view.findViewById(R.id.lightUpsTextView);
        childCountTextView = (TextView) view.findViewById(R.id.commentChildCountTextView);
        lightUpsLayout = (LinearLayout) view.findViewById(R.id.lightUpsLayout);
        childCountLayout = (LinearLayout) view.findViewById(R.id.childCountLayout);
        userPhotoLayout = (UserPhotoLayout) view.findViewById(R.id.userPhotoLayout);
    }
    
    /**
     * Each call replaces the listeners on the photo, more, children-count and light-ups views, so
     * a reused row keeps no handler from the comment it showed before.
     */
    public void setBuilder(final Builder builder) {
        Context context = builder.mContext;
        final Comment comment = builder.mComment;
        OnChildrenClickListener onChildrenClickListener = builder.mOnChildrenClickListener;
        OnDeleteListener commentDeleteListener = builder.mCommentDeleteListener;
        
        setUser(context, comment.getUser());
        
        // A factory is made on each bind from this comment and group id, so every listener it
        // returns acts on the comment being shown.
        CommentClickFactory commentClickFactory = CommentClickFactory.getInstance(context, comment, builder.mGroupId);
        View.OnClickListener listUserListener = commentClickFactory.newUserListener();
        photoImageView.setOnClickListener(listUserListener);
        photoImageView.setFocusable(true);
        nameTextView.setFocusable(true);
        // The more menu gets the delete listener plus two flags: whether the story is the
        // viewer's, and whether the viewer wrote the comment. The second flag comes from calling
        // isMyComment() again here rather than reading mIsMyComment.
        moreImageView.setOnClickListener(commentClickFactory.newMoreListener(commentDeleteListener, builder.mIsMyStory, builder.isMyComment()));
        moreImageView.setFocusable(true);
        
        timeTextView.setText(comment.getDate().getRelativeTimeSpanString());
        
        contentTextView.setText(comment.getContent());
        TagHelper.addAllLinks(contentTextView, comment.getTaggedUsers(), true);
        
        // The listener is checked when the click happens, so tapping the count does nothing if no
        // children listener was set.
        childCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( onChildrenClickListener != null ) {
                    onChildrenClickListener.onChildrenClick(view, comment);
                }
            }
        });
        // mChildrenCount stays 0 unless setChildrenCount was called, so the count text is
        // formatted with 0 by default. The format string comes from App's context, not from the
        // builder's.
        childCountTextView.setText(String.format(App.getContext().getResources().getString(R.string.format_comments), builder.mChildrenCount));
        childCountTextView.setSelected(true);
        
        lightUpsLayout.setOnClickListener(commentClickFactory.newLightUpsListener());
        lightUpsTextView.setText(String.format(App.getContext().getResources().getString(R.string.format_light_ups), comment.getLightsCount()));
        
        // The selected state follows isGaveLight(): if the viewer already gave a light, the
        // light-ups layout is drawn selected, otherwise it is not.
        lightUpsLayout.setSelected(comment.isGaveLight());
    }
    
    private void setUser(Context context, User user) {
        UserHelper userHelper = UserHelper.getInstance(user);
        userHelper.setPhotoFromImageView(context, photoImageView);
        userHelper.setHeroName(nameTextView);
    }
    
    public interface OnOutSideClickListener {
        void onOutSideClick(View view, Comment comment);
    }
    
    /**
     * The constructor takes the required context, comment and story flag; the chained setters add
     * the rest. Anything not set stays null, 0 or false, which setBuilder allows.
     */
    public static class Builder {
        private Context mContext;
        private Comment mComment;
        private OnChildrenClickListener mOnChildrenClickListener;
        private OnDeleteListener mCommentDeleteListener;
        private boolean mIsMyStory;
        private boolean mIsMyComment;
        private long mGroupId;
        private int mChildrenCount;
        
        public Builder(Context context, Comment comment, boolean isMyStory) {
            mContext = context;
            mComment = comment;
            mIsMyStory = isMyStory;
            // This must come after mComment is assigned, because isMyComment reads the comment's
            // user.
            mIsMyComment = isMyComment();
        }
        
        public Builder setChildrenCount(int childrenCount) {
            mChildrenCount = childrenCount;
            return this;
        }
        
        public Builder setOnChildrenClickListener(OnChildrenClickListener onChildrenClickListener) {
            mOnChildrenClickListener = onChildrenClickListener;
            return this;
        }
        
        public Builder setOnCommentDeleteListener(OnDeleteListener commentDeleteListener) {
            mCommentDeleteListener = commentDeleteListener;
            return this;
        }
        
        public Builder setGroupId(long groupId) {
            mGroupId = groupId;
            return this;
        }
        
        /**
         * Compares the stored user's id with the comment author's id; for example, 42 and 42 gives
         * true. Any NullPointerException, such as from no stored user or a comment with no user,
         * gives false.
         */
        private boolean isMyComment() {
            try {
                User user = new UserService().get();
                return user.getId() == mComment.getUser().getId();
            } catch (NullPointerException e) {
                return false;
            }
        }
    }
    
    public interface OnChildrenClickListener {
        void onChildrenClick(View view, Comment comment);
    }
    
    public interface OnDeleteListener {
        void onDelete(long id, Comment comment);
    }
    
}
