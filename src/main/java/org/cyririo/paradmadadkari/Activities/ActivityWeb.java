/*
 * Shows a web page in a WebView with JavaScript turned on, choosing the address from the launching
 * intent's extras. A LINK extra is loaded as given. Without one, a BRANCH_ID extra from 1 to 16
 * selects one of sixteen fixed map-search addresses, each a latitude,longitude query.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.cyririo.paradmadadkari.R;

public class ActivityWeb extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.webView_a_web);

        // JavaScript is off by default in a WebView, and pages such as the map-search results may
        // need it to render properly.
        webView.getSettings().setJavaScriptEnabled(true);

        Bundle extras = getIntent().getExtras();
        // If the intent carries no extras, nothing is loaded and the WebView stays blank.
        if (extras != null) {
            // LINK takes precedence: if both extras are present, BRANCH_ID is ignored.
            if (extras.containsKey("LINK"))
                webView.loadUrl(extras.getString("LINK"));
            else if (extras.containsKey("BRANCH_ID")) {
                // Each id from 1 to 16 maps to its own fixed query, e.g. BRANCH_ID 3 loads the
                // query ending 12.100003,45.100003; any other id matches no case, so nothing is
                // loaded.
                switch (extras.getInt("BRANCH_ID")) {
                    case 1:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100001,45.100001");
                        break;
                    case 2:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100002,45.100002");
                        break;
                    case 3:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100003,45.100003");
                        break;
                    case 4:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100004,45.100004");
                        break;
                    case 5:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100005,45.100005");
                        break;
                    case 6:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100006,45.100006");
                        break;
                    case 7:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100007,45.100007");
                        break;
                    case 8:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100008,45.100008");
                        break;
                    case 9:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100009,45.100009");
                        break;
                    case 10:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100010,45.100010");
                        break;
                    case 11:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100011,45.100011");
                        break;
                    case 12:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100012,45.100012");
                        break;
                    case 13:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100013,45.100013");
                        break;
                    case 14:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100014,45.100014");
                        break;
                    case 15:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100015,45.100015");
                        break;
                    case 16:
                        webView.loadUrl("https://www.google.com/maps/search/?api=1&query=12.100016,45.100016");
                        break;
                }
            }
        }
    }
}
