/*
 * Pairs an HTTP method with a URL, built with the Lombok-generated static factory of(method, url),
 * and exposes both through URLFactory.HTTP.
 */
package com.norsaro.lightup.net;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(staticName = "of")
public class HttpInfo implements URLFactory.HTTP {
    private final Method mMethod;
    private final String mUrl;

    @Override
    public Method getMethod() {
        return mMethod;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
