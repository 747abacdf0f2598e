/*
 * Signs a user in through a chain of three asynchronous web calls and, on success, opens
 * DashboardActivity. loginDataChanged validates the input and then calls getUserToken, which shows
 * the progress bar, stores the entered user name and password, and requests a token. A "token
 * generated" reply stores the token and calls getUserLogin. Its success stores profile fields and
 * calls getFTPInfo, which stores storage settings and opens the dashboard. The token passes
 * between steps through AppSharedPreference rather than parameters, so each value must be written
 * before the next step runs. The progress bar is shown once at the start and hidden by whichever
 * step ends the chain.
 */
package com.norroza;

import android.content.Intent;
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.DialogFactory;
import com.norroza.utils.NetworkFactory;
import com.norroza.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import com.bumptech.glide.request.RequestOptions;
import retrofit2.Response;
import okhttp3.ResponseBody;

public class LoginActivity extends AppCompatActivity {
    TextInputLayout tl_username,tl_password;
    /**
     * Holds this same instance, set in the constructor, so the anonymous callbacks and listeners
     * can pass it as Context and Activity without writing LoginActivity.this.
     */
    AppCompatActivity mActivity;
    private final String TAG = LoginActivity.class.getName();
    TextView mTitle;
    Toolbar mToolbar;
    ImageView iv_appLogo;
    TextView tv_appName;
    public LoginActivity() {
        mActivity = this;
    }


    /**
     * Last step of the sign-in chain, called only from getUserLogin's success path. The reply's
     * "Params" object is copied field by field into preferences under the CLOUD_ keys. The
     * dashboard is then started and this screen finished, so it is removed from the back stack.
     */
    private void getFTPInfo(String email, String password){
        if (NetworkFactory.getInstance().isNetworkAvailable(mActivity)) {
            // Besides the fixed arguments shared with the other calls, this request carries the
            // token that getUserToken stored, plus the user's e-mail and password.
            NorroZaApp.getRestClient2().getRestService().getFTPInfo("YOUR_API_KEY",email,password,
                    AppSharedPreference.getPreferences(mActivity, "PrefVC_AuthorizationToken"),
                    "YOUR_API_SECRET",
                    "123").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if(response.body()!=null){
                            // string() consumes the body in one read and it cannot be read again,
                            // so the text is kept in jsonValue.
                            String jsonValue = response.body().string();
                            if(jsonValue!=null){
                                JSONObject jsonObject = new JSONObject(jsonValue);
                                // If "Params" is absent or not an object, optJSONObject returns
                                // null and the following reads throw. The catch block then hides
                                // the progress bar and shows the network-error dialog.
                                JSONObject params = jsonObject.optJSONObject("Params");
                                AppSharedPreference.setPreference(mActivity, "CLOUD_FTP_SERVER",params.optString("URL"));
                                AppSharedPreference.setPreference(mActivity, "CLOUD_FTP_SERVER_USERNAME",params.optString("UserName"));
                                AppSharedPreference.setPreference(mActivity, "CLOUD_FTP_SERVER_PASSWORD",params.optString("Password"));
                                AppSharedPreference.setPreference(mActivity, "CLOUD_FTP_SERVER_FOLDER",params.optString("DefaultFolder"));
                                AppSharedPreference.setPreference(mActivity, "CLOUD_AZURE_CONNECTION_STRING",params.optString("AzureConnectionString"));

                                AppSharedPreference.setPreference(mActivity, "CLOUD_AZURE_ROOTHTTP",params.optString("AzureRootHttp"));
                                // Navigation comes before the progress bar is hidden at the end of
                                // the try. Hiding still runs because startActivity and finish only
                                // schedule the change.
                                Intent intent = new Intent(mActivity,DashboardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                        // Reached both after a successful hand-off and when the body is null. In
                        // the null-body case the chain ends here with no dialog.
                        Utils.hideProgressBar(mActivity);
                    } catch (Exception e){
                        e.printStackTrace();
                        Utils.hideProgressBar(mActivity);
                        DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                                getString(R.string.network_error), getString(R.string.str_ok),false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network or request failure ends the chain with the generic network-error
                    // message.
                    Utils.hideProgressBar(mActivity);
                    DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                            getString(R.string.network_error), getString(R.string.str_ok),false);
                }
            });
        }else {
            // This method is only called after two successful calls, so reaching here means the
            // connection dropped between steps. The progress bar shown by getUserToken is hidden
            // here.
            Utils.hideProgressBar(mActivity);
            DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                    getString(R.string.internet_error), getString(R.string.str_ok),false);
        }

    }
    /**
     *
     *  Method to call to get User Login.
     */
    private void getUserLogin(String username, String password) {
        // Second step, called from getUserToken only after the token was stored, because this
        // request reads it back from preferences. The reply's "Params" holds the user record and a
        // "ProfileRoles" array whose first entry supplies the subscriber and location ids. On
        // success it hands over to getFTPInfo, and the progress bar stays up for that final step.
        if (NetworkFactory.getInstance().isNetworkAvailable(mActivity)) {
            NorroZaApp.getRestClient2().getRestService().userLogin("YOUR_API_KEY",username,password,
                    AppSharedPreference.getPreferences(mActivity, "PrefVC_AuthorizationToken"),
                    "YOUR_API_SECRET",
                    "123").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if(response.body()!=null){
                            String jsonValue = response.body().string();
                            if(jsonValue!=null){
                                JSONObject jsonObject = new JSONObject(jsonValue);
                                JSONObject params = jsonObject.optJSONObject("Params");

                                JSONArray jsonArray_ProfileRoles = params.optJSONArray("ProfileRoles");
                                // getJSONObject(0) throws on an empty array, and a missing array
                                // gives null and throws too. In either case the network-error
                                // dialog appears and the login flag on the next line is never set.
                                JSONObject mJsonObject = jsonArray_ProfileRoles.getJSONObject(0);
                                AppSharedPreference.setBooleanPreferences(mActivity,"PrefVC_LoginStatus",true);

                                //Firebase Analytics
                                Bundle firebaseAnalyticsParams = new Bundle();
                                // The analytics name joins the role entry's FirstName and LastName
                                // with a space, e.g. "A" and "B" give "A B". Missing fields give
                                // empty strings, so the result can be a lone space.
                                firebaseAnalyticsParams.putString("name" ,mJsonObject.optString("FirstName")+" "+mJsonObject.optString("LastName"));
                                firebaseAnalyticsParams.putString("institute_name", AppSharedPreference.getPreferences(mActivity, "PrefVC_InstituteName"));
                                NorroZaApp.getInstance().getmFireBaseAnalytics().logEvent("user_login", firebaseAnalyticsParams);


                                // optInt returns 0 when "Id" is missing or not numeric, so the
                                // stored user id is then "0".
                                AppSharedPreference.setPreference(mActivity, "PrefVC_UserID",String.valueOf(params.optInt("Id")));
                                AppSharedPreference.setPreference(mActivity, "PrefVC_FirstName",params.optString("FirstName"));
                                AppSharedPreference.setPreference(mActivity, "PrefVC_LastName",params.optString("LastName"));
                                AppSharedPreference.setPreference(mActivity, "PrefVC_EmailId",params.optString("Email"));
                                // Subscriber and location ids come from the first role entry,
                                // while the other stored fields come from the top-level Params
                                // object.
                                AppSharedPreference.setPreference(mActivity, "PrefVC_SubscriberId",mJsonObject.optString("SubscriberId"));
                                AppSharedPreference.setPreference(mActivity, "PrefVC_LocationId",mJsonObject.optString("LocationId"));
                                AppSharedPreference.setPreference(mActivity, "PrefVC_ProfileImage",params.optString("ProfileImage"));
                                // The same credentials go on to the last step, and the progress
                                // bar stays visible until getFTPInfo finishes.
                                getFTPInfo(username, password);



                            }
                        } else {
                            // Retrofit gives a null body for non-2xx replies. The chain then ends
                            // here with no dialog.
                            Utils.hideProgressBar(mActivity);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        Utils.hideProgressBar(mActivity);
                        DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                                getString(R.string.network_error), getString(R.string.str_ok),false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Utils.hideProgressBar(mActivity);
                    DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                            getString(R.string.network_error), getString(R.string.str_ok),false);
                }
            });
        }else {
            Utils.hideProgressBar(mActivity);
            DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                    getString(R.string.internet_error), getString(R.string.str_ok),false);
        }


    }

    /**
     * First step, started by loginDataChanged once the input passes validation. The progress bar
     * is only shown when online, so the offline branch below shows its dialog without hiding
     * anything. The user name and password are stored before the request goes out, whatever the
     * outcome.
     */
    private void getUserToken( String username,String password) {

        if (NetworkFactory.getInstance().isNetworkAvailable(mActivity)) {

            Utils.showProgressBar(mActivity);
            AppSharedPreference.setPreference(mActivity,"PrefVC_Password",password);
            AppSharedPreference.setPreference(mActivity,"PrefVC_UserName",username);
            NorroZaApp.getRestClient2().getRestService().getToken("YOUR_API_KEY",username,password,"YOUR_API_SECRET",
                    "123").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if(response.body()!=null){
                            String jsonValue = response.body().string();
                            if(jsonValue!=null) {
                                JSONObject jsonObject = new JSONObject(jsonValue);
                                // getString throws if "Message" is absent, which lands in the
                                // catch. Only the exact, case-sensitive text "token generated"
                                // continues the chain. Any other message is shown to the user as
                                // it is.
                                String code = jsonObject.getString("Message");
                                if(code.equals("token generated")){
                                    JSONObject params = jsonObject.getJSONObject("Params");
                                    String token = params.optString("TokenValue");
                                    // Must be stored before getUserLogin runs, because that call
                                    // and getFTPInfo read the token from preferences rather than
                                    // taking it as a parameter.
                                    AppSharedPreference.setPreference(mActivity, "PrefVC_AuthorizationToken",token);
                                    getUserLogin(username,password);
                                }else {
                                    DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                                            code, getString(R.string.str_ok),false);
                                    Utils.hideProgressBar(mActivity);
                                }
                            }
                        } else {
                            // A null body, as with a non-2xx reply, is reported like a network
                            // error.
                            Utils.hideProgressBar(mActivity);
                            DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                                    getString(R.string.network_error), getString(R.string.str_ok),false);
                        }


                    } catch (Exception e){
                        e.printStackTrace();
                        Utils.hideProgressBar(mActivity);
                        DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                                getString(R.string.network_error), getString(R.string.str_ok),false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Utils.hideProgressBar(mActivity);
                    DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                            getString(R.string.network_error), getString(R.string.str_ok),false);
                }
            });
        }else {
            DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                    getString(R.string.internet_error), getString(R.string.str_ok),false);
        }

    }

    /**
     * Only the trimmed length is checked, but the untrimmed password is what gets sent. "abc12" (5
     * chars) fails and "abc123" passes. "  abc12  " still fails, because spaces at the ends do not
     * count.
     */
    private boolean isPasswordValid(String password) {
        return password != null && password.trim().length() > 5;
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

    /**
     * Acts as the submit step for both the login button and the keyboard's Done action. Checks run
     * in order and stop at the first failure with one dialog. Only input passing both checks
     * starts the web calls. The caller trims the user name but not the password.
     */
    public void loginDataChanged(String username,String password) {
        if (!isUserNameValid(username)) {
            DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                    getString(R.string.invalid_username), getString(R.string.str_ok),false);
        } else if (!isPasswordValid(password)) {
            DialogFactory.getInstance().showAlertDialog(mActivity,"",0,
                    getString(R.string.invalid_password), getString(R.string.str_ok),false);
        } else {
            getUserToken(username,password);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The toolbar's own title is turned off and the custom toolbar_title view shows "Login"
        // instead. The Up arrow enabled here is handled in onOptionsItemSelected.
        mToolbar = findViewById(R.id.toolbar);
        mTitle = mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mTitle.setText("Login");

        tv_appName = findViewById(R.id.tv_appName);
        iv_appLogo = findViewById(R.id.iv_appLogo);
        // Institute name and logo come from preferences and are each applied only when non-empty,
        // so one can appear without the other. Otherwise the layout's defaults stay.
        if(!AppSharedPreference.getPreferences(mActivity, "PrefVC_InstituteName").isEmpty()){
            tv_appName.setText(AppSharedPreference.getPreferences(mActivity, "PrefVC_InstituteName").trim());
        }

        if(!AppSharedPreference.getPreferences(mActivity, "PrefVC_InstituteLogo").isEmpty()){
            // A spinning circle shows while the logo loads, and R.drawable.biglogo replaces it if
            // loading fails.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(mActivity);
            circularProgressDrawable.setStrokeWidth(10f);
            circularProgressDrawable.setCenterRadius(35f);
            circularProgressDrawable.start();
            RequestOptions options = new RequestOptions();
            options.placeholder(circularProgressDrawable);
            options.error(R.drawable.biglogo);
            options.priority(Priority.HIGH);

            RequestManager requestManager = Glide.with(mActivity);
            // The options are applied as the manager's defaults before load, so they take effect
            // for this request.
            requestManager.applyDefaultRequestOptions(options);
            requestManager.load(AppSharedPreference.getPreferences(mActivity, "PrefVC_InstituteLogo")).into(iv_appLogo);
        }

        tl_username = findViewById(R.id.tl_username);
        tl_password = findViewById(R.id.tl_password);
        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        final AppCompatButton loginButton = findViewById(R.id.login);
        final AppCompatButton registerButton = findViewById(R.id.register);

        registerButton.setVisibility(View.GONE);
        // Any edit in either field clears the error state of both input layouts.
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
                tl_username.setErrorEnabled(false);
                tl_password.setErrorEnabled(false);
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the password field submits just like the login button. Returning false
                // leaves the action unconsumed, so the keyboard's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginDataChanged(usernameEditText.getText().toString().trim(),
                            passwordEditText.getText().toString());
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDataChanged(usernameEditText.getText().toString().trim(),
                        passwordEditText.getText().toString());
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes along the name and logo extras this screen was started with.
                Intent intent = new Intent(mActivity,RegistrationActivity.class);
                intent.putExtra("name",getIntent().getStringExtra("name"));
                intent.putExtra("logo",getIntent().getStringExtra("logo"));
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Java matches case labels regardless of their order, so the default placed first does not
        // hide the home case.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home: // Respond to the action bar's Up/Home button
                // Up does not just finish here. It calls AppSharedPreference.clearPreference,
                // opens ScannerActivity, then closes this screen.
                AppSharedPreference.clearPreference(mActivity);
                Intent intent = new Intent(mActivity,ScannerActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
    }
}
