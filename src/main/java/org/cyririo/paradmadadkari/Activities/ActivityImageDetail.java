/*
 * Shows a single image whose address comes from the IMAGE_URL extra, with "~" replaced by
 * Master.PARAD_URL, plus an optional caption from IMAGE_TITLE. Glide loads the image into the
 * view, and its listener hides the spinner or shows an error. The first loaded drawable is kept so
 * that onConfigurationChanged can set it on the view again. A missing network connection, missing
 * extras or a failed load hide the views and show a bottom error message.
 */
package org.cyririo.paradmadadkari.Activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class ActivityImageDetail extends AppCompatActivity {

    private RelativeLayout mainLayout;
    private ImageView imgShowed;
    private ProgressBar prgLoading;
    private TextView txtImageTitle;
    /**
     * First image Glide delivered; null until a load succeeds, and later results do not replace
     * it.
     */
    private GlideDrawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        mainLayout = findViewById(R.id.layout_a_imageDetail_main);
        imgShowed = findViewById(R.id.img_a_imageDetail);
        prgLoading = findViewById(R.id.prgbar_a_imageDetail);
        txtImageTitle = findViewById(R.id.txt_a_imageDetail_imageTitle);
        // Master.MainFont is applied to the caption here, since the view is not passed through
        // Lib.persianize.
        txtImageTitle.setTypeface(Master.MainFont);

        if (Lib.isNetworkReachable(ActivityImageDetail.this)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("IMAGE_URL")) {
                    String strImageURL = bundle.getString("IMAGE_URL").replace("~",
                            Master.PARAD_URL);

                    Glide.with(ActivityImageDetail.this).load(strImageURL).listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            prgLoading.setVisibility(View.INVISIBLE);
                            imgShowed.setVisibility(View.INVISIBLE);
                            txtImageTitle.setVisibility(View.INVISIBLE);

                            Lib.bottomErrorMessage(mainLayout, "خطا در دریافت اطلاعات");

                            // Returning false lets Glide go on with its usual failure handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only the first resource is kept, so later deliveries, such as from
                            // cache, do not replace the stored drawable.
                            if (drawable == null) drawable = resource;

                            prgLoading.setVisibility(View.INVISIBLE);

                            // Returning false leaves Glide to set the image into imgShowed itself.
                            return false;
                        }
                    }).into(imgShowed);
                } else {
                    prgLoading.setVisibility(View.INVISIBLE);
                    imgShowed.setVisibility(View.INVISIBLE);
                    txtImageTitle.setVisibility(View.INVISIBLE);

                    Lib.bottomErrorMessage(mainLayout, "خطا در دریافت اطلاعات");
                }

                // This check runs whether or not IMAGE_URL was present, so a caption can become
                // visible again after the else branch above hid it.
                if (bundle.containsKey("IMAGE_TITLE")) {
                    txtImageTitle.setText(Lib.persianNumber(bundle.getString("IMAGE_TITLE")));
                    txtImageTitle.setVisibility(View.VISIBLE);
                }
            } else {
                prgLoading.setVisibility(View.INVISIBLE);
                imgShowed.setVisibility(View.INVISIBLE);
                txtImageTitle.setVisibility(View.INVISIBLE);

                Lib.bottomErrorMessage(mainLayout, "خطا در دریافت اطلاعات");
            }
        } else {
            prgLoading.setVisibility(View.INVISIBLE);
            // In this branch the image view is not hidden, unlike the other error paths.
            txtImageTitle.setVisibility(View.INVISIBLE);

            Lib.bottomErrorMessage(mainLayout, "خطا در برقراری ارتباط با اینترنت");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The view is refilled only once a load has succeeded; before that the spinner and view
        // stay as they are.
        if (drawable != null) {
            prgLoading.setVisibility(View.INVISIBLE);

            imgShowed.setImageDrawable(drawable);
        }
    }
}
