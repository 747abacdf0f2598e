/*
 * Declares the server endpoints as a Retrofit interface whose paths are relative to the base URL
 * given to RestClient. A request is sent only when its Call is executed or enqueued. Map and
 * JsonObject bodies are written as JSON by the Gson converter. Two methods return parsed model
 * types, and the rest return the raw ResponseBody for the caller to read.
 */
package com.norroza.restservice;

import com.norroza.model.namelogo.GetNameLogo;
import com.norroza.model.qrscan.QRScan;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import com.google.gson.JsonObject;
import retrofit2.http.POST;
import retrofit2.http.Query;
import okhttp3.ResponseBody;

public interface RestService {

    /**
     * Header names are lower-case here and capitalized elsewhere. HTTP treats header names
     * case-insensitively, so both forms reach the server the same way.
     */
    @Headers({"content-type: application/json"})
    @POST("api/VideoBookmarks/PostVideoBookmark")
    Call<ResponseBody> addBookmark(@Header("authorization-key") String authorizationKey, @Header("authorization-token") String token, @Header("username") String username, @Header("userpassword") String password, @Body Map<String, String> body);

    @Headers({"content-type: application/json"})
    @POST("api/videos")
    Call<ResponseBody> uploadVideo(@Header("Authorization-Key") String authorizationKey, @Header("UserName") String userName,
                                   @Header("UserPassword") String userPassword, @Header("Authorization-Token") String authorizationToken, @Body Map<String, String> body);

    /**
     * A GET that sends credentials, license key and key only as headers, and leaves the reply
     * unparsed.
     */
    @GET("api/authenticate")
    Call<ResponseBody> userLogin(@Header("Authorization-Key") String AuthorizationKey, @Header("UserName") String UserName, @Header("UserPassword") String UserPassword,@Header("Authorization-Token") String AuthorizationToken,@Header("Licensekey") String Licensekey,@Header("key") String key);

    /**
     * A POST with no body; every input travels in a header.
     */
    @POST("api/token")
    Call<ResponseBody> getToken(@Header("Authorization-Key") String AuthorizationKey, @Header("UserName") String UserName, @Header("UserPassword") String UserPassword,@Header("Licensekey") String Licensekey,@Header("key") String key);

    /**
     * Uses the Key and LicenseKey headers of the Framework.svc service instead of
     * Authorization-Key. messageIds and culture go in the query string.
     */
    @GET("Framework.svc/FrameworkRest/GetMessagesByIds")
    Call<ResponseBody> getErrorMessage(@Header("Key") String Key, @Header("LicenseKey") String LicenseKey, @Query("messageIds") String messageIds,@Query("culture") String culture);

    @Headers({"Content-Type: application/json"})
    @POST("api/LectureApp/ReportanIssue")
    Call<ResponseBody> postAppIssues(@Header("Authorization-Key") String AuthorizationKey, @Header("Authorization-Token") String AuthorizationToken
            , @Body JsonObject body);
    @GET("api/parameters/getftpinfo")
    Call<ResponseBody> getFTPInfo(@Header("Authorization-Key") String AuthorizationKey, @Header("UserName") String UserName
            , @Header("UserPassword") String UserPassword, @Header("Authorization-Token") String AuthorizationToken, @Header("Licensekey") String Licensekey, @Header("key") String key);

    /**
     * Sends no user credentials in headers, only the authorization, license and key headers plus a
     * JSON body.
     */
    @Headers({"content-type: application/json"})
    @POST("api/registration")
    Call<ResponseBody> getUserRegistration(@Header("Authorization-Key") String AuthorizationKey, @Header("Licensekey") String Licensekey,
                                           @Header("key") String key, @Body Map<String, String> body);

    /**
     * Gson maps the reply onto GetNameLogo.
     */
    @GET("Framework.svc/FrameworkRest/GetHomePageInfo")
    Call<GetNameLogo> qrInstituteLogoName(@Header("Key") String Key, @Header("LicenseKey") String LicenseKey);



    /**
     * The content type is passed per call as a header argument. The five query values go in the
     * URL, and the reply is parsed into QRScan.
     */
    @GET("ipad")
    Call<QRScan> qrScan(@Header("Authorization-Key") String authorizationKey, @Header("Content-Type") String contentType, @Header("Authorization-Token") String authToken
            , @Header("key") String key, @Header("Licensekey") String licenseKey, @Query("ip") String ip,
                        @Query("appid") String appId, @Query("device") String device, @Query("license") String license, @Query("DeviceId") String deviceId);

}
