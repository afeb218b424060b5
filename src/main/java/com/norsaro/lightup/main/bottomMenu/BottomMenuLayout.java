package com.norsaro.lightup.main.bottomMenu;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppConstant;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.main.menu.Item;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ActivityUtil;
import com.norsaro.lightup.view.BadgeView;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public class BottomMenuLayout extends AppLayout implements Item.OnItemClickListener{
    private MenuFactory.OnMenuSelectedListener mOnMenuSelectedListener;

    private List<BottomMenuItem> mMenuItems;

    private ImageView mHomeImageView;
    private ImageView mMissionImageView;
    private ImageView mWritingImageView;
    private ImageView mNotificationImageView;
    private ImageView mExchangeImageView;

    private BadgeView mBadgeView;

    public BottomMenuLayout(final Context context) {
        super(context);
    }

    public BottomMenuLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMenuLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int resource() {
        return R.layout.bottom_menu;
    }

    @Override
    public void onViewCreated() {
        initializeMenuButtonLayout();
    }

    private void initializeMenuButtonLayout() {
        mHomeImageView = findViewById(R.id.homeImageView, ImageView.class);
        mMissionImageView = findViewById(R.id.missionImageView, ImageView.class);
        mWritingImageView = findViewById(R.id.writingImageView, ImageView.class);
        mNotificationImageView = findViewById(R.id.notificationImageView, ImageView.class);
        mExchangeImageView = findViewById(R.id.exchangeImageView, ImageView.class);

        mWritingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle input = new Bundle();
                input.putString("logo", "NONE");
                ActivityUtil.startActivityForResult(getContext(), AppIntentFactory.get(AppIntentFactory.Keys.BROADCAST, input), AppConstant.REQUEST_BROADCAST);
            }
        });
        mBadgeView = new BadgeView(getContext());
        mBadgeView.setTargetView(findViewById(R.id.notificationImageView));
        mBadgeView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
        mBadgeView.setBadgeCount(0);

        mMenuItems = Lists.newArrayList();
        mMenuItems.add(new BottomMenuItem(MenuFactory.BottomMenu.FEED.ordinal(), MenuFactory.BottomMenu.FEED.ordinal(), mHomeImageView, MenuFactory.BottomMenu.FEED.getMenu()));
        mMenuItems.add(new BottomMenuItem(MenuFactory.BottomMenu.MISSION.ordinal(), MenuFactory.BottomMenu.MISSION.ordinal(), mMissionImageView, MenuFactory.BottomMenu.MISSION.getMenu()));
        mMenuItems.add(new BottomMenuItem(MenuFactory.BottomMenu.EXCHANGE.ordinal(), MenuFactory.BottomMenu.EXCHANGE.ordinal(), mExchangeImageView, MenuFactory.BottomMenu.EXCHANGE.getMenu()));
        mMenuItems.add(new BottomMenuItem(MenuFactory.BottomMenu.NOTIFICATION.ordinal(), MenuFactory.BottomMenu.NOTIFICATION.ordinal(), mNotificationImageView, MenuFactory.BottomMenu.NOTIFICATION.getMenu()));

        for (Item item : mMenuItems) {
            item.setOnItemClickListener(this);
        }
    }

    public void setOnMenuSelectedListener(final MenuFactory.OnMenuSelectedListener listener) {
        mOnMenuSelectedListener = listener;
    }

    public void setBottomMenuSelected(final MenuFactory.Menu menu) {
        mHomeImageView.setSelected(false);
        mMissionImageView.setSelected(false);
        mNotificationImageView.setSelected(false);
        mExchangeImageView.setSelected(false);

        switch (menu) {
            case FEED:
                mHomeImageView.setSelected(true);
                break;
            case MISSION:
                mMissionImageView.setSelected(true);
                break;
            case EXCHANGE:
                mExchangeImageView.setSelected(true);
                break;
            case NOTIFICATION:
                mNotificationImageView.setSelected(true);
                break;
            default:
                break;
        }
    }

    public void updateNotification() {
        requestNotificationCount();
    }

    private void requestNotificationCount() {
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.NOTIFICATION_UNREAD_COUNT),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject object) {
                        int count = object.optInt("data");
                        mBadgeView.setBadgeCount(count);
                        mBadgeView.setTextSize(10);
                    }
                }
        );
    }

    @Override
    public void onItemClick(final View view, final int position, final long id) {
        if (mOnMenuSelectedListener != null) {
            mOnMenuSelectedListener.onMenuSelected(mMenuItems.get(position).getMenu());
        }
    }
}
