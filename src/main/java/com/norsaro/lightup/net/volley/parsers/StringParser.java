/*
 * Decodes a Volley response body as text and reports it as a success, with cache metadata taken
 * from the response headers.
 */
package com.norsaro.lightup.net.volley.parsers;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norsaro.lightup.net.volley.DelegatingRequest;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public class StringParser implements DelegatingRequest.NetworkResponseParser<String> {

    @Override
    public Response<String> parseResponse(NetworkResponse response) {
        Charset charset;
        try {
            // An illegal or unsupported charset name in the headers falls back to UTF-8 instead of
            // failing the request.
            charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers));
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            charset = Charset.forName("UTF-8");
        }

        final String parsed = new String(response.data, charset);
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

}
