/*
 * Models the per-camera Rot, Module and SmartPush sections under their JSON names and copies them
 * to and from a CameraFromSwanModel. copyFromCameraFromPMHModel reads the model's flags into a new
 * instance through setSmartPushSettings, and updateCameraFromPMHModel writes them back.
 * rotZonesToSend separately edits the stored rot settings JSON of one camera in the runtime state,
 * forcing every zone's disarm flag off.
 */
package com.renvotra.gold.Models;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.Managers.RuntimeStatusManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleCamera extends BasicConvertibleObject {

  @SerializedName(value = "Rot")
  public Rot rot = new Rot();

  /**
   * Maps to the Module section, which holds the camera name and its record-on-motion flag.
   */
  @SerializedName(value = "Module")
  public Name name = new Name();

  @SerializedName(value = "SmartPush")
  public SmartPush smartPush = new SmartPush();

  public static class ReceiveEmailOnTrigger {

    @SerializedName(value = "Enabled")
    public boolean enabled;
  }

  public static class Rot {

    @SerializedName(value = "Enabled")
    public boolean enabled;

    @SerializedName(value = "ReceiveEmailOnTrigger")
    public ReceiveEmailOnTrigger receiveEmailOnTrigger = new ReceiveEmailOnTrigger();
  }

  public void setSmartPushSettings(boolean video_notifications_cb,boolean disarm_cb, boolean smartPush_cb, int smartPushTime, String cameraName) {
    // Set the camera module name
    name.cameraName = cameraName;
    // The disarm checkbox drives Module.RecordOnMotion.Enabled.
    name.recrodOnMotion.enabled = disarm_cb;
    rot.enabled = video_notifications_cb;
    // The interval is 0 unless both video notifications and smart push are on. Both on with time 0
    // gives 15, and both on with time 30 gives 30.
    smartPush.interval = getSmartPushInterval(video_notifications_cb,smartPush_cb, smartPushTime);
    if (!video_notifications_cb) {
      smartPush.interval = 0;
    }
  }

  /**
   * The video-notification flag takes rot.enabled and the disarm flag takes
   * Module.RecordOnMotion.Enabled. Smart push counts as
   * enabled when the interval is above 0; for example, interval 15 gives enabled true and time 15.
   */
  public void updateCameraFromPMHModel(CameraFromSwanModel cameraFromSwanModel){
    if(cameraFromSwanModel!=null){
      cameraFromSwanModel.setVideoNotificationEnabled(this.rot.enabled);
      cameraFromSwanModel.setDisarmEnabled(this.name.recrodOnMotion.enabled);
      cameraFromSwanModel.setSmartPushEnabled(this.smartPush.interval>0);
      cameraFromSwanModel.setSmartPushTime(this.smartPush.interval);
    }
  }

  public static class SmartPush extends BasicConvertibleObject {

    @SerializedName(value = "Interval")
    public int interval;
  }

  public static class RecrodOnMotion {

    @SerializedName(value = "Enabled")
    public boolean enabled;
  }

  public static class Disarm {

    @SerializedName(value = "Enabled")
    public boolean enabled;
  }

  public static class Name {

    @SerializedName(value = "Name")
    public String cameraName;

    @SerializedName(value = "RecordOnMotion")
    public RecrodOnMotion recrodOnMotion = new RecrodOnMotion();
  }
  public static SingleCamera copyFromCameraFromPMHModel(CameraFromSwanModel cameraFromSwanModel){
    // A null source yields defaults: a null name, flags false and interval 0.
    SingleCamera singleCamera = new SingleCamera();
    if(cameraFromSwanModel!=null){
      singleCamera.setSmartPushSettings(cameraFromSwanModel.isVideoNotificationEnabled(),
              cameraFromSwanModel.isDisarmEnabled(),
              cameraFromSwanModel.isSmartPushEnabled(),
              cameraFromSwanModel.getSmartPushTime(),
                      cameraFromSwanModel.getModuleName() !=null ? cameraFromSwanModel.getModuleName() : cameraFromSwanModel.getZoneName());
    }
    return  singleCamera;
  }


  public  static JSONArray rotZonesToSend(int cameraNumber){
    // An out-of-range cameraNumber throws from the list lookup, and only JSONException is caught
    // below.
    CameraFromSwanModel cameraFromSwanModel =  RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().get(cameraNumber);
     JSONArray  disarmZoneArray = null;
     // With no stored settings, or no params.Rot.Zones, null is returned and nothing changes.
     if(cameraFromSwanModel.getRotSettingsJsonObject()==null){
       return null;
     }
    try {
      JSONObject jsonObject =  new JSONObject(cameraFromSwanModel.getRotSettingsJsonObject());
      if (jsonObject.has("params") && jsonObject.getJSONObject("params").has("Rot") && jsonObject.getJSONObject("params").getJSONObject("Rot").has("Zones")){

        // Works on a reparsed copy of params.Rot, then puts the edited zones back into the
        // original object.
        disarmZoneArray = new JSONObject(jsonObject.getJSONObject("params").getJSONObject("Rot").toString()).getJSONArray("Zones");
        for (int i=0;i<disarmZoneArray.length();i++){
          // Every zone must have a Disarm object. A zone without one stops the loop with a
          // JSONException, which returns the array edited so far and leaves the stored string
          // unchanged.
          disarmZoneArray.getJSONObject(i).getJSONObject("Disarm").remove("Enabled");
          disarmZoneArray.getJSONObject(i).getJSONObject("Disarm").put("Enabled",false);
        }

        jsonObject.getJSONObject("params").getJSONObject("Rot").remove("Zones");
        jsonObject.getJSONObject("params").getJSONObject("Rot").put("Zones",disarmZoneArray);
        // Writes the edited JSON back to the camera model, so later reads see every zone's disarm
        // flag as false.
        cameraFromSwanModel.setRotSettingsJsonObject(jsonObject.toString());
      }
    }catch (JSONException e) {
      e.printStackTrace();
    }
    return disarmZoneArray;
  }


  private int getSmartPushInterval(boolean video_notifications_cb,boolean smartPush_cb, int smartPushTime) {
    int interval = 0;
    if (video_notifications_cb && smartPush_cb) {
      interval = smartPushTime > 0 ? smartPushTime : 15;
    }
    return interval;
  }
}
