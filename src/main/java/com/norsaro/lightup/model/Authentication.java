/*
 * Builds an object that carries a token, a secret key and an authorization value that SecurityUtil
 * derives from the two. The Builder takes the pair, copies each into a new instance through
 * private setters, then computes the authorization. If that computation throws SignatureException,
 * the error is only logged and the instance is still returned.
 */
package com.norsaro.lightup.model;

import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.SecurityUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.security.SignatureException;

import lombok.Data;

@Data
public class Authentication implements Serializable {

    private String mAuthentication;
    private String mToken;
    private String mSecretKey;

    /**
     * The setters are private, so these values are set only through the nested Builder.
     */
    private void setAuthentication(final String authentication) {
        mAuthentication = authentication;
    }

    public String getAuthentication() {
        return mAuthentication;
    }

    private void setToken(final String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    private void setSecretKey(final String secretKey) {
        mSecretKey = secretKey;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public static class Builder {

        /**
         * The Gson names token and secret_key let a Builder itself be read from JSON, but build
         * must still be called to compute the authorization.
         */
        @SerializedName("token")
        private String mToken;
        @SerializedName("secret_key")
        private String mSecretKey;

        public Builder(final String token, final String secretKey) {
            mToken = token;
            mSecretKey = secretKey;
        }

        public Authentication build() {
            final Authentication authentication = new Authentication();
            // Token and key are set before the signature call, so if it throws they are kept and
            // the authorization stays null.
            try {
                authentication.setToken(mToken);
                authentication.setSecretKey(mSecretKey);
                authentication.setAuthentication(
                        SecurityUtil.generateAuthorization(mToken, mSecretKey)
                );
            } catch (final SignatureException e) {
                Logger.e(e.toString());
            }
            return authentication;
        }
    }
}
