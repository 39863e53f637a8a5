/*
 * Wraps a failed group lookup's raw result as an Observable source. On subscribe it hands the
 * result and the emitter to ChatUtils.throwGroupLookupError and emits nothing itself.
 */
package ak.im.utils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A group card whose query failed: fails with not-found, the network text or the server's answer.
 */
class GroupQueryFailedOnSubscribe implements ObservableOnSubscribe<Object> {
    private final Object result;

    GroupQueryFailedOnSubscribe(Object result) {
        this.result = result;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        ChatUtils.throwGroupLookupError(result, emitter);
    }
}
