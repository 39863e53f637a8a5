/*
 * Combines two emitted lists by calling GroupListSync.storeInDatabase on them and passing the
 * second list on; a single shared instance is used.
 */
package ak.im.sdk.manager;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class ListMergeFunction implements BiFunction {
    public static final ListMergeFunction INSTANCE = new ListMergeFunction();

    private ListMergeFunction() {}

    @Override
    public final Object apply(Object first, Object second) throws Exception {
        final List list = (List) first;
        List these = (List) second;
        GroupListSync.storeInDatabase(list, these);
        return these;
    }
}
