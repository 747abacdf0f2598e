package com.norroza.restservice;

import com.norroza.model.namelogo.GetNameLogo;
import com.norroza.model.qrscan.QRScan;

import unnamed.Body;
import unnamed.Call;
import unnamed.GET;
import unnamed.Header;
import unnamed.Headers;
import unnamed.JsonObject;
import unnamed.POST;
import unnamed.Query;
import unnamed.ResponseData;

public interface RestService {

    /**
     * Header names differ in case between endpoints. HTTP header names are case-insensitive, so
     * either spelling reaches the server.
     */
    @Headers({"content-type: application/json"})
    @POST("api/VideoBookmarks/PostVideoBookmark")
    Call<ResponseData> addBookmark(@Header("authorization-key") String string, @Header("authorization-token") String token, @Header("username") String username, @Header("userpassword") String password, @Body JsonObject body);

    /**
     * Values go to the headers by position, not by parameter name: appId becomes
     * Authorization-Key, authToken becomes UserName, userId becomes UserPassword, and contentType
     * becomes Authorization-Token.
     */
    @Headers({"content-type: application/json"})
    @POST("api/videos")
    Call<ResponseData> uploadVideo(@Header("Authorization-Key") String appId, @Header("UserName") String authToken,
                                   @Header("UserPassword") String userId, @Header("Authorization-Token") String contentType, @Body JsonObject body);

    /**
     * The contentType argument is sent as Authorization-Token.
     */
    @GET("api/authenticate")
    Call<ResponseData> userLogin(@Header("Authorization-Key") String AuthorizationKey, @Header("UserName") String UserName, @Header("UserPassword") String UserPassword,@Header("Authorization-Token") String contentType,@Header("Licensekey") String Licensekey,@Header("key") String key);

    @POST("api/token")
    Call<ResponseData> getToken(@Header("Authorization-Key") String AuthorizationKey, @Header("UserName") String UserName, @Header("UserPassword") String UserPassword,@Header("Licensekey") String Licensekey,@Header("key") String key);

    /**
     * The Framework.svc endpoints take Key and LicenseKey headers rather than the Authorization-*
     * set.
     */
    @GET("Framework.svc/FrameworkRest/GetMessagesByIds")
    Call<ResponseData> getErrorMessage(@Header("Key") String Key, @Header("LicenseKey") String LicenseKey, @Query("messageIds") String messageIds,@Query("culture") String culture);

    @Headers({"Content-Type: application/json"})
    @POST("api/LectureApp/ReportanIssue")
    Call<ResponseData> postAppIssues(@Header("Authorization-Key") String AuthorizationKey, @Header("Authorization-Token") String AuthorizationToken
            , @Body JsonObject body);
    @GET("api/parameters/getftpinfo")
    Call<ResponseData> getFTPInfo(@Header("Authorization-Key") String AuthorizationKey, @Header("UserName") String UserName
            , @Header("UserPassword") String UserPassword, @Header("Authorization-Token") String contentType, @Header("Licensekey") String Licensekey, @Header("key") String key);

    @GET("Framework.svc/FrameworkRest/GetHomePageInfo")
    Call<GetNameLogo> qrInstituteLogoName(@Header("Key") String Key, @Header("LicenseKey") String LicenseKey);



    /**
     * This GET sends contetntType as Content-Type, the token argument as key and the value
     * argument as Licensekey.
     */
    @GET("ipad")
    Call<QRScan> qrScan(@Header("Authorization-Key") String authorizationKey, @Header("Content-Type") String contetntType, @Header("Authorization-Token") String authToken
            , @Header("key") String token, @Header("Licensekey") String value, @Query("ip") String ip,
                        @Query("appid") String appId, @Query("device") String device, @Query("license") String license, @Query("DeviceId") String deviceId);

}
