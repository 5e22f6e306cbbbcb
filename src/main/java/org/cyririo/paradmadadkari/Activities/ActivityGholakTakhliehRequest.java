/*
 * Sends one Gholak number as a JSON POST to Master.POST_GHOLAK_TAKHLIEH_REQUEST through the Volley
 * queue kept in Master, together with the saved user mobile and a State of false. The submit
 * handler checks that the network is reachable and the number is non-empty, then swaps the button
 * for a progress bar. The response or error listener swaps them back. A non-null reply other than
 * the text "null" is taken as success and closes the screen after 800 ms; any other outcome
 * re-shows the button so the user can try again.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGholakTakhliehRequest extends AppCompatActivity {
	RelativeLayout mainLayout;
	EditText edtGholakNumber;
	Button btnRequest;
	ProgressBar prgLoading;
	ImageView imgBack;

	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gholak_takhlieh_request);

		mainLayout = findViewById(R.id.layout_a_gholakTakhliehRequest_main);
		edtGholakNumber = findViewById(R.id.edt_a_gholakTakhliehRequest_golakNumber);
		btnRequest = findViewById(R.id.btn_a_gholakTakhliehRequest_request);
		prgLoading = findViewById(R.id.prgbar_a_gholakTakhliehRequest);
		imgBack = findViewById(R.id.img_a_gholakTakhliehRequest_back);

		Lib.persianize(mainLayout);

		// The shared queue from Master is used as is; this screen never cancels what it adds.
		requestQueue = Master.requestQueue;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		btnRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only two checks run, and only the first failure is reported: network first, then
				// a non-empty trimmed number. The number's format and length are not checked here.
				if (Lib.isNetworkReachable(ActivityGholakTakhliehRequest.this)) {
					if (!edtGholakNumber.getText().toString().trim().isEmpty()) {
						// Hiding the button while the request is pending keeps repeated taps from
						// submitting duplicates.
						btnRequest.setVisibility(View.GONE);
						prgLoading.setVisibility(View.VISIBLE);
						JSONObject jsonObject = new JSONObject();
						try {
							// The mobile falls back to an empty string when the "user_mobile"
							// preference has never been saved.
							jsonObject.put("Mobile", Master.preferences.getString("user_mobile", ""));
							jsonObject.put("GholakNumber", edtGholakNumber.getText().toString().trim());
							jsonObject.put("State", false);
							final String requestBody = jsonObject.toString();
							StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.POST_GHOLAK_TAKHLIEH_REQUEST,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											prgLoading.setVisibility(View.GONE);
											// A literal "null" body counts as failure, as does a
											// null response. Both re-show the button so another
											// attempt is possible.
											if (response != null && !"null".equals(response)) {
												Lib.bottomInfoMessage(mainLayout, "درخواست شما با موفقیت ثبت شد");
												Master.HANDLER.postDelayed(new Runnable() {
													@Override
													public void run() {
														finish();
													}
												}, 800);
											} else {
												btnRequest.setVisibility(View.VISIBLE);
												Lib.bottomErrorMessage(mainLayout, "درخواست شما ثبت نشد");
											}
										}
									}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									btnRequest.setVisibility(View.VISIBLE);
									prgLoading.setVisibility(View.GONE);
									error.printStackTrace();
									Lib.bottomErrorMessage(mainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
								}
							}) {
								// The JSON text is sent as UTF-8 bytes instead of the getParams
								// form body. The content type below declares it as JSON to the
								// server.
								public byte[] getBody() throws AuthFailureError {
									try {
										return requestBody == null ? null : requestBody.getBytes("utf-8");
									} catch (UnsupportedEncodingException uee) {
										return null;
									}
								}

								@Override
								public String getBodyContentType() {
									return "application/json; charset=utf-8";
								}
							};
							// One attempt with a 60 s timeout and no retries, so a slow server
							// cannot receive the same request twice.
							stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
							requestQueue.add(stringRequest);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Lib.bottomErrorMessage(mainLayout, "شماره قلک وارد نشده است");
					}
				} else {
					Lib.bottomErrorMessage(mainLayout, "خطا در برقراری ارتباط با اینترنت");
				}
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}
}
