/*
 * Holds one device's fields and turns them into the JSON body that DeviceManager posts when
 * binding. deviceType, deviceName and deviceAlias start as empty strings, and productId is
 * required. productId is written inside deviceInfo rather than at the top level, giving
 * {"deviceType":..,"deviceName":..,"deviceAlias":..,"deviceInfo":{..,"productId":..}}.
 */
package com.quavador.dca.device.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBean {

    private String deviceType="";//设备类型

    private String deviceName="";//设备Id

    private String deviceAlias="";//设备名称

    private JSONObject deviceInfo;

    private String productId="";

  private JSONObject toJsonObject(){

      // TextUtils.isEmpty is true for both null and "", so either value throws an unchecked
      // exception out of toString.
      if(TextUtils.isEmpty(productId)){
          //productId 不能为空
          throw new RuntimeException("productId is empty");
      }

      JSONObject jsonObject = new JSONObject();

      try {

          // A field set to null through its setter is dropped from the output, since put with a
          // null value removes the key.
          jsonObject.put("deviceType",deviceType);
          jsonObject.put("deviceName",deviceName);
          jsonObject.put("deviceAlias",deviceAlias);

          if(deviceInfo==null){
              deviceInfo = new JSONObject();
          }

          // This writes into the same JSONObject passed to setDeviceInfo, so the caller's object
          // gains or replaces its productId key. Calling toString again overwrites that key rather
          // than adding another.
          deviceInfo.put("productId",productId);

          jsonObject.put("deviceInfo",deviceInfo);

      } catch (JSONException e) {
          e.printStackTrace();
      }
      return jsonObject;
  }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public JSONObject getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getProductId() {
        return productId;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setDeviceInfo(JSONObject deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public  String toString(){
       return toJsonObject().toString();
    }
}
