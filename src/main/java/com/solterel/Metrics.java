package com.solterel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Word counts, OOV counts and error rates of a recognition against its reference. Error rates
 * are in percent.
 */
public class Metrics {

  // Words split on whitespace after trimming; an empty string has no words.
  private static String[] getWords(String sentence) {
    // Trimming first keeps split from producing an empty leading token, so " a  b " gives ["a",
    // "b"].
    String trimmed = sentence.trim();
    if (trimmed.length() == 0) {
      return new String[0];
    }
    return trimmed.split("\\s+");
  }

  public static int computeNumWords(String sentence) {
    return getWords(sentence).length;
  }

  /**
   * Without a vocabulary (null) no word counts as OOV.
   */
  public static int computeOOVCount(String sentence, Vocab vocab) {
    return getOOVWords(sentence, vocab).size();
  }

  public static int computeInVocabCount(String sentence, Vocab vocab) {
    // Both counts split the sentence the same way, so this is never negative.
    return computeNumWords(sentence) - computeOOVCount(sentence, vocab);
  }

  public static List<String> getOOVWords(String sentence, Vocab vocab) {
    List<String> result = new ArrayList<String>();
    if (vocab != null) {
      for (String word : getWords(sentence)) {
        if (!vocab.isInVocab(word)) {
          result.add(word);
        }
      }
    }
    return result;
  }

  /**
   * Character edit distance over the reference length, after trimming both.
   */
  public static double computeCERTrimWhitespace(String ref, String rec) {
    return computeErrorRate(getChars(ref.trim()), getChars(rec.trim()));
  }

  /**
   * Word edit distance over the reference word count.
   */
  public static double computeWERTrimWhitespace(String ref, String rec) {
    return computeErrorRate(getWords(ref), getWords(rec));
  }

  /**
   * 0 when the trimmed strings are the same, else 100.
   */
  public static double computeSERTrimWhitespace(String ref, String rec) {
    return ref.trim().equals(rec.trim()) ? 0.0 : 100.0;
  }

  private static String[] getChars(String str) {
    // "".split("") yields one empty element, so the empty string is handled apart to give zero
    // characters.
    return str.length() == 0 ? new String[0] : str.split("");
  }

  // An empty reference gives 0 against an empty recognition and 100 against anything else.
  private static double computeErrorRate(String[] ref, String[] rec) {
    if (ref.length == 0) {
      return rec.length == 0 ? 0.0 : 100.0;
    }
    int errors = 0;
    for (Alignment a : align(ref, rec)) {
      // Substitutions, deletions and insertions each count as one error.
      if (a.align != Alignment.Error.Correct) {
        errors++;
      }
    }
    // E.g. 2 errors over 4 reference words gives 50.0; insertions can push the rate above 100.
    return 100.0 * errors / ref.length;
  }

  /**
   * Minimum edit alignment of two word sequences, one Alignment per pair in order. An insertion
   * has a null ref and a deletion a null rec.
   */
  public static List<Alignment> align(String[] refWords, String[] recWords) {
    int n = refWords.length;
    int m = recWords.length;
    // cost[i][j] is the edit distance between the first i ref and first j rec words
    int[][] cost = new int[n + 1][m + 1];
    for (int i = 0; i <= n; i++) {
      for (int j = 0; j <= m; j++) {
        if (i == 0 || j == 0) {
          // The first row and column are pure deletions or insertions, so their cost is i + j.
          cost[i][j] = i + j;
        } else {
          // A match costs 0 and a substitution 1.
          int diagonal = cost[i - 1][j - 1] + (refWords[i - 1].equals(recWords[j - 1]) ? 0 : 1);
          cost[i][j] = Math.min(diagonal, Math.min(cost[i - 1][j], cost[i][j - 1]) + 1);
        }
      }
    }

    // trace back from the end, then reverse
    List<Alignment> result = new ArrayList<Alignment>();
    int i = n;
    int j = m;
    while (i > 0 || j > 0) {
      Alignment a = new Alignment();
      // Ties are resolved in this order: match or substitution, then deletion, then insertion.
      if (i > 0 && j > 0 && cost[i][j] == cost[i - 1][j - 1] + (refWords[i - 1].equals(recWords[j - 1]) ? 0 : 1)) {
        a.ref = refWords[--i];
        a.rec = recWords[--j];
        a.align = a.ref.equals(a.rec) ? Alignment.Error.Correct : Alignment.Error.Incorrect;
      } else if (i > 0 && cost[i][j] == cost[i - 1][j] + 1) {
        a.ref = refWords[--i];
        a.align = Alignment.Error.Deletion;
      } else {
        a.rec = recWords[--j];
        a.align = Alignment.Error.Insertion;
      }
      result.add(a);
    }
    Collections.reverse(result);
    return result;
  }
}
