/*
 * Serves as the base for the sign-up steps. It binds the host activity as SignUpListener while
 * attached and clears it on detach. It also draws the step marker row and offers no-op request()
 * overloads that each step overrides as needed. Because of the reset on detach, asynchronous
 * responses in the steps test getSignUpListener() for null.
 */
package com.norsaro.lightup.main.sign.signup;

import android.app.Activity;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.model.form.UserCreateForm;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.view.MarkerLayout;

import java.util.List;

import org.json.JSONObject;

public abstract class SignUpFragment extends AppFragment<Void>
{
    private static final int MAX_MARKER_SIZE = 3;

    private SignUpListener mListener;

    public SignUpListener getSignUpListener()
    {
        return mListener;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            mListener = (SignUpListener) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrown with a message naming the required interface, so a host that does not
            // implement it fails at attach time.
            throw new ClassCastException(activity.toString() + " must implement "
                + SignUpListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mListener = null;
    }

    protected void markerOn(int startPosition, int endPosition)
    {
        // Every step layout must contain a markerLayout view, since the result is used without a
        // null check.
        MarkerLayout markerLayout = (MarkerLayout) findViewById(R.id.markerLayout);

        markerLayout.addAll(getMarkerLayoutImageViews());
        markerLayout.on(startPosition, endPosition);
    }

    protected List<ImageView> getMarkerLayoutImageViews()
    {
        // Builds MAX_MARKER_SIZE (3) image views; a subclass can override this to supply a
        // different set.
        return MarkerLayout.makeImageViews(getActivity(), MAX_MARKER_SIZE);
    }

    public void request(UserCreateForm form)
    {
        /* DO Nothing */
    }

    public void request(UserCreateForm form, ResponseAdapter<JSONObject> adapter)
    {
        /* DO Nothing */
    }
}
