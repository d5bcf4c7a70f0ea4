package com.solterel;

/**
 * All shared constants.
 */
public interface Constants {
  // Log prob of 0
  public static final double LOG_PROB_ZERO = -99999.0;

  // Log prob of 0 comparison
  public static final double LOG_PROB_ZERO_COMPARE = -9999.0;

  // Log prob of 1
  public static final double LOG_PROB_ONE = 0;

  // Number of ms to sleep if exception in the decoder
  public static final int SLEEP_MS_ON_EXCEPTION = 100;

}
