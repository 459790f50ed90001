/*
 * Builds the Retrofit service for the app's server calls and the helpers that feed it. apiToken
 * and apiHeaders turn the stored login token into a Bearer Authorization value. The part and body
 * helpers wrap strings and files as OkHttp request bodies. Each Http method maps one endpoint to
 * an RxJava Observable of a response bean; calls that need a login take the Authorization header
 * as their first argument. The token is read from UserDefaultUtils under
 * Constants.DEFAULT_USER_TOKEN on every call, so a new login applies without rebuilding the
 * service.
 */
package com.alvara.habitapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.alvara.habitapp.bean.BaseBean;
import com.alvara.habitapp.bean.CityResponse;
import com.alvara.habitapp.bean.CouponResponse;
import com.alvara.habitapp.bean.LoginResponse;
import com.alvara.habitapp.bean.NormalResponse;
import com.alvara.habitapp.bean.OrderCreateResponse;
import com.alvara.habitapp.bean.PaperListResponse;
import com.alvara.habitapp.bean.UserDetailResponse;
import com.alvara.habitapp.bean.VersionBean;
import com.alvara.zncommonutils.UserDefaultUtils;
import com.alvara.znhttputils.AppClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public class ApiHttp {

    /**
     * Created once, when the class loads, from AppClient.BaseRetrofit, so every path in Http is
     * relative to that Retrofit's base URL.
     */
    public static Http http = AppClient.BaseRetrofit.create(Http.class);

    /**
     * Returns a new map on each call. Authorization is added only when a token is stored, so
     * before login the map holds just Accept and Content-Type; a token "abc" gives "Bearer abc".
     */
    public static Map<String, String> apiHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String token = UserDefaultUtils.getValue(context, Constants.DEFAULT_USER_TOKEN);
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    /**
     * Applies the same token rule as apiHeaders but returns a single header value; with no stored
     * token it gives "" rather than null.
     */
    public static String apiToken(Context context) {
        String token = UserDefaultUtils.getValue(context, Constants.DEFAULT_USER_TOKEN);
        if (TextUtils.isEmpty(token)) return "";
        return "Bearer " + token;
    }

    /**
     * A null or empty value gives null instead of a body, so callers must be ready for a null
     * part.
     */
    public static RequestBody toRequestBody(String value) {
        if (value == null || value.equals("")) {
            return null;
        }
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * The key is written into the part's name, so appending a filename clause to it adds a
     * filename to the part header: key "img" with file a.jpg becomes name "img" with filename
     * "a.jpg". Two files with the same name produce the same key, so only the later one stays in
     * the map.
     */
    public static Map<String, RequestBody> getPartMap(List<File> files, String key) {

        Map<String, RequestBody> fileParams = new HashMap<String, RequestBody>();

        for (int i = 0; i < files.size(); i++) {
            fileParams.put(key + "\"; filename=\"" + files.get(i).getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), files.get(i)));
        }
        return fileParams;
    }

    /**
     * A null file gives a null part; otherwise the file's own name is sent as the filename under
     * the form field name.
     */
    public static MultipartBody.Part getMultipartBody(File file, String name) {
        if (file == null) return null;
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData(name, file.getName(), requestBody);
    }

    public static Map<String, RequestBody> generateRequestBody(Map<String, String> paramValue) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        for (String key : paramValue.keySet()) {
            // Null values become empty strings, so every key in the input still gets a body.
            String value = paramValue.get(key) == null ? "" : paramValue.get(key);
            requestBodyMap.put(key, RequestBody.create(MediaType.parse("multipart/form-data"), value));
        }
        return requestBodyMap;
    }

    /**
     * Retrofit turns each method into a request that runs only when the returned Observable is
     * subscribed. FormUrlEncoded methods send their Field values as a form body.
     */
    public interface Http {

        @FormUrlEncoded
        @POST("api/auth/login")
        Observable<LoginResponse> login(@Field("phone") String phone,
                                        @Field("password") String password);

        @GET("api/auth/info")
        Observable<UserDetailResponse> userDetail(@Header("Authorization") String token);

        /**
         * Sends the phone number as a query parameter; register and forget take the resulting code
         * as their code field.
         */
        @GET("api/auth/code")
        Observable<NormalResponse> code(@Query("phone") String userPhone);

        @FormUrlEncoded
        @POST("api/auth/register")
        Observable<NormalResponse> register(@Field("phone") String userPhone,
                                            @Field("password") String password,
                                            @Field("code") String code);

        @FormUrlEncoded
        @POST("api/auth/forget")
        Observable<NormalResponse> forget(@Field("phone") String userPhone,
                                          @Field("password") String password,
                                          @Field("code") String code);

        @FormUrlEncoded
        @POST("api/user/update")
        Observable<NormalResponse> userUpdate(@Header("Authorization") String token,
                                              @Field("nickname") String nickname,
                                              @Field("cid") String cid);

        @FormUrlEncoded
        @POST("api/user/password")
        Observable<NormalResponse> changePassword(@Header("Authorization") String token,
                                                  @Field("password") String passwordNew,
                                                  @Field("password_old") String passwordOld);

        @FormUrlEncoded
        @POST("api/user/feedback")
        Observable<BaseBean> feedback(@Header("Authorization") String token,
                                      @Field("body") String body,
                                      @Field("version") String version);

        @GET("api/public/district")
        Observable<CityResponse> cityList();

        @GET("api/public/version")
        Observable<VersionBean> getVersion(@Header("Authorization") String token);

        @GET("api/integral/exchange")
        Observable<NormalResponse> exchangeCoupon(@Header("Authorization") String token);

        /**
         * The int type is sent as its decimal text in the query string.
         */
        @GET("api/user/coupon")
        Observable<CouponResponse> couponList(@Header("Authorization") String token,
                                              @Query("type") int type);

        @GET("api/paper/list")
        Observable<PaperListResponse> paperList(@Header("Authorization") String token);

        @GET("api/user/paper")
        Observable<PaperListResponse> userPaperList(@Header("Authorization") String token);

        @FormUrlEncoded
        @POST("api/paper/tryout")
        Observable<BaseBean> tryout(@Header("Authorization") String token,
                                    @Field("paper_id") String paperId);


        /**
         * The paper, coupon and pay type ids are sent as decimal form fields.
         */
        @FormUrlEncoded
        @POST("api/paper/order")
        Observable<OrderCreateResponse> orderCreate(@Header("Authorization") String token,
                                                    @Field("paper_id") int paperId,
                                                    @Field("coupon_id") int couponId,
                                                    @Field("pay_type") int payType);
    }
}
