/*
 * Two network checks: isNetWorkAvailable asks ConnectionManager for its isEffective flag, while
 * isNetWorkAvailableInPhysical queries the system ConnectivityManager. The physical check first
 * logs diagnostics, background data restriction on N and later and Wi-Fi signal strength, which
 * never change the result. On Lollipop and later it requires an available active network and then
 * any available network; earlier versions need any network in CONNECTED state.
 */
package ak.im.uitls

import ak.im.AppContext
import ak.im.sdk.manager.ConnectionManager
import ak.im.utils.Logger

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build

import java.util.ArrayList

object NetWorkUtils {

    private var tag = "NetWorkUtils"

    //网络是否可用
    @JvmStatic
    val isNetWorkAvailable: Boolean
        get() = ConnectionManager.getInstance().isEffective

    //网络是否可用（本地检测）
    @JvmStatic
    fun isNetWorkAvailableInPhysical(): Boolean {
        val context = AppContext.get()
        // A missing connectivity service is treated as no network.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm == null) {
            Logger.w(tag, "connectivity mgr is null some error")
            return false
        }
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.i(tag, "check restrict 1 is not restrict 2 restrict other app except white list 3 is restrict all app")
            // Only logged; the restriction status does not affect the returned value.
            val msg = when (cm.restrictBackgroundStatus) {
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> " restrict all app"
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> "restrict other app except apps in white list"
                ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> " not restrict"
                else -> " other"
            }
            Logger.i(tag, "check restrict :$msg(${cm.restrictBackgroundStatus})")
        }
        var wifiInfo: WifiInfo? = null
        if (wifiManager != null) {
            wifiInfo = wifiManager.connectionInfo
        }
        if (wifiInfo != null) {
            val rssi = wifiInfo.rssi
            // Maps the RSSI onto five levels, 0 to 4, for the log line only.
            val level = WifiManager.calculateSignalLevel(rssi, 5)
            Logger.i(tag, "wifi signal Level is $level ,rssi:$rssi,wifi info:$wifiInfo")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上才有的接口。
            val networks = cm.allNetworks
            // A null or unavailable active network ends the check with false; an exception here is
            // only printed and the check goes on to the network list.
            try {
                val info = cm.activeNetworkInfo
                if (info == null || !info.isAvailable) {
                    Logger.i(tag, "networkInfo is null or $info")
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (networks == null) {
                Logger.w(tag, "networks is null")
                return false
            }
            // Non-null networks are gathered only to log their info and capabilities; this loop
            // never returns.
            val lists = ArrayList<Network>()
            for (network in networks) {
                if (network != null) {
                    lists.add(network)
                }
            }
            for (network in lists) {
                val info = cm.getNetworkInfo(network)
                Logger.i(tag, "network info check:$info")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val networkCapabilities = cm.getNetworkCapabilities(network)
                    Logger.i(tag, "check capability:$networkCapabilities")
                }
            }
            // Returns true at the first network whose info reports available, so one usable
            // network out of several is enough.
            for (network in networks) {
                val info = cm.getNetworkInfo(network)
                if (info != null && info.isAvailable) {
                    Logger.i(tag, "network is ok,level-L")
                    return true
                }
            }
        } else {
            // Before Lollipop only a CONNECTED state counts; a network that is still connecting is
            // skipped.
            val infos = cm.allNetworkInfo
            if (infos != null) {
                for (network in infos) {
                    if (network != null) {
                        if (network.state == NetworkInfo.State.CONNECTED) {
                            Logger.i(tag, "network ok ,level less L")
                            return true
                        } else {
                            Logger.i(tag, "network bad ,state$network")
                        }
                    }
                }
            }
        }
        // Reached when no network qualifies, including an empty network array.
        return false
    }

}
