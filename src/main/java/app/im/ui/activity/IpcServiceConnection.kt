/*
 * ServiceConnection for the IPC service. On connect, it stores the service interface on the host,
 * registers the callback under the host's key and replays an ipc_bind event for each pending key.
 * On disconnect, it reports ipc_disconnect and clears the stored service.
 */
package app.im.ui.activity

import app.comm.IpcService
import ak.im.utils.Logger

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class IpcServiceConnection(private val activity: AlertDialogHost) : ServiceConnection {

    /**
     * The same callback instance is registered on every reconnect.
     */
    val cb = IpcCallback()

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        activity.ipcService = IpcService.Stub.asInterface(binder)
        activity.ipcService?.registerCallBack(activity.ipcCallbackKey, cb)
        //对每个待处理的键重新发出绑定通知
        val keySet = activity.pendingValues.entries
        for (entry in keySet) {
            activity.handler?.handleKV("ipc_bind", entry.key)
        }
        Logger.i("PDFPreviewActivity", "ipc service connected")
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        activity.handler?.handleKV("ipc_disconnect", "success")
        //无论可用与否都设置为null
        activity.ipcService = null
        Logger.w("PDFPreviewActivity", "ipc service disconnected")
    }
}
