package com.solterel;

/**
 * Structure used for communication between the Tuner, which hands jobs
 * to TunerWorkers, and back from workers to the Tuner with the results.
 */

public class TunerData {
    /**
     * Set by the Tuner before a job runs; each job gets its own copy of the config.
     */
    Config config;
    Entries entries;
    int limit;
    String keyboardName;
    /**
     * Results filled in by the worker; the Tuner reads them only after isDone reports true.
     */
    double avgCer;
    double avgDecodeTime;
    int decodes;
    CommandLine cmd;
}
