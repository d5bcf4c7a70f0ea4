package com.solterel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TreeMap;

public class Bootstrap {

	// internal state
	private double bootstrapMean = 0;
	private double dataMean = 0;
	private List<Double> deltas = new ArrayList<Double>();
	private List<Double> samples = new ArrayList<Double>();
	private int replications = 0;
	private double standardError = 0;

	// perform a paired bootstrap sample with replacement on the data provided
	public Bootstrap(List<Double> data1, List<Double> data2, int replications) {
		this(data1, data2, replications, -1);
	}

	/**
	 * A seed of -1 means an unseeded generator, so runs differ; any other value repeats the same
	 * resampling.
	 */
	public Bootstrap(List<Double> data1, List<Double> data2, int replications, int seed) {

		// On mismatched sizes the object is left with no samples, and its CI calls would index an
		// empty list, so main stops after this error.
		if (data1.size() != data2.size()) {
			System.out.println("ERROR: paired bootstrap requires the same number of data points in each set!");
			return;
		}

		List<Double> sample1 = new ArrayList<Double>();
		List<Double> sample2 = new ArrayList<Double>();

		this.replications = replications;

		Random random = null;
		if (seed == -1) {
			random = new Random();
		} else {
			random = new Random(seed);
		}

		double bootstrapSum = 0;
		for (int i = 0; i < replications; i++) {

			sample1.clear();
			sample2.clear();

			// select as many points as are present in the real data, but paired
			for (int j = 0; j < data1.size(); j++) {

				// Indices are drawn with replacement and the same index is used for both lists,
				// keeping pairs together.
				int index = random.nextInt(data1.size());

				sample1.add(data1.get(index));
				sample2.add(data2.get(index));
			}

			// compute the mean of this data set for each list
			double sampleSum1 = 0;
			for (double d1 : sample1) {
				sampleSum1 += d1;
			}
			double sampleMean1 = sampleSum1 / sample1.size();

			double sampleSum2 = 0;
			for (double d2 : sample2) {
				sampleSum2 += d2;
			}
			double sampleMean2 = sampleSum2 / sample2.size();

			// save the difference in these sample averages
			double diff = sampleMean1 - sampleMean2;
			samples.add(diff);
			bootstrapSum += diff;

			// Deltas here are the paired mean differences themselves, since dataMean stays 0 in
			// this mode.
			deltas.add(diff);
		}

		// compute the average of the sample data, will be compatible with dataMean provided the first set has the same mean as the second
		bootstrapMean = bootstrapSum / replications;

		// sort the deltas ascending so we have percentile values
		Collections.sort(deltas);
		
		// Every sorted delta is printed, one per replication, before the summary.
		for (double d : deltas) {
			System.out.println(d);
		}

		// compute standard error, first get the section in () then divide by the number of samples - 1 then square root it
		double totalDiff = 0;
		for (double d : samples) {
			double term = d - bootstrapMean;
			totalDiff += term * term;
		}
		// Sample standard deviation over replications; with one replication this divides by zero
		// and gives NaN.
		standardError = Math.sqrt(totalDiff / (replications - 1));		
	}

	// perform a bootstrap sample with replacement on the data provided
	public Bootstrap(List<Double> data, int replications) {
		this(data, replications, -1);
	}

	public Bootstrap(List<Double> data, int replications, int seed) {

		List<Double> sample = new ArrayList<Double>();

		this.replications = replications;

		Random random = null;
		if (seed == -1) {
			random = new Random();
		} else {
			random = new Random(seed);
		}

		// compute the mean of this data set
		double sum = 0;
		for (double d : data) {
			sum += d;
		}
		// An empty list gives NaN here and nextInt(0) below would throw once replications is
		// positive.
		dataMean = sum / data.size();

		double bootstrapSum = 0;

		for (int i = 0; i < replications; i++) {

			sample.clear();

			// select as many points as are present in the real data
			for (int j = 0; j < data.size(); j++) {

				int index = random.nextInt(data.size());

				sample.add(data.get(index));
			}

			// compute the mean of the sample data
			double sampleSum = 0;
			for (double d : sample) {
				sampleSum += d;
			}
			double sampleMean = sampleSum / sample.size();

			// save the sample average
			samples.add(sampleMean);
			bootstrapSum += sampleMean;

			// save the difference between this sample average the real data average
			double delta = sampleMean - dataMean;
			deltas.add(delta);
		}

		// compute the average of the sample data, will be compatible with dataMean provided the first set has the same mean as the second
		bootstrapMean = bootstrapSum / replications;

		// sort the deltas ascending so we have percentile values
		Collections.sort(deltas);

		// compute standard error, first get the section in () then divide by the number of samples - 1 then square root it
		double totalDiff = 0;
		for (double d : samples) {
			double term = d - bootstrapMean;
			totalDiff += term * term;
		}
		standardError = Math.sqrt(totalDiff / (replications - 1));
	}

	/**
	 * Percentile interval: for percent 0.90, low is 0.05 and with 100000 deltas the index is 5000.
	 */
	public double getLowerCI(double percent) {

		// compute to get the lower bound on the confidence interval, convert to extreme percent on each end
		double interval = 1 - percent;
		double low = interval / 2;

		// but using the delta index and assumes the sample list is sorted
		// percent "limit" is probably 0.90, getting 0.05 away from 0.0 will push to the end of the list
		int lowIndex = Math.max(0, (int)Math.round(deltas.size() * low));

		// compute the percentage point needed to get to our desired percentile
		// assuming getDataMean() has some mean and the getDataMean() of replications is same as dataMean
		return dataMean + deltas.get(lowIndex);
	}

	/**
	 * For percent 0.90, high is 0.95, giving index 95000 of 100000; at percent 1.0 the rounded
	 * index would equal size, hence the clamp.
	 */
	public double getUpperCI(double percent) {

		// compute to get the upper bound on the confidence interval, convert to extreme percent on each end
		double interval = 1 - percent;
		double high = 1 - (interval / 2);

		// but using the delta index and assumes the sample list is sorted
		// percent "limit" is probably 0.90, getting 0.95 away from 0.0 will push to the end of the list
		// BUT, using round, means we can go off the end of the list, so must constrain it
		int highIndex = Math.min((int)Math.round(deltas.size() * high), deltas.size() - 1);

		// compute the percentage point needed to get to our desired percentile
		// assuming getDataMean() has some mean and the average of replications is same as dataMean
		return dataMean + deltas.get(highIndex);
	}

	// get the mean of those bootstrap samples
	public double getBootstrapMean() {
		return bootstrapMean;
	}

	// get the mean of the original data
	public double getDataMean() {
		return dataMean;
	}
	
	// get the standard error of the bootstrap samples
	public double getStandardError() {
		return standardError;
	}

	// read a data file can contain just numbers on each line 
	// if avg == false
	// OR
	// if avg == true, text labels are followed by 1 or more numbers, get the average of all numbers for each label
	public static List<Double> readData(String filename, boolean avg, boolean verbose) {

		List<Double> data = new ArrayList<Double>();
		String currentLabel = "";
		Map<String, Double> labelToSum = new TreeMap<String, Double>();
		Map<String, Integer> labelToCount = new HashMap<String, Integer>();

		try {
			Scanner scanner = new Scanner(new File(filename));

			// A token that is not a number becomes the current label, and the numbers after it are
			// grouped under it.
			while (scanner.hasNext()) {

				if (scanner.hasNextDouble()) {
					double next = scanner.nextDouble();

					if (avg) {

						if (currentLabel.length() == 0) {
							System.out.println("ERROR: -avg set but double occurred before a text label!");
							scanner.close();
							return null;
						}

						double sum = 0;
						int count = 0;

						// Repeated labels keep accumulating, even when they are not adjacent in
						// the file.
						if (labelToSum.containsKey(currentLabel)) {
							sum += labelToSum.get(currentLabel);
							count += labelToCount.get(currentLabel);
						}
						sum += next;
						count++;

						labelToSum.put(currentLabel, sum);
						labelToCount.put(currentLabel, count);

					} else {
						data.add(next);
					}
				} else {
					currentLabel = scanner.next();
				}

			}
			scanner.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if (avg) {

			// now compute the average for each label if needed
			for (String label : labelToSum.keySet()) {

				double sum = labelToSum.get(label);
				int count = labelToCount.get(label);
				double point = sum / count;
				data.add(point);

				if (verbose) {
					System.out.printf("Label '%s', sum %.4f, count %d, point %.4f\n", label, sum, count, point);
				}
			}
		}

		return data;
	}

	public static void main(String args[]) {

		String inFilename = "";
		String inFilename2 = "";
		int replications = 100000;
		boolean verbose = false;
		boolean avg = false;
		int seed = -1;


		if (args.length < 2) {
			System.out.println("Boostrap\n");
			System.out.printf("  -in               <input log file>\n");
			System.out.printf("  -in2              <input log file2, paired data>\n");
			System.out.printf("  -replications     <sample replications>   [%d]\n", replications);
			System.out.printf("  -verbose          (verbose output)        [%b]\n", verbose);
			System.out.printf("  -avg              (avg on text labels)    [%b]\n", avg);
			System.out.printf("  -seed             <random number seed>    [%d]\n", seed);

			return;
		}

		for (int i = 0; i < args.length; i++) {

			String nextParam = "";
			String param = args[i];

			if (i < (args.length - 1)) {
				nextParam = args[i + 1];
			}

			if (Utils.isSwitch(param, "in")) {
				inFilename = nextParam;
				i++;
			} else if (Utils.isSwitch(param, "in2")) {
				inFilename2 = nextParam;
				i++;
			} else if (Utils.isSwitch(param, "replications")) {
				replications = Integer.parseInt(nextParam);
				i++;
			} else if (Utils.isSwitch(param, "verbose")) {
				verbose = true;
			} else if (Utils.isSwitch(param, "avg")) {
				avg = true;
			} else if (Utils.isSwitch(param, "seed")) {
				seed = Integer.parseInt(nextParam);
				i++;
			}
		}	

		Bootstrap b = null;

		if (inFilename.length() == 0) {
			System.out.println("ERROR: must set -in filename!");
			return;
		}

		List<Double> data = readData(inFilename, avg, verbose);
		if (data == null) {
			return;
		}

		if (inFilename2.length() > 0) {
			List<Double> data2 = readData(inFilename2, avg, verbose);
			if (data2 == null) {
				return;
			}
			// Paired mode needs both files read with the same -avg setting so points line up one
			// to one.
			b = new Bootstrap(data, data2, replications, seed);
			if (data.size() != data2.size()) {
				return;
			}
		} else {
			b = new Bootstrap(data, replications, seed);
		}

		System.out.printf("Total data points: %d\n", data.size());
		System.out.printf("Boostrap mean: %.6f\n\n", b.getBootstrapMean());

		System.out.printf("Data mean: %.6f\n", b.getDataMean());
		System.out.printf("90%% CI: [%.9f, %.9f]\n", b.getLowerCI(0.90), b.getUpperCI(0.90));
		System.out.printf("95%% CI: [%.9f, %.9f]\n", b.getLowerCI(0.95), b.getUpperCI(0.95));
		System.out.printf("99%% CI: [%.9f, %.9f]\n\n", b.getLowerCI(0.99), b.getUpperCI(0.99));
		
		double se = b.getStandardError();
		System.out.printf("StdErr : %.6f\n", se);
		// 1.64 and 1.96 are the normal quantiles for two-sided 90% and 95% intervals.
		System.out.printf("90%% StdErr CI: [%.9f, %.9f]\n", b.getBootstrapMean() - (se * 1.64), b.getBootstrapMean() + (se * 1.64));
		System.out.printf("95%% StdErr CI: [%.9f, %.9f]\n", b.getBootstrapMean() - (se * 1.96), b.getBootstrapMean() + (se * 1.96));
		System.out.printf("90%% StdErr CI: %.2f $\\pm$ %.2f\n", b.getBootstrapMean(), se * 1.64);
		System.out.printf("95%% StdErr CI: %.2f $\\pm$ %.2f\n", b.getBootstrapMean(), se * 1.96);
	}
}
