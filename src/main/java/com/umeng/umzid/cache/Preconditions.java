package com.umeng.umzid.cache;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments and state.
 */
public final class Preconditions {

  /**
   * Ensures that an object reference passed as a parameter to the calling method is not null.
   *
   * @param reference an object reference.
   * @return the non-null reference that was validated.
   * @throws NullPointerException if {@code reference} is null.
   */
  public static <T> T checkNotNull(T reference, String errorMessage) {
    // Only null is rejected; empty values pass.
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    // Returns the reference unchanged, so the check can sit inside an assignment.
    return reference;
  }
}
