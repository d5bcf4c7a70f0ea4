/*
 * Holds the settings for a keyboard-layout transform: the device screen and key sizes in pixels,
 * the transform type, and search limits such as iterations, rotation and beam. The no-argument
 * constructor fills in fixed defaults, and the copy constructor clones another instance.
 * parseCommandLine then overrides fields from switch/value pairs. printCommandLineHelp and
 * toString report whatever values the fields hold at the time they are called.
 */
package com.solterel;

public class ParamTransform {

  /**
   * Starts as None; only parseCommandLine switches it, to Fast or HorizontalKeyOffset.
   */
  private TransformType type;
  /**
   * Per the help text, 0 turns the fast transform off.
   */
  private int fastIterations;
  private int numPerDimension;
  private int deviceWidthPixels;
  private int deviceHeightPixels;
  private int deviceKeyWidthPixels;
  private int deviceKeyHeightPixels;
  /**
   * Stored in degrees, not radians.
   */
  private double maxRotationDegrees;
  /**
   * Per its name, read as a percentage; the default 0.5 would then mean half a percent.
   */
  private double keyboardSigmaDeltaPercent;
  /**
   * A beam of 0.0, the default, turns the full transform off according to the help text.
   */
  private double fullTransBeam;
  /**
   * Per the help text, the number of keys to shift to the left and to the right.
   */
  private int horizontalNumKeys;

  public ParamTransform() {
    // setting of default parameters
    this.type = TransformType.None;
    this.fastIterations = 2;
    this.numPerDimension = 20;
    this.deviceWidthPixels = 738;
    this.deviceHeightPixels = 1280;
    this.deviceKeyWidthPixels = 63;
    this.deviceKeyHeightPixels = 87;
    this.maxRotationDegrees = 20;
    this.keyboardSigmaDeltaPercent = 0.5;
    // These defaults also appear as the bracketed values in printCommandLineHelp, unless parsing
    // has changed them first.
    this.fullTransBeam = 0.0;
    this.horizontalNumKeys = 0;
  }
  
  /**
   * Copies every field one at a time, so a new field must be added here as well as in the default
   * constructor and toString.
   */
  public ParamTransform(ParamTransform t) {
    // copy transformation parameters from another object
    this.type = t.type;
    this.fastIterations = t.fastIterations;
    this.numPerDimension = t.numPerDimension;
    this.deviceWidthPixels = t.deviceWidthPixels;
    this.deviceHeightPixels = t.deviceHeightPixels;
    this.deviceKeyWidthPixels = t.deviceKeyWidthPixels;
    this.deviceKeyHeightPixels = t.deviceKeyHeightPixels;
    this.maxRotationDegrees = t.maxRotationDegrees;
    this.keyboardSigmaDeltaPercent = t.keyboardSigmaDeltaPercent;
    this.fullTransBeam = t.fullTransBeam;
    this.horizontalNumKeys = t.horizontalNumKeys;
  }

  /**
   * Walks the arguments, and each recognised switch takes the argument after it as its value and
   * skips over it with i++. An unrecognised argument is passed over alone, so a stray value that
   * follows it is then tested as a switch. A switch given twice keeps its last value.
   */
  public void parseCommandLine(String[] args) {
    for (int i = 0; i < args.length; i++) {
      String nextParam = "";
      String param = args[i];
      // Looks ahead one argument without going past the end; when the switch is last, nextParam
      // keeps its initial value.
      if (i < args.length - 1) {
        nextParam = args[i + 1];
      }

      // Both fastTrans and horizontal set the type, so when both are given, the later one decides
      // it.
      if (Utils.isSwitch(param, "fastTrans")) {
        setType(TransformType.Fast);
        setFastIterations(Integer.parseInt(nextParam));
        i++;
      } else if (Utils.isSwitch(param, "deviceWidth")) {
        setDeviceWidthPixels(Integer.parseInt(nextParam));
        i++;
      } else if (Utils.isSwitch(param, "deviceHeight")) {
        setDeviceHeightPixels(Integer.parseInt(nextParam));
        i++;
      } else if (Utils.isSwitch(param, "keyWidth")) {
        setDeviceKeyWidthPixels(Integer.parseInt(nextParam));
        i++;
      } else if (Utils.isSwitch(param, "keyHeight")) {
        setDeviceKeyHeightPixels(Integer.parseInt(nextParam));
        i++;
      } else if (Utils.isSwitch(param, "numDim")) {
        setNumPerDimension(Integer.parseInt(nextParam));
        i++;
      } else if (Utils.isSwitch(param, "maxRotation")) {
        setMaxRotationDegrees(Double.parseDouble(nextParam));
        i++;
      } else if (Utils.isSwitch(param, "sigmaDelta")) {
        setKeyboardSigmaDeltaPercent(Double.parseDouble(nextParam));
        i++;
      } else if (Utils.isSwitch(param, "fullTrans")) {
          setFullTransBeam(Double.parseDouble(nextParam));
          i++;
      } else if (Utils.isSwitch(param, "horizontal")) {
          setType(TransformType.HorizontalKeyOffset);
          setHorizontalNumKeys(Integer.parseInt(nextParam));
          i++;
      }
    }
  }

  /**
   * Prints the current field values in brackets, so calling this after parseCommandLine shows the
   * parsed values rather than the defaults.
   */
  public void printCommandLineHelp() {

    System.out.printf("  -fastTrans        <fast transform iters, 0=off>  [%d]\n", this.fastIterations);
    System.out.printf("  -deviceWidth      <device width pixels>          [%d]\n", this.deviceWidthPixels);
    System.out.printf("  -deviceHeight     <device height pixels>         [%d]\n", this.deviceHeightPixels);
    System.out.printf("  -keyWidth         <keyboard width pixels>        [%d]\n", this.deviceKeyWidthPixels);
    System.out.printf("  -keyHeight        <keyboard height pixels>       [%d]\n", this.deviceKeyHeightPixels);
    System.out.printf("  -maxRotation      <transform max rotation>       [%.2f]\n", this.maxRotationDegrees);
    // The doubled %% prints a literal percent sign.
    System.out.printf("  -sigmaDelta       <transform sigma delta %%>      [%.2f]\n", this.keyboardSigmaDeltaPercent);
    System.out.printf("  -fullTrans        <transform beam, 0.0=off>      [%.2f]\n", this.fullTransBeam);
    System.out.printf("  -numDim           <num to eval per dimension>    [%d]\n", this.numPerDimension);
    System.out.printf("  -horizontal       <num keys left and right>      [%d]\n", this.horizontalNumKeys);
  }

  // ************************************* Setters and Getters *************************************

  public void setType(TransformType t) {
    this.type = t;
  }

  public TransformType getType() {
    return this.type;
  }

  public void setDeviceKeyWidthPixels(int deviceKeyWidthPixels) {
    this.deviceKeyWidthPixels = deviceKeyWidthPixels;
  }

  public int getDeviceKeyWidthPixels() {
    return deviceKeyWidthPixels;
  }

  public void setHorizontalNumKeys(int horizontalNumKeys) {
    this.horizontalNumKeys = horizontalNumKeys;
  }

  public int getHorizontalNumKeys() {
    return horizontalNumKeys;
  }

  public void setDeviceKeyHeightPixels(int deviceKeyHeightPixels) {
    this.deviceKeyHeightPixels = deviceKeyHeightPixels;
  }

  public int getDeviceKeyHeightPixels() {
    return deviceKeyHeightPixels;
  }

  public void setFullTransBeam(double fullTransBeam) {
    this.fullTransBeam = fullTransBeam;
  }

  public double getFullTransBeam() {
    return fullTransBeam;
  }

  public void setFastIterations(int fastIterations) {
    this.fastIterations = fastIterations;
  }

  public int getFastIterations() {
    return fastIterations;
  }

  public void setNumPerDimension(int numPerDimension) {
    this.numPerDimension = numPerDimension;
  }

  public int getNumPerDimension() {
    return numPerDimension;
  }

  public void setDeviceWidthPixels(int deviceWidthPixels) {
    this.deviceWidthPixels = deviceWidthPixels;
  }

  public int getDeviceWidthPixels() {
    return deviceWidthPixels;
  }

  public void setDeviceHeightPixels(int deviceHeightPixels) {
    this.deviceHeightPixels = deviceHeightPixels;
  }

  public int getDeviceHeightPixels() {
    return deviceHeightPixels;
  }

  public void setMaxRotationDegrees(double maxRotationDegrees) {
    this.maxRotationDegrees = maxRotationDegrees;
  }

  public double getMaxRotationDegrees() {
    return maxRotationDegrees;
  }

  public void setKeyboardSigmaDeltaPercent(double keyboardSigmaDeltaPercent) {
    this.keyboardSigmaDeltaPercent = keyboardSigmaDeltaPercent;
  }

  public double getKeyboardSigmaDeltaPercent() {
    return keyboardSigmaDeltaPercent;
  }

  @Override
  public String toString() {
    // Max rotation is printed with one decimal, while sigmaDelta and the beam get two; for
    // example, the defaults give maxRotation 20.0 and sigmaDelta 0.50.
    return String.format(
        "TRANSFORM %s (fastIter %d numDim %d screen [%d, %d] key [%d, %d] maxRotation %.1f sigmaDelta %.2f fullTransBeam %.2f horizontalNumKeys %d)",
        type, fastIterations, numPerDimension, deviceWidthPixels, deviceHeightPixels, deviceKeyWidthPixels,
        deviceKeyHeightPixels, maxRotationDegrees, keyboardSigmaDeltaPercent, fullTransBeam, horizontalNumKeys);
  }
}
