/*
 * Carries the stream answer's RTSP URL and SDP texts, and writes SDP text to a fixed file under
 * the app's files folder.
 */
package com.renvotra.gold.Models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.UtilsKt;

import java.io.File;

import javax.annotation.Nullable;

public class SetStreamResponse extends BasicConvertibleObject {

  @Nullable
  @SerializedName("rtspURL")
  public String rtspUrl;

  @Nullable
  @SerializedName("sdp_h264")
  public String sdp264;

  @Nullable
  @SerializedName("sdp_h265")
  public String sdp265;

  @SerializedName("sdp")
  public String sdp;

  public boolean saveSdpFile(Context context, String contents, File file) {

    // rewrite the stream ports inside the sdp before saving it
    contents = TextUtils.isEmpty(contents) ? contents : contents.replace("5554", String.valueOf(5552)).replace("5556", String.valueOf(5556));

    // Every 5554 in the text becomes 5552, and null or empty contents are written unchanged. The
    // method returns whatever writeToFile reports.
    return UtilsKt.writeToFile(context,
        file,
        contents);
  }

  /**
   * Resolves sdp.sdp inside the sdp folder under the app's private files directory.
   */
  public static File getSdpFile(Context context, String cameraSerial) {
    File baseFolder = getSdpBaseFolder(context);
    return new File(baseFolder, "sdp.sdp");
  }

  /**
   * Only builds the path and does not create the folder.
   */
  public static File getSdpBaseFolder(Context context) {
    File baseFolder = new File(context.getFilesDir(), "sdp");
    return baseFolder;
  }

}
