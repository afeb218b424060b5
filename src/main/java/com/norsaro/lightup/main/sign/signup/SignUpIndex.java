/*
 * Orders the sign-up steps and binds each one to a single fragment instance, created once when the
 * enum loads and reused on every pass. FINISH carries -1 and no fragment. Each constant also holds
 * a settable back link.
 */
package com.norsaro.lightup.main.sign.signup;

import android.support.v4.app.Fragment;

public enum SignUpIndex
{
    EMAIL(0, new EmailFragment()), NAME(1, new NameFragment()), HERO(2, new HeroFragment()),
    INVITE(3, new InviteFragment()), FINISH(-1, null);

    private final int mCurrent;

    private final Fragment mFragment;

    /**
     * Mutable and shared by every user of the enum; null until setPrevious is called.
     */
    private SignUpIndex mPrevious;

    private SignUpIndex(int current, Fragment fragment)
    {
        mCurrent = current;
        mFragment = fragment;
    }

    public int getCurrent()
    {
        return mCurrent;
    }

    public Fragment getFragment()
    {
        return mFragment;
    }

    public SignUpIndex previous()
    {
        return mPrevious;
    }

    public void setPrevious(SignUpIndex previous)
    {
        mPrevious = previous;
    }
}
