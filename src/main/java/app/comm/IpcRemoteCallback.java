/*
 * A callback interface backed by a Binder. Stub returns itself as the binder, so a subclass only
 * has to implement callback.
 */
package app.comm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The app's side of the IPC with the PDF preview (as AIDL declares it): the preview calls back with
 * key/values.
 */
public interface IpcRemoteCallback extends IInterface {
    void callback(String key, String value);

    abstract class Stub extends Binder implements IpcRemoteCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
