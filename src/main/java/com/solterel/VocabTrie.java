package com.solterel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vocabulary held as a trie of character LM ids, so that the words starting with a prefix can be
 * found. The character LM is not serialized; the one given on loading is used.
 */
public class VocabTrie implements Vocab, Serializable {

  private static class Node implements Serializable {
    /**
     * Children are keyed by character LM id, one level per character.
     */
    Map<Integer, Node> children = new HashMap<Integer, Node>();
    boolean isWord = false;
  }

  private Node root = new Node();
  private int size = 0;
  /**
   * Transient: a deserialized trie has no LM until deserializeFromStream sets one, and getIds
   * would throw NullPointerException without it.
   */
  private transient LM charLM = null;

  /**
   * The file holds one word a line, and is gunzipped when its name ends in ".gz".
   */
  public VocabTrie(String filename, LM charLM) throws IOException {
    this.charLM = charLM;
    for (String word : VocabHash.readWords(new FileInputStream(new File(filename)), filename.endsWith(".gz"))) {
      Node node = root;
      for (int id : getIds(word)) {
        node = node.children.computeIfAbsent(id, k -> new Node());
      }
      // A word listed twice is marked once, so size counts distinct words.
      if (!node.isWord) {
        node.isWord = true;
        size++;
      }
    }
  }

  /**
   * Reads a Java-serialized VocabTrie and attaches charLM to it.
   */
  public static VocabTrie deserializeFromStream(InputStream is, boolean gzipped, LM charLM) throws IOException, ClassNotFoundException {
    VocabTrie result = (VocabTrie) Utils.readObject(is, gzipped);
    result.charLM = charLM;
    return result;
  }

  private List<Integer> getIds(String word) {
    List<Integer> ids = new ArrayList<Integer>();
    for (int i = 0; i < word.length(); i++) {
      // Maps one UTF-16 char at a time, so a character outside the BMP takes two ids.
      ids.add(charLM.getIdFromString("" + word.charAt(i)));
    }
    return ids;
  }

  // The node reached by following ids from the root, or null.
  private Node find(List<Integer> ids) {
    Node node = root;
    // Stops at the first missing child and then returns null.
    for (int i = 0; i < ids.size() && node != null; i++) {
      node = node.children.get(ids.get(i));
    }
    return node;
  }

  @Override
  public boolean isInVocab(String word) {
    Node node = find(getIds(word));
    // A node that is only a prefix of longer words is not a word itself.
    return node != null && node.isWord;
  }

  @Override
  public int getSize() {
    return size;
  }

  /**
   * Replaces the contents of matches with the ids of every word that starts with prefixIds (a
   * word is a prefix of itself). Each match is a new list that the caller may change.
   */
  public void getPrefixMatches(List<Integer> prefixIds, List<List<Integer>> matches) {
    // Cleared first, so matches is left empty when no word has this prefix.
    matches.clear();
    Node node = find(prefixIds);
    if (node != null) {
      // Copied because addWords adds to and removes from the list it is given.
      addWords(node, new ArrayList<Integer>(prefixIds), matches);
    }
  }

  private void addWords(Node node, List<Integer> ids, List<List<Integer>> matches) {
    if (node.isWord) {
      // Copied because ids keeps changing as the walk goes on.
      matches.add(new ArrayList<Integer>(ids));
    }
    // Matches come in HashMap iteration order, neither alphabetical nor by probability.
    for (Map.Entry<Integer, Node> child : node.children.entrySet()) {
      ids.add(child.getKey());
      addWords(child.getValue(), ids, matches);
      // Undoing the add returns ids to this node's path before the next child; recursion goes as
      // deep as the longest word.
      ids.remove(ids.size() - 1);
    }
  }
}
