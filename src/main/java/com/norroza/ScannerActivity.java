/*
 * Registration screen where the user enters a registration key, sent with the device's ANDROID_ID
 * and local IP address to the QR scan endpoint. On a match, the first returned customer's web
 * service URL, logo, name, product type, forgot-password value, school id and the key itself are
 * saved to shared preferences. The secondary REST client is then rebuilt on that URL, an analytics
 * event is logged, and LoginActivity replaces this screen. Errors and empty results are shown
 * through invalidQRCode, which leaves the user here to try again. A five-row horizontal grid of
 * grades from GradesAdapter is also shown.
 */
package com.norroza;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.adapters.GradesAdapter;
import com.norroza.model.namelogo.GetNameLogo;
import com.norroza.model.qrscan.QRScan;
import com.norroza.rest.RestClient;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.DialogFactory;
import com.norroza.utils.NetworkFactory;
import com.norroza.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScannerActivity extends AppCompatActivity {
    AppCompatActivity mActivity = ScannerActivity.this;
    private final String TAG = ScannerActivity.class.getName();
    AppCompatTextView tv_continue;
    EditText et_registration_key;
    /**
     * Both are filled once in onCreate and sent with every scan request.
     */
    String IP, device_ID;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        RecyclerView rv_delivery_grade = findViewById(R.id.rv_delivery_grade);
        rv_delivery_grade.setHasFixedSize(true);
        // With HORIZONTAL orientation, the span count of 5 sets the number of rows, and items flow
        // into further columns.
        GridLayoutManager mLayoutmanager = new GridLayoutManager(mActivity, 5, GridLayoutManager.HORIZONTAL, false);
        rv_delivery_grade.setLayoutManager(mLayoutmanager);
        rv_delivery_grade.setAdapter(new GradesAdapter(mActivity));

        et_registration_key = findViewById(R.id.et_registration_key);
        tv_continue = findViewById(R.id.tv_continue);
        et_registration_key.setText("");

        // Settings.Secure.ANDROID_ID is sent as the device identifier in the scan request.
        device_ID = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);


        TextWatcher mTextEditorWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        et_registration_key.addTextChangedListener(mTextEditorWatcher);
        et_registration_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action follows the same path as tapping continue; returning
                // false leaves the action unconsumed, so its default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tv_continue.performClick();
                    return false;
                }
                return false;
            }
        });

        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed key is both checked and sent, so a key of only spaces is treated as
                // empty and shows the prompt.
                if (et_registration_key.getText().toString().trim().length() == 0) {
                    DialogFactory.getInstance().showAlertDialog(mActivity, "", 0,
                            getString(R.string.prompt_registration_key_error), getString(R.string.str_ok), false);
                } else {
                    getQRScanAPI(et_registration_key.getText().toString().trim());
                }
            }
        });

        // Read once at creation; when the helper returns null, a fixed address is sent instead.
        IP = Utils.getLocalIpAddress();
        if (IP == null) {
            IP = "192.168.133.101";
        }
    }

    /**
     * Fetches the institute name and logo through the secondary REST client, saves both to
     * preferences and opens LoginActivity; a null body only hides the progress bar.
     */
    private void getInstituteLogoName() {
        if (NetworkFactory.getInstance().isNetworkAvailable(mActivity)) {
            Utils.showProgressBar(mActivity);
            NorroZaApp.getRestClient2().getRestService().qrInstituteLogoName("1234", "YOUR_APP_TOKEN")
                    .enqueue(new Callback<GetNameLogo>() {
                        @Override
                        public void onResponse(Call<GetNameLogo> call, Response<GetNameLogo> response) {
                            try {
                                if (response.body() != null) {
                                    AppSharedPreference.setPreference(mActivity, "PrefVC_InstituteName", response.body().getNameLogoResult().getInstituteName().trim());
                                    AppSharedPreference.setPreference(mActivity, "PrefVC_InstituteLogo", response.body().getNameLogoResult().getClientLogo());
                                    Intent i = new Intent(ScannerActivity.this, LoginActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                                Utils.hideProgressBar(mActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<GetNameLogo> call, Throwable t) {
                            Utils.hideProgressBar(mActivity);
                            invalidQRCode(getString(R.string.network_error));
                        }
                    });
        } else {
            invalidQRCode(getString(R.string.internet_error));
        }
    }


    /**
     * Shows the message in a single-button alert whose click listener does nothing, so the user
     * stays on this screen to retry.
     */
    public void invalidQRCode(String message) {
        try {
            DialogFactory.getInstance().showAlertDialog(mActivity, "",
                    0, message,
                    getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getQRScanAPI(String strRegistrationKey) {
        if (NetworkFactory.getInstance().isNetworkAvailable(mActivity)) {
            Utils.showProgressBar(mActivity);
            // Sends the entered key, device_ID and IP together with fixed header and client
            // values; the response maps to QRScan.
            NorroZaApp.getRestClient().getRestService().qrScan("YOUR_API_KEY", "application/json; charset=UTF-8", "1", "123", "YOUR_APP_TOKEN", IP, "capture", "android", strRegistrationKey, device_ID)
                    .enqueue(new Callback<QRScan>() {
                        @Override
                        public void onResponse(Call<QRScan> call, Response<QRScan> response) {
                            try {
                                if (response.body() != null) {
                                    // An empty customer list means the key matched nothing;
                                    // otherwise only the first customer is used.
                                    if (!response.body().getCustomers().isEmpty()) {
                                        AppSharedPreference.setPreference(mActivity, "PrefVC_CustomerID", String.valueOf(response.body().getCustomers().get(0).getCustomerId()));
                                        // Stored with a trailing slash so paths can be appended:
                                        // "host/api" is saved as "host/api/", while "host/api/" is
                                        // kept as is.
                                        AppSharedPreference.setPreference(mActivity, "PrefVC_WebServiceURL", response.body().getCustomers().get(0).getWebServiceURL().endsWith("/") ? response.body().getCustomers().get(0).getWebServiceURL() : response.body().getCustomers().get(0).getWebServiceURL() + "/");
                                        AppSharedPreference.setPreference(mActivity, "PrefVC_InstituteLogo", response.body().getCustomers().get(0).getLogoPath());
                                        AppSharedPreference.setPreference(mActivity, "PrefVC_InstituteName", response.body().getCustomers().get(0).getName());
                                        // intValue() unboxes the product type, so a null value
                                        // throws and is reported through the catch below as a
                                        // network error.
                                        AppSharedPreference.setPreference(mActivity, "PrefVC_ProductType", response.body().getCustomers().get(0).getProductType().intValue());
                                        AppSharedPreference.setPreference(mActivity, "PrefVC_ForgotPassword", response.body().getCustomers().get(0).getForgorPassword());
                                        AppSharedPreference.setPreference(mActivity, "PrefVC_SchoolId", response.body().getCustomers().get(0).getSchoolId());
                                        AppSharedPreference.setPreference(mActivity, "PrefVC_RegistrationCode", strRegistrationKey);
                                        // Rebuilt after the URL is saved, so later calls through
                                        // the secondary client go to this customer's service.
                                        NorroZaApp.restClient2 = new RestClient(getApplicationContext(), AppSharedPreference.getPreferences(mActivity, "PrefVC_WebServiceURL"), true);

                                        Bundle bundleRegister = new Bundle();
                                        bundleRegister.putString("institute_name", AppSharedPreference.getPreferences(mActivity, "PrefVC_InstituteName"));
                                        NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("institute_login", bundleRegister);

                                        Intent i = new Intent(ScannerActivity.this, LoginActivity.class);
                                        startActivity(i);
                                        finish();
                                        Utils.hideProgressBar(mActivity);
                                    } else {
                                        Utils.hideProgressBar(mActivity);
                                        invalidQRCode(getString(R.string.invalid_valid_registration));
                                    }
                                } else {
                                    // A null body, as Retrofit returns for a non-success HTTP
                                    // response, is reported as a network error.
                                    Utils.hideProgressBar(mActivity);
                                    invalidQRCode(getString(R.string.network_error));
                                }
                            } catch (Exception e) {
                                // Any exception while reading the customer fields hides the bar
                                // and shows the network-error message.
                                e.printStackTrace();
                                Utils.hideProgressBar(mActivity);
                                invalidQRCode(getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailure(Call<QRScan> call, Throwable t) {
                            Utils.hideProgressBar(mActivity);
                            invalidQRCode(getString(R.string.network_error));
                        }
                    });
        } else {
            invalidQRCode(getString(R.string.internet_error));
        }
    }
}
