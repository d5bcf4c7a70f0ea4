/*
 * Runs the command-line programs through their main methods and the decoder through its
 * constructor and recognition calls, all on fixture files from Fixtures. Tests check either the
 * files written under an output base or the text that Fixtures.capture collects. Many of them
 * share cleanLog, a log of two sentences tapped on the fixture qwerty keyboard. Tuner runs are
 * bounded by a 60 second JUnit timeout and stop through -timeLimit or a .die file. The host-app
 * test builds a keyboard key by key, and the last test checks transforms and swipe directions
 * without any files.
 */
package com.solterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.Test;

/**
 * The programs started as their users start them, and the decoder as a host app calls it.
 */
public class ToolsTest {

  /**
   * Builds the qwerty keyboard from the fixture config, logs the two sentences typed on it into
   * clean.log and returns that file's path.
   */
  private static String cleanLog() throws Exception {
    return Fixtures.file("clean.log", Fixtures.log(new Resources(Fixtures.config()).getKeyboard("qwerty"), "the cat sat on the mat", "we ran to the lake"));
  }

  /**
   * The tuner must stop by itself within its two-second -timeLimit, or the 60 s timeout fails the
   * test. Afterwards the .out and .switch files must be non-empty, the .param file must load back
   * through Config, and the lowest CER kept by the tuner must be 0 on this log.
   */
  @Test(timeout = 60000)
  public void tunerUsesTheFirstKeyboardAndStopsOnItsTimeLimit() throws Exception {
    String outBase = new File(Fixtures.dir(), "tune").getPath();
    Tuner.main(new String[] {"-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(), "-in", cleanLog(), "-beam", "5",
        "-spacebar", "-timeLimit", "2", "-outBase", outBase});
    assertTrue(new File(outBase + ".out").length() > 0);
    assertTrue(new File(outBase + ".switch").length() > 0);
    assertTrue(new Config().loadTuningParams(outBase + ".param"));
    assertEquals(0.0, Tuner.getLowestCER(), 0);
  }

  @Test(timeout = 60000)
  public void tunerRestartsOncePastItsMaxBeam() throws Exception {
    // the beam goes 5, 9: never exactly 8
    List<String> args = new ArrayList<String>(List.of("-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(), "-in", cleanLog(),
        "-beam", "5", "-spacebar", "-timeLimit", "4", "-seed", "1", "-debug", "1", "-outBase", new File(Fixtures.dir(), "restart").getPath(),
        "-maxCycles", "1", "-addBeam", "4", "-maxBeam", "8"));
    for (int i : new int[] {0, 1, 2, 3, 4, 7, 8, 9, 10}) args.addAll(List.of("-off", "" + i));
    String out = Fixtures.capture(() -> Tuner.main(args.toArray(new String[0])));
    // From -beam 5, one -addBeam step of 4 reaches 9, already past -maxBeam 8. A restart at epoch
    // 1 must therefore follow, and no further increase to 13 may appear.
    assertTrue(out, out.contains("INCREASE BEAM, by 4.0, new beam = 9.0\n"));
    assertTrue(out, out.contains("RESTART, epoch = 1\n"));
    assertFalse(out, out.contains("new beam = 13.0"));
  }

  /**
   * No -timeLimit is given, so only the .die file can end this run; if join never returns, the 60
   * s timeout fails the test.
   */
  @Test(timeout = 60000)
  public void tunerStopsWhenItsDieFileExists() throws Exception {
    String outBase = new File(Fixtures.dir(), "die").getPath();
    String[] args = {"-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(), "-in", cleanLog(), "-beam", "5",
        "-spacebar", "-outBase", outBase};
    Thread tuner = new Thread(() -> Tuner.main(args));
    tuner.start();
    while (!new File(outBase + ".param").exists()) Thread.sleep(50);
    new File(outBase + ".die").createNewFile();
    tuner.join();
  }

  // the class pair that each step of a seeded -tuneClasses run moves, one digit a step
  private static String classSteps() throws Exception {
    List<String> args = new ArrayList<String>(List.of("-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(), "-in", cleanLog(),
        "-beam", "5", "-spacebar", "-timeLimit", "3", "-workers", "3", "-stepNum", "1", "-stepPercent", "0.01", "-seed", "1", "-debug", "1",
        "-outBase", new File(Fixtures.dir(), "classes").getPath(), "-tuneClasses", "-keyboardClass0", "0.25", "-keyboardClass1", "0.25",
        "-keyboardClass2", "0.25", "-keyboardClass3", "0.25"));
    for (int i = 0; i <= 10; i++) args.addAll(List.of("-off", "" + i));
    List<String[]> jobs = new ArrayList<String[]>();
    // Keeps only lines starting with "->" or two spaces, then two more spaces and a bracket. The
    // text between the brackets becomes one array of values per job.
    for (String line : Fixtures.capture(() -> Tuner.main(args.toArray(new String[0]))).split("\n"))
      if (line.matches("(->|  )  \\[.*")) jobs.add(line.replaceAll(".*\\[|\\].*", "").split(" "));
    String steps = "";
    // Jobs are taken three at a time, and a trailing group of fewer than three is skipped. For
    // each group, the first index where the first and third job differ is appended as one digit.
    // For example, [0.25 0.26 ...] against [0.25 0.24 ...] appends 1.
    for (int i = 0; i + 2 < jobs.size(); i += 3) {
      int left = 0;
      while (jobs.get(i)[left].equals(jobs.get(i + 2)[left])) left++;
      steps += left;
    }
    return steps;
  }

  @Test(timeout = 60000)
  public void tunerClassStepsFollowTheSeed() throws Exception {
    // Two runs with the same -seed must move the same class at each step. Their 3 s time limits
    // can stop them after different numbers of steps, so only the shared prefix is compared, and
    // it must be at least five steps long.
    String first = classSteps();
    String second = classSteps();
    int steps = Math.min(first.length(), second.length());
    assertTrue(first + " " + second, steps >= 5);
    assertEquals(first.substring(0, steps), second.substring(0, steps));
  }

  @Test(timeout = 60000)
  public void programsStopAfterAMissingFile() throws Exception {
    String missing = new File(Fixtures.dir(), "missing.txt").getPath();
    String error = "ERROR: input file '" + missing + "' could not be opened!\n";
    String[] common = {"-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(), "-beam", "5", "-spacebar", "-word", "1", "-vocabTrie"};
    String tuner = Fixtures.capture(() -> Tuner.main(concat(common, "-in", missing, "-outBase", new File(Fixtures.dir(), "missing").getPath())));
    // The open error must be the last text printed, so the program stops straight after it.
    assertTrue(tuner, tuner.endsWith(error));
    assertTrue(Fixtures.capture(() -> KeystrokeSavings.main(concat(common, "-in", missing, "-vocab", Fixtures.vocab()))).endsWith(error));
    assertTrue(Fixtures.capture(() -> KeystrokeSavings.main(concat(common, "-in", cleanLog(), "-vocab", missing)))
        .endsWith("ERROR: vocab file '" + missing + "' could not be loaded!\n"));
    // Bootstrap prints nothing at all when either input file is missing. It does print an error
    // when -avg meets a number before any label.
    assertEquals("", bootstrap("-in", missing));
    assertEquals("", bootstrap("-in", Fixtures.file("one.txt", "1\n"), "-in2", missing));
    assertEquals("ERROR: -avg set but double occurred before a text label!\n", bootstrap("-in", Fixtures.file("one.txt", "1\n"), "-avg"));
  }

  /**
   * Returns a new array of first followed by rest, leaving first as it was so that common can be
   * reused.
   */
  private static String[] concat(String[] first, String... rest) {
    List<String> all = new ArrayList<String>(Arrays.asList(first));
    all.addAll(Arrays.asList(rest));
    return all.toArray(new String[0]);
  }

  private static String bootstrap(String... args) throws Exception {
    return Fixtures.capture(() -> Bootstrap.main(args));
  }

  @Test
  public void bootstrapSinglePairedAndAveraged() throws Exception {
    String a = Fixtures.file("a.txt", "10\n20\n30\n15\n25\n");
    String b = Fixtures.file("b.txt", "12\n18\n33\n14\n20\n");
    String single = bootstrap("-in", a, "-seed", "3");
    // The same -seed must give identical output.
    assertEquals(single, bootstrap("-in", a, "-seed", "3"));
    // (10+20+30+15+25)/5 = 20.
    assertTrue(single, single.contains("Total data points: 5\n") && single.contains("Data mean: 20.000000\n"));
    // The paired differences, a minus b, are -2, 2, -3, 1 and 5, with a mean of 0.6. With 1000
    // replications, the bootstrap mean must land within 0.3 of that.
    String paired = bootstrap("-in", a, "-in2", b, "-seed", "3", "-replications", "1000");
    double mean = Double.parseDouble(paired.replaceAll("(?s).*Boostrap mean: ([-0-9.]+).*", "$1"));
    assertEquals(0.6, mean, 0.3);
    // With -avg each labelled line becomes the mean of its numbers: 1.5, 3 and 6, whose mean is
    // 3.5.
    String averaged = bootstrap("-in", Fixtures.file("c.txt", "x 1 2\ny 3\nz 5 7\n"), "-avg", "-seed", "3");
    assertTrue(averaged, averaged.contains("Total data points: 3\n") && averaged.contains("Data mean: 3.500000\n"));
    // Five values against two are refused.
    assertEquals("ERROR: paired bootstrap requires the same number of data points in each set!\n",
        bootstrap("-in", a, "-in2", Fixtures.file("short.txt", "12\n18\n")));
  }

  @Test
  public void entriesConvertToSerializedFiles() throws Exception {
    String log = cleanLog();
    String out = new File(Fixtures.dir(), "entries.ser").getPath();
    // With only a log and an output path, main writes the parsed entries as a serialized file,
    // which must read back equal to the log parsed directly. EntriesWord does the same below for a
    // word log.
    EntriesSocket.main(new String[] {log, out});
    assertTrue(EntriesSocket.deserializeFromFile(out).equals(new EntriesSocket(log)));

    String words = Fixtures.file("words.log", "ID: w0\nREF: i like\nTRACE: 750,75\nTRACE: 1,2\nDELETE WORD\nTRACE: 900,225|750,75\n\n");
    EntriesWord.main(new String[] {words, out});
    EntriesWord entries = EntriesWord.deserializeFromFile(out);
    assertTrue(entries.equals(new EntriesWord(words)));
    // The word log has three TRACE lines and a DELETE WORD, and its first entry ends up with two
    // sequences.
    assertEquals(2, entries.getSequenceList(0).getSize());

    // a serialized file of another kind is refused before any of it is read as entries
    try (ObjectOutputStream objOut = new ObjectOutputStream(new FileOutputStream(out))) {
      objOut.writeObject(new BigInteger("42"));
    }
    assertThrows(InvalidClassException.class, () -> EntriesSocket.deserializeFromFile(out));
  }

  @Test
  public void bootstrapPairsAveragedLabelsByName() throws Exception {
    // Each file lists the labels in a different order. Paired by label, every difference is 0, so
    // the interval is exactly [0, 0]; pairing line by line would instead set grace 10 against
    // heidi 20.
    String paired = bootstrap("-in", Fixtures.file("p1.txt", "grace 10\nheidi 20\nivan 30\n"),
        "-in2", Fixtures.file("p2.txt", "heidi 20\ngrace 10\nivan 30\n"), "-avg", "-seed", "1", "-replications", "100");
    assertTrue(paired, paired.contains("95% CI: [0.000000000, 0.000000000]"));
  }

  @Test
  public void entriesSplitOnTheSpacebarRow() throws Exception {
    // the space taps fall on the spacebar centre, level with the row above's lower edge
    String out = new File(Fixtures.dir(), "split.log").getPath();
    // Given a keyboard, a character LM and the two numbers, main writes a word-split log that
    // EntriesWord parses. Each sentence becomes one entry, with six word sequences for "the cat
    // sat on the mat" and five for "we ran to the lake".
    EntriesSocket.main(new String[] {cleanLog(), out, Fixtures.keyboard(), Fixtures.charLM(), "0", "1"});
    EntriesWord words = new EntriesWord(out);
    assertEquals(2, words.getSize());
    assertEquals(6, words.getSequenceList(0).getSize());
    assertEquals(5, words.getSequenceList(1).getSize());
    // Decoding the split log must cover both entries with a 95% CER of 0.00. The regex keeps only
    // the text from "Entries" to the first "0.00".
    assertEquals("Entries           :          2\nCER 95%           :       0.00",
        Fixtures.capture(() -> DecoderTap.main(new String[] {"-lm", Fixtures.charLM(), "-keyboard", Fixtures.keyboard(), "-in", out,
            "-word", "1", "-beam", "10", "-spacebar"})).replaceAll("(?s).*(Entries.*?0\\.00).*", "$1"));
  }

  @Test
  public void splitLogsKeepEachEntrysKeyboardChange() throws Exception {
    Keyboard qwerty = new Resources(Fixtures.config()).getKeyboard("qwerty");
    String log = Fixtures.file("changes.log", "KEYBOARD CHANGE: a\n" + Fixtures.log(qwerty, "i like the cat")
        + "KEYBOARD CHANGE: b\n" + Fixtures.log(qwerty, "we ran to the lake").replace("s0", "s1")
        + Fixtures.log(qwerty, "the cat sat").replace("s0", "s2"));
    String out = new File(Fixtures.dir(), "changes-split.log").getPath();
    EntriesSocket.main(new String[] {log, out, Fixtures.keyboard(), Fixtures.charLM(), "0", "1"});
    EntriesWord words = new EntriesWord(out);
    // The third entry has no KEYBOARD CHANGE line of its own and reports an empty change, hence
    // the trailing space in "a b ".
    assertEquals("a b ", words.getKeyboardChange(0) + " " + words.getKeyboardChange(1) + " " + words.getKeyboardChange(2));
  }

  @Test
  public void hostAppBuildsResourcesAndDecodes() throws Exception {
    Config config = Fixtures.config();
    Resources resources = new Resources(config, new FileInputStream(Fixtures.charLM()), null, null, false, false);
    resources.addKeyboard(config, KeyboardType.Gaussian2D, new FileInputStream(Fixtures.keyboard()), false);
    Keyboard qwerty = resources.getKeyboard("qwerty");
    // A second keyboard named "code" copies each qwerty key centre. Keys are 100 wide, except a
    // 500-wide space, and all are 150 high; createKeyboard must succeed before any key is added.
    assertTrue(resources.createKeyboard("code", KeyboardType.Gaussian2D));
    for (String label : Arrays.asList("q w e r t y u i o p a s d f g h j k l z x c v b n m <sp>".split(" ")))
      resources.addKey("code", label, new Rectangle(qwerty.getKeyCenterXFromLabel(label), qwerty.getKeyCenterYFromLabel(label),
          label.equals("<sp>") ? 500 : 100, 150));

    DecoderTap decoder = new DecoderTap(config, resources);
    assertTrue(decoder.changeKeyboard("code"));
    decoder.recSentence(new TraceSequenceSocket(Fixtures.taps(qwerty, "the cat", 0, new Random(1))));
    // Taps for "the cat" decode to the same text on the new keyboard, with a negative log
    // probability.
    assertEquals("the cat", decoder.getResult(0));
    assertTrue(decoder.getResultLogProb(0) < 0);

    // a right swipe types a space and a left swipe takes back the "x"
    decoder.recLeftContext(new TraceSequenceSocket(Fixtures.taps(qwerty, "the", 0, new Random(1))
        + "|100,225,1,0;500,225,1,90|" + Fixtures.taps(qwerty, "cax", 0, new Random(1)) + "|800,225,1,0;400,225,1,90|450,75"), "<s>");
    assertEquals("the cat", decoder.getResult(0));
    assertEquals(1, decoder.getRightSwipes());
    assertEquals(1, decoder.getLeftSwipes());
    // The space came from the swipe, so no spacebar tap is counted.
    assertEquals(0, decoder.getSpacebarTaps());

    TraceSequenceList alternatives = new TraceSequenceList(new TraceSequenceSocket(Fixtures.taps(qwerty, "xyz", 0, new Random(1))));
    alternatives.add(new TraceSequenceSocket(Fixtures.taps(qwerty, "lake", 0, new Random(1))));
    // Given the left context and the sentence end, the best result from the set is "lake", not a
    // decoding of the xyz taps.
    decoder.recFullContextFromSet(alternatives, "<s> we ran to the ", "</s>");
    assertEquals("lake", decoder.getResult(0));
    decoder.shutdown();
  }

  @Test
  public void transformsAndSwipeDirections() {
    GeoTransformSequence sequence = new GeoTransformSequence();
    sequence.addTransform(new GeoTransformTranslate(1, 0));
    sequence.addTransform(new GeoTransformScale(new PairXY(2, 3)));
    // Transforms apply in the order added: (1,1) translates to (2,1), then scales to (4,3).
    PairXY point = sequence.transformPoint(new PairXY(1, 1));
    assertEquals("4.0 3.0", point.getX() + " " + point.getY());
    assertEquals("Translate (1.00, 0.00) Scale (2.00, 3.00)", sequence.toString());
    // A move of (10,-50), negative y upward, gives NORTH. A move of (10,-5) is too small against
    // the last argument 20 and gives NONE.
    assertEquals(Gesture.SwipeDirection.NORTH, Gesture.getSwipeDirectionFourWay(0, 0, 10, -50, 20));
    assertEquals(Gesture.SwipeDirection.NONE, Gesture.getSwipeDirectionFourWay(0, 0, 10, -5, 20));
    // (40,-40) lies on the diagonal and gives NORTHEAST, while (-40,1) is almost flat and gives
    // WEST.
    assertEquals(Gesture.SwipeDirection.NORTHEAST, Gesture.getSwipeDirectionEightWay(0, 0, 40, -40, 20));
    assertEquals(Gesture.SwipeDirection.WEST, Gesture.getSwipeDirectionEightWay(0, 0, -40, 1, 20));
  }
}
