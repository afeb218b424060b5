/*
 * Computes a Base64 SHA-1 digest of each signing certificate of a package and logs it at debug
 * level; a missing package or digest algorithm is logged as an error and nothing is thrown.
 */
package com.norsaro.lightup.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.norsaro.lightup.app.App;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Logs the key hash of the app's signing certificate, the value to register in the Facebook app settings.
 */
public final class FacebookHashKey {

    private FacebookHashKey() {
    }

    @SuppressWarnings("deprecation")
    public static void print(String packageName) {
        try {
            PackageInfo info = App.getContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            // Returns quietly when the package info carries no signature array.
            if (info.signatures == null) {
                return;
            }

            for (Signature signature : info.signatures) {
                // "SHA" is the standard Java name for SHA-1; a fresh digest per signature keeps
                // one hash from mixing into the next.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // NO_WRAP keeps each value on one log line.
                Logger.d("KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e.toString());
        }
    }
}
