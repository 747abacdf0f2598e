/*
 * Collects a first name, last name, e-mail and a repeat of the e-mail, checks them and sends them
 * as a sign-up request. Both the continue button and the keyboard's Done on the last field call
 * registrationDataChanged. It shows a dialog for the first failed check, or else calls
 * getUserRegistration. That method posts the three values and shows the server's message. If the
 * reply carried a "Params" object, the screen closes when the user taps OK.
 */
package com.norroza;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.DialogFactory;
import com.norroza.utils.NetworkFactory;
import com.norroza.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import com.bumptech.glide.request.RequestOptions;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {
    TextInputLayout tl_firstName, tl_lastName, tl_email, tl_confirmEmail;
    /**
     * Holds this same instance, set in the constructor, so the anonymous callbacks can pass it as
     * Context and Activity.
     */
    AppCompatActivity mActivity;
    private final String TAG = RegistrationActivity.class.getName();
    TextView mTitle;
    ImageView iv_appLogo;
    TextView tv_appName;
    Toolbar mToolbar;

    public RegistrationActivity() {
        mActivity = this;
    }

    private boolean isUserNameValid(String username) {
        if (username == null) {
            return false;
        }
        if (username.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return !username.trim().isEmpty();
        }
    }

    public void registrationDataChanged(String firstName, String lastName, String email, String confirmEmail) {
        if (firstName.isEmpty()) {
            DialogFactory.getInstance().showAlertDialog(mActivity, "", 0,
                    getString(R.string.invalid_firstName), getString(R.string.str_ok), false);
        } else if (lastName.isEmpty()) {
            DialogFactory.getInstance().showAlertDialog(mActivity, "", 0,
                    getString(R.string.invalid_lastName), getString(R.string.str_ok), false);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DialogFactory.getInstance().showAlertDialog(mActivity, "", 0,
                    getString(R.string.invalid_username), getString(R.string.str_ok), false);
        } else if (!email.equals(confirmEmail)) {

            DialogFactory.getInstance().showAlertDialog(mActivity, "", 0,
                    getString(R.string.invalid_confirmEmail), getString(R.string.str_ok), false);

        } else {
            getUserRegistration(firstName, lastName, email);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        mToolbar = findViewById(R.id.toolbar);
        mTitle = mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mTitle.setText("Register");

        tv_appName = findViewById(R.id.tv_appName);
        iv_appLogo = findViewById(R.id.iv_appLogo);
        // Unlike the login screen, name and logo are applied only as a pair. Both stored values
        // must be non-empty, otherwise neither is applied and the layout defaults remain.
        if (!AppSharedPreference.getPreferences(this, "PrefVC_InstituteName").isEmpty() &&
                !AppSharedPreference.getPreferences(this, "PrefVC_InstituteLogo").isEmpty()) {
            tv_appName.setText(AppSharedPreference.getPreferences(this, "PrefVC_InstituteName").trim());

            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(mActivity);
            circularProgressDrawable.setStrokeWidth(10f);
            circularProgressDrawable.setCenterRadius(35f);
            circularProgressDrawable.start();
            // The placeholder spinner and the R.drawable.biglogo error image become the manager's
            // defaults before the load, so they apply to it. No priority is set here.
            RequestOptions options = new RequestOptions();
            options.placeholder(circularProgressDrawable);
            options.error(R.drawable.biglogo);

            RequestManager requestManager = Glide.with(mActivity);
            requestManager.applyDefaultRequestOptions(options);
            requestManager.load(AppSharedPreference.getPreferences(this, "PrefVC_InstituteLogo")).into(iv_appLogo);
        }

        tl_firstName = findViewById(R.id.tl_firstName);
        tl_lastName = findViewById(R.id.tl_lastName);
        tl_email = findViewById(R.id.tl_email);
        tl_confirmEmail = findViewById(R.id.tl_confirmEmail);
        final EditText first_name = findViewById(R.id.first_name);
        final EditText last_name = findViewById(R.id.last_name);
        final EditText email = findViewById(R.id.email);
        final EditText confirm_email = findViewById(R.id.confirm_email);
        final AppCompatButton tv_continue = findViewById(R.id.tv_continue);

        // Editing any of the four fields clears the error state on all four layouts.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                tl_firstName.setErrorEnabled(false);
                tl_lastName.setErrorEnabled(false);
                tl_email.setErrorEnabled(false);
                tl_confirmEmail.setErrorEnabled(false);
            }
        };
        first_name.addTextChangedListener(afterTextChangedListener);
        last_name.addTextChangedListener(afterTextChangedListener);
        email.addTextChangedListener(afterTextChangedListener);
        confirm_email.addTextChangedListener(afterTextChangedListener);
        confirm_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the confirmation field runs the continue button's own click handler
                // through performClick. Returning false leaves the editor action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tv_continue.performClick();
                }
                return false;
            }
        });
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every field is trimmed before validation and before sending, so leading or
                // trailing spaces never reach the request.
                registrationDataChanged(first_name.getText().toString().trim(),
                        last_name.getText().toString().trim(),
                        email.getText().toString().trim(),
                        confirm_email.getText().toString().trim());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The default label placed first does not hide the home case, since Java matches labels
        // regardless of order. Up simply closes this screen, returning to whatever activity lies
        // beneath it.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home: // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
    }

    /**
     * Sends the sign-up to the institute's web service and shows its answer. The screen closes
     * once the sign-up was accepted.
     */
    private void getUserRegistration(String firstName, String lastName, String email) {
        // When offline, only a dialog is shown and the progress bar is never raised.
        if (NetworkFactory.getInstance().isNetworkAvailable(mActivity)) {
            Utils.showProgressBar(mActivity);
            // LinkedHashMap keeps insertion order, so any iteration over it yields FirstName,
            // LastName, Email in that order.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("FirstName", firstName);
            params.put("LastName", lastName);
            params.put("Email", email);
            NorroZaApp.getRestClient2().getRestService().getUserRegistration("YOUR_API_KEY", "YOUR_API_SECRET", "123", params)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Hidden before parsing, so the spinner goes away even if the parsing
                            // below throws.
                            Utils.hideProgressBar(mActivity);
                            try {
                                if (response.body() != null) {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    // Success is judged only by the presence of a "Params" object.
                                    // A reply with a Message and Params closes the screen after
                                    // OK, while one with only a Message keeps the form open.
                                    // optJSONObject also yields null when Params is JSON null or
                                    // not an object.
                                    final boolean registered = jsonObject.optJSONObject("Params") != null;
                                    DialogFactory.getInstance().showAlertDialog(mActivity, "", 0,
                                            jsonObject.optString("Message"), getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (registered) {
                                                        finish();
                                                    }
                                                }
                                            }, false);
                                }
                            } catch (Exception e) {
                                // A body that is not valid JSON is only logged. The progress bar
                                // is already hidden and no dialog appears.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Utils.hideProgressBar(mActivity);
                            // A network or request failure hides the spinner and shows the generic
                            // network-error message. The form stays open for another try.
                            DialogFactory.getInstance().showAlertDialog(mActivity, "", 0,
                                    getString(R.string.network_error), getString(R.string.str_ok), false);
                        }
                    });
        } else {
            DialogFactory.getInstance().showAlertDialog(mActivity, "", 0,
                    getString(R.string.internet_error), getString(R.string.str_ok), false);
        }
    }
}
