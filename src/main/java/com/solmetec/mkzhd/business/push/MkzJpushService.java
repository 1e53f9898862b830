/*
 * Subclasses the JPush common service and overrides nothing, so all behavior is inherited.
 */
package com.solmetec.mkzhd.business.push;

import cn.jpush.android.service.JCommonService;

public class MkzJpushService extends JCommonService {


}
