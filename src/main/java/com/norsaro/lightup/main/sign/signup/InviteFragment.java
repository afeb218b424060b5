/*
 * Runs an invite step that moves to FINISH on its enter button; its contacts and Facebook rows are
 * shown but made non-interactive.
 */
package com.norsaro.lightup.main.sign.signup;

import android.view.View;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;

public class InviteFragment extends SignUpFragment
{
    @Override
    public int resource()
    {
        return R.layout.fragment_sign_up_invite;
    }

    @Override
    public void onViewCreated()
    {
        markerOn(0, 4);

        findViewById(R.id.enterButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getSignUpListener().next(SignUpIndex.FINISH);
            }
        });

        findViewById(R.id.contactsLayout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.CONTACT), REQUEST_CONTACT);
            }
        });

        // These calls must come after setOnClickListener, which itself marks the view clickable;
        // with clickable false, touches on the rows no longer trigger the listener.
        findViewById(R.id.contactsLayout).setClickable(false);
        findViewById(R.id.contactsLayout).setFocusable(false);
        findViewById(R.id.facebookLayout).setClickable(false);
        findViewById(R.id.facebookLayout).setFocusable(false);
    }
}
