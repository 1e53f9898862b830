/*
 * Callback that lets a launch fragment end the launch sequence without knowing its host's class.
 */
package com.solmetec.mkzhd;

/**
 * Implemented by the activity hosting the launch screens: a screen calls close() when it is done.
 */
public interface OnCloseListener {
    void close();
}
