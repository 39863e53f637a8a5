/*
 * A stateless single instance; each subscription hands its emitter to
 * ChatUtils.throwCannotReadCard, so one value serves all callers.
 */
package ak.im.utils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * A card that cannot be resolved: fails with the unreadable-card text.
 */
enum UnresolvedCardOnSubscribe implements ObservableOnSubscribe<Object> {
    INSTANCE;

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        ChatUtils.throwCannotReadCard(emitter);
    }
}
