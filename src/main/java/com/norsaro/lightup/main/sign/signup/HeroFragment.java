/*
 * Runs the third sign-up step. It normalizes the typed hero name, checks it locally, then asks the
 * server whether the name is taken. A free name goes to the SignUpListener and the step moves to
 * FINISH. The cleaned name is written back into the field before the request, so the user sees
 * exactly what is being checked.
 */
package com.norsaro.lightup.main.sign.signup;

import android.view.View;
import android.widget.EditText;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.form.UserCreateForm;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.json.JSONObject;

public class HeroFragment extends SignUpFragment
{
    private EditText mHeroEditText;

    @Override
    public int resource()
    {
        return R.layout.fragment_sign_up_hero;
    }

    @Override
    public void onViewCreated()
    {
        markerOn(0, 3);

        findViewById(R.id.enterButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    final UserCreateForm form = new UserCreateForm();

                    // nullToEmpty keeps cleanWhiteSpaces from failing on a null result from
                    // StringUtil.toString.
                    String heroName = Strings.nullToEmpty(StringUtil.toString(mHeroEditText));
                    // For example "  Iron   Man " becomes "Iron Man"; a name of only spaces
                    // becomes empty and fails the next check.
                    heroName = cleanWhiteSpaces(heroName);

                    Preconditions.checkArgument(!Strings.isNullOrEmpty(heroName), getResources().getString(R.string.error_empty_hero));
                    // Only IllegalArgumentException is caught below, which is all that these two
                    // checkArgument calls throw.
                    Preconditions.checkArgument(isValidHeroName(heroName), getResources().getString(R.string.error_invalid_hero));

                    mHeroEditText.setText(heroName);

                    form.setHeroName(heroName);

                    request(form);
                }
                catch (IllegalArgumentException e)
                {
                    ToastSingleton.show(e.getMessage());
                }
            }
        });

        mHeroEditText = (EditText) findViewById(R.id.heroEditText);
    }

    private static String cleanWhiteSpaces(String name)
    {
        return name.replaceAll("\\s+", " ").trim();
    }

    /**
     * \w already covers digits and underscore, so the pattern accepts ASCII letters, digits,
     * underscore and whitespace; by default Java's \w excludes non-ASCII letters, so a name such
     * as "Élan" is rejected.
     */
    private static boolean isValidHeroName(String name)
    {
        return name.matches("(\\d|\\w|\\s)+");
    }

    @Override
    public void request(final UserCreateForm form)
    {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_HERO_EXISTS), "q", form.getHeroName(), new ResponseAdapter<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject object)
            {
                if (getSignUpListener() == null)
                {
                    return; // the step was left before the answer came
                }
                // Only an explicit true in "data" blocks the name; a missing or non-boolean value
                // lets it through.
                if (!object.optBoolean("data"))
                {
                    getSignUpListener().onSignUp(form.getHeroName());
                    getSignUpListener().next(SignUpIndex.FINISH);
                }
                else
                {
                    ToastSingleton.show(R.string.error_already_hero);
                }
            }
        });

    }
}
