/*
 * Collects one key hypothesis distribution per kept touch, in order, plus counters for backspaces,
 * left swipes, right swipes and spacebar taps. The counters change only through their add methods
 * and are not tied to the list contents, so a caller that drops an entry for a backspace must
 * count it separately.
 */
package com.solterel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyHypoDistribSequence implements Iterable<KeyHypoDistrib> {
    private List<KeyHypoDistrib> list = new ArrayList<KeyHypoDistrib>();
    private int backspaces = 0;
    private int leftSwipes = 0;
    private int rightSwipes = 0;
    private int spacebarTaps = 0;

    public boolean isDistributionFixedAtIndex(int i) {
        return list.get(i).isFixed();
    }

    /**
     * Does nothing on an empty list, so a backspace as the first touch does not throw.
     */
    public void removeLast() {
        if (list.size() > 0) {
            list.remove(list.size() - 1);
        }
    }

    public int getBackspaces() {
        return backspaces;
    }

    public int getLeftSwipes() {
        return leftSwipes;
    }

    public int getRightSwipes() {
        return rightSwipes;
    }

    public int getSpacebarTaps() {
        return spacebarTaps;
    }

    public void addBackspace() {
        backspaces++;
    }

    public void addLeftSwipe() {
        leftSwipes++;
    }

    public void addRightSwipe() {
        rightSwipes++;
    }

    public void addSpacebarTap() {
        spacebarTaps++;
    }

    public int getCountFixed() {
        int result = 0;
        for(int i = 0; i < list.size(); i++) {
            if (isDistributionFixedAtIndex(i)) {
                result++;
            }
        }
        return result;
    }

    public void append(KeyHypoDistrib distrib) {
        list.add(distrib);
    }

    public KeyHypoDistrib get(int index) {
        return list.get(index);
    }

    public int getSize() {
        return list.size();
    }

    /**
     * Returns one id per distribution in list order, and an empty distribution, or one whose
     * entries are all negative infinity or NaN, yields -1.
     */
    public List<Integer> getMostLikelyKeyIds() {
        List<Integer> result = new ArrayList<>();

        for (KeyHypoDistrib distrib : list) {
            result.add(distrib.getKeyIdWithMaxLogProb());
        }

        return result;
    }

    @Override
    public String toString() {
        // Each distribution's text already ends in a newline, so entries come out separated by a
        // blank line.
        String result = "";
        for (KeyHypoDistrib distrib : list) {
            result += distrib;
            result += "\n";
        }
        return result;
    }

    public Iterator<KeyHypoDistrib> iterator() {
        return list.iterator();
    }
}
