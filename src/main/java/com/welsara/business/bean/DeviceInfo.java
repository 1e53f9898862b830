package com.welsara.business.bean;

import java.io.Serializable;

/**
 * 上报的设备详细信息
 */
public class DeviceInfo implements Serializable {

    /**
     * Field names use snake_case to match the keys of the reported payload.
     */
    private String device_id; //设备的唯一标识
    private String client_type; //客户端类型 android/ios pad/phone
    private String os; //设备操作系统版本 如：31
    private String os_version; //操作系统版本 如：3.0.1
    private String model; //设备型号 如：Nokia
    private String manufacturer; //设备生产厂商信息 如：华为
    /**
     * Reported as 0/1 but held as a boolean.
     */
    private boolean carrier; //是否插卡(0/1)
    private boolean wifi; //是否连接wifi(0/1)
    private String network_type; //网络类型 2g/3g/4g/5g
    private String app_name; //app 名字
    private String app_version; //app版本信息
    private String channel; //app渠道来源
    private String screen_width; //设备分辨率 宽
    private String screen_height; //设备分辨率 高

    private String androidID;
    private String oaid;
}
