package com.solterel;

/**
 * TraceSequenceSocket supports delimited input and output.
 */
public class TraceSequenceSocket extends TraceSequence {
    public TraceSequenceSocket() {
    }

    public TraceSequenceSocket(String data) {
        addFromDelimitedData(data);
    }

    /**
     * Parse | delimited data into a sequence of TraceSocket.
     */
    private void addFromDelimitedData(String data) {
        // The pipe is escaped because split takes a regular expression. Each chunk becomes one
        // trace, so an empty string still yields one chunk.
        String[] chunks = data.split("\\|");
        for (String chunk : chunks) {
            TraceSocket trace = new TraceSocket(chunk);
            if (trace != null) {
                append(trace);
            }
        }
    }

    @Override
    public TraceSequence createEmptySequence() {
        return new TraceSequenceSocket();
    }
}
