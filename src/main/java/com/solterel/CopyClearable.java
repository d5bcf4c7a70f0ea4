package com.solterel;

/**
 * Class must implement a copy of itself and clear itself (if supported).
 */
public interface CopyClearable<T> {

  /**
   * Copy an object.
   * @param copyFrom The object to copy.
   */
  public void copy(T copyFrom);

  /**
   * Clear the object state (initialize).
   */
  public void clear();
}
