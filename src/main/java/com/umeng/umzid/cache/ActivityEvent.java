package com.umeng.umzid.cache;

/**
 * A lifecycle event for activities.
 */
public enum ActivityEvent {
  /**
   * Constants follow the activity lifecycle from creation to destruction.
   */
  CREATE,
  START,
  RESUME,
  PAUSE,
  STOP,
  DESTROY
}
