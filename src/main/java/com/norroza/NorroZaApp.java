/*
 * Keeps one process-wide instance, reached through getInstance, with public fields that screens
 * and the upload service read and write directly, such as upload flags, the video list and the
 * notification id. The two REST clients are built lazily on first use: one from a string resource,
 * the other from the web service URL saved in shared preferences. getQRScanAPI asks the
 * registration service about a stored key again. On a non-empty answer it rewrites the saved
 * customer settings and replaces the second client, so later calls go to the new URL. mInstance is
 * set in onCreate, so the static getters depend on onCreate having run.
 */
package com.norroza;

import android.app.Application;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norroza.customviews.ImageViewDialog;
import com.norroza.model.M_Video;
import com.norroza.model.qrscan.QRScan;
import com.norroza.network_utils.ConnectivityReceiver;
import com.norroza.rest.RestClient;
import com.norroza.service.MyService;
import com.norroza.service.VideoManager;
import com.norroza.utils.AppSharedPreference;
import com.norroza.utils.NetworkFactory;
import com.norroza.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the state the screens and the upload service share, and the two REST clients: the
 * registration service and the institute's web service.
 */
public class NorroZaApp extends Application {

    private static NorroZaApp mInstance;
    /**
     * Created lazily by getRestClient; onCreate clears it, so each process starts without one.
     */
    private static RestClient restClient;
    /**
     * Public so other code can replace or clear it. getQRScanAPI swaps it when a new URL arrives,
     * and getRestClient2 rebuilds it when it is null.
     */
    public static RestClient restClient2;
    /**
     * Static, so the flag lasts for the process rather than for any one screen.
     */
    public static boolean splash_came;

    public boolean isTablet;
    public boolean playback;
    public boolean upload_in_progress;
    public boolean fileUploaded;
    public long upSpeed;
    public MyService myService;
    public VideoManager mVideoManager;
    public ArrayList<M_Video> mVideoArrayList = new ArrayList<>();
    public int mNotificationID;
    public ImageViewDialog mImageViewDialog;
    private FirebaseAnalytics mFireBaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any static getter runs, since both getters build their clients with
        // mInstance as the context.
        mInstance = this;
        restClient = null;
        restClient2 = null;
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized NorroZaApp getInstance() {
        return mInstance;
    }

    public FirebaseAnalytics getmFireBaseAnalytics() {
        return mFireBaseAnalytics;
    }

    /**
     * The registration service, at the base URL of the registration_service_url setting.
     */
    public static RestClient getRestClient() {
        if (restClient == null) {
            restClient = new RestClient(mInstance, mInstance.getString(R.string.registration_service_url), true);
        }
        return restClient;
    }

    /**
     * The institute's web service. After a restart it is built again from the stored URL.
     */
    public static RestClient getRestClient2() {
        if (restClient2 == null) {
            // The URL is read only when the client is null. A later change to PrefVC_WebServiceURL
            // takes effect only once this field is replaced or cleared, as getQRScanAPI does.
            restClient2 = new RestClient(mInstance, AppSharedPreference.getPreferences(mInstance, "PrefVC_WebServiceURL"), true);
        }
        return restClient2;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Stored in a static field of ConnectivityReceiver, so there is only one listener at a
        // time and each call replaces the one before it.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * Looks the stored registration key up again and, when it still resolves, stores the
     * institute's settings as ScannerActivity does, without changing the screen.
     */
    public void getQRScanAPI(final String strRegistrationKey) {
        // Without a network the lookup is skipped silently, and the saved settings stay as they
        // are.
        if (!NetworkFactory.getInstance().isNetworkAvailable(this)) {
            return;
        }
        String ip = Utils.getLocalIpAddress();
        // ANDROID_ID identifies the device to the registration service, together with the local IP
        // address.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getRestClient().getRestService().qrScan("YOUR_API_KEY", "application/json; charset=UTF-8", "1", "123", "YOUR_APP_TOKEN", ip, "capture", "android", strRegistrationKey, deviceId)
                .enqueue(new Callback<QRScan>() {
                    @Override
                    public void onResponse(Call<QRScan> call, Response<QRScan> response) {
                        // A missing body or an empty customer list leaves every stored setting
                        // untouched.
                        if (response.body() == null || response.body().getCustomers().isEmpty()) {
                            return;
                        }
                        // When several customers come back, only the first is used.
                        QRScan.Customer customer = response.body().getCustomers().get(0);
                        // Ensures a trailing slash so the value can serve as a base URL: "api"
                        // becomes "api/", while "api/" is kept as it is.
                        String url = customer.getWebServiceURL().endsWith("/") ? customer.getWebServiceURL() : customer.getWebServiceURL() + "/";
                        AppSharedPreference.setPreference(mInstance, "PrefVC_CustomerID", String.valueOf(customer.getCustomerId()));
                        AppSharedPreference.setPreference(mInstance, "PrefVC_WebServiceURL", url);
                        AppSharedPreference.setPreference(mInstance, "PrefVC_InstituteLogo", customer.getLogoPath());
                        AppSharedPreference.setPreference(mInstance, "PrefVC_InstituteName", customer.getName());
                        AppSharedPreference.setPreference(mInstance, "PrefVC_ProductType", customer.getProductType().intValue());
                        AppSharedPreference.setPreference(mInstance, "PrefVC_ForgotPassword", customer.getForgorPassword());
                        AppSharedPreference.setPreference(mInstance, "PrefVC_SchoolId", customer.getSchoolId());
                        // Replaces the shared client directly, so the next getRestClient2 call
                        // uses the new URL at once.
                        restClient2 = new RestClient(mInstance, url, true);
                    }

                    @Override
                    public void onFailure(Call<QRScan> call, Throwable t) {
                        // Failures are only logged, and the caller is not told.
                        t.printStackTrace();
                    }
                });
    }
}
