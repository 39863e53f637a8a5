/*
 * Used as an RxJava map step: loads the directory's entries into the grid activity's dirItems,
 * then passes the same DirectoryInfo on unchanged.
 */
package app.im.ui.activity

import ak.im.module.DirectoryInfo

import io.reactivex.functions.Function

internal class DirectoryMapper<T, R>(private val activity: ImageGridViewActivity) : Function<DirectoryInfo, DirectoryInfo> {

    override fun apply(directoryInfo: DirectoryInfo): DirectoryInfo {
        val dirPath = directoryInfo.dir
        activity.dirItems = activity.loadDirectory(dirPath)
        return directoryInfo
    }
}
