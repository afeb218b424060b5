/*
 * Decodes a Volley response body with the charset from its headers and parses it into a
 * JSONObject, returned with cache metadata built from the headers. Decoding and parsing failures
 * are turned into a ParseError response, so those failures reach callers as an error Response
 * rather than as an exception.
 */
package com.norsaro.lightup.net.volley.parsers;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norsaro.lightup.net.volley.DelegatingRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectParser implements DelegatingRequest.NetworkResponseParser<JSONObject> {
    public JsonObjectParser() {
    }

    @Override
    public Response<JSONObject> parseResponse(final NetworkResponse response) {
        Response<JSONObject> decodedResult = null;
        JSONObject result = null;

        try {
            String s =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A body that is a JSON array or plain text throws JSONException here and is reported
            // as a ParseError.
            result = new JSONObject(s);

            decodedResult =
                    Response
                            .success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            decodedResult = Response.error(new ParseError(e));
        } catch (JSONException je) {
            decodedResult = Response.error(new ParseError(je));
        }

        return decodedResult;
    }
}
