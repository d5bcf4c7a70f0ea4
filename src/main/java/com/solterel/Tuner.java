/*
 * Searches Config tuning parameters one at a time for the lowest average character error rate.
 * Each iteration picks a parameter from a shuffled order, builds candidate configs around the
 * current epoch best by scaling it in percent steps, runs them on worker threads through
 * TunerData, and makes the lowest-error candidate the new epoch best. Every iteration's winner is
 * appended to the .out log, and each new best ever rewrites the .switch and .param files. The beam
 * grows on a timer or after a set number of passes, and at maxBeam the search restarts from the
 * starting config, optionally perturbed; it stops on a time limit or when the .die file appears.
 */
package com.solterel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Tuner varies configuration parameters to find the best solution by
 * running a test then generating new configurations for testing based upon
 * the best output.
 *
 * Specify the parameters, resource names, and files to write in the command
 * line.  The tuner produces a file with the corresponding Config parameter
 * switches and another with the corresponding values.
 */

public class Tuner {
    /**
     * Stays 0.0 until the first best-ever result is found; afterwards holds that result's error
     * rate, readable through getLowestCER.
     */
    private static double lowestCER = 0.0;

    public static double getLowestCER() {
        return lowestCER;
    }

    /**
     * Ends early, with nothing tuned, on too few arguments, an unopenable log, fatal setup errors,
     * no entries or no tunable parameters.
     */
    public static void main(String[] args) {
        Config config = new Config();
        int stepNum = 3;
        List<Double> stepPercents = new ArrayList<>();
        // Default step list; the first -stepPercent replaces it rather than adding to it.
        stepPercents.add(0.10);
        int numWorkers = 1;
        double timeLimit = 0.0;
        double timeRestart = 0.0;
        double timeBeam = 0.0;
        double maxBeam = 16.0;
        double addBeam = 1.0;
        String outBase = "tuner";
        int maxCycles = 0;
        double resetPerturb = 0.0;
        boolean tuneClasses = false;
        boolean firstStepPercent = true;
        int maxDim = 1;

        // Every parameter starts enabled; -off and the keyboard class rules below switch some off.
        boolean[] tuneParam = new boolean[Config.TUNING_PARAMS];
        for (int i = 0; i < Config.TUNING_PARAMS; i++) {
            tuneParam[i] = true;
        }

        CommandLine cmd = new CommandLine();

        // With fewer than two arguments only the help text is printed.
        if (args.length < 2) {
            System.out.println("Tuner");
            config.printCommandLineHelp();
            cmd.printCommandLineHelp();
            System.out.printf("  -outBase          <base filename for output>     [%s]\n", outBase);
            System.out.printf("  -stepNum          <steps in each direction>      [%d]\n", stepNum);
            System.out.printf("  -stepPercent      <adds step %% difference>       [%.2f]\n", stepPercents.get(0));
            System.out.printf("  -off              <turn off a parameter>\n");
            System.out.printf("  -workers          <worker threads>               [%d]\n", numWorkers);
            System.out.printf("  -timeLimit        <time limit>                   [%.1f]\n", timeLimit);
            System.out.printf("  -timeRestart      <restart time>                 [%.1f]\n", timeRestart);
            System.out.printf("  -timeBeam         <increase beam time>           [%.1f]\n", timeBeam);
            System.out.printf("  -maxBeam          <max beam>                     [%.1f]\n", maxBeam);
            System.out.printf("  -addBeam          <increment amount>             [%.1f]\n", addBeam);
            System.out.printf("  -maxCycles        <max cycles at one beam>       [%d]\n", maxCycles);
            System.out.printf("  -resetPerturb     <perturb percent change>       [%.1f]\n", resetPerturb);
            System.out.printf("  -tuneClasses      [turn on keyboard class tune]  [%b]\n", tuneClasses);
            System.out.printf("  -maxDim           <max dimensions of grid>       [%d]\n", maxDim);
            return;
        }

        // Config and CommandLine read the same arguments first; the loop below picks out the
        // tuner's own switches and passes over the rest.
        config.parseCommandLine(args);
        cmd.parseCommandLine(config, args);

        // Each value switch consumes the next argument, so indexArg skips it; a value switch given
        // last gets an empty string, which the numeric parses reject with an exception.
        for (int indexArg = 0; indexArg < args.length; indexArg++) {
            String nextParam = "";
            String param = args[indexArg];
            if (indexArg < args.length - 1) {
                nextParam = args[indexArg + 1];
            }

            if (Utils.isSwitch(param, "-outBase")) {
                outBase = nextParam;
                indexArg++;
            } else if (Utils.isSwitch(param, "-stepNum")) {
                stepNum = Integer.parseInt(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-stepPercent")) {
                // Example: -stepPercent 0.05 -stepPercent 0.2 leaves the list [0.05, 0.2], and
                // each iteration draws one of them.
                if (firstStepPercent) {
                    stepPercents.clear();
                    firstStepPercent = false;
                }
                stepPercents.add(Double.parseDouble(nextParam));
                indexArg++;
            } else if (Utils.isSwitch(param, "-off")) {
                int index = Integer.parseInt(nextParam);
                // Out-of-range indexes are reported and otherwise ignored.
                if (index >= 0 && index < Config.TUNING_PARAMS) {
                    tuneParam[index] = false;
                }
                else {
                    System.out.printf("ERROR: invalid index to -off: %d\n", index);
                }
                indexArg++;
            } else if (Utils.isSwitch(param, "-workers")) {
                numWorkers = Integer.parseInt(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-timeRestart")) {
                timeRestart = Double.parseDouble(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-timeLimit")) {
                timeLimit = Double.parseDouble(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-timeBeam")) {
                timeBeam = Double.parseDouble(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-maxBeam")) {
                maxBeam = Double.parseDouble(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-maxCycles")) {
                maxCycles = Integer.parseInt(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-resetPerturb")) {
                resetPerturb = Double.parseDouble(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-addBeam")) {
                addBeam = Double.parseDouble(nextParam);
                indexArg++;
            } else if (Utils.isSwitch(param, "-tuneClasses")) {
                tuneClasses = true;
            }
        }

        // Keyboard class parameters (11-14) are only tuned, together, when -tuneClasses is given.
        tuneParam[Config.KEYBOARD_CLASS0] = false;
        tuneParam[Config.KEYBOARD_CLASS1] = false;
        tuneParam[Config.KEYBOARD_CLASS2] = false;
        tuneParam[Config.KEYBOARD_CLASS3] = false;
        // Only KEYBOARD_CLASS0 enters the order; when chosen it stands for all the class weights,
        // which are reached as KEYBOARD_CLASS0 plus an offset.
        if (tuneClasses) {
            tuneParam[Config.KEYBOARD_CLASS0] = true;
        }

        String outSwitchFilename = outBase + ".switch";
        String outParamFilename = outBase + ".param";
        String outLogFilename = outBase + ".out";
        String dieFilename = outBase + ".die";

        // A leftover stop file is removed so the run does not end at once; creating it later stops
        // the loop before its next iteration.
        File die = new File(dieFilename);
        die.delete();

        PrintWriter writerLog = null;
        try {
            writerLog = new PrintWriter(outLogFilename);
        } catch (FileNotFoundException fnf) {
            System.out.println("ERROR: unable to open output log file: " + outLogFilename);
            return;
        }

        // Built after parsing, so it sees the command-line settings.
        Resources resources = new Resources(config);

        if (cmd.hasFatalErrors(config, resources)) {
            return;
        }

        Entries entries = cmd.loadEntries(config, resources);
        if (entries == null) {
            return;
        }

        config.printWarnings(resources);
        cmd.printWarnings();

        Random random = null;
        // A seed of -1 gives an unseeded generator; any other value makes the sequence of
        // shuffles, step choices and perturbation draws repeat from run to run.
        if (config.options.getRandomSeed() == -1) {
            random = new Random();
        }
        else {
            random = new Random(config.options.getRandomSeed());
        }

        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < Config.TUNING_PARAMS; i++) {
            // Parameters whose current value is LOG_PROB_ZERO_COMPARE or lower are left out of
            // tuning.
            if (tuneParam[i] && config.getTuningParam(i) > Constants.LOG_PROB_ZERO_COMPARE) {
                order.add(i);
                if (config.options.getDebugLevel() > 0) {
                    System.out.println("TUNABLE: " + i + " " + Config.getTuningSwitch(i));
                }
            }
        }

        // Without a tunable parameter the loop would have nothing to pick, so the run ends here.
        if (order.size() == 0) {
            System.out.println("ERROR: no tunable parameters in the list!");
            return;
        }
        // cycle counts full passes over order since the last restart or beam increase, iter counts
        // all iterations, and epoch counts restarts.
        int cycle = 0;
        int iter = 0;
        int epoch = 0;
        // epochBest is the centre each iteration steps around; bestEver keeps the lowest error
        // over all epochs, ties going to the faster decode time.
        Config epochBest = new Config(config);
        Config bestEver = null;
        double bestEverCer = Double.POSITIVE_INFINITY;
        double bestEverTime = Double.POSITIVE_INFINITY;
        double beam = config.pruning.getBeam();
        // timer bounds the whole run, timerRestart and timerBeam time restarts and beam increases,
        // and timerIter measures the job batch, printed at the start of the next iteration.
        Timer timer = new Timer();
        Timer timerRestart = new Timer();
        Timer timerBeam = new Timer();
        Timer timerIter = new Timer();
        final double startBeam = config.pruning.getBeam();

        while (!new File(dieFilename).exists() &&
                (timeLimit == 0.0 || timer.getElapsedSeconds() < timeLimit)) {
            // A restart needs the beam to be at or past maxBeam, either after timeRestart seconds
            // with one cycle done or after maxCycles cycles.
            if ((timeRestart > 0.0 && timerRestart.getElapsedSeconds() > timeRestart && cycle >= 1 && beam >= maxBeam) ||
                    maxCycles > 0 && cycle >= maxCycles && beam >= maxBeam) {
                // A restart drops epochBest and starts again from config, whose tuning values the
                // loop leaves unchanged, at the starting beam.
                epoch++;
                if (config.options.getDebugLevel() > 0) {
                    System.out.printf("RESTART, epoch = %d\n", epoch);
                }
                beam = startBeam;
                config.pruning.setBeam(beam);
                epochBest = new Config(config);

                if (resetPerturb > 0.0) {
                    for (int i = 0; i < order.size(); i++) {
                        int param = order.get(i);
                        if (param == Config.KEYBOARD_CLASS0) {
                            config.language.getNumKeyboardClasses();
                        } else {
                            // Each value moves by a random fraction of up to resetPerturb in a
                            // random direction; with centre 2.0, resetPerturb 0.2, a draw of 0.5
                            // and sign -1 it becomes 2.0 * (1 - 0.1) = 1.8. Values landing out of
                            // range stay as they were.
                            double center = epochBest.getTuningParam(param);
                            double sign = 1.0;
                            if (random.nextDouble() > 0.5) {
                                sign = -1.0;
                            }
                            double current = center * (1.0 + random.nextDouble() * resetPerturb * sign);
                            if (Config.isTuningValueInRange(param, current) == true) {
                                epochBest.setTuningParam(param, current);
                            }
                        }
                    }
                    if (config.options.getDebugLevel() > 0) {
                        System.out.println("PERTURB, FROM : " + config.getTuningValues());
                        System.out.println("PERTURB,   TO : " + epochBest.getTuningValues());
                    }
                }
                // Zeroing cycle makes the beam block below wait for new passes before it fires.
                timerRestart.reset();
                cycle = 0;
            }
            // Restarts are checked first, so once the beam has reached maxBeam a full maxCycles
            // count restarts rather than growing the beam. Example: start beam 10, addBeam 1,
            // maxBeam 16, maxCycles 2 gives one beam step every two passes until 16, then a
            // restart two passes later.
            if (timeBeam > 0.0 && timerBeam.getElapsedSeconds() > timeBeam && beam < maxBeam && cycle >= 1 ||
                maxCycles > 0 && cycle >= maxCycles) {
                beam += addBeam;
                if (config.options.getDebugLevel() > 0) {
                    System.out.printf("INCREASE BEAM, by %.1f, new beam = %.1f\n", addBeam, beam);
                }
                timerBeam.reset();
                cycle = 0;
            }
            // Every candidate copies epochBest, so this beam reaches all jobs of the iteration.
            epochBest.pruning.setBeam(beam);
            if (order.size() > 1) {
                // At the start of each pass the order is reshuffled, and each completed pass over
                // every parameter adds one to cycle.
                if (iter % order.size() == 0) {
                    if (iter > 0) {
                        cycle++;
                    }
                    // Reshuffle so the next pass does not start with the parameter just tuned.
                    int prevParam = order.get(order.size() - 1);
                    int firstParam = prevParam;
                    // With at least two distinct entries this ends once a different parameter
                    // comes first.
                    while (firstParam == prevParam) {
                        Collections.shuffle(order, random);
                        firstParam = order.get(0);
                    }
                }
            }
            else if (iter > 0) {
                cycle++;
            }

            int param = order.get(iter % order.size());
            if (config.options.getDebugLevel() > 0) {
                System.out.printf("*** %s, epoch %d, beam %.1f, cycle %d, iter %d, iter time %.1f, total time %.1f\n",
                        Config.getTuningSwitch(param), epoch, beam, cycle, iter,
                        timerIter.getElapsedSeconds(), timer.getElapsedSeconds());
            }
            List<TunerData> jobs = new ArrayList<>();
            // One step size is drawn per iteration from the list and used for all its candidates.
            final double stepPercent = stepPercents.get(Math.abs(random.nextInt()) % stepPercents.size());
            if (param == Config.KEYBOARD_CLASS0) {
                int classes = config.language.getNumKeyboardClasses();
                if (classes > 0) {
                    // left is drawn from 0 to classes - 2, so right = left + 1 is at most classes
                    // - 1 when there are at least two classes.
                    int left = (int)(random.nextDouble() * (classes - 1));
                    int right = left + 1;

                    // Move weight between two neighbouring classes, keeping their sum constant.
                    double center = epochBest.getTuningParam(Config.KEYBOARD_CLASS0 + left);
                    for (int offset = -stepNum; offset <= stepNum; offset++) {
                        // Example: left weight 0.4, right 0.3, step 0.1, offset 1: current 0.44,
                        // change 0.04, next 0.26, so the pair still sums to 0.7; a pair with
                        // either side out of range is left out.
                        double current = center * (1.0 + (offset * stepPercent));
                        double change = current - center;
                        double next = epochBest.getTuningParam(Config.KEYBOARD_CLASS0 + right) - change;
                        if (Config.isTuningValueInRange(Config.KEYBOARD_CLASS0 + left, current) &&
                                Config.isTuningValueInRange(Config.KEYBOARD_CLASS0 + right, next)) {
                            TunerData data = new TunerData();
                            data.config = new Config(epochBest);
                            data.config.setTuningParam(Config.KEYBOARD_CLASS0 + left, current);
                            data.config.setTuningParam(Config.KEYBOARD_CLASS0 + right, next);
                            data.limit = cmd.getTraceLimit();
                            data.entries = entries;
                            data.keyboardName = cmd.getKeyboardName(resources);
                            data.cmd = cmd;
                            jobs.add(data);
                        }
                    }
                }
            }
            else {
                double center = epochBest.getTuningParam(param);
                // Candidates are centre * (1 + offset * step) for offset -stepNum..stepNum; with
                // centre 2.0, stepNum 3 and step 0.1 that is 1.4, 1.6, 1.8, 2.0, 2.2, 2.4, 2.6,
                // minus out-of-range values. Offset 0 keeps the centre, and a centre of 0 gives
                // every candidate 0.
                for (int offset = -stepNum; offset <= stepNum; offset++) {
                    double current = center * (1.0 + (offset * stepPercent));
                    if (Config.isTuningValueInRange(param, current)) {
                        TunerData data = new TunerData();
                        data.config = new Config(epochBest);
                        data.config.setTuningParam(param, current);
                        data.limit = cmd.getTraceLimit();
                        // All jobs share the same entries object and CommandLine; only the config
                        // is a fresh copy per job.
                        data.entries = entries;
                        data.keyboardName = cmd.getKeyboardName(resources);
                        data.cmd = cmd;
                        jobs.add(data);
                    }
                }
            }

            // When no candidate is in range, the iteration only advances iter.
            if (jobs.size() > 0) {
                int done = 0;
                int next = 0;
                List<TunerWorker> workers = new ArrayList<>();
                timerIter.reset();
                // Polls until every job is done: at most numWorkers threads run at once, finished
                // workers are dropped and replaced, and the loop sleeps 100 ms when nothing
                // finished in a pass.
                while (done < jobs.size()) {
                    for (int i = 0; i < numWorkers - workers.size(); i++) {
                        if (next < jobs.size()) {
                            TunerWorker worker = new TunerWorker(resources, jobs.get(next), next);
                            Thread thread = new Thread(worker);
                            thread.start();
                            workers.add(worker);
                            next++;
                        }
                    }

                    boolean workerFinished = false;
                    for (int i = 0; i < workers.size(); i++) {
                        TunerWorker worker = workers.get(i);
                        if (worker.isDone()) {
                            workers.remove(i);
                            done++;
                            workerFinished = true;
                        }
                    }
                    if (done < jobs.size() && workerFinished == false) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                double bestCer = Double.POSITIVE_INFINITY;
                int bestDist = Integer.MAX_VALUE;
                double bestTime = Double.POSITIVE_INFINITY;
                Config bestConfig = null;
                int bestIndex = -1;
                // Loop through list of jobs to find the best result.  Ties in error rate
                // are broken by the smaller distance to either end of the job list,
                // then by the lower decode time.
                for (int i = 0; i < jobs.size(); i++) {
                    int distLeft = i;
                    int distRight = jobs.size() - 1 - i;
                    // Example: with 7 jobs the distances are 0, 1, 2, 3, 2, 1, 0, so on equal
                    // error the outermost candidates win over the unchanged centre at index 3.
                    int dist = Math.min(distLeft, distRight);
                    TunerData data = jobs.get(i);
                    if (data.avgCer < bestCer ||
                            data.avgCer == bestCer && dist < bestDist ||
                            data.avgCer == bestCer && dist == bestDist && data.avgDecodeTime < bestTime) {
                        bestCer = data.avgCer;
                        bestTime = data.avgDecodeTime;
                        bestDist = dist;
                        bestConfig = data.config;
                        bestIndex = i;
                    }
                }

                if (config.options.getDebugLevel() > 0) {
                    for (int i = 0; i < jobs.size(); i++) {
                        TunerData data = jobs.get(i);
                        String star = "   ";
                        if (bestIndex == i) {
                            star = "-> ";
                        }

                        if (param == Config.KEYBOARD_CLASS0) {
                            System.out.printf("%s [%.3e %.3e %.3e %.3e] %.4f %.4f %d\n", star,
                                    data.config.getTuningParam(Config.KEYBOARD_CLASS0),
                                    data.config.getTuningParam(Config.KEYBOARD_CLASS1),
                                    data.config.getTuningParam(Config.KEYBOARD_CLASS2),
                                    data.config.getTuningParam(Config.KEYBOARD_CLASS3),
                                    data.avgCer, data.avgDecodeTime, data.decodes);
                        } else
                        {
                            System.out.printf("%s %s %.4f %.4f %d\n", star,
                                    data.config.getTuningParamString(param),
                                    data.avgCer, data.avgDecodeTime, data.decodes);
                        }
                    }
                }

                // The winner becomes the new centre whether or not it beats earlier iterations;
                // only bestEver compares across them.
                epochBest = bestConfig;
                // Log line: tuning values, epoch, cycle, beam, then decode time and error rate of
                // the winner.
                writerLog.printf("%s %d %d %.1f %.4f %.4f\n", bestConfig.getTuningValues(),
                        epoch, cycle,
                        epochBest.pruning.getBeam(),
                        bestTime, bestCer);
                writerLog.flush();
                // Lower error wins, or equal error with a faster decode time; the .switch and
                // .param files are then rewritten to hold the best config so far.
                if (bestEver == null || bestCer < bestEverCer ||
                        bestCer == bestEverCer && bestTime < bestEverTime) {
                    bestEver = new Config(epochBest);
                    bestEverCer = bestCer;
                    bestEverTime = bestTime;
                    lowestCER = bestCer;
                    PrintWriter writer = null;
                    try {
                        // Each file is reopened and overwritten; a failure to open is reported and
                        // the run goes on.
                        writer = new PrintWriter(outSwitchFilename);
                        writer.println(bestEver.getTuningSwitches());
                        writer.close();
                    }
                    catch (FileNotFoundException f) {
                        System.out.println("ERROR: failed to write output switch file: " + outSwitchFilename);
                    }
                    try {
                        writer = new PrintWriter(outParamFilename);
                        writer.println(bestEver.getTuningValues());
                        writer.close();
                    }
                    catch (FileNotFoundException f) {
                        System.out.println("ERROR: failed to write output param file: " + outParamFilename);
                    }
                }
            }
            // iter advances even when no jobs ran, so selection moves on to the next parameter in
            // the order.
            iter++;
        }
    }
}
