/*
 * Base for story parts that own no view of their own and act through one shared
 * BaseStoryViewHolder. The context and holder are fixed in the constructor. Each protected getter
 * asks the holder again on every call, so it returns whatever sub-holder the holder gives at that
 * moment. Subclasses choose which sub-holder they drive; StoryBadgeView, for example, uses only
 * the badge holder.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;

import com.norsaro.lightup.view.story.holder.BadgeViewHolder;
import com.norsaro.lightup.view.story.holder.BaseStoryViewHolder;
import com.norsaro.lightup.view.story.holder.CommentViewHolder;
import com.norsaro.lightup.view.story.holder.ContentViewHolder;
import com.norsaro.lightup.view.story.holder.KeywordsViewHolder;
import com.norsaro.lightup.view.story.holder.LightUpsViewHolder;
import com.norsaro.lightup.view.story.holder.UserViewHolder;

public abstract class AbstractStoryView implements BaseStoryView {
       private final Context mContext;
       /**
        * Several story views can share one holder, and each drives a different section of it.
        */
       private final BaseStoryViewHolder mHolder;

       /**
        * Neither argument is checked, so a null holder shows up only later, as a
        * NullPointerException in the getters.
        */
       public AbstractStoryView(final Context context, final BaseStoryViewHolder holder) {
              mContext = context;
              mHolder = holder;
       }

       public Context getContext() {
              return mContext;
       }

       protected UserViewHolder getUserHolder() {
              return mHolder.getUserViewHolder();
       }

       protected ContentViewHolder getContentHolder() {
              return mHolder.getContentViewHolder();
       }

       protected LightUpsViewHolder getLightUpsHolder() {
              return mHolder.getLightUpsViewHolder();
       }

       protected CommentViewHolder getCommentHolder() {
              return mHolder.getCommentViewHolder();
       }

       protected KeywordsViewHolder getKeywordsHolder() {
              return mHolder.getKeywordsViewHolder();
       }

       protected BadgeViewHolder getBadgeViewHolder() {
              return mHolder.getBadgeViewHolder();
       }
}
