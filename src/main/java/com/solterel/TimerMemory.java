/*
 * Extends Timer by appending the JVM's used heap and maximum memory, in megabytes, to the timer's
 * toString report.
 */
package com.solterel;

import java.lang.management.ManagementFactory;

public class TimerMemory extends Timer {
  
  public TimerMemory() { }
  
  public double getHeapMemoryMB() {
    // Used heap bytes divided by 1048576: 52428800 bytes gives 50.0.
    return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed() / (1024.0 * 1024.0);
  }
  
  public double getMaxMemoryMB() {
    return Runtime.getRuntime().maxMemory() / (1024.0 * 1024.0);
  }
  
  public String toString() {
    String result = "";
    result += super.toString();
    result += String.format("heap memory used (MB) : %7.4f\n", getHeapMemoryMB());
    result += String.format("max memory (MB)       : %7.4f", getMaxMemoryMB());
    return result;
  }
  
}
