/*
 * Wraps each path with the id at the same index into a PhotoModel and starts MixedPreviewActivity
 * with the list stored in the extras under "photos".
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.photoselector.ui.MixedPreviewActivity

/**
 * 打开图片预览页面，paths 与 ids 按下标一一对应
 */

class ImageViewer {
    companion object {
        fun show(activity: Activity, paths: ArrayList<String>, ids: ArrayList<Long>) {
            val bundle = Bundle()
            val list = ArrayList<PhotoModel>()
            var i = 0
            for (item in paths) {
                val model = PhotoModel()
                model.absoluteFileSystemPath = item
                // ids must have at least as many entries as paths, or this throws
                // IndexOutOfBoundsException; extra ids are ignored.
                model.id = ids[i]
                list.add(model)
                i++
            }
            bundle.putSerializable("photos", list)
            val intent = Intent()
            intent.setClass(activity, MixedPreviewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
}
