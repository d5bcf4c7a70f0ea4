/*
 * Turns a key-event string into single-touch traces, one per key-down event, each placed at the
 * centre of the pressed key or of a neighbouring key chosen by the hand offsets; the count of
 * nonzero offsets is kept and compared by the equals overload.
 */
package com.solterel;

import java.util.Locale;

/**
 *
 * TraceSequencePhysical can be converted from a phone's native format.
 * It also supports input adjustments to hand offset.
 */

public class TraceSequencePhysical extends TraceSequence {
    /**
     * Number of nonzero offsets given to the constructor, from 0 to 2.
     */
    private int handOffsetTotal = 0;

    public TraceSequencePhysical() {

    }

    public int getHandOffsetTotal() {
        return handOffsetTotal;
    }

    public TraceSequencePhysical(Keyboard keyboard, String data, int leftHandOffset, int rightHandOffset) {
        // Events are split on '~' and fields on ':'; an event without exactly three fields is
        // skipped, while a non-numeric code or time throws.
        String[] keyEvents = data.split("~");

        if (leftHandOffset != 0) {
            handOffsetTotal++;
        }
        if (rightHandOffset != 0) {
            handOffsetTotal++;
        }

        for (String event : keyEvents) {
            String[] cols = event.split(":");
            if (cols.length != 3) {
                continue; // bad input
            }
            int keyCode = Integer.parseInt(cols[0]);

            // Only kind "d", in either case, becomes a trace.
            if (cols[1].equalsIgnoreCase("d")) {
                long time = Long.parseLong(cols[2]);

                int leftCode = keyboard.getAdjacentKeyCode(keyCode, Key.Direction.Left);
                Key.Hand leftHand = keyboard.getHandFromKeycode(leftCode);
                int rightCode = keyboard.getAdjacentKeyCode(keyCode, Key.Direction.Right);
                Key.Hand rightHand = keyboard.getHandFromKeycode(rightCode);

                int targetKeyCode = keyCode;
                // Offsets apply only when the key's own hand is known; the right-hand checks come
                // second and can override the left-hand choice. Example: rightHandOffset 1 moves
                // to the left neighbour if that key is on the right hand.
                if (keyboard.getHandFromKeycode(keyCode) != Key.Hand.Unknown) {
                    if (leftHandOffset == -1) {
                        // Shift one key to the right if that key still belongs to the left hand.
                        if (rightHand == Key.Hand.Left) {
                            targetKeyCode = rightCode;
                        }
                    }
                    else if (leftHandOffset == 1) {
                        if (leftHand == Key.Hand.Left) {
                            targetKeyCode = leftCode;
                        }
                    }

                    if (rightHandOffset == -1) {
                        if (rightHand == Key.Hand.Right) {
                            targetKeyCode = rightCode;
                        }
                    }
                    else if (rightHandOffset == 1) {
                        if (leftHand == Key.Hand.Right) {
                            targetKeyCode = leftCode;
                        }

                    }
                }

                double x = keyboard.getCenterXFromKeyCode(targetKeyCode);
                double y = keyboard.getCenterYFromKeyCode(targetKeyCode);

                // Locale.ROOT keeps '.' as the decimal mark; the event time fills both time
                // fields.
                String touch = String.format(Locale.ROOT, "%f,%f,%d,%d", x, y, time, time);
                append(new TracePhysical(touch, targetKeyCode));

            }
        }
    }
    public boolean equals(TraceSequencePhysical other) {
        return super.equals(other) && handOffsetTotal == other.handOffsetTotal;
    }

    @Override
    public TraceSequence createEmptySequence() {
        return new TraceSequencePhysical();
    }
}
