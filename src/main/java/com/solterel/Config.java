package com.solterel;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;

/**
 * This class encapsulates all the various parameters that can be set.
 * The purpose of this is to share all configuration information between the
 * various components.  Within this class the parameters are grouped together
 * (e.g. penalties, transform, etc.) to facilitate adding new parameters.
 *
 * Only a small set of parameters are tunable.
 */
public class Config {

  // Indices of the keyboard class entries in the tuning parameters.
  public static final int KEYBOARD_CLASS0 = 11;
  /**
   * The four keyboard class indices must stay consecutive and match the positions of the
   * keyboardClass entries in SWITCHES, MIN_VALUE and MAX_VALUE.
   */
  public static final int KEYBOARD_CLASS1 = 12;
  public static final int KEYBOARD_CLASS2 = 13;
  public static final int KEYBOARD_CLASS3 = 14;

  // Number of tuning parameters, including the keyboard classes.
  public static final int TUNING_PARAMS = 15;

  // Switch names - capture the order of the tuning parameters for command line
  private static final String[] SWITCHES = {
      "sigmaX",
      "sigmaY",
      "ins",
      "del",
      "spaceIns",
      "scale",
      "wordScale",
      "OOV",
      "trans",
      "delSameAdjacent",
      "leftRight",
      "keyboardClass0",
      "keyboardClass1",
      "keyboardClass2",
      "keyboardClass3",
  };

  // Allowed range of each tuning parameter
  private static final double[] MIN_VALUE = {
      0.01,   // sigmaX
      0.01,   // sigmaY
      0.0,    // insert
      0.0,    // delete
      0.0,    // space insert
      0.01,   // LM Scale
      0.01,   // wordLMScale
      0.0,    // oov
      0.0,    // trans
      0.0,    // delSameAdjacent
      0.0,    // leftRight,
      1e-8,   // keyboard 0
      1e-8,   // keyboard 1
      1e-8,   // keyboard 2
      1e-8    // keyboard 3
  };

  /**
   * MIN_VALUE and MAX_VALUE are indexed in parallel with SWITCHES, so adding a tuning parameter
   * means adding an entry to all three arrays and raising TUNING_PARAMS.
   */
  private static final double[] MAX_VALUE = {
      20.0,    // sigmaX
      20.0,    // sigmaY
      1.0,     // insert
      1.0,     // delete
      1.0,     // space insert
      20.0,    // LM Scale
      20.0,    // wordLMScale
      1.0,     // oov prob
      1.0,     // trans
      1.0,     // delSameAdjacent
      1.0,     // leftRight,
      1.0,     // keyboard 0
      1.0,     // keyboard 1
      1.0,     // keyboard 2
      1.0,     // keyboard 3
  };

  // Parameter classes
  public ParamPenalties penalties = new ParamPenalties();
  public ParamPruning pruning = new ParamPruning();
  public ParamScaling scaling = new ParamScaling();
  public ParamTransform transform = new ParamTransform();
  public ParamPerformance performance = new ParamPerformance();
  public ParamOptions options = new ParamOptions();
  public ParamLanguage language = new ParamLanguage();

  /**
   * Constructor - creates an instance of the class.
   */
  public Config() {
  }

  /**
   * Copy constructor - creates an instance of the class.
   */
  public Config(Config config) {
    // Each parameter group is copied, not shared, so tuning perturbations on the copy never change
    // the source config.
    penalties = new ParamPenalties(config.penalties);
    pruning = new ParamPruning(config.pruning);
    scaling = new ParamScaling(config.scaling);
    transform = new ParamTransform(config.transform);
    performance = new ParamPerformance(config.performance);
    options = new ParamOptions(config.options);
    language = new ParamLanguage(config.language);
  }

  /**
   * Copy constructor with optional modification to parameter.
   * This allows parameters to perturbed for tuning.
   * @param paramIndex The index of param to modify.
   * @param factor The factor by which to multiply the param.
   */
  public Config(Config config, int paramIndex, double factor) {
    penalties = new ParamPenalties(config.penalties);
    pruning = new ParamPruning(config.pruning);
    scaling = new ParamScaling(config.scaling);
    transform = new ParamTransform(config.transform);
    performance = new ParamPerformance(config.performance);
    options = new ParamOptions(config.options);
    language = new ParamLanguage(config.language);

    // Get the parameter to perturb
    double param = getTuningParam(paramIndex);
    // The value is multiplied in probability space, not log space, because getTuningParam returns
    // probabilities for the penalty entries. A delete prob of 0.01 with factor 2.0 becomes 0.02.
    param *= factor;

    // Set new param value
    setTuningParam(paramIndex, param);
  }

  /**
   * Print any non-fatal warnings configs parameter issues.
   * @param resources The possible model files loaded.
   */
  public void printWarnings(Resources resources) {
    // Needs OOV but no word list
    if (penalties.hasOOVProb() && (resources.vocab == null ||
                                   resources.vocab.getSize() == 0)) {
      System.out.println(
          "WARNING: OOV penalty set, but no words loaded!");
    }
  }

  /**
   * Set a tuning parameter value.  Note the value is a probability - in the
   * config we convert to log prob.  Also, the magnitude varies from param
   * to parameter.
   * @param index The index of the parameter to set.
   * @param value The value of the parameter.
   */
  public void setTuningParam(int index, double value) {
    // An out of range index only prints an error and leaves the config unchanged; no exception is
    // thrown.
    if (index < 0 || index >= TUNING_PARAMS) {
      System.out.printf("ERROR: Index %d not in [0, %d]!\n",
                        index, TUNING_PARAMS - 1);
    }
    else {
      // Case order must match SWITCHES and the column order of tuning parameter files read by
      // loadTuningParams.
      switch(index) {
        case 0:
          language.setKeyboardSigmaXFactor(value);
          break;
        case 1:
          language.setKeyboardSigmaYFactor(value);
          break;
        case 2:
          penalties.setInsProb(value);
          break;
        case 3:
          penalties.setDelProb(value);
          break;
        case 4:
          penalties.setSpaceInsProb(value);
          break;
        case 5:
          scaling.setLMScaleFactor(value);
          break;
        case 6:
          scaling.setWordLMScaleFactor(value);
          break;
        case 7:
          penalties.setOOVProb(value);
          break;
        case 8:
          penalties.setTransProb(value);
          break;
        case 9:
          penalties.setDelSameAdjacent(value);
          break;
        case 10:
          language.setLeftRight(value);
          break;
        case KEYBOARD_CLASS0:
          language.setKeyboardClass(0, value);
          break;
        case KEYBOARD_CLASS1:
          language.setKeyboardClass(1, value);
          break;
        case KEYBOARD_CLASS2:
          language.setKeyboardClass(2, value);
          break;
        case KEYBOARD_CLASS3:
          language.setKeyboardClass(3, value);
          break;
      }
    }
  }

  /**
   * Get tuning parameter value.
   * @param index The index of the parameter to get.
   * @return The parameter value.
   */
  public double getTuningParam(int index) {
    // NaN is returned for an out of range index, so callers doing arithmetic get NaN rather than a
    // silent default.
    double value = Double.NaN;
    if (index < 0 || index >= TUNING_PARAMS) {
      System.out.printf("ERROR: Index %d not in [0, %d]!\n",
                        index, TUNING_PARAMS - 1);
    }
    else {
      switch(index) {
        case 0:
          value = language.getKeyboardSigmaXFactor();
          break;
        case 1:
          value = language.getKeyboardSigmaYFactor();
          break;
        case 2:
          // Penalties are stored as log probs, so they are converted back, which keeps get and set
          // symmetric in probability space.
          value = convertToProb(penalties.getInsLogProb());
          break;
        case 3:
          value = convertToProb(penalties.getDelLogProb());
          break;
        case 4:
          value = convertToProb(penalties.getSpaceInsLogProb());
          break;
        case 5:
          value = scaling.getLMScaleFactor();
          break;
        case 6:
          value = scaling.getWordLMScaleFactor();
          break;
        case 7:
          value = convertToProb(penalties.getOOVLogProb());
          break;
        case 8:
          value = convertToProb(penalties.getTransLogProb());
          break;
        case 9:
          value = convertToProb(penalties.getDelSameAdjacentLogProb());
          break;
        case 10:
          value = convertToProb(language.getLeftRightLogProb());
          break;
        case KEYBOARD_CLASS0:
          // Values set for keyboard classes may be reduced to fewer
          // number by the actual model file.  If so, act like 0 value.
          if (language.getNumKeyboardClasses() < 1) {
            // LOG_PROB_ZERO is returned as is, not converted with convertToProb, so a missing
            // class reads as -99999.0 rather than 0.0 and fails isTuningValueInRange.
            value = Constants.LOG_PROB_ZERO;
          }
          else {
            value = convertToProb(language.getKeyboardClassLogProb(0));
          }
          break;
        case KEYBOARD_CLASS1:
          if (language.getNumKeyboardClasses() < 2) {
            value = Constants.LOG_PROB_ZERO;
          }
          else {
            value = convertToProb(language.getKeyboardClassLogProb(1));
          }
          break;
        case KEYBOARD_CLASS2:
          if (language.getNumKeyboardClasses() < 3) {
            value = Constants.LOG_PROB_ZERO;
          }
          else {
            value = convertToProb(language.getKeyboardClassLogProb(2));
          }
          break;
        case KEYBOARD_CLASS3:
          if (language.getNumKeyboardClasses() < 4) {
            value = Constants.LOG_PROB_ZERO;
          }
          else {
            value = convertToProb(language.getKeyboardClassLogProb(3));
          }
          break;
      }
    }

    return value;
  }

  /**
   * Static method - determine if value is in acceptable range.
   * Indexed by paramNum.
   * @param index The parameter index.
   * @param value The value to check.
   * @return True if the value is within the range, false otherwise.
   */
  public static boolean isTuningValueInRange(int index, double value) {
    // Written as a negated range test so a NaN value also counts as out of range. The index is not
    // bounds checked here, so an invalid index throws ArrayIndexOutOfBoundsException.
    boolean status = true;

    // Greater than min and less than max?
    if (!(value >= MIN_VALUE[index] && value <= MAX_VALUE[index])) {
      status = false;
    }
    return status;
  }

  /**
   * Get tuning parameter value, converting to string.
   * @param index The index of the parameter to get.
   * @return The parameter, as a string.
   */
  public String getTuningParamString(int index) {
    String output = "";
    if (index < 0 || index >= TUNING_PARAMS) {
      System.out.printf("ERROR: Index %d not in [0, %d]!\n",
          index, TUNING_PARAMS - 1);
    }
    else {
      // Print floating params differently depending on magnitude
      if (index == 0 || index == 1 || index == 5 || index == 6) {
        output = String.format(Locale.ROOT, "%.4f", getTuningParam(index));
      }
      else {
        output = String.format(Locale.ROOT, "%.4e", getTuningParam(index));
      }
    }
    return output;
  }

  /**
   * Get the tuning parameter values, as a string.  Separate each value with
   * a spaces.
   * @return The parameters, as a string.
   */
  public String getTuningValues() {
    String output = "";
    for (int ndx = 0; ndx < TUNING_PARAMS; ndx++) {
      if (ndx > 0) {
        output += " ";
      }
      // Values come out in index order, which is the order loadTuningParams expects when reading
      // them back.
      output += getTuningParamString(ndx);
    }
    return output;
  }

  /**
   * Get the tuning parameter switch name.
   * @param paramIdx The param index number.
   * @return The parameter switch name.
   */
  public static String getTuningSwitch(int paramIdx) {
    // No bounds check is done here; an index outside 0 to TUNING_PARAMS - 1 throws
    // ArrayIndexOutOfBoundsException.
    return SWITCHES[paramIdx];
  }

  /**
   * Get the tuning parameter values as command line switches.  Separate each
   * set of switch and value.
   * @return The parameters, as a sring, for the command line.
   */
  public String getTuningSwitches() {
    String output = "";
    for (int ndx = 0; ndx < TUNING_PARAMS; ndx++) {
      // Every switch and value pair ends in a space, so the string has a trailing space.
      output += String.format("-%s %s ", getTuningSwitch(ndx),
                    getTuningParamString(ndx));
    }
    return output;
  }

  /**
   * Load tuning parameters into configuration.
   * @param filename The name of the parameter file.  It is assumed to be in
   * the same order used for tuning.
   * @return True if successful load, false otherwise.
   */
  public boolean loadTuningParams(String filename) {
    int count = 0;
    try (Scanner scanner = new Scanner(new File(filename))) {
      // Tokens beyond the first TUNING_PARAMS are ignored. Parameters already set before a
      // failure stay set.
      while (scanner.hasNext() && count < TUNING_PARAMS) {
        String param = scanner.next();
        double value = Double.parseDouble(param);
        setTuningParam(count, value);
        count++;
      }
    }
    catch (final IOException | NumberFormatException e) {
      // A missing file or a token that is not a number is reported only through the false
      // return, with no message printed.
      return false;
    }

    // Too few values still leaves the values that were read applied to this config.
    if (count != TUNING_PARAMS) {
      System.out.printf("Wrong number of tuning parameters %d, should be %d\n",
                        count, TUNING_PARAMS);
      return false;
    }
    return true;
  }

  //--------------
  // Command Line
  //--------------
  /**
   * Set configuration options based on the values from the command line.
   * @param args The command line arguments.
   */
  public void parseCommandLine(String[] args) {
    penalties.parseCommandLine(args);
    pruning.parseCommandLine(args);
    scaling.parseCommandLine(args);
    transform.parseCommandLine(args);
    performance.parseCommandLine(args);
    options.parseCommandLine(args);
    language.parseCommandLine(args);
  }

  /**
   * Print the help menu for command line options.
   */
  public void printCommandLineHelp() {
    penalties.printCommandLineHelp();
    pruning.printCommandLineHelp();
    scaling.printCommandLineHelp();
    transform.printCommandLineHelp();
    performance.printCommandLineHelp();
    options.printCommandLineHelp();
    language.printCommandLineHelp();
  }

  /**
   * Dump contents of the config.
   * @return A string representing the configuration.
   */
  public String toString() {
    String output = "";

    output += penalties.toString();
    output += "\n";
    output += pruning.toString();
    output += "\n";
    output += scaling.toString();
    output += "\n";
    output += transform.toString();
    output += "\n";
    output += performance.toString();
    output += "\n";
    output += options.toString();
    output += "\n";
    output += language.toString();
    return output;
  }

  /**
   * Given a probability, convert to log probability used by the
   * decoder parameters.
   * @param prob The probability to convert.
   */
  public static double convertLogProb(double prob) {
    // A probability of 0 gives negative infinity rather than LOG_PROB_ZERO.
    return Math.log(prob);
  }

  /**
   * Given a log probability, convert to a regular probability.
   * @param logProb The log probability to convert.
   */
  public static double convertToProb(double logProb) {
    // Zero?
    if (logProb < Constants.LOG_PROB_ZERO_COMPARE) {
      return 0.0;
    }
    return Math.exp(logProb);
  }

}
