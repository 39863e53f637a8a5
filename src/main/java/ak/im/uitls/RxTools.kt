/*
 * Offers one transformer for compose that moves subscription work to the io scheduler and
 * downstream callbacks to the Android main thread.
 */
package ak.im.uitls

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the stream's work on the io threads and hands its results to the main thread. */
fun <T> applyObservableAsync(): ObservableTransformer<T, T> = ObservableTransformer {
    // Each call creates a new transformer, typed for the stream it is applied to.
    it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
