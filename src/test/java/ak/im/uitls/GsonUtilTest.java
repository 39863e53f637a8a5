/*
 * Checks two Gson setups. The default instance leaves Workflow's data as an untyped LinkedTreeMap
 * with its string values kept. akGson fills RedPacketData's paging fields and list items.
 */
package ak.im.uitls;

import static org.junit.Assert.assertEquals;

import ak.im.module.Workflow;
import ak.im.modules.redpacket.RedPacketData;

import com.google.gson.internal.LinkedTreeMap;

import org.junit.Test;

public class GsonUtilTest {
    @Test
    public void readsWorkflowDataAsMapAndRedPacketPages() {
        Workflow workflow = GsonUtil.getDefaultInstance().fromJson("{\"data\":{\"signatorys\":\"[]\"}}", Workflow.class);
        assertEquals("[]", ((LinkedTreeMap) workflow.getData()).get("signatorys"));
        RedPacketData page = GsonUtil.akGson().fromJson(
                "{\"currentPage\":2,\"totalPage\":3,\"list\":[{\"type\":1,\"money\":\"1.50\",\"num\":2}]}", RedPacketData.class);
        assertEquals(2, page.getCurrentPage());
        assertEquals(3, page.getTotalPage());
        assertEquals("1.50", page.getList().get(0).getMoney());
        // An empty object still yields an empty, non-null list, so callers can read getList()
        // without a null check.
        assertEquals(0, GsonUtil.akGson().fromJson("{}", RedPacketData.class).getList().size());
    }
}
