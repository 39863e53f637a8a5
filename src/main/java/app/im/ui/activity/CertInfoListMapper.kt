/*
 * Extracts the certificate list from an SDK result. When the result holds none, it returns a new
 * empty list, so callers never get null.
 */
package app.im.ui.activity

import com.sxca.mybsdk.data.CertInfo
import com.sxca.mybsdk.vo.Result
import io.reactivex.functions.Function
import java.util.ArrayList

internal object CertInfoListMapper : Function<Result, List<CertInfo>> {

    override fun apply(result: Result): List<CertInfo> {
        val certInfoList = result.certInfoList
        return certInfoList ?: ArrayList()
    }
}
