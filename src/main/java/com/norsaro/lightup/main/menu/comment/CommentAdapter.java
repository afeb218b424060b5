/*
 * Adapts a flat list of Comment items to list rows. Replies (parentId above 0) follow their parent
 * directly and are drawn with a smaller photo and no reply counter. Each row gets fresh listeners
 * from CommentClickFactory for the photo, the overflow menu and the light-up button. Reply-count
 * clicks and clicks outside the selected comment go to listeners given at construction.
 * mSelectedId marks the one highlighted comment, and the insert and remove helpers depend on the
 * parent-then-replies ordering.
 */
package com.norsaro.lightup.main.menu.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.main.tag.TagHelper;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.util.MyUtil;

import java.util.List;

public class CommentAdapter extends AppAdapter<Comment, CommentViewHolder>
{
    /**
     * -1 means no comment is selected; isChildSelected treats any value above -1 as a selection.
     */
    private long mSelectedId = -1;
    private final CommentViewHolder.OnChildrenClickListener mOnClickListener;
    private final CommentViewHolder.OnDeleteListener mOnDeleteListener;
    private final CommentViewHolder.OnOutSideClickListener mOutSideOnClickListener;
    private final boolean mIsMyStory;

    public CommentAdapter(final Context context, final CommentViewHolder.OnChildrenClickListener listener, final CommentViewHolder.OnDeleteListener onDeleteListener, final CommentViewHolder.OnOutSideClickListener outSideOnClickListener, final boolean isMyStory)
    {
        super(context);
        mOnClickListener = listener;
        mOnDeleteListener = onDeleteListener;
        mOutSideOnClickListener = outSideOnClickListener;
        mIsMyStory = isMyStory;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        if (v == null)
        {
            // Rows are inflated once, and later calls reuse their CommentViewHolder through the
            // view tag.
            v = LayoutInflater.from(getContext()).inflate(R.layout.adapter_comment_child, new FrameLayout(getContext()));
            v.setTag(new CommentViewHolder(v));
        }

        final CommentViewHolder holder = (CommentViewHolder)v.getTag();

        final Comment comment = getItem(position);

        // The listener is replaced on every bind, so it always refers to the comment now shown in
        // this row.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a tap on a different row while a comment is selected is reported as an
                // outside click; with nothing selected, or on the selected row itself, the tap
                // does nothing.
                if (isChildSelected() && comment != null && comment.getId() != mSelectedId)
                {
                    mOutSideOnClickListener.onOutSideClick(v, comment);
                }
            }
        });

        setViewHolder(holder, comment, position, parent);

        return v;
    }

    @Override
    public void setViewHolder(final CommentViewHolder holder, final Comment comment, int position, ViewGroup parent)
    {
        setLayoutVisibility(holder, comment);
        setSelectedView(holder, comment.getId());
        setUser(getContext(), comment.getUser(), holder);

        // The factory is one shared instance re-pointed at this comment, with the comment's parent
        // id as group id. The listeners below copy the comment when they are created, so later
        // binds of other rows do not change them.
        CommentClickFactory factory = CommentClickFactory.getInstance(getContext(), comment, comment.getParentId());

        holder.photoImageView.setOnClickListener(factory.newUserListener());
        holder.photoImageView.setFocusable(true);
        holder.nameTextView.setFocusable(true);

        // The more menu offers delete only when the story or the comment belongs to the current
        // user.
        holder.moreImageView.setOnClickListener(factory.newMoreListener(mOnDeleteListener, mIsMyStory, MyUtil.isMyComment(comment)));
        holder.moreImageView.setFocusable(true);

        holder.timeTextView.setText(comment.getDate().getRelativeTimeSpanString());
        holder.contentTextView.setText(comment.getContent());

        TagHelper.addAllLinks(holder.contentTextView, comment.getTaggedUsers(), true);

        holder.childCountLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnClickListener != null)
                {
                    mOnClickListener.onChildrenClick(v, comment);
                }
            }
        });

        holder.childCountTextView.setText(String.format(getString(R.string.format_comments), comment.getCommentsCount()));

        holder.lightUpsLayout.setOnClickListener(factory.newLightUpsListener());
        holder.lightUpsTextView.setText(String.format(getString(R.string.format_light_ups), comment.getLightsCount()));
        holder.lightUpsImageView.setSelected(comment.isGaveLight());
    }

    private void setLayoutVisibility(final CommentViewHolder holder, final Comment comment)
    {
        ViewGroup.LayoutParams params = holder.userPhotoLayout.getLayoutParams();

        // Replies get the smallest photo size and lose the reply counter; top-level comments get
        // the small size and show it.
        if (comment.getParentId() > 0)
        {
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.user_image_width_smallest);
            params.height = getContext().getResources().getDimensionPixelSize(R.dimen.user_image_height_smallest);
            holder.childCountLayout.setVisibility(View.GONE);
        }
        else
        {
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.user_image_width_small);
            params.height = getContext().getResources().getDimensionPixelSize(R.dimen.user_image_height_small);
            holder.childCountLayout.setVisibility(View.VISIBLE);
        }

        // The params are set back so the size change takes effect, including on recycled rows.
        holder.userPhotoLayout.setLayoutParams(params);
    }

    /**
     * Hero Name
     * Hero Photo
     */
    private void setUser(final Context context, final User user, final CommentViewHolder holder)
    {
        UserHelper userHelper = UserHelper.getInstance(user);
        userHelper.setPhotoFromImageView(context, holder.photoImageView);
        userHelper.setHeroName(holder.nameTextView);
    }

    private void setSelectedView(final CommentViewHolder holder, final int id)
    {
        // Only the row whose id equals the selected id is highlighted; every other row, recycled
        // ones included, is reset to unselected.
        if (mSelectedId > -1L && mSelectedId == id) {
            holder.commentLinearLayout.setSelected(true);
        }
        else {
            holder.commentLinearLayout.setSelected(false);
        }
    }

    public void setChildSelected(final long id)
    {
        mSelectedId = id;
    }

    /**
     * Linear search over all items; returns null when no comment has this id.
     */
    public Comment getItemById(final int id) {

        for (Comment comment : getItems())
        {
            if (comment.getId() == id) {
                return comment;
            }
        }

        return null;
    }

    public boolean isChildSelected()
    {
        return mSelectedId > -1L;
    }

    /**
     * Relies on replies sitting right after their parent. It removes the following items while
     * their parentId equals this comment's id, then removes the comment itself, and looks for
     * replies only when getCommentsCount is above 0. Example: [A id 5, B parent 5, C parent 5, D
     * parent 0] with A at 0 removes B, then C (shifted to index 1), stops at D, then removes A.
     */
    public void removeWithAllChildren(Comment object) {

        if (object.getCommentsCount() > 0)
        {
            int id = object.getId();
            int position = getPosition(object);

            for (int i = position + 1; i < getCount(); i++) {

                Comment child = getItem(i);

                if (child.getParentId() != id) {
                    break;
                }

                super.remove(child);
                // the next child has shifted into index i
                i--;
            }
        }

        super.remove(object);
    }

    /**
     * Inserting from last to first at index 0 keeps the given order: [x, y] adds y, then x, giving
     * [x, y, old items].
     */
    public void prependItems(final List<Comment> data) {

        if (data.size() > 0) {
            for (int i = data.size() - 1; i >= 0; i--) {
                add(0, data.get(i));
            }
        }
    }

    /**
     * Places a reply after its parent's existing replies: k starts just past the parent and moves
     * past each item whose parentId matches. With the parent at 2 and replies at 3 and 4, k ends
     * at 5. When parentId is -1 or no item has that id, nothing is added.
     */
    public void addNewComment(final Comment comment, final long parentId)
    {
        if (parentId > -1L)
        {
            for (int i = 0; i < getCount(); i++)
            {
                Comment c = getItem(i);

                if (c.getId() == parentId)
                {
                    int k = i + 1;

                    for (int j = k; j < getCount(); j++)
                    {
                        if (getItem(j).getParentId() != parentId)
                        {
                            break;
                        }

                        k = j + 1;
                    }

                    add(k, comment);
                }
            }
        }
    }
}
