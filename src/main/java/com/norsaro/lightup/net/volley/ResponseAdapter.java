/*
 * Adapts Volley's success and error callbacks into overridable hooks. getListener and
 * getErrorListener wrap this adapter in inner listeners that call onResponse or onErrorResponse,
 * then onEndResponse, and then repeat the same calls on an optional chained adapter. On failure
 * the error body is logged and its error text is kept in mErrorData. The message helpers read that
 * text so a server-supplied message takes precedence over the generic text for the HTTP_ErrorCode.
 * Subclasses override the hooks; the default onErrorResponse only toasts network errors.
 */
package com.norsaro.lightup.net.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.util.ToastSingleton;

import java.nio.charset.Charset;
import java.util.MissingFormatArgumentException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAdapter<T> implements ResponseListener<T> , VolleyResponseListener<T> {
    public final static String KEY_DATA = "data";
    public final static String KEY_ERROR = "error";

    /**
     * Text of the error payload from the last failed response: the "data" object's JSON when
     * present, otherwise the raw body; null until an error arrives.
     */
    private String mErrorData;
    private String mTag;
    /**
     * Optional second adapter that receives the same callbacks after this one; the tag-only
     * constructors never set it.
     */
    private ResponseAdapter<T> mResponseAdapter;

    public ResponseAdapter() {
        this(ResponseAdapter.class.getSimpleName());
    }

    public ResponseAdapter(String tag) {
        mTag = tag;
    }

    public ResponseAdapter(ResponseAdapter<T> responseAdapter) {
        mResponseAdapter = responseAdapter;
    }

    public ResponseAdapter(String tag, ResponseAdapter<T> responseAdapter) {
        mTag = tag;
        mResponseAdapter = responseAdapter;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public Response.Listener<T> getListener() {
        // Each call builds a new listener bound to this adapter, so all requests built with it
        // share its error data.
        return new DefaultListener(this);
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return new DefaultErrorListener(this);
    }

    @Override
    public void onResponse(T response) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        showNetworkErrorMessage(volleyError);
    }

    @Override
    public void onEndResponse() {

    }

    public String getNetworkErrorMessage(VolleyError volleyError, Context context) {
        HTTP_ErrorCode errorCode = HTTP_ErrorCode.getErrorCode(volleyError);
        // A non-blank server message wins; otherwise the string resource for the error code is
        // loaded from the context.
        String message = getErrorDataForToastMsg();
        if (null == message || message.trim().length() <= 0) {
            message = context.getString(errorCode.getErrorMsgRes());
        }
        return message;
    }

    public void showNetworkErrorMessage(VolleyError volleyError) {
        HTTP_ErrorCode errorCode = HTTP_ErrorCode.getErrorCode(volleyError);
        String errorData = getErrorDataForToastMsg();
        // Failures that HTTP_ErrorCode does not class as network errors show nothing here.
        if (HTTP_ErrorCode.isNetworkError(errorCode)) {
            if (errorData != null && errorData.trim().length() > 0) {
                ToastSingleton.show(errorData);
            } else {
                ToastSingleton.show(errorCode.getErrorMsgRes());
            }
        }
    }

    public void showErrorMessage(VolleyError volleyError) {
        String message = getErrorDataForToastMsg();
        if (null != message && message.trim().length() > 0) {
            ToastSingleton.show(message);
        } else {
            HTTP_ErrorCode errorCode = HTTP_ErrorCode.getErrorCode(volleyError);
            ToastSingleton.show(errorCode.getErrorMsgRes());
        }
    }

    /**
     * Unlike getErrorDataForToastMsg, this falls back to the stored text itself when it is not
     * JSON, and returns null when nothing is stored.
     */
    public String getErrorData() {
        String errorMsg;
        try {
            JSONObject object = new JSONObject(mErrorData);
            errorMsg = object.optString(KEY_ERROR);
        } catch (Exception e) {
            errorMsg = mErrorData;
        }
        return errorMsg;
    }

    /**
     * @return the "error" field of the stored error data, or null if that data is not JSON.
     */
    public String getErrorDataForToastMsg() {
        String errorMsg = null;
        try {
            JSONObject object = new JSONObject(mErrorData);
            // optString yields an empty string when the key is absent, which callers treat like
            // null through their blank checks.
            errorMsg = object.optString(KEY_ERROR);
        } catch (Exception e) {

        }
        return errorMsg;
    }

    private void setErrorData(VolleyError error) {
        if (error.networkResponse != null) {
            String str = new String(error.networkResponse.data, Charset.forName("UTF-8"));
            try {
                // optJSONObject returns null when there is no "data" object, and the resulting
                // NullPointerException, like a JSONException, stores the raw body instead. For
                // example, the body {"data":{"error":"Expired"}} stores {"error":"Expired"}, and
                // getErrorDataForToastMsg then returns Expired.
                setErrorData(new JSONObject(str).optJSONObject(KEY_DATA).toString());
            } catch (JSONException e) {
                setErrorData(str);
            } catch (NullPointerException e) {
                setErrorData(str);
            }
        }
    }

    private void setErrorData(String error) {
        this.mErrorData = error;
    }

    /**
     * Besides writing the tag, status, headers and body to the Volley log, this stores the body's
     * error data on this adapter, so it must run before onErrorResponse reads that data.
     */
    public void printError(VolleyError volleyError) {
        StringBuilder log = new StringBuilder();
        if (null != mTag && false == "".equals(mTag)) {
            log.append(String.format("Tag :: %s", mTag));
            log.append("\n");
        }
        if (null != volleyError.networkResponse) {
            log.append(String.format("Error Type :: %s", volleyError.toString()));
            log.append("\n");
            log.append(String.format("StatusCode :: %s", volleyError.networkResponse.statusCode));
            log.append("\n");
            log.append("Header     :: ");
            log.append("\n");
            for (String key : volleyError.networkResponse.headers.keySet()) {
                log.append(key).append(" :: ").append(volleyError.networkResponse.headers.get(key));
                log.append("\n");
            }
            log.append("\n");
            log.append("Data       :: ");
            log.append("\n");
            String data = new String(volleyError.networkResponse.data, Charset.forName("UTF-8"));
            try {
                JSONObject object = new JSONObject(data);
                log.append(object.toString());
                setErrorData(object.optJSONObject(KEY_DATA).toString());
            } catch (JSONException e) {
                log.append(data);
                setErrorData(data);
            } catch (NullPointerException e) {
                log.append(data);
                setErrorData(data);
            }
            log.append("\n");
        } else {
            log.append("Error Type :: ").append(volleyError.toString());
            log.append("\n");
        }
        try {
            // The log is passed as the argument to a %s pattern, so percent signs in the body are
            // not read as format specifiers.
            VolleyLog.e("%s", log.toString());
        } catch (MissingFormatArgumentException e) {
            VolleyLog.e(e.getMessage());
        }
    }

    private class DefaultListener implements Response.Listener<T> {
        private ResponseAdapter<T> mAdapter = null;

        private DefaultListener(ResponseAdapter<T> adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onResponse(T response) {
            mAdapter.onResponse(response);
            mAdapter.onEndResponse();

            if (null != mAdapter.mResponseAdapter) {
                mAdapter.mResponseAdapter.onResponse(response);
                mAdapter.mResponseAdapter.onEndResponse();
            }
        }
    }

    private class DefaultErrorListener implements Response.ErrorListener {
        private ResponseAdapter<T> mAdapter = null;

        private DefaultErrorListener(ResponseAdapter<T> adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // printError belongs to the enclosing adapter, which getErrorListener passed in as
            // mAdapter, so that adapter's error data is set before its onErrorResponse runs.
            printError(volleyError);
            mAdapter.onErrorResponse(volleyError);
            mAdapter.onEndResponse();

            if (null != mAdapter.mResponseAdapter) {
                // The chained adapter does not go through printError, so its error data is set
                // here before its own callbacks run.
                mAdapter.mResponseAdapter.setErrorData(volleyError);
                mAdapter.mResponseAdapter.onErrorResponse(volleyError);
                mAdapter.mResponseAdapter.onEndResponse();
            }

        }
    }
}
