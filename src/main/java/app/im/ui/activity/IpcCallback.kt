/*
 * IPC callback stub that logs each key with only its value's length and passes the pair to the
 * shared IpcKeyValueHandler.
 */
package app.im.ui.activity

import app.comm.IpcKeyValueHandler
import app.comm.IpcRemoteCallback
import ak.im.utils.Logger

class IpcCallback : IpcRemoteCallback.Stub() {
    override fun callback(key: String, value: String) {
        Logger.i("IPCTaskManager", "in iBase for check k:"+key+",v:"+value.length)
        IpcKeyValueHandler.getInstance().handleKV(key, value)
    }
}
