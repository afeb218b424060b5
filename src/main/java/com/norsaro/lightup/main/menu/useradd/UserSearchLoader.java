/*
 * Loads FeaturedUser results for a user search. onStartLoading copies each Bundle argument into a
 * string parameter map and sends a JSON request to the USER_SEARCH URL. A response is turned from
 * Users into FeaturedUsers held in mList, and forceLoad then makes loadInBackground deliver that
 * list. A server-maintenance error sends a broadcast with the error message and delivers nothing.
 * Other errors go to the adapter's default handling and then force a load, which delivers whatever
 * list is held.
 */
package com.norsaro.lightup.main.menu.useradd;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.android.volley.VolleyError;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.FeaturedUser;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserSearchLoader extends AsyncTaskLoader<List<FeaturedUser>> {

     /**
      * The list starts empty, so a forced load before any successful response delivers an empty
      * list, not null.
      */
     private List<FeaturedUser> mList = Lists.newArrayList();
     private Bundle mArgs;

     public UserSearchLoader(Context context, Bundle args) {
          super(context);
          mArgs = args;
     }

     @Override
     protected void onStartLoading() {
          Map<String, String> params = Maps.newHashMap();
          if (mArgs != null) {
               // Each value becomes text through String.valueOf, so a null value is sent as "null"
               // and numbers as their decimal form.
               for (String key : mArgs.keySet()) params.put(key, String.valueOf(mArgs.get(key)));
          }
          // Every start sends a new request; no earlier result is delivered before the response
          // arrives.
          RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_SEARCH), params, new LoaderResponseAdapter());
     }

     @Override
     public List<FeaturedUser> loadInBackground() {
          // No network work happens here; the request already ran from onStartLoading, and this
          // only hands back the list built by the response callback.
          return mList;
     }

     private void toFeaturedUserList(List<User> list) {
          // A fresh list is built instead of clearing the old one, so a list already delivered to
          // the UI is not changed underneath it.
          mList = Lists.newArrayList();
          for (User u : list) mList.add(new FeaturedUser(u));
     }

     private class LoaderResponseAdapter extends ResponseAdapter<JSONObject> {

          @Override
          public void onResponse(JSONObject t) {
               List<User> list = ResponseDataManager.dataToList(t, User.class);
               UserSearchLoader.this.toFeaturedUserList(list);
               UserSearchLoader.this.forceLoad();
          }

          @Override
          public void onErrorResponse(VolleyError error) {
               // In the maintenance case forceLoad is not called, so the loader delivers no result
               // for this request.
               if (HTTP_ErrorCode.isServerMaintenance(error)) {
                    String message = getNetworkErrorMessage(error, UserSearchLoader.this.getContext());
                    Bundle args = new Bundle();
                    args.putString("server_maintenance_message", message);
                    UserSearchLoader.this.getContext().sendBroadcast(AppIntentFactory.get(AppIntentFactory.Keys.SERVER_MAINTENANCE, args));
               } else {
                    super.onErrorResponse(error);
                    // After the default error handling, the previously held list (empty at first)
                    // is delivered so the caller still gets a result.
                    UserSearchLoader.this.forceLoad();
               }
          }

     }

}
