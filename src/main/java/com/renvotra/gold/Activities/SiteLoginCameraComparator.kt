/*
 * Orders camera models by serialCameraNumberFromPmh string comparison; a null first camera or null
 * serial counts as empty, so it sorts first, e.g. null before "A1".
 */
package com.renvotra.gold.Activities

import com.renvotra.gold.Models.CameraFromSwanModel

object SiteLoginCameraComparator : Comparator<CameraFromSwanModel> {
    override fun compare(camera1: CameraFromSwanModel?, camera2: CameraFromSwanModel): Int {
        val c1 = camera1?.serialCameraNumberFromPmh ?: ""
        val c2 = camera2.serialCameraNumberFromPmh ?: ""
        return c1.compareTo(c2)
    }
}
