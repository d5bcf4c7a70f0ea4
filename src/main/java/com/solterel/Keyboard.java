package com.solterel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

/**
 * Key layout that turns touch traces into per-touch key distributions; subclasses decide the
 * concrete Key type.
 */
public abstract class Keyboard {
    private List<Key> keys = new ArrayList<Key>();
    private LM lm = null;
    private String id = "";
    private KeyboardType type = KeyboardType.Unknown;

    public Keyboard(LM lm) {
        this.lm = lm;
    }

    public Keyboard(LM lm, String id) {
        this.lm = lm;
        this.id = id;
    }

    public Keyboard(InputStream is, boolean gzipped, LM lm) throws IOException {
        this(lm);
        load(is, gzipped);
    }

    /**
     * Stream is gunzipped when the name ends with ".gz"; it is closed even when loading throws.
     */
    public Keyboard(String filename, LM lm) throws IOException {
        this(lm);
        try (FileInputStream is = new FileInputStream(new File(filename))) {
            load(is, filename.endsWith(".gz"));
        }
    }

    public abstract KeyboardType getType();

    /**
     * Every whitespace-separated token on a non-comment line becomes one key; a comment line
     * containing "ID:" sets the keyboard id from the first token after it.
     */
    private void load(InputStream is, boolean gzipped) throws IOException {
        Scanner  scanner = null;
        if (gzipped) {
            scanner = new Scanner(new GZIPInputStream(is));
        }
        else {
            scanner = new Scanner(is);
        }

        String line = "";
        while (scanner.hasNext()) {
            line = scanner.nextLine().trim();

            // Lines starting with "#" are never keys; only they can carry the ID.
            if (line.length() > 0 && !line.startsWith("#")) {
                String[] cols = line.split("\\s+");
                for (String col : cols) {
                    keys.add(createKey(col,lm));
                }
            }
            else if (line.indexOf("ID:") != -1) {
                String[] cols = line.substring(line.indexOf("ID:") + 3).trim().split("\\s+");
                if (cols.length > 0) {
                    id = cols[0];
                }
            }
        }
        scanner.close();
    }

    /**
     * Keys compare by exact double width; on equal counts the pick depends on HashMap order.
     * Returns 0.0 with no keys.
     */
    public double getMostCommonKeyWidth() {
        Map<Double, Integer> mapWidthToCount = new HashMap<>();

        // Get counts for each key width.
        for(Key key : keys) {
            double width = key.getWidth();
            int count = 0;
            if (mapWidthToCount.containsKey(width)) {
                count = mapWidthToCount.get(width);
            }
            mapWidthToCount.put(width, count + 1);
        }

        // Find width with maximum count.
        int maxCount = 0;
        double maxWidth = 0.0;
        for(double width : mapWidthToCount.keySet()) {
            if (mapWidthToCount.get(width) > maxCount) {
                maxCount = mapWidthToCount.get(width);
                maxWidth = width;
            }
        }

        return maxWidth;
    }

    /**
     * Same as width: exact-value grouping, ties by hash order, 0.0 when empty.
     */
    public double getMostCommonKeyHeight() {
        Map<Double, Integer> mapHeightToCount = new HashMap<>();

        // Get counts for each key height.
        for(Key key : keys) {
            double height = key.getHeight();
            int count = 0;
            if (mapHeightToCount.containsKey(height)) {
                count = mapHeightToCount.get(height);
            }
            mapHeightToCount.put(height, count + 1);
        }

        // Find height with maximum count.
        int maxCount = 0;
        double maxHeight = 0.0;
        for(double height : mapHeightToCount.keySet()) {
            if (mapHeightToCount.get(height) > maxCount) {
                maxCount = mapHeightToCount.get(height);
                maxHeight = height;
            }
        }

        return maxHeight;
    }

    public String getId() {
        return id;
    }

    // Get the first label from the key matching the given key code.
    public String getLabelFromKeyCode(int keyCode) {
        for(Key key : keys) {
            if (key.isKeyCode(keyCode)) {
                return key.getLabel(0);
            }
        }
        return "";
    }

    // Get the center x-coordinate of the key matching the given key code.
    public double getCenterXFromKeyCode(int keyCode) {
        for(Key key : keys) {
            if (key.isKeyCode(keyCode)) {
                return key.getCenterX();
            }
        }
        return Double.NaN;
    }

    // Get the center y-coordinate of the key matching the given key code.
    public double getCenterYFromKeyCode(int keyCode) {
        for(Key key : keys) {
            if (key.isKeyCode(keyCode)) {
                return key.getCenterY();
            }
        }
        return Double.NaN;
    }

    // Get the hand corresponding to the key with the given key code.
    public Key.Hand getHandFromKeycode(int keyCode) {
        for(Key key : keys) {
            if (key.isKeyCode(keyCode)) {
                return key.getHand();
            }
        }
        return Key.Hand.Unknown;
    }

    // Get the key code adjacent to the key code for the given direction (if any).
    public int getAdjacentKeyCode(int keyCode, Key.Direction direction) {
        for(Key key : keys) {
            if (key.isKeyCode(keyCode)) {
                return key.getAdjacentKeyCode(direction);
            }
        }
        return -1;
    }

    public void addKey(String semiColonDelimitedData) {
        keys.add(createKey(semiColonDelimitedData, lm));
    }

    public void addKey(String label, int keyCode, Shape shape) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(label);
        keys.add(createKey(list, keyCode, shape, lm));
    }

    public void addKey(List<String> labels, int keyCode, Shape shape) {
        keys.add(createKey(labels, keyCode, shape, lm));
    }

    public abstract Key createKey(String label, LM lm);
    public abstract Key createKey(List<String> labels, int keyCode, Shape shape, LM lm);

    public int getSize() {
        return keys.size();
    }

    public Key getKey(int i) {
        return keys.get(i);
    }

    /**
     * Builds the sequence touch by touch; backspace and left swipes drop the last distribution, so
     * edits are applied as they occur.
     */
    public KeyHypoDistribSequence getKeyHypoDistribSequence(TraceSequence traces, Config config) {
        KeyHypoDistribSequence sequence = new KeyHypoDistribSequence();

        // Convert each trace into a key log-probability distribution.
        for(int i = 0; i < traces.getSize(); i++) {
            Trace trace = traces.getTrace(i);

            KeyHypoDistrib distrib = getKeyHypoDistrib(trace, config);

            // If the current stroke is a physical swipe or tap and another trace follows,
            // determine if the next stroke is the same or horizontally adjacent to the current stroke.
            if ((trace instanceof TracePhysical) && (i < traces.getSize() - 1)) {
                TracePhysical current = (TracePhysical)trace;
                int currentKeyCode = current.getKeyCode();

                TracePhysical next = (TracePhysical)traces.getTrace(i+1);
                int nextKeyCode = next.getKeyCode();

                int left = getAdjacentKeyCode(currentKeyCode, Key.Direction.Left);
                int right = getAdjacentKeyCode(currentKeyCode, Key.Direction.Right);

                if (currentKeyCode == nextKeyCode || nextKeyCode == left || nextKeyCode == right) {
                    distrib.setNextIsSameOrHorizontallyAdjacent(true);
                }
            }

            // Hard filter only looks at the top-scoring key, so an unsorted list still works via
            // the max scan.
            if (config.language.getBackspaceHardFilter() && distrib.getKeyIdWithMaxLogProb() == lm.getBackspaceId()) {
                // Remove the previous distribution (if any).
                sequence.removeLast();

                // Count a backspace (hard filter).
                sequence.addBackspace();
            }
            else if (config.language.isBackspaceSwipeEnabled() && trace.isLeftSwipe(config.language.getBackspaceSwipeThreshold(), config.language.getSwipeMaxTime())) {
                // Remove the previous distribution (if any).
                sequence.removeLast();

                // Count a left swipe (backspace).
                sequence.addLeftSwipe();
            }
            else {
                // Append the distribution to the sequence.
                sequence.append(distrib);

                // Spaces are counted after appending, so a space gesture both adds a distribution
                // and bumps one counter.
                if (distrib.getKeyIdWithMaxLogProb() == lm.getSpaceId()) {
                    if (config.language.isSpaceSwipeEnabled() && trace.isRightSwipe(config.language.getSpaceSwipeThreshold(), config.language.getSwipeMaxTime())) {
                        sequence.addRightSwipe();
                    }
                    else {
                        sequence.addSpacebarTap();
                    }
                }
            }
        }

        return sequence;
    }

    // Get a key hypothesis distribution with zero probability for each printable key.
    public KeyHypoDistrib getKeyHypoDistribProbZero() {
        KeyHypoDistrib distrib = new KeyHypoDistrib(false);
        for(Key key : keys) {
            if (key.isPrintable()) {
                for(int i = 0; i < key.getNumLabels(); i++) {
                    int id = key.getId(i);
                    if (id != -1) {
                        distrib.append(id, Constants.LOG_PROB_ZERO);
                    }
                }
            }
        }
        return distrib;
    }

    /**
     * Right swipe short-circuits everything else and yields a fixed space distribution.
     */
    public KeyHypoDistrib getKeyHypoDistrib(Trace trace, Config config) {
        // If configured to do so, create a fixed distribution for this trace, regardless of its location, if it looks like a right swipe.
        if (config.language.isSpaceSwipeEnabled() && trace.isRightSwipe(config.language.getSpaceSwipeThreshold(), config.language.getSwipeMaxTime())) {
            return new KeyHypoDistrib(lm.getSpaceId());
        }

        double x = 0.0;
        double y = 0.0;

        // Unlisted focus values leave the point at (0, 0).
        switch (config.options.getFocus()) {
            case FirstPoint:
                x = trace.getFirstX();
                y = trace.getFirstY();
                break;
            case LastPoint:
                x = trace.getLastX();
                y = trace.getLastY();
                break;
            case Average:
                x = trace.getAverageX();
                y = trace.getAverageY();
                break;
        }

        // Do we know for sure the location of the past touch belongs to a certain key?
        Key bestKey = null;
        double probBestKey = 1.0;
        double probOtherKeys = 1.0;
        // With certainty c, the nearest printable key is scaled by c and all others by 1 - c;
        // e.g. c = 0.8 lowers the best key's log by about 0.22 and others by about 1.61.
        if (trace.getHasCertainty()) {
            bestKey = getNearestPrintableKey(x, y);
            probBestKey = trace.getCertainty();
            probOtherKeys = 1.0 - probBestKey;
        }

        KeyHypoDistrib distrib = new KeyHypoDistrib(trace.getCanBeDeleted());

        boolean addedSpace = false;
        for(Key key : keys) {
            // If the key is a space, but we're configured to not tap the spacebar, skip it.
            // One exception: if the trace is a certainty and the spacebar is the best key selected.
            if (key.isSpace() && !config.language.getSpacebarTaps() && key != bestKey) {
                continue;
            }

            if (key.isSpace()) {
                addedSpace = true;
            }

            if (key.isPrintable()) {
                // Stays LOG_PROB_ZERO when the relevant scaling probability is 0, e.g. certainty
                // exactly 1 for non-best keys.
                double logProb = Constants.LOG_PROB_ZERO;

                if (bestKey != null) {
                    // We know where this touch probably belongs. Scale the best key by the trace certainty and the remaining keys by the leftover probability.
                    if (bestKey == key && probBestKey > 0.0) {
                        logProb = Math.log(key.getProb(x, y) * probBestKey);
                    }
                    else if (bestKey != key && probOtherKeys > 0.0) {
                        logProb = Math.log(key.getProb(x, y) * probOtherKeys);
                    }
                }
                else {
                    logProb = Math.log(key.getProb(x, y));
                }

                // Every label of a key gets the same log probability; labels with id -1 are not in
                // the model and are left out.
                for(int i = 0; i < key.getNumLabels(); i++) {
                    int id = key.getId(i);
                    if (id != -1) {
                        distrib.append(id, logProb);
                    }
                }
            }
        }

        // If neither space swipes nor spacebar taps are enabled, still add the spacebar with a low probability.
        if (!config.language.isSpaceSwipeEnabled() && !config.language.getSpacebarTaps()) {
            distrib.append(lm.getSpaceId(), Constants.LOG_PROB_ZERO);
            addedSpace = true;
        }

        // If the spacebar was not added to the distribution, but we are allowed to spacebar tap, add it with a low probability.
        if (!addedSpace && config.language.getSpacebarTaps()) {
            distrib.append(lm.getSpaceId(), Constants.LOG_PROB_ZERO);
        }

        // If we're splitting on space, we need to know later what region the original trace covers.
        if (config.options.getSplitOnSpace()) {
            distrib.setTrace(trace);
        }

        return distrib;
    }

    /**
     * Nearest by centre distance among printable keys; the first key wins ties; null if none.
     */
    public Key getNearestPrintableKey(double x, double y) {
        double bestDist = Double.POSITIVE_INFINITY;

        Key bestKey = null;
        for(Key k : keys) {
            if (k.isPrintable()) {
                double dist = k.getDistanceToCenter(x, y);
                if (dist < bestDist) {
                    bestKey = k;
                    bestDist = dist;
                }
            }
        }

        return bestKey;
    }

    public String getNearestPrintableKeyFirstLabel(double x, double y) {
        Key bestKey = getNearestPrintableKey(x, y);
        if (bestKey != null) {
            return bestKey.getLabel(0);
        }
        return "";
    }

    /**
     * Distance is to the nearer horizontal edge, and 0 for a y inside the key's vertical span.
     */
    public Key getNearestPrintableKeyVertical(double y) {
        double bestDist = Double.POSITIVE_INFINITY;

        Key bestKey = null;
        for(Key k : keys) {
            if (k.isPrintable()) {
                // Get distance to top and bottom edges.
                double distToBottom = Math.abs(k.getBottom() - y);
                double distToTop = Math.abs(k.getTop() - y);
                double dist = Math.min(distToBottom, distToTop);
                if (y >= k.getTop() && y <= k.getBottom()) {
                    dist = 0.0;
                }
                if (dist < bestDist) {
                    bestKey = k;
                    bestDist = dist;
                }
            }
        }

        return bestKey;
    }

    public double getSpacebarCenterX() {
        for(Key k : keys) {
            if (k.isSpace()) {
                return k.getCenterX();
            }
        }
        return Double.NaN;
    }

    public double getSpacebarCenterY() {
        for(Key k : keys) {
            if (k.isSpace()) {
                return k.getCenterY();
            }
        }
        return Double.NaN;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();

        result.append(id);

        for(Key k : keys) {
            // Newline separates the id from the first key only when the id is non-empty.
            if (result.length() > 0) result.append("\n");
            result.append(k.toString());
        }

        return result.toString();
    }

    // Get the rectangle that bounds all keys on the keyboard.
    public Rectangle getBoundingRectangle() {
        if (keys.isEmpty()) return null;

        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;

        for(Key k : keys) {
            double kMaxX = k.getCenterX() + k.getWidth() / 2.0;
            double kMinX = k.getCenterX() - k.getWidth() / 2.0;
            double kMaxY = k.getCenterY() + k.getHeight() / 2.0;
            double kMinY = k.getCenterY() - k.getHeight() / 2.0;

            maxX = Math.max(maxX, kMaxX);
            maxY = Math.max(maxY, kMaxY);
            minX = Math.min(minX, kMinX);
            minY = Math.min(minY, kMinY);
        }

        double height = maxY - minY;
        double width = maxX - minX;
        double centerY = minY + height / 2.0;
        double centerX = minX + width / 2.0;

        return new Rectangle(centerX, centerY, width, height);
    }

    public double getBoundingWidth() {
        return getBoundingRectangle().getWidth();
    }

    public double getBoundingHeight() {
        return getBoundingRectangle().getHeight();
    }

    public double getCenterX() {
        return getBoundingRectangle().getCenterX();
    }

    public double getCenterY() {
        return getBoundingRectangle().getCenterY();
    }

    // Move and scale all keys so that the keyboard's bounding rectangle matches the given rectangle.
    public void scaleKeyboard(Rectangle rect) {
        Rectangle old = getBoundingRectangle();

        for(int i = 0; i < keys.size(); i++) {
            Key key = keys.get(i);

            double centerX = key.getCenterX() - old.getCenterX();
            double centerY = key.getCenterY() - old.getCenterY();

            centerX = centerX * rect.getWidth() / old.getWidth();
            centerY = centerY * rect.getHeight() / old.getHeight();

            centerX += rect.getCenterX();
            centerY += rect.getCenterY();

            double height = rect.getHeight() * key.getHeight() / old.getHeight();
            double width = rect.getWidth() * key.getWidth() / old.getWidth();

            Shape newShape = new Rectangle(centerX, centerY, width, height);

            key.setShape(newShape);
        }
    }

    // Get the x-coordinate of the key center by label.
    public double getKeyCenterXFromLabel(String label) {
        for(Key key : keys) {
            for(int labelIndex = 0; labelIndex < key.getNumLabels(); labelIndex++) {
                if (key.getLabel(labelIndex).equals(label)) {
                    return key.getCenterX();
                }
            }
        }
        return Double.NaN;
    }

    // Get the y-coordinate of the key center by label.
    public double getKeyCenterYFromLabel(String label) {
        for(Key key : keys) {
            for(int labelIndex = 0; labelIndex < key.getNumLabels(); labelIndex++) {
                if (key.getLabel(labelIndex).equals(label)) {
                    return key.getCenterY();
                }
            }
        }
        return Double.NaN;
    }

    // Get key by label.
    public Key getKeyFromLabel(String label) {
        for(Key key : keys) {
            for(int labelIndex = 0; labelIndex < key.getNumLabels(); labelIndex++) {
                if (key.getLabel(labelIndex).equals(label)) {
                    return key;
                }
            }
        }
        return null;
    }
}
