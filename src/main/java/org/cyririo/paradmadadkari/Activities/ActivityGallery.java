/*
 * Shows the images of one album in a two-column grid. onCreate reads ALBUM_ID and ALBUM_NAME from
 * the intent extras: the id drives getImages and the name becomes the toolbar title. getImages
 * requests the album's image list, turns each element into a ModelImage, and hands the collected
 * list to AdapterGallery. With no network, or on a request error, the grid is hidden and errorInfo
 * is shown instead. An empty result shows only a bottom message.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.cyririo.paradmadadkari.Adapters.AdapterGallery;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo9;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelImage;
import org.cyririo.paradmadadkari.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGallery extends AppCompatActivity {
    CustomInfo9 errorInfo;
    LinearLayout mainLayout;
    RecyclerView recyclerView;
    TextView txtToolbarTitle;
    ImageView imgBack;
    ProgressBar prgBarLoading;
    /**
     * Filled by getImages; the adapter is built over this same list once parsing ends.
     */
    ArrayList<ModelImage> images = new ArrayList<>();
    AdapterGallery adapter;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        //Connect JAVA with XML
        //*****Layouts
        mainLayout = (LinearLayout) findViewById(R.id.layout_a_gallery_mainLayout);
        //*****Recycler Views
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_a_gallery);
        //*****Text Views
        txtToolbarTitle = (TextView) findViewById(R.id.txt_a_gallery_toolbar_title);
        //*****Custom Views
        errorInfo = (CustomInfo9) findViewById(R.id.customInfo9_a_gallery_error);
        //*****Progress Bars
        prgBarLoading = (ProgressBar) findViewById(R.id.prgbar_a_gallery_loading);
        //*****Image Views
        imgBack = (ImageView) findViewById(R.id.img_a_gallery_back);
        //Set Recycler View Layout
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        //Set Txt Font
        txtToolbarTitle.setTypeface(Master.MainFont);
        //Use dark status bar icons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        //Volley request queue
        requestQueue = Master.requestQueue;
        //check for Album Id
        Bundle bundle = getIntent().getExtras();
        // Without ALBUM_ID getImages is not called, so the progress bar keeps its layout state and
        // nothing loads.
        if (bundle != null) {
            if (bundle.containsKey("ALBUM_ID")) {
                getImages(bundle.getInt("ALBUM_ID"));
            }
            if (bundle.containsKey("ALBUM_NAME")) {
                // The album name is shown with its digits converted by Lib.persianNumber.
                txtToolbarTitle.setText(Lib.persianNumber(bundle.getString("ALBUM_NAME")));
            }
        }
        //Toolbar Listener
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getImages(int albumId) {
        if (Lib.isNetworkReachable(this)) {
            // The album id is appended as a path segment, e.g. id 7 gives IMAGES_URL + "/7".
            String url = Master.IMAGES_URL + "/" + String.valueOf(albumId);
            // This constructor sends a GET with no body, using the queue's default retry policy.
            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    prgBarLoading.setVisibility(View.GONE);
                    if (response.length() != 0) {
                        for (int i = 0; i < response.length(); i++) {
                            // Parsing is per element, so an element missing ImageLink or
                            // ImageCaption is skipped and the rest still load.
                            try {
                                JSONObject jImage = response.getJSONObject(i);
                                String link = jImage.getString("ImageLink");
                                String caption = jImage.getString("ImageCaption");
                                ModelImage image = new ModelImage(caption, link);
                                images.add(image);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A non-empty array can still give no images if every element failed to
                        // parse.
                        if (images.size() != 0) {
                            adapter = new AdapterGallery(images);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapter);
                        } else {
                            //show message
                            prgBarLoading.setVisibility(View.GONE);
                            Lib.bottomErrorMessage(mainLayout, "هیچ تصویری یافت نشد");
                        }
                    } else {
                        //show message
                        prgBarLoading.setVisibility(View.GONE);
                        Lib.bottomErrorMessage(mainLayout, "هیچ تصویری یافت نشد");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A request error hides the grid and shows errorInfo with a fetch-error
                    // message in its place.
                    error.printStackTrace();
                    prgBarLoading.setVisibility(View.GONE);
                    errorInfo.initProperites("خطا در دریافت اطلاعات", getResources().getDrawable(R.drawable.ic_error));
                    recyclerView.setVisibility(View.INVISIBLE);
                    errorInfo.setVisibility(View.VISIBLE);
                }
            }) {
            };

            requestQueue.add(request);
        } else {
            //Hide Progress Bar
            prgBarLoading.setVisibility(View.GONE);
            //show error
            errorInfo.initProperites("خطا در برقراری ارتباط با اینترنت", getResources().getDrawable(R.drawable.ic_cloud_off));
            // Offline: the grid gives way to errorInfo with the connection message and cloud-off
            // icon, and no request is queued.
            recyclerView.setVisibility(View.INVISIBLE);
            errorInfo.setVisibility(View.VISIBLE);
        }
    }
}
