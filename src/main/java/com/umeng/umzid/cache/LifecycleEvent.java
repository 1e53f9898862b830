package com.umeng.umzid.cache;

/**
 * A lifecycle event for fragments.
 */
public enum LifecycleEvent {
  /**
   * Constants follow the fragment lifecycle from attach to detach.
   */
  ATTACH,
  CREATE,
  CREATE_VIEW,
  START,
  RESUME,
  PAUSE,
  STOP,
  DESTROY_VIEW,
  DESTROY,
  DETACH
}
