/*
 * Checks the error-rate, word-count, out-of-vocabulary and alignment helpers of Metrics, and the
 * per-position tallies of AlignmentStats, on small pairs worked by hand. The first argument of
 * each rate is the reference, since its trimmed length is the divisor: " ab " against "a" is one
 * edit over two characters.
 */
package com.solterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import org.junit.Test;

public class MetricsTest {

  @Test
  public void errorRatesOnKnownPairs() {
    assertEquals(100.0 / 3, Metrics.computeCERTrimWhitespace("cat", "cut"), 1e-9);
    assertEquals(50.0, Metrics.computeCERTrimWhitespace(" ab ", "a"), 1e-9);
    // One substitution (e to a) and one deleted t over seven reference characters gives 200/7.
    assertEquals(200.0 / 7, Metrics.computeCERTrimWhitespace("the cat", "tha ca"), 1e-9);
    // Extra spaces make no words, so one inserted word over two reference words gives 50.
    assertEquals(50.0, Metrics.computeWERTrimWhitespace("the cat", " the  cat sat "), 1e-9);
    // One substitution plus one deletion over two reference words gives 100.
    assertEquals(100.0, Metrics.computeWERTrimWhitespace("the cat", "a"), 1e-9);
    assertEquals(0.0, Metrics.computeSERTrimWhitespace("the cat ", " the cat"), 0);
    assertEquals(100.0, Metrics.computeSERTrimWhitespace("the cat", "the bat"), 0);
  }

  @Test
  public void emptyStrings() {
    assertEquals(0, Metrics.computeNumWords("   "));
    assertEquals(2, Metrics.computeNumWords(" a  b "));
    // An empty trimmed reference gives 0 when the recognition is also empty and 100 otherwise.
    assertEquals(0.0, Metrics.computeCERTrimWhitespace(" ", ""), 0);
    assertEquals(100.0, Metrics.computeCERTrimWhitespace("", "a"), 0);
    assertEquals(100.0, Metrics.computeCERTrimWhitespace("ab", ""), 0);
    assertEquals(0.0, Metrics.computeWERTrimWhitespace("", " "), 0);
    assertEquals(0, Metrics.computeOOVCount("no vocab given", null));
  }

  @Test
  public void alignmentKinds() {
    // Three reference words give four entries: "a" for "the", two matches, then the inserted
    // "down", which has no reference word.
    List<Alignment> a = Metrics.align("the cat sat".split(" "), "a cat sat down".split(" "));
    assertEquals(4, a.size());
    assertEquals(Alignment.Error.Incorrect, a.get(0).align);
    assertEquals("a", a.get(0).rec);
    assertEquals(Alignment.Error.Correct, a.get(1).align);
    assertEquals(Alignment.Error.Insertion, a.get(3).align);
    assertNull(a.get(3).ref);

    a = Metrics.align("a b c".split(" "), "a c".split(" "));
    assertEquals(Alignment.Error.Deletion, a.get(1).align);
    assertEquals("b", a.get(1).ref);
    assertNull(a.get(1).rec);
  }

  @Test
  public void alignmentStatsCountByReferencePosition() {
    AlignmentStats stats = new AlignmentStats();
    // The first recognition deletes "cat"; the second turns "the" into "a" and inserts "now".
    // Correct counts per reference position are therefore 1/2, 1/2 and 2/2, and the insertion
    // after position 2 adds no position 3.
    stats.addRecognition("the cat sat", "the sat");
    stats.addRecognition("the cat sat", "a cat sat now");
    assertEquals(2, stats.getTotalRecognitions());
    assertEquals(2, stats.getTotal(2));
    assertEquals(0, stats.getTotal(3));
    assertEquals("0.500 0.500 1.000", stats.toString());
  }
}
