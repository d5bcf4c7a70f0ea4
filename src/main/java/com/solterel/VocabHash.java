package com.solterel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Vocabulary held as a set of words, read from a list of one word a line.
 */
public class VocabHash implements Vocab, Serializable {
  /**
   * A set, so duplicate lines in the list count once in getSize.
   */
  private Set<String> words = new HashSet<String>();

  /**
   * The file is gunzipped when its name ends in ".gz".
   */
  public VocabHash(String filename) throws IOException {
    // The suffix test is case-sensitive; a name ending in ".GZ" is read as plain text.
    this(new FileInputStream(new File(filename)), filename.endsWith(".gz"));
  }

  public VocabHash(InputStream is, boolean gzipped) throws IOException {
    words.addAll(readWords(is, gzipped));
  }

  /**
   * Reads the words of a list, one a line; lines are trimmed and blank ones skipped.
   */
  static List<String> readWords(InputStream is, boolean gzipped) throws IOException {
    List<String> result = new ArrayList<String>();
    // Always decoded as UTF-8, whatever the platform charset; try-with-resources closes the
    // reader, and with it the given stream, also when reading fails.
    try (BufferedReader in = new BufferedReader(new InputStreamReader(gzipped ? new GZIPInputStream(is) : is, "UTF-8"))) {
      String line;
      while ((line = in.readLine()) != null) {
        // Only outer whitespace goes, so a line with inner spaces stays one entry.
        line = line.trim();
        if (line.length() > 0) {
          result.add(line);
        }
      }
    }
    return result;
  }

  /**
   * Reads a Java-serialized VocabHash.
   */
  public static VocabHash deserializeFromStream(InputStream is, boolean gzipped) throws IOException, ClassNotFoundException {
    // Throws ClassCastException if the stream holds another type.
    return (VocabHash) Utils.readObject(is, gzipped);
  }

  @Override
  public boolean isInVocab(String word) {
    return words.contains(word);
  }

  @Override
  public int getSize() {
    return words.size();
  }
}
