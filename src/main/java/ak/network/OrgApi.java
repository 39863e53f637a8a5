package ak.network;

import ak.im.module.OrganizationBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The organization tree of the chosen server (its API host).
 */
public interface OrgApi {
    /** Every department, each with its parent ("0" for a root). */
    @GET("org/departments")
    Observable<ArrayList<OrganizationBean>> departments(@Query("user") String user);

    /** The user names in one department. */
    @GET("org/members")
    Observable<List<String>> members(@Query("department_id") long departmentId);
}
