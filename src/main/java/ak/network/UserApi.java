package ak.network;

import io.reactivex.Observable;
import retrofit2.http.GET;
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

    class AccountResult {
        public int code;
        public String username;
        public String description;
        public boolean skipSave;
    }
}
