/*
 * Turns a raw Volley response into an instance of the class given at construction. The body is
 * decoded with the response's charset, mapped by Gson, and returned with cache metadata from the
 * headers. An unsupported charset or malformed JSON becomes a ParseError response instead of an
 * exception.
 */
package com.norsaro.lightup.net.volley.parsers;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norsaro.lightup.net.volley.DelegatingRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GsonParser<T> implements DelegatingRequest.NetworkResponseParser<T> {
    private Gson          gson;
    private Class<T>      clazz;

    public GsonParser(final Class<T> clazz) {
        this.clazz = clazz;
        this.gson = new Gson();
    }
    @Override
    public Response<T> parseResponse(final NetworkResponse response) {
        Response<T> decodedResult;
        T result;
        try {
            // parseCharset reads the charset from the Content-Type header and uses Volley's
            // default when none is named.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = this.gson.fromJson(parsed, this.clazz);
            decodedResult = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            decodedResult = Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            decodedResult = Response.error(new ParseError(je));
        }
        return decodedResult;
    }
}
