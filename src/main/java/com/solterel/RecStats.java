package com.solterel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *  Utility class that holds recognizer output
 *  statistics along with sufficient statistics
 *  for calculating WER, CER, SER, Perplexity,
 *  and Bootstrap confidence intervals.
 */
public class RecStats {

  // recognition result
  public String rec = "";               // top recognizer hypothesis
  public double logProb = Constants.LOG_PROB_ZERO;     // hypothesis log probability

  // accuracy stats
  public double CER = 100.0;            // character error
  public double WER = 100.0;            // word error
  public double SER = 100.0;            // sentence error

  // decoding
  public double decodeTime = 0.0;       // decode time
  public int wordCount = 0;             // hypothesis word count
  public double maxWordDecodeTime = 0.0;// max per-word decode time

  // debugging
  public String nearest = "";           // closest reference sentence
  
  // reference and reference perplexity stats
  public String ref = "";               // actual reference string
  public String refID = "";             // sentence id for this test case
  public int refWordCount = 0;          // word count for reference
  public int refOOVCount = 0;           // count of out-of-vocabulary words in reference
  public double refOOVPercent = 0;      // percent of out-of-vocabulary words in reference
  public double refPerWordPerplexity = 0;    // per-word perplexity of the reference
  public double refMaxWordPerplexity = 0;    // max per-word perplexity (lowest likelihood) for this sentence 
  public double refPerWordLogProb = 0;   // per-word log probability of the reference
  public double refMaxWordLogProb = 0;    // max per-word log probability for this sentence (lowest likelihood) 
  
  // original recognition result
  public String originalRec = "";       // original recognition result

  // Bootstrap replications
  private static final int BOOTSTRAP_REPLICATIONS = 10000;

  /**
   *  Comparitor that sorts based on perplexity.
   */
  public static class PerplexityComparator implements Comparator<RecStats> {

    @Override
    public int compare(RecStats a, RecStats b) {
      // Plain less-than and equality treat NaN as greater than everything, so NaN values sort
      // last.
      if (a.refPerWordPerplexity < b.refPerWordPerplexity) {
        return -1;
      } else if (a.refPerWordPerplexity == b.refPerWordPerplexity) {
        return 0;
      } else {
        return 1;
      }
    }
  }

  /**
   *  Comparitor that sorts based on log probability.
   */
  public static class LogProbComparator implements Comparator<RecStats> {

    @Override
    public int compare(RecStats a, RecStats b) {
      if (a.refPerWordLogProb < b.refPerWordLogProb) {
        return -1;
      } else if (a.refPerWordLogProb == b.refPerWordLogProb) {
        return 0;
      } else {
        return 1;
      }
    }
  }

  /**
   *   Comparitor that sorts based on maximum per-word perplexity.
   */
  public static class MaxPerplexityComparator implements Comparator<RecStats> {

    @Override
    public int compare(RecStats a, RecStats b) {
      if (a.refMaxWordPerplexity < b.refMaxWordPerplexity) {
        return -1;
      } else if (a.refMaxWordPerplexity == b.refMaxWordPerplexity) {
        return 0;
      } else {
        return 1;
      }
    }
  }

  /**
   *   Comparitor that sorts based on maximum per-word log probability.
   */
  public static class MaxLogProbComparator implements Comparator<RecStats> {

    @Override
    public int compare(RecStats a, RecStats b) {
      if (a.refMaxWordLogProb < b.refMaxWordLogProb) {
        return -1;
      } else if (a.refMaxWordLogProb == b.refMaxWordLogProb) {
        return 0;
      } else {
        return 1;
      }
    }
  }

  /**
   * Comparitor that sorts based on OOV percent.
   */
  public static class OOVComparator implements Comparator<RecStats> {

    @Override
    public int compare(RecStats a, RecStats b) {
      if (a.refOOVPercent < b.refOOVPercent) {
        return -1;
      } else if (a.refOOVPercent == b.refOOVPercent) {
        return 0;
      } else {
        return 1;
      }
    }
  }

  /**
   * Output 95% confidence interval around the mean CER for each OOV group.
   */
  public static void outputOOVBootstrapCER(List<RecStats> results) {

    // sort results by OOV
    Collections.sort(results, new OOVComparator());

    // grab output
    List<Double> CERs = new ArrayList<Double>();

    if (results.size() == 0) {
      return;
    }

    // Grouping relies on the sort, since equal OOV percents must be adjacent to form one group.
    double lastOOV = results.get(0).refOOVPercent;

    for (int i = 0; i < results.size(); i++) {
      RecStats result = results.get(i);
      double currentOOV = result.refOOVPercent;
      // Exact double comparison is used, so only identical OOV percents share a group.
      if (currentOOV != lastOOV) {
        // new OOV percent
        Bootstrap boot = new Bootstrap(CERs, BOOTSTRAP_REPLICATIONS);

        // calc mean we 95% confidence interval
        double se = boot.getStandardError();
        double mean = boot.getBootstrapMean();

        // The 1.960 factor gives a two-sided 95% normal interval; for example mean 10 with se 2
        // prints [6.0800, 13.9200].
        System.out.printf("OOV %5.2f%%                  : %7.4f [%7.4f, %7.4f] N=%d\n", lastOOV, mean, mean - (se * 1.960), mean + (se * 1.960), CERs.size());

        // clear out stats
        CERs.clear();
      }

      CERs.add(result.CER);
      lastOOV = currentOOV;
    }

    // output the final OOV group
    Bootstrap boot = new Bootstrap(CERs, BOOTSTRAP_REPLICATIONS);
    double se = boot.getStandardError();
    double mean = boot.getBootstrapMean();
    System.out.printf("OOV %5.2f%%                  : %7.4f [%7.4f, %7.4f] N=%d\n", lastOOV, mean, mean - (se * 1.960), mean + (se * 1.960), CERs.size());
  }

  /**
   * Output 95% confidence interval around the mean CER for OOV/non-OOV groups.
   */
  public static void outputOOVTwoClassBootstrapCER(List<RecStats> results) {

    // grab output
    List<Double> noOOV = new ArrayList<Double>();
    List<Double> OOV = new ArrayList<Double>();

    for (int i = 0; i < results.size(); i++) {
      RecStats result = results.get(i);
      // Only an exact zero counts as no OOV; any positive percent goes to the OOV group.
      if (result.refOOVPercent == 0.0) {
        noOOV.add(result.CER);
      } else {
        OOV.add(result.CER);
      }
    }

    // Bootstrap
    Bootstrap boot = new Bootstrap(noOOV, BOOTSTRAP_REPLICATIONS);

    // calc mean we 95% confidence interval
    double se = boot.getStandardError();
    double mean = boot.getBootstrapMean();

    System.out.printf("No OOV                      : %7.4f [%7.4f, %7.4f] N=%d\n", mean, mean - (se * 1.960), mean + (se * 1.960), noOOV.size());

    // Bootstrap
    boot = new Bootstrap(OOV, BOOTSTRAP_REPLICATIONS);

    // calc mean we 95% confidence interval
    se = boot.getStandardError();
    mean = boot.getBootstrapMean();

    System.out.printf("OOV > 0%%                    : %7.4f [%7.4f, %7.4f] N=%d\n", mean, mean - (se * 1.960), mean + (se * 1.960), OOV.size());
  }

  /**
   *  Output 95% confidence interval around the mean CER for each log probability bucket.
   */
  public static void outputLogProbBootstrapCER(List<RecStats> results, int buckets, boolean useMax) {

    // sort results by log probability
    Collections.sort(results, new LogProbComparator());

    if (results.size() == 0) {
      return;
    }

    // initialize buckets
    int perBucket = results.size() / buckets;
    int current = 0;

    // step through and find min/max log prob
    double minLogProb = Double.POSITIVE_INFINITY;
    double maxLogProb = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < results.size(); i++) {
      RecStats result = results.get(i);

      // select prob
      double value = 0.0;
      if (useMax) {
        value = result.refMaxWordLogProb;
      } else {
        value = result.refPerWordLogProb;
      }

      minLogProb = Math.min(minLogProb, value);
      maxLogProb = Math.max(maxLogProb, value);
    }

    double range = maxLogProb - minLogProb;
    // For example, values from -6 to -2 with 4 buckets give chunk 1.0 and buckets starting at -6,
    // -5, -4 and -3.
    double chunk = range / buckets;

    for (int bucket = 0; bucket < buckets; bucket++) {
      // grab output
      List<Double> CERs = new ArrayList<Double>();

      double bucketMin = minLogProb + (bucket * chunk);
      double bucketMax = minLogProb + ((bucket + 1) * chunk);

      // select results
      for (int i = 0; i < results.size(); i++) {
        RecStats result = results.get(i);

        // select prob
        double value = 0.0;
        if (useMax) {
          value = result.refMaxWordLogProb;
        } else {
          value = result.refPerWordLogProb;
        }

        // if within range, grab value; the last bucket also takes the maximum
        if (value >= bucketMin && (value < bucketMax || bucket == buckets - 1)) {
          CERs.add(result.CER);
        }
      }

      // bootstrap
      Bootstrap boot = new Bootstrap(CERs, BOOTSTRAP_REPLICATIONS);

      // calc mean we 95% confidence interval
      double se = boot.getStandardError();
      double mean = boot.getBootstrapMean();

      if (useMax) {
        // The closing bracket labels the inclusive upper edge for max log prob, while the per-word
        // format uses a half-open label even for its last bucket.
        System.out.printf("max log prob [%.2f, %.2f] : %7.4f [%7.4f, %7.4f] N=%d\n", bucketMin, bucketMax, mean, mean - (se * 1.960), mean + (se * 1.960), CERs.size());
      } else {
        System.out.printf("log prob [%.2f, %.2f)     : %7.4f [%7.4f, %7.4f] N=%d\n", bucketMin, bucketMax, mean, mean - (se * 1.960), mean + (se * 1.960), CERs.size());
      }
    }
  }
}
