/*
 * Backs an expandable list of comments in which each top-level comment is a group and its replies
 * are looked up in a LongSparseArray keyed by that comment's id. Group and reply rows are inflated
 * once per recycled view. Each bind goes through a fresh CommentViewHolder.Builder carrying the
 * group id, the reply count and the two listeners, and then the view is adjusted for reply rows
 * and rank mode. The listeners and the rank flag are plain fields read at bind time, so changes
 * apply from the next bind on. The remove methods change the caller's collections in place and
 * then refresh the list.
 */
package com.norsaro.lightup.main.menu.comment;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.Comment;

import java.util.List;

public class CommentExpandableAdapter extends BaseExpandableListAdapter {

    private List<Comment> mComments;
    /**
     * Replies keyed by parent comment id; a group with no entry here has zero children.
     */
    private LongSparseArray<List<Comment>> mSparseArray;

    private Context mContext;
    private CommentViewHolder.OnChildrenClickListener mItemClickListener;
    private CommentViewHolder.OnDeleteListener mOnDeleteListener;

    private boolean mIsMyStory;
    private boolean mShowRank;

    /**
     * Passed as childPosition when binding a group row so that isChild can tell the two row kinds
     * apart.
     */
    private static final int POSITION_CHILD_ERROR = -1;

    public CommentExpandableAdapter(Context context, List<Comment> comments,
            LongSparseArray<List<Comment>> sparseArray, boolean isMyStory) {
        mContext = context;
        mComments = comments;
        mSparseArray = sparseArray;
        mIsMyStory = isMyStory;
    }

    /**
     * Swaps only the context and the group list; the reply map is kept, and nothing is refreshed
     * until the caller notifies.
     */
    public void resetAdapter(Context context, List<Comment> comments) {
        this.mContext = context;
        this.mComments = comments;
    }

    @Override
    public int getGroupCount() {
        return mComments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getGroupId returns the same id as the second lookup, so both reads hit one key; a
        // missing key counts as 0 children.
        return mSparseArray.get(getGroupId(groupPosition)) != null ? mSparseArray.get(
                mComments.get(groupPosition).getId()).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mComments.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Precondition: the group has a reply entry, otherwise the LongSparseArray lookup yields
        // null and this call throws.
        return mSparseArray.get(getGroupId(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mComments.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mSparseArray.get(getGroupId(groupPosition))
                .get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are comment ids, so stability relies on those ids being unique across groups and
        // replies.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        CommentViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.adapter_comment, new FrameLayout(getContext()));
            viewHolder = new CommentViewHolder(convertView);
            if (convertView == null) {
                throw new NullPointerException("convertView is null");
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }
        if (viewHolder == null) {
            throw new NullPointerException("ViewHolder is null");
        }
        // The marker value keeps the reply-count area on group rows.
        setViewHolder(viewHolder, (Comment) getGroup(groupPosition), groupPosition,
                POSITION_CHILD_ERROR);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.adapter_comment_child, new FrameLayout(getContext()));
            viewHolder = new CommentViewHolder(convertView);
            if (convertView == null) {
                throw new NullPointerException("convertView is null");
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }
        // Binding is skipped when the group has no reply entry.
        if (getChildrenCount(groupPosition) > 0) {
            setViewHolder(viewHolder, (Comment) getChild(groupPosition, childPosition),
                    groupPosition,
                    childPosition);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // A group's children are selectable exactly when it has a reply list, even an empty one.
        return mSparseArray.get(mComments.get(groupPosition).getId()) != null;
    }

    public void setViewHolder(CommentViewHolder viewHolder, Comment comment, int groupPosition,
            int childPosition) {
        // The group id and the child count always come from the group, so a reply row carries its
        // parent's id and its parent's reply count.
        viewHolder.setBuilder(new CommentViewHolder.Builder(getContext(), comment, mIsMyStory)
                .setGroupId(getGroupId(groupPosition))
                .setChildrenCount(getChildrenCount(groupPosition))
                .setOnChildrenClickListener(mItemClickListener)
                .setOnCommentDeleteListener(mOnDeleteListener));

        if (isChild(childPosition)) {
            viewHolder.childCountLayout.setVisibility(View.GONE);
        }

        if (mShowRank) {
            viewHolder.moreImageView.setVisibility(View.GONE);
        }

    }

    private boolean isChild(int position) {
        return position != POSITION_CHILD_ERROR;
    }

    /**
     * Removal uses Comment equality on the list the caller passed in, so the caller's list changes
     * too.
     */
    public void removeGroup(Comment comment) {
        mComments.remove(comment);
        notifyDataSetChanged();
    }

    public void removeChild(long groupId, Comment comment) {
        // Throws if groupId has no reply entry.
        mSparseArray.get(groupId).remove(comment);
        notifyDataSetChanged();
    }

    public void setShowRank(boolean show) {
        mShowRank = show;
    }

    public void setOnCommentItemClickListener(CommentViewHolder.OnChildrenClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDeleteListener(CommentViewHolder.OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    public Context getContext() {
        return mContext;
    }

}
