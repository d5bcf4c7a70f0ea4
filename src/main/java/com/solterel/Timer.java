package com.solterel;

/**
 * Wall-clock timer that starts when it is made; reset() starts it again.
 */
public class Timer {
  /**
   * nanoTime gives elapsed time only; it has no relation to the time of day.
   */
  private long startNs = System.nanoTime();

  public Timer() { }

  public void reset() {
    startNs = System.nanoTime();
  }

  public double getElapsedSeconds() {
    return (System.nanoTime() - startNs) / 1.0e9;
  }

  public String toString() {
    // The text ends in a newline.
    return String.format("elapsed time (s)      : %7.4f\n", getElapsedSeconds());
  }

}
