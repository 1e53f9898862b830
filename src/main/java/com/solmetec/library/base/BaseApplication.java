/*
 * Holds the process-wide Application in a static field and starts Fresco with downsampling and
 * two-byte RGB_565 bitmaps to cut decoded-image memory; subclasses overriding onCreate must call
 * super.
 */
package com.solmetec.library.base;

import android.app.Application;
import android.graphics.Bitmap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * 基础application，请继承本类。这里会进行一些全局的初始化配置。
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    public static boolean isDebug = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //fresco初始化配置
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true).setBitmapsConfig(Bitmap.Config.RGB_565).build());
    }

    /**
     * Null until the system has run onCreate.
     */
    public static BaseApplication getInstance() {
        return instance;
    }
}
