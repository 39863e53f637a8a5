/*
 * A stateless single instance; each subscription hands its emitter to ChatUtils.throwUserNotFound,
 * so one value serves all callers.
 */
package ak.im.utils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A user card whose user is found nowhere: fails with the not-found text.
 */
enum UserNotFoundOnSubscribe implements ObservableOnSubscribe<Object> {
    INSTANCE;

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        ChatUtils.throwUserNotFound(emitter);
    }
}
