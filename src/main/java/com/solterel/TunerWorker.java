/*
 * Runs one batch of recognitions on its own thread and writes the averaged results back into the
 * shared TunerData. It builds a decoder from the data's config and this worker's Resources,
 * switches it to the data's keyboard, and recognises entries in index order through the data's
 * command. It sums character error rate and decode time as it goes, stores the averages, then
 * shuts the decoder down. The volatile done flag lets another thread poll isDone to learn when run
 * has finished.
 */
package com.solterel;

public class TunerWorker implements Runnable {
    private TunerData data = null;
    private Resources resources = null;
    private volatile boolean done = false;
    private int workerId = -1;

    public TunerWorker(Resources resources, TunerData td, int workerId) {
        // Builds a Resources from the data's config and the given resources instead of keeping the
        // caller's instance.
        this.resources = new Resources(td.config, resources);
        this.data = td;
        this.workerId = workerId;
    }

    @Override
    public void run() {
        DecoderTap decoder = new DecoderTap(data.config, resources);
        int numToDecode = data.entries.getSize();

        // A limit of zero or less means decode every entry; a limit of 50 with 200 entries decodes
        // only the first 50.
        if (data.limit > 0) {
            numToDecode = Math.min(data.limit, numToDecode);
        }
        double totalCER = 0.0;
        double totalDecodeTime = 0.0;
        double maxDecodeTime = Double.NEGATIVE_INFINITY;
        double minDecodeTime = Double.POSITIVE_INFINITY;
        data.entries.isWordAtATime();
        // The keyboard is set before the loop, so every entry is decoded with it.
        decoder.changeKeyboard(data.keyboardName);

        for (int i = 0; i < numToDecode; i++) {
            RecStats result = data.cmd.recEntry(data.config, resources, decoder, data.entries, i, null);

            totalCER += result.CER;
            totalDecodeTime += result.decodeTime;
            if (result.decodeTime > maxDecodeTime) {
                maxDecodeTime = result.decodeTime;
            }
            if (result.decodeTime < minDecodeTime) {
                minDecodeTime = result.decodeTime;
            }
            data.decodes++;
        }
        // Both averages divide by the decode count kept on the shared data, not by numToDecode.
        data.avgCer = totalCER / (double) data.decodes;
        data.avgDecodeTime = totalDecodeTime / (double) data.decodes;
        decoder.shutdown();
        // Set last, so isDone turns true only after the averages are stored and the decoder is
        // shut down.
        done = true;
    }

    public boolean isDone() {
        return done;
    }
}
