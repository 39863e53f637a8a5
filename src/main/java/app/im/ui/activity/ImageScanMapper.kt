/*
 * Scans the media store for images and groups them by parent directory, filling the activity's
 * dirList, imagePaths and totalCount as side effects. It runs as an Rx mapper that ignores its
 * input string and returns true once the scan ends. The query time and the total time are logged.
 */
package app.im.ui.activity

import ak.im.module.DirectoryInfo
import ak.im.utils.Logger

import android.provider.MediaStore

import io.reactivex.functions.Function

class ImageScanMapper(private val activity: ImageGridViewActivity) : Function<String, Boolean> {

    override fun apply(t: String): Boolean {
        val startTime = System.currentTimeMillis()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val mContentResolver = activity.contentResolver

        //query all images, newest first
        val mCursor = mContentResolver.query(
            mImageUri, null,
            "mime_type like ? ",
            arrayOf("image/%"),
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )
        val queryEndTime = System.currentTimeMillis()
        Logger.i("ImageGridViewActivity", "query consume time:" + (queryEndTime - startTime))
        val mDirPaths = hashMapOf<String, DirectoryInfo>()        //directory path to its info
        // A null cursor from the query makes the !! throw, which reaches the subscriber as an Rx
        // error.
        while (mCursor!!.moveToNext()) {

            val path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))
            if (!activity.isImagePath(path)) {
                Logger.w("ImageGridViewActivity", "we think it is not image:$path")
                continue
            }
            val parentName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))

            // For /sdcard/DCIM/a.jpg the directory key is /sdcard/DCIM; because rows arrive newest
            // first, the first image seen for a directory becomes its firstImagePath.
            val lastIndex = path.lastIndexOf("/")
            val dirPath = path.substring(0, lastIndex)
            var dirInfo: DirectoryInfo? = mDirPaths[dirPath]
            if (dirInfo == null) {
                dirInfo = DirectoryInfo()
                dirInfo.firstImagePath = path
                dirInfo.dir = dirPath
                dirInfo.name = parentName
                activity.dirList.add(dirInfo)
                mDirPaths[dirPath] = dirInfo
            }
            activity.imagePaths.add(path)
            // The directory count and totalCount each grow by one per accepted image, so a
            // directory with three images ends with count 3.
            dirInfo.count++
            activity.totalCount++
        }
        mCursor.close()

        Logger.i("ImageGridViewActivity", "consume time:" + (System.currentTimeMillis() - startTime))
        return true
    }
}
