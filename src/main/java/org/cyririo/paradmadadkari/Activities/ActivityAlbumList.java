/*
 * Loads the album list from the server and shows it in a RecyclerView, or replaces it with an
 * error panel. onCreate checks reachability first; with no network it shows the offline panel and
 * never sends a request. getAlbums sends one GET request through the shared Volley queue. Each
 * callback path ends the same way: it hides the progress bar, then either attaches an adapter or
 * shows the error panel with its own message and icon.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyririo.paradmadadkari.Adapters.AdapterAlbumList;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo9;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelImageAlbum;
import org.cyririo.paradmadadkari.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAlbumList extends AppCompatActivity {
    private RecyclerView recyclerView;
    private CustomInfo9 errorInfo;
    private ProgressBar progressBar;
    private RequestQueue requestQueue;
    /**
     * This list is filled in the response callback and handed straight to the adapter, so the
     * adapter shows these same entries.
     */
    private List<ModelImageAlbum> Albums = new ArrayList<>();
    private AdapterAlbumList adapter;
    private TextView txtToolbarTitle;
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_a_albumList);
        errorInfo = (CustomInfo9) findViewById(R.id.customInfo9_a_albumList_error);
        progressBar = (ProgressBar) findViewById(R.id.prgbar_a_albumList_loading);
        txtToolbarTitle = (TextView) findViewById(R.id.txt_a_albumList_toolbar_title);
        imgBack = (ImageView) findViewById(R.id.img_a_albumList_back);

        // The app's one queue is built on the application context, so it does not hold a
        // reference to this activity.
        requestQueue = Master.requestQueue;

        //change font of toolbar title
        txtToolbarTitle.setTypeface(Master.MainFont);

        //light status bar just for marshmallow and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The reachability check happens only once, here; the progress bar stays visible until a
        // response or error callback hides it.
        if (Lib.isNetworkReachable(ActivityAlbumList.this))
            getAlbums();
        else {
            // The error panel always follows the same four steps: hide the progress bar, set its
            // message and icon, hide the list, and show the panel.
            progressBar.setVisibility(View.GONE);
            errorInfo.initProperites("خطا در برقراری ارتباط با اینترنت", getResources().getDrawable(R.drawable.ic_cloud_off));
            recyclerView.setVisibility(View.GONE);
            errorInfo.setVisibility(View.VISIBLE);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a JsonArrayRequest whose listener turns each array element into a ModelImageAlbum and
     * whose error listener shows the error panel. The request only runs once it is added to the
     * queue at the end. Volley runs both callbacks on the main thread, so they can touch the views
     * directly.
     */
    private void getAlbums() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.ALBUMS_URL, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty JSON array counts as "no albums", not as an error.
                        if (response.length() != 0) {
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject album = response.getJSONObject(i);
                                    // getInt and getString throw JSONException when a key is
                                    // missing or has the wrong type, which drops control into the
                                    // catch block below.
                                    int albumId = album.getInt("AlbumId");
                                    String albumName = album.getString("AlbumName");

                                    ModelImageAlbum currentAlbum = new ModelImageAlbum(albumId, albumName);
                                    // Albums are appended in array order, so the list shows them
                                    // in the order the server sent them.
                                    Albums.add(currentAlbum);
                                }

                                if (Albums.size() != 0) {
                                    //hide progress bar
                                    progressBar.setVisibility(View.GONE);

                                    // The adapter, layout manager and animator are set only on
                                    // success; on error paths the RecyclerView is left without an
                                    // adapter and hidden.
                                    adapter = new AdapterAlbumList(Albums);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(ActivityAlbumList.this));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    errorInfo.initProperites("هیچ آلبومی یافت نشد", getResources().getDrawable(R.drawable.ic_no_data));
                                    recyclerView.setVisibility(View.GONE);
                                    errorInfo.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                progressBar.setVisibility(View.GONE);
                                errorInfo.initProperites("خطا در دریافت اطلاعات", getResources().getDrawable(R.drawable.ic_error));
                                recyclerView.setVisibility(View.GONE);
                                errorInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            errorInfo.initProperites("هیچ آلبومی یافت نشد", getResources().getDrawable(R.drawable.ic_no_data));
                            recyclerView.setVisibility(View.GONE);
                            errorInfo.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and HTTP error statuses all reach this listener and get
                // the same "error receiving data" panel as a parse failure.
                error.printStackTrace();

                progressBar.setVisibility(View.GONE);
                errorInfo.initProperites("خطا در دریافت اطلاعات", getResources().getDrawable(R.drawable.ic_error));
                recyclerView.setVisibility(View.GONE);
                errorInfo.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("Content-Type", "application/form-data");
                return parameters;
            }
        };
        // Adding the request to the queue is what sends it; it goes through the app-wide queue
        // from Master.
        requestQueue.add(jsonArrayRequest);
    }
}
