/*
 * Shows a world total loaded with a GET request to the THE_WORLD URL. On view creation the mask
 * image is hidden, a progress dialog is shown and loader 0 is started with this fragment as
 * callbacks. When loading finishes, the formatted total goes into the text view and the mask fades
 * from alpha 0.1 to data.toPercent(). The mask becomes visible when the fade ends. The dialog is
 * dismissed once the load result arrives, whether or not data came back.
 */
package com.norsaro.lightup.main.menu.theworld;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.TheWorld;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.util.IntUtil;
import com.norsaro.lightup.view.ProgressDialogFragment;

public class TheWorldFragment extends AppFragment<TheWorld> implements OnMainSelectedListener {

    private TextView mTotalTextView;
    private ImageView mMaskImageView;
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    public int resource() {
        return R.layout.fragment_the_world;
    }

    @Override
    public void onViewCreated() {
        // put code after findViewById here
        mTotalTextView = findViewById(R.id.totalTextView, TextView.class);
        mMaskImageView = findViewById(R.id.maskImageView, ImageView.class);
        mMaskImageView.setVisibility(View.INVISIBLE);
        // The dialog is first looked up by the tag "dialog", and a new one is created only when
        // none is registered under that tag.
        mProgressDialogFragment = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("dialog"); // the one restored with the screen
        if (mProgressDialogFragment == null) mProgressDialogFragment = new ProgressDialogFragment();
        mProgressDialogFragment.show(getFragmentManager(), "dialog");
        // Loader id 0 is reused if it already exists, so its result is delivered again instead of
        // a second request being made.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release UI resource to avoid memory leak
        mTotalTextView = null;
        // If a load finishes after this, the null views make the calls inside the try in
        // onLoaderFinished throw, and the exception is caught and printed.
        mMaskImageView = null;
    }

    @Override
    public BackPressed onBackPressed() {
        return super.onBackPressed();
    }
    
    @Override
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout) {
        actionBarLayout.setTitle(menu.getTitleRes());
    }
    
    @Override
    public Loader<TheWorld> onLoaderCreate(int id, Bundle args) {
        return new LoaderBuilder<TheWorld>(getActivity(), TheWorld.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.THE_WORLD))
                .buildLoader();
    }

    @Override
    public void onLoaderFinished(Loader<TheWorld> loader, TheWorld data) {
        // Null data skips the text and the fade but still falls through to dismissing the dialog.
        if (data != null) {
            try {
                mTotalTextView.setText(IntUtil.numberFormat(data.getTotal()));
                // The fade ends at the loaded ratio, for example 0.1 to 0.4 when toPercent()
                // returns 0.4, over the platform's long animation time.
                AlphaAnimation animation = new AlphaAnimation(0.1f, data.toPercent());
                animation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ;
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        ;
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The mask was set INVISIBLE in onViewCreated and is switched to VISIBLE
                        // only once the fade completes.
                        mMaskImageView.setVisibility(View.VISIBLE);
                    }
                });
                mMaskImageView.startAnimation(animation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs for null data and after a caught exception too, so the dialog does not stay up
        // on failure.
        if (mProgressDialogFragment != null) mProgressDialogFragment.dismiss();
    }


}
