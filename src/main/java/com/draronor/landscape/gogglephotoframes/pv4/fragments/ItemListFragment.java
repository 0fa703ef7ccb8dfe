/*
 * Shows a list or grid of apps fetched from a server, with ad rows mixed in among the app rows.
 * onCreate reads the column count and type from the arguments. onCreateView picks the layout
 * manager and starts loadItems, which posts the type and the package name through the Volley queue
 * held by AppController. The response handler refills the static items list and then calls
 * onLoaded, which either shows the no-apps text or attaches an AppItemAdapter. A network error
 * skips that callback and shows a connection message instead.
 */
package com.draronor.landscape.gogglephotoframes.pv4.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draronor.adsconfig.AppController;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.utils.AppItem;
import com.draronor.landscape.gogglephotoframes.pv4.utils.AppItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListFragment extends Fragment {

    /**
     * Static, so every instance shares one list; each new instance replaces it with an empty list,
     * and onResponse clears and refills it.
     */
    private static List<AppItem> items;
    /**
     * Also static: getParams sends whatever value the latest onCreate with arguments stored, for
     * every instance.
     */
    private static String type;
    private int columnCount = 2;
    private RecyclerView recyclerView;

    public ItemListFragment() {
        items = new ArrayList<AppItem>();
    }

    /**
     * Called when the Fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays 2 when there are no arguments; with arguments but no column-count key, getInt
            // yields 0 and the list becomes linear.
            columnCount = getArguments().getInt("column-count");
            type = getArguments().getString("type");
        }

    }

    /**
     * Called when Fragment should create its View object hierarchy.
     *
     * @param inflater LayoutInflater
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.item_layout, container, false);

        recyclerView = rootView.findViewById(R.id.list);
        // Any value of 1 or less, including 0, gives a single-column list; for example, 3 gives a
        // three-column grid.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        }

        loadItems(new LoadCallback() {
            @Override
            public void onLoaded() {
                // The reply arrives asynchronously and can come after the fragment is detached,
                // when getResources and getActivity can no longer be used, so the update is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                TextView txtAlert = rootView.findViewById(R.id.txtconnection);
                if (items.size() == 0) {
                    txtAlert.setVisibility(View.VISIBLE);
                    txtAlert.setText(getResources().getString(R.string.app_no_found));
                } else {
                    // The application context is passed here, which is why the adapter adds
                    // FLAG_ACTIVITY_NEW_TASK when it opens a link.
                    recyclerView.setAdapter(new AppItemAdapter(items, getActivity().getApplicationContext()));
                }
            }
        });
        return rootView;
    }


    /**
     * Internal method to load the app items of the current type from the server
     *
     * @param callback Interface
     */
    private void loadItems(final LoadCallback callback) {

        // Volley calls one of the two listeners on the main thread once the POST completes; the
        // form fields come from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://apps.example/AndroidApps/getAppdata.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Cleared inside the response so that a reload replaces the rows instead of
                    // appending to them.
                    items.clear();
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Counts app rows since the last ad. An ad is added only before a following
                    // app, so 7 apps give app×3, ad, app×3, ad, app (9 rows), and 3 or fewer apps
                    // give no ad.
                    int adCount = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        String appName = jobj.getString("app_name");
                        String appUrl = jobj.getString("app_url");
                        // app_logo holds a file name, which is joined to the uploads folder to
                        // form the thumbnail URL.
                        String img = "http://apps.example/AndroidApps/uploads/" + jobj.getString("app_logo");

                        // an ad row after every three app rows
                        if (adCount == 3) {
                            AppItem modelAd = new AppItem();
                            // Type 2 has no name, URL or image; AppItemAdapter inflates the ad
                            // layout for it, while type 1 below marks an app row.
                            modelAd.setViewType(2);
                            items.add(modelAd);
                            adCount = 0;
                        }
                        AppItem appItem = new AppItem();
                        appItem.setImageUrl(img);
                        appItem.setName(appName);
                        appItem.setUrl(appUrl);
                        appItem.setViewType(1);
                        adCount++;
                        items.add(appItem);
                    }
                    callback.onLoaded();
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onLoaded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure no callback is made; the message is set only if the view
                // still exists, since the fragment may be gone by then.
                if (getView() != null) {
                    TextView txtAlert = getView().findViewById(R.id.txtconnection);
                    txtAlert.setText("Check Your Internet Connection.");
                    txtAlert.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields in the POST body; type is the shared static value and is
                // null if no onCreate had arguments.
                Map<String, String> params = new HashMap<>();
                params.put("type", ItemListFragment.type);
                params.put("apppackage", getActivity().getPackageName());
                return params;
            }
        };
        // AppController holds the app-wide request queue, and adding the request there is what
        // sends it.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Called when the fragment is attached to its context.
     *
     * @param activity host context
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * Called when the item list has been loaded.
     */
    interface LoadCallback {
        void onLoaded();
    }
}
