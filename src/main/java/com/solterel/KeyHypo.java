/*
 * Pairs a key id with the log-probability of that key for one touch, and copies are independent
 * value holders.
 */
package com.solterel;

public class KeyHypo implements Comparable<KeyHypo> {
    private int keyId = -1;
    private double logProb = 0.0;

    public KeyHypo(int keyId, double logProb) {
        this.keyId = keyId;
        this.logProb = logProb;
    }

    public KeyHypo(KeyHypo other) {
        keyId = other.keyId;
        logProb = other.logProb;
    }

    /**
     * The order is reversed so that Collections.sort puts the highest log-probability first, and
     * NaN compares equal to anything.
     */
    public int compareTo(KeyHypo other) {
        if (logProb < other.logProb) return 1;
        if (logProb > other.logProb) return -1;
        return 0;
    }

    public double getLogProb() {
        return logProb;
    }

    public int getKeyId() {
        return keyId;
    }

    @Override
    public String toString() {
        return String.format("%s %.2e", keyId, logProb);
    }
}
