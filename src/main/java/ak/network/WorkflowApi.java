/*
 * Retrofit calls for approvals. definitions fetches the workflow models, and submit starts an
 * approval from one of them by defineId. details, operate and expedite act on an existing approval
 * by its id. All calls but definitions post form-encoded fields, with user naming who acts.
 */
package ak.network;

import ak.im.module.WorkflowModel;
import ak.im.module.WorkflowResponse;

import java.util.ArrayList;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Approvals and workflows on the chosen server (its API host); answers carry code 0 or the
 * server's message.
 */
public interface WorkflowApi {
    /** The workflow definitions, by model. */
    @GET("workflow/definitions")
    Observable<ArrayList<WorkflowModel>> definitions();

    /**
     * Fetches the one approval with this id, as the given user sees it.
     */
    @FormUrlEncoded
    @POST("workflow/details")
    Observable<WorkflowResponse> details(@Field("user") String user, @Field("id") String id);

    /** operate: accept, reject or forward (to nextoperator). */
    @FormUrlEncoded
    @POST("workflow/operate")
    Observable<WorkflowResponse> operate(@Field("user") String user, @Field("id") String id, @Field("operate") String operate,
                                         @Field("reason") String reason, @Field("nextoperator") String nextOperator);

    /**
     * Asks the server to hasten the approval with this id on behalf of user, with the same
     * WorkflowResponse shape as the other calls.
     */
    @FormUrlEncoded
    @POST("workflow/expedite")
    Observable<WorkflowResponse> expedite(@Field("user") String user, @Field("id") String id);

    /** content: the form's values as a JSON object; answers the new approval's id. */
    @FormUrlEncoded
    @POST("workflow/submit")
    Observable<WorkflowResponse> submit(@Field("user") String user, @Field("define") String defineId,
                                        @Field("content") String content, @Field("signatorys") String signatorys);
}
