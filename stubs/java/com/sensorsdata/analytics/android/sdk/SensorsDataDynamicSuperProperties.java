package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the Sensors Analytics SDK's callback that adds properties to every event.
 */
public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
