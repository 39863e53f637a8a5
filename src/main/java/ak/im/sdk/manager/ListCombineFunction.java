/*
 * Combines two emitted lists by calling GroupListSync.keepLocalAvatars on them and passing the
 * second list on; a single shared instance is used.
 */
package ak.im.sdk.manager;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class ListCombineFunction implements BiFunction {
    public static final ListCombineFunction INSTANCE = new ListCombineFunction();

    private ListCombineFunction() {}

    @Override
    public final Object apply(Object first, Object second) throws Exception {
        final List list = (List) first;
        List these = (List) second;
        GroupListSync.keepLocalAvatars(list, these);
        // The second list is the result, whatever keepLocalAvatars changed in it.
        return these;
    }
}
