/*
 * Rx map step that synchronously fetches an organization's member list for the incoming id and
 * passes that id downstream unchanged.
 */
package ak.im.sdk.manager;

import io.reactivex.functions.Function;

public final class LongMapper implements Function<Long, Long> {

    public static final LongMapper instance = new LongMapper();

    private LongMapper() {
        //no instance
    }

    @Override
    public Long apply(Long orgId) throws Exception {
        OrganizationManager.requestMemberListSync(orgId);
        return orgId;
    }
}
