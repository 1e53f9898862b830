package com.welsara.business.analytics.api.bean;

import java.io.Serializable;

/**
 * Stand-in for the welsara analytics SDK's behaviour-trace record (the SDK can't be had): the
 * trace, scene and trace-info ids a list item carries for exposure reports. Sends nothing.
 */
public class BhvData implements Serializable {
    private String trace_id;
    private String scene_id;
    private String trace_info;

    public static BhvData emptyBhvData() {
        return new BhvData();
    }

    public String getTrace_id() {
        return trace_id;
    }

    public String getScene_id() {
        return scene_id;
    }

    public String getTrace_info() {
        return trace_info;
    }
}
