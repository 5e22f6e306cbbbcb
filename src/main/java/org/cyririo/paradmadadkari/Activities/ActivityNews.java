/*
 * Shows the charity's news as a list. onCreate checks reachability first, and only then does
 * getNews queue a Volley GET for Master.RSS_URL on the shared Master.requestQueue. The response
 * text is parsed with SAX, using UtilityRss as the handler. The resulting item list either fills
 * the RecyclerView through AdapterRss or, if empty, goes to showError. Every failure path, whether
 * offline, an empty feed, a parse exception or a Volley error, ends in showError, which swaps the
 * progress bar and list for the CustomInfo9 message.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.cyririo.paradmadadkari.Adapters.AdapterRss;
import org.cyririo.paradmadadkari.CustomViews.CustomInfo9;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelRssItem;
import org.cyririo.paradmadadkari.R;
import org.cyririo.paradmadadkari.Utilities.UtilityRss;
import org.xml.sax.InputSource;

/**
 * Fetches the charity's RSS feed from RSS_URL and lists its items. With no network, an empty feed
 * or an error it hides the progress bar and list and shows errorInfo, as ActivityAlbumList does.
 */
public class ActivityNews extends AppCompatActivity {
    /**
     * These views are fields rather than locals because the Volley listeners in getNews reach them
     * after onCreate has returned.
     */
    private RecyclerView recyclerView;
    private CustomInfo9 errorInfo;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_a_news);
        errorInfo = (CustomInfo9) findViewById(R.id.customInfo9_a_news_error);
        progressBar = (ProgressBar) findViewById(R.id.prgbar_a_news_loading);
        TextView txtToolbarTitle = (TextView) findViewById(R.id.txt_a_news_toolbar_title);
        ImageView imgBack = (ImageView) findViewById(R.id.img_a_news_back);

        txtToolbarTitle.setTypeface(Master.MainFont);

        //light status bar just for marshmallow and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // With no reachable network no request is sent at all, so the progress bar is hidden at
        // once and the offline message shown.
        if (Lib.isNetworkReachable(ActivityNews.this))
            getNews();
        else
            showError("خطا در برقراری ارتباط با اینترنت", R.drawable.ic_cloud_off);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getNews() {
        // The feed is fetched as plain text; turning it into items happens in onResponse, not in a
        // custom request type.
        StringRequest request = new StringRequest(Request.Method.GET, Master.RSS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            UtilityRss handler = new UtilityRss();
                            // The whole response is read from memory through a StringReader.
                            // UtilityRss collects items as the parse events arrive, so its list is
                            // complete only once parse has returned.
                            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(response)), handler);
                            ArrayList<ModelRssItem> news = handler.getRssItemList();
                            // A feed that parses but holds no item shows the no-data message
                            // rather than an empty list.
                            if (news.isEmpty()) {
                                showError("خبری یافت نشد", R.drawable.ic_no_data);
                            } else {
                                // On success only the progress bar is hidden; the list's
                                // visibility is left as it is.
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setLayoutManager(new LinearLayoutManager(ActivityNews.this));
                                recyclerView.setAdapter(new AdapterRss(news));
                            }
                        } catch (Exception e) {
                            // Any exception from building the parser or parsing, such as malformed
                            // XML, shows the same message as a failed request.
                            e.printStackTrace();
                            showError("خطا در دریافت اطلاعات", R.drawable.ic_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showError("خطا در دریافت اطلاعات", R.drawable.ic_error);
            }
        });
        Master.requestQueue.add(request);
    }

    /**
     * This is the common end of every failure path. It hides loading and the list, gives errorInfo
     * the message and the drawable for the icon id, then makes errorInfo visible.
     */
    private void showError(String message, int icon) {
        progressBar.setVisibility(View.GONE);
        errorInfo.initProperites(message, getResources().getDrawable(icon));
        recyclerView.setVisibility(View.GONE);
        errorInfo.setVisibility(View.VISIBLE);
    }
}
