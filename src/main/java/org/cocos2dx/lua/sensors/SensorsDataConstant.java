/*
 * Holds the manifest keys, permission request code, event names and flags that SensorsDataHelper
 * reads. All of them are package-private statics.
 */
package org.cocos2dx.lua.sensors;

import android.Manifest;

class SensorsDataConstant {


  static String TAG = "SENSORS_DATA";
  //服务器接收地址
  static String SERVER_URL_KEY = "SENSORS_SERVER_URL";
  //是否打开log输出
  static String ENABLE_LOG_KEY = "SENSORS_ENABLE_LOG";
  //字符串类型渠道名
  static String CHANNEL_NAME_KEY = "SENSORS_CHANNEL_NAME";
  //神策可视化全埋点
  static String VISUALIZED_TRACK_KEY = "VISUALIZED_TRACK_KEY";
  static String VISUALIZED_DIALOG_KEY = "VISUALIZED_DIALOG_KEY";
  /**
   * Request code passed to requestPermissions and matched again in activityOnPermissionResult.
   */
  static int PERMISSION_REQUEST_CODE = 100;
  //SDK 自动采集事件 事件名
  static String INSTALLATION_EVENT_NAME = "AppInstall";
  //SDK 自动采集事件 属性  安装渠道
  static String INSTALLATION_CHANNEL_NAME = "DownloadChannel";
  //SDK 自动采集事件 需要的权限
  static String INSTALLATION_NEED_PERMISSION = Manifest.permission.READ_PHONE_STATE;
  //是否检查权限
  static boolean INSTALLATION_CHECK_PERMISSION = false;
  //客户端log开关
  static boolean ENABLE_CLIENT_LOG = false;
}
