/*
 * Collects an applicant name, an 11-character phone and an address, validates them in a fixed
 * order, and POSTs them as JSON to Master.POST_GHOLAK_REQUEST through the Volley queue held in
 * Master. Two text watchers rewrite the phone and address fields through Lib.persianNumber as the
 * user types, and each guards against its own re-entry. While a request is in flight the submit
 * button is hidden and a progress bar is shown. The response or error listener restores the view,
 * and a reply that is non-null and not the text "null" counts as success and closes the screen
 * after 800 ms.
 */
package org.cyririo.paradmadadkari.Activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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

public class ActivityGholakRequest extends AppCompatActivity {

	LinearLayout mainLayout;
	EditText edtApplicant, edtPhone, edtAddress;
	Button btnRequest;
	ProgressBar prgLoading;
	ImageView imgBack;

	RequestQueue requestQueue;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gholak_request);

		mainLayout = findViewById(R.id.layout_a_gholakRequest_main);
		edtApplicant = findViewById(R.id.edt_a_gholakRequest_applicant);
		edtPhone = findViewById(R.id.edt_a_gholakRequest_phone);
		edtAddress = findViewById(R.id.edt_a_gholakRequest_address);
		btnRequest = findViewById(R.id.btn_a_gholakRequest_request);
		prgLoading = findViewById(R.id.prgbar_a_gholakRequest);
		imgBack = findViewById(R.id.img_a_gholakRequest_back);

		Lib.persianize(mainLayout);

		// The queue is borrowed from Master, not created here; this screen only adds to it and
		// never stops or cancels it.
		requestQueue = Master.requestQueue;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		// The length filter caps input at 11 characters, the same number the submit handler
		// requires exactly, so a phone that passes must be typed to the full cap.
		edtPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		edtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				try {
					// Removing the watcher before setText stops the rewrite from firing
					// afterTextChanged again, which would otherwise recurse on every edit. The
					// catch block re-adds the watcher so a failure does not leave the field
					// unwatched.
					edtPhone.removeTextChangedListener(this);
					String mobileNumString = edtPhone.getText().toString();
					if (mobileNumString != null && !mobileNumString.equals("")) {
						edtPhone.setText(Lib.persianNumber(mobileNumString));
						// After setText the cursor is moved to the end of the new text so typing
						// continues after the last character.
						edtPhone.setSelection(edtPhone.getText().toString().length());
					}
					edtPhone.addTextChangedListener(this);
				} catch (Exception ex) {
					ex.printStackTrace();
					edtPhone.addTextChangedListener(this);
				}
			}
		});
		edtAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				try {
					// This uses the same remove, rewrite and restore pattern as the phone watcher.
					// Because the cursor is always put at the end, an edit in the middle of the
					// address moves the caret to the end.
					edtAddress.removeTextChangedListener(this);
					String address = edtAddress.getText().toString();
					if (address != null && !address.equals("")) {
						edtAddress.setText(Lib.persianNumber(address));
						edtAddress.setSelection(edtAddress.getText().toString().length());
					}
					edtAddress.addTextChangedListener(this);
				} catch (Exception ex) {
					ex.printStackTrace();
					edtAddress.addTextChangedListener(this);
				}
			}
		});

		btnRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run in a fixed order and only the first failing one is reported:
				// network, applicant, phone present, phone exactly 11 characters after trimming,
				// then address. For example, a 10-character phone gets the length message even
				// when the address is also empty.
				if (Lib.isNetworkReachable(ActivityGholakRequest.this)) {
					if (!edtApplicant.getText().toString().trim().isEmpty()) {
						if (!edtPhone.getText().toString().trim().isEmpty()) {
							if (edtPhone.getText().toString().trim().length() == 11) {
								if (!edtAddress.getText().toString().trim().isEmpty()) {
									// Hiding the button before enqueueing keeps a second tap from
									// sending a duplicate request while this one is pending.
									btnRequest.setVisibility(View.GONE);
									prgLoading.setVisibility(View.VISIBLE);
									JSONObject jsonObject = new JSONObject();
									try {
										// The sender's mobile comes from the saved "user_mobile"
										// preference and defaults to an empty string when it is
										// absent. State is always sent as false.
										jsonObject.put("Mobile", Master.preferences.getString("user_mobile", ""));
										jsonObject.put("Applicant", edtApplicant.getText().toString().trim());
										jsonObject.put("Phone", edtPhone.getText().toString().trim());
										jsonObject.put("Address", edtAddress.getText().toString().trim());
										jsonObject.put("State", false);
										final String requestBody = jsonObject.toString();
										StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.POST_GHOLAK_REQUEST,
												new Response.Listener<String>() {
													@Override
													public void onResponse(String response) {
														prgLoading.setVisibility(View.GONE);
														// Volley hands over the raw body as a string, and a
														// literal "null" body is treated like a failure. In
														// that branch the button comes back so the user can
														// retry.
														if (response != null && !"null".equals(response)) {
															Lib.bottomInfoMessage(mainLayout, "درخواست شما با موفقیت ثبت شد");
															// The 800 ms delay leaves the success message on
															// screen briefly before finish() closes the
															// activity.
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
											// getBody is overridden so the body is the JSON text
											// encoded as UTF-8, rather than the form built from
											// getParams that StringRequest uses by default.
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
										// The policy is a 60000 ms timeout, 0 retries and a
										// backoff multiplier of 1. That gives a single attempt
										// that fails after one minute without an answer, so the
										// server is never posted the same request twice.
										stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
										requestQueue.add(stringRequest);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Lib.bottomErrorMessage(mainLayout, "آدرس وارد نشده است");
								}
							} else {
								Lib.bottomErrorMessage(mainLayout, "تلفن باید 11 شماره باشد");
							}
						} else {
							Lib.bottomErrorMessage(mainLayout, "تلفن وارد نشده است");
						}
					} else {
						Lib.bottomErrorMessage(mainLayout, "متقاضی مشخص نشده است");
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
