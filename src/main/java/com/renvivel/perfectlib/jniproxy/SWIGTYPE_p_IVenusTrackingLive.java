/*
 * Holds a native IVenusTrackingLive handle as an opaque value, with no way to free it.
 */
package com.renvivel.perfectlib.jniproxy;

public class SWIGTYPE_p_IVenusTrackingLive {
  private transient long cPtr;

  protected SWIGTYPE_p_IVenusTrackingLive(long cPtr) {
    this.cPtr = cPtr;
  }

  protected SWIGTYPE_p_IVenusTrackingLive() {
    this.cPtr = 0L;
  }
}
