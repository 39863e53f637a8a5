/*
 * A Binder interface keyed by DESCRIPTOR. Stub attaches itself under that key, so asInterface can
 * find it within the same process.
 */
package app.comm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The PDF preview's side of the IPC (as AIDL declares it): callbacks register under a key, and
 * key/values are sent to it.
 */
public interface IpcService extends IInterface {
    String DESCRIPTOR = "app.comm.IpcService";

    void registerCallBack(String key, IpcRemoteCallback callback);

    void sendKV(String key, String k, String v);

    abstract class Stub extends Binder implements IpcService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IpcService asInterface(IBinder binder) {
            // A null binder gives null. Otherwise the result is whatever local interface the
            // binder holds under DESCRIPTOR, and for a binder from another process that is null.
            return binder == null ? null : (IpcService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
