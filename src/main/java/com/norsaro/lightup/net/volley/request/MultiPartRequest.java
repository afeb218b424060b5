/*
 * Uploads files and text fields as one multipart POST or PUT over Apache HttpClient, then hands
 * the parsed JSON reply, or any failure, to a ResponseAdapter on the main thread. Callers
 * construct it with the target and the adapter, add parts with setFile, setFiles or setParams, and
 * then execute run. run blocks on the network, so it belongs on a worker thread, such as one from
 * newFixedThreadPool. It builds the body from the files and then the text params, sends it, checks
 * the status and posts the outcome.
 */
package com.norsaro.lightup.net.volley.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norsaro.lightup.net.Method;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.CollectionUtils;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MultiPartRequest implements Runnable {
    /**
     * Only POST and PUT in this value produce a request.
     */
    private URLFactory.HTTP mHTTP;
    private Map<String, File> mFiles;
    private Map<String, String> mParams;
    /**
     * May be null; the posted callbacks then do nothing.
     */
    private ResponseAdapter<JSONObject> mAdapter;

    public MultiPartRequest(URLFactory.HTTP http, ResponseAdapter<JSONObject> adapter) {
        mHTTP = http;
        mAdapter = adapter;
    }

    public static ExecutorService newFixedThreadPool(int nThreads) {
        return Executors.newFixedThreadPool(nThreads);
    }

    /**
     * Adds one file part. When CollectionUtils reports mFiles empty, a new concurrent map replaces
     * it first, so an empty map passed to setFiles is not written to.
     */
    public void setFile(String name, File file) {
        if (CollectionUtils.isEmpty(mFiles)) {
            mFiles = Maps.newConcurrentMap();
        }
        mFiles.put(name, file);
    }

    /**
     * Replaces the whole map, dropping any files added earlier with setFile.
     */
    public void setFiles(Map<String, File> files) {
        mFiles = files;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    public void run() {
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // Files are added before params, so the file parts come first in the body.
            setBodyFiles(entityBuilder);
            setBodyParams(entityBuilder);

            HttpEntityEnclosingRequestBase requestBase = getRequestBase(mHTTP);
            requestBase.setEntity(entityBuilder.build());

            // Blocking call; Android rejects network I/O on the main thread, which is why run is
            // meant for an executor.
            HttpResponse httpResponse = client.execute(requestBase);
            HttpEntity resEntity = httpResponse.getEntity();
            if (VolleyLog.DEBUG) {
                VolleyLog.d("MultiPartRequest \n %s", httpResponse.getStatusLine());
            }
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Only 200 to 399 counts as success: 302 passes, while 404 throws and reaches the
            // catch as an error.
            if (statusCode < 200 || statusCode >= 400) {
                throw new IOException(String.format("Status :: %d", statusCode));
            }

            if (resEntity != null) {
                // Parsed here on the worker thread; a body that is not a JSON object throws and is
                // reported through the catch.
                final JSONObject object = new JSONObject(EntityUtils.toString(resEntity));

                // Listeners run on the main looper, so they may touch UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.getListener().onResponse(object);
                        }
                    }
                });
                resEntity.consumeContent();
            }

            client.getConnectionManager().shutdown();
        } catch (final Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.getErrorListener().onErrorResponse(new VolleyError(e.toString()));
                    }
                }
            });
        }
    }

    /**
     * Builds a POST or PUT for the URL and copies every entry of Header.getHeader() onto it; any
     * other method returns null.
     */
    private HttpEntityEnclosingRequestBase getRequestBase(URLFactory.HTTP http) {
        HttpEntityEnclosingRequestBase requestBase = null;
        if (http.getMethod() == Method.POST) {
            requestBase = new HttpPost(http.getUrl());
        } else if (http.getMethod() == Method.PUT) {
            requestBase = new HttpPut(http.getUrl());
        }

        if (requestBase != null) {
            for (String key : Header.getHeader().keySet()) {
                requestBase.addHeader(key, Header.getHeader().get(key));
            }
        }

        return requestBase;
    }

    private void setBodyFiles(MultipartEntityBuilder entityBuilder) {
        if (CollectionUtils.isNonEmpty(mFiles)) {
            for (String key : mFiles.keySet()) {
                entityBuilder.addPart(key, new FileBody(mFiles.get(key)));
            }
        }
    }

    private void setBodyParams(MultipartEntityBuilder entityBuilder) {
        if (CollectionUtils.isNonEmpty(mParams)) {
            // Text parts are sent as text/plain with an explicit UTF-8 charset, so non-ASCII
            // values keep their characters.
            ContentType contentType = ContentType.create(ContentType.DEFAULT_TEXT.getMimeType(), "UTF-8");
            for (String key : mParams.keySet()) {
                entityBuilder.addTextBody(key, mParams.get(key), contentType);
            }
        }
    }
}
