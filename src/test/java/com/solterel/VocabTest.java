/*
 * Checks vocabulary lookups and their effect on decoding. It covers VocabTrie prefix completion
 * over character LM ids, and Resources loading a vocabulary from a word list or from a serialized
 * VocabHash or VocabTrie stream. It also checks the log-probability penalty that -oov puts on
 * words outside the vocabulary, and the per-sentence columns that SentenceStats prints for text
 * fed on standard input.
 */
package com.solterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import org.junit.Test;

public class VocabTest {

  // the words the trie completes prefix to; each match may be shortened by the caller
  private static TreeSet<String> words(VocabTrie trie, LM lm, String prefix) {
    List<Integer> ids = new ArrayList<Integer>();
    // Each prefix character is mapped to its character LM id, so the trie is queried in ids, not
    // letters.
    for (char c : prefix.toCharArray()) ids.add(lm.getIdFromString("" + c));
    List<List<Integer>> matches = new ArrayList<List<Integer>>();
    matches.add(ids);  // replaced by the call
    trie.getPrefixMatches(ids, matches);
    TreeSet<String> result = new TreeSet<String>();
    for (List<Integer> match : matches) {
      StringBuilder sb = new StringBuilder();
      for (int id : match) sb.append(lm.getStringFromId(id));
      result.add(sb.toString());
      // Removing the last id changes each returned list. The repeated "ca" query in prefixMatches
      // shows that later results stay the same.
      match.remove(match.size() - 1);
    }
    return result;
  }

  @Test
  public void prefixMatches() throws Exception {
    LM lm = new LMBerkeley(Fixtures.charLM());
    VocabTrie trie = new VocabTrie(Fixtures.file("trie.txt", "cat\ncar\ncart\ndog\n\n"), lm);
    // Four words plus a trailing blank line give a size of 4, so the blank line is not stored as a
    // word.
    assertEquals(4, trie.getSize());
    assertEquals("[car, cart, cat]", words(trie, lm, "ca").toString());
    assertEquals("[cart]", words(trie, lm, "cart").toString());
    assertEquals("[]", words(trie, lm, "x").toString());
    // shortening the matches above left the trie as it was
    assertEquals("[car, cart, cat]", words(trie, lm, "ca").toString());
    assertTrue(trie.isInVocab("car"));
    // A prefix of stored words is not itself in the vocabulary.
    assertFalse(trie.isInVocab("ca"));
  }

  /**
   * Java-serializes object to a byte array so that Resources can read it back as a stream.
   */
  private static byte[] serialize(Object object) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(object);
    return bytes.toByteArray();
  }

  @Test
  public void resourcesFromStreams() throws Exception {
    Config config = Fixtures.config();
    InputStream list = new FileInputStream(Fixtures.vocab());
    // With the last flag false, the vocabulary stream is a word list, loaded as a VocabHash.
    Resources plain = new Resources(config, new FileInputStream(Fixtures.charLM()), null, list, false, false);
    assertTrue(plain.vocab instanceof VocabHash);
    assertTrue(plain.vocab.isInVocab("lake"));

    byte[] hash = serialize(plain.vocab);
    // With the last flag true, the stream is read as a serialized vocabulary, which must keep the
    // same size.
    Resources fromHash = new Resources(config, new FileInputStream(Fixtures.charLM()), null, new ByteArrayInputStream(hash), false, true);
    assertEquals(plain.vocab.getSize(), fromHash.vocab.getSize());
    assertTrue(fromHash.vocab.isInVocab("lake"));

    Config trieConfig = Fixtures.config("-vocabTrie");
    byte[] trie = serialize(new VocabTrie(Fixtures.vocab(), plain.charLM));
    // Under the -vocabTrie config, the same kind of serialized stream comes back as a VocabTrie,
    // which still tells a word from its prefix.
    Resources fromTrie = new Resources(trieConfig, new FileInputStream(Fixtures.charLM()), null, new ByteArrayInputStream(trie), false, true);
    assertTrue(fromTrie.vocab instanceof VocabTrie);
    assertTrue(fromTrie.vocab.isInVocab("lake"));
    assertFalse(fromTrie.vocab.isInVocab("lak"));
  }

  /**
   * Force-aligns seeded taps of sentence on qwerty and returns the best result's log probability.
   * The equality check makes sure every compared value scores the same text.
   */
  private static double decodeLogProb(Config config, String sentence) throws Exception {
    Resources resources = new Resources(config);
    DecoderTap decoder = new DecoderTap(config, resources);
    decoder.changeKeyboard("qwerty");
    decoder.recForceAlign(new TraceSequenceSocket(Fixtures.taps(resources.getKeyboard("qwerty"), sentence, 0, new Random(1))), sentence);
    decoder.shutdown();
    assertEquals(sentence, decoder.getResult(0));
    return decoder.getResultLogProb(0);
  }

  @Test
  public void oovPenaltyLowersOutOfVocabularyWords() throws Exception {
    String vocab = Fixtures.vocab();
    double inVocab = decodeLogProb(Fixtures.config(), "the cat");
    // Adding the vocabulary and -oov leaves the score of a sentence with only vocabulary words
    // unchanged.
    assertEquals(inVocab, decodeLogProb(Fixtures.config("-vocab", vocab, "-oov", "0.01"), "the cat"), 1e-6);
    double oov = decodeLogProb(Fixtures.config(), "the bat");
    // "bat" is outside the vocabulary, so its score drops by exactly log(0.01), about -4.61: one
    // penalty for one word.
    assertEquals(oov + Math.log(0.01), decodeLogProb(Fixtures.config("-vocab", vocab, "-oov", "0.01"), "the bat"), 1e-6);
  }

  @Test
  public void sentenceStatsCountsOovWords() throws Exception {
    String bad = Fixtures.file("bad.txt", "cat\n");
    String[] args = {"-wordLM", Fixtures.wordLM(), "-vocab", Fixtures.vocab(), "-badVocab", bad, "-unique", "-norm"};
    InputStream old = System.in;
    // Standard input is swapped for four lines and restored in finally, so later code reads the
    // real input again.
    System.setIn(new ByteArrayInputStream("the cat ate fish\n7\tThe Cat, the dog!\nthe cat ate fish\n,,,\n".getBytes("UTF-8")));
    String out;
    try {
      out = Fixtures.capture(() -> SentenceStats.main(args));
    } finally {
      System.setIn(old);
    }
    String[] lines = out.split("\n");
    // Four input lines give three rows because the repeated first sentence is dropped, as -unique
    // asks.
    assertEquals(3, lines.length);
    String[] cols = lines[0].split("\t");
    // The third column is the second over the first as a percentage: 2 of 4 gives 50.00.
    assertEquals("4 2 50.00 1", String.join(" ", cols[0], cols[1], cols[2], cols[3]));
    assertEquals("the cat ate fish|ate fish", cols[8] + "|" + cols[9]);
    cols = lines[1].split("\t");
    // The tab-prefixed line counts four words and carries its leading 7 into column 10, while
    // ",,," counts no words.
    assertEquals("4 0 0.00 1", String.join(" ", cols[0], cols[1], cols[2], cols[3]));
    assertEquals("7", cols[10]);
    cols = lines[2].split("\t");
    assertEquals("0 0 0.00 0 ,,,", String.join(" ", cols[0], cols[1], cols[2], cols[3], cols[8]));
  }
}
