/*
 * Retrofit calls for accounts on the chosen server. Sign-up and password reset each begin with a
 * request that makes the server send an SMS code. The later steps (resending the code, checking
 * it, setting the new password) name that request by reqId. Each call is an Observable that sends
 * nothing until it is subscribed.
 */
package ak.network;

import ak.im.module.SignResult;
import ak.im.module.ApiResult;
import ak.im.module.ReqSignUpResult;
import ak.im.module.SignUpRequest;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account service of the chosen server (its API host).
 */
public interface UserApi {
    /**
     * The user name of the account that key (an account id or a phone, by keyType) stands for,
     * when the password fits.
     */
    @GET("user/account")
    Observable<AccountResult> queryAccount(@Query("key") String key, @Query("keyType") String keyType,
                                           @Query("password") String password);

    /**
     * Asks to sign up with the phone on the server of token; the server sends its code by SMS.
     */
    @GET("user/signup/request")
    Observable<ReqSignUpResult> requestSignUp(@Query("token") String token, @Query("phone") String phone,
                                              @Query("type") int type);

    /**
     * Asks to reset the password of the account with the phone; the server sends its code by SMS.
     */
    @GET("user/password/reset/request")
    Observable<ReqSignUpResult> requestResetPwd(@Query("token") String token, @Query("phone") String phone,
                                                @Query("type") int type);

    /**
     * Sends the request's code by SMS again.
     */
    @POST("user/sms/send")
    Observable<ApiResult> sendSMSCode(@Query("reqId") String reqId);

    /**
     * Checks the code the user typed against the request reqId, and the server's answer comes back
     * as a SignResult.
     */
    @POST("user/sms/check")
    Observable<SignResult> checkSMSCode(@Query("reqId") String reqId, @Query("code") String code);

    /**
     * The SignUpRequest is sent as the request body, serialized by the converter Retrofit was
     * built with.
     */
    @POST("user/signup")
    Observable<SignResult> signUp(@Body SignUpRequest request);

    /**
     * Sets the new password for the reset request reqId, and both go as query parameters of the
     * POST.
     */
    @POST("user/password/reset")
    Observable<ApiResult> resetPassword(@Query("reqId") String reqId, @Query("password") String password);

    /**
     * The answer of queryAccount, its public fields filled by name from the JSON.
     */
    class AccountResult {
        public int code;
        public String username;
        public String description;
        public boolean skipSave;
    }
}
