/*
 * Hands the Sensors Data SDK a dynamic super-properties provider; getDynamicSuperProperties
 * returns null rather than a JSONObject.
 */
package com.solmetec.mkzhd.bean.sensors_data_utils;

import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;

import org.json.JSONObject;

public class SensorsDataDynamicSuperPropertiesImp implements SensorsDataDynamicSuperProperties {

    /**
     * Each call builds a new instance; the class holds no state.
     */
    public static SensorsDataDynamicSuperProperties create() {
        return new SensorsDataDynamicSuperPropertiesImp();
    }

    @Override
    public JSONObject getDynamicSuperProperties() {
        // optional 返回动态公共事件属性值
        return null;
    }
}
