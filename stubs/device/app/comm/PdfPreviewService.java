// Stand-in for the PDF preview with signature areas (a separate viewer reached over IPC, not part of
// this project): asked to "do-signature" on a PDF, it answers "submit_signature_area" with the area
// a person would draw, one box on page 1.
package app.comm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdfPreviewService extends Service {
    public static final String AREA = "[{\"page\":1,\"x\":72,\"y\":640,\"width\":144,\"height\":72}]";
    private static final Map<String, IpcRemoteCallback> callbacks = new ConcurrentHashMap<>();

    public static final IpcService.Stub BINDER = new IpcService.Stub() {
        @Override
        public void registerCallBack(String key, IpcRemoteCallback callback) {
            callbacks.put(key, callback);
        }

        @Override
        public void sendKV(String key, String k, String v) {
            IpcRemoteCallback callback = callbacks.get(key);
            if ("do-signature".equals(k) && callback != null && v.toLowerCase().endsWith(".pdf")) {
                callback.callback("submit_signature_area", AREA);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
