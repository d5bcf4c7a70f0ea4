package com.solterel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries, each holding its trace sequences and reference text.
 */
public abstract class Entries  implements Serializable {

	/**
	 * The complete list of entries
	 */
	private List<Entry> entries = new ArrayList<Entry>();

	/**
	 * Determine if this build is a word-at-a-time or character-at-a-time
	 * @return true for word-at-a-time
	 */
	public boolean isWordAtATime() { return false; }
	
	/**
	 * Add a new swipe
	 * @param entry New Entry object to add
	 */
	public void addEntry(Entry entry) {
		entries.add(entry);
	}
	
	/**
	 * 
	 * @return The number of entries
	 */
	public int getSize() { return entries.size(); }
	
	/**
	 * Get the SequenceList for a given Entry
	 * @param index entry #
	 * @return the sequence list
	 */
	public TraceSequenceList getSequenceList(int index) 
	{ return entries.get(index).getSequenceList(); }
	
	/**
	 * Get the first sequence of the list for a given entry
	 * @param index entry #
	 * @return the sequence
	 */
	public TraceSequence getSequence(int index) 
	{ return entries.get(index).getSequenceList().getSequence(0); }
	
	/**
	 * Get the reference phrase or letters for a given entry
	 * @param index entry #
	 * @return the reference text
	 */
	public String getReference(int index) 
	{ return entries.get(index).getReference(); }
	
	/**
	 * Get the original entry phrase or letters for a given entry
	 * @param index entry #
	 * @return the original entered text
	 */
	public String getOriginalRec(int index) 
	{ return entries.get(index).getOriginalRec(); }
	
	/**
	 * Check the trace sequence count and the reference word count to see if they are the same
	 * @param index entry #
	 * @return true when they match; false if not
	 */
	public boolean hasSameTraceWordCountAsReference(int index)
	{ return entries.get(index).getSequenceList().getSize() == entries.get(index).getNumReferenceWords(); }
	
	/**
	 * Get the keyboard change indicator
	 * @param index entry # 
	 * @return "" or the indicator of which keyboard is now start using
	 */
	public String getKeyboardChange(int index) 
	{ return entries.get(index).getKeyboardChange(); }

	/**
	 * Get the ID of this entry
	 * @param index entry #
	 * @return the ID
	 */
	public String getId(int index) 
	{ return entries.get(index).getId(); }
	
	/**
	 * Get the count of words in the longest reference. This value may change if entries are added.
	 * @return the maximum reference word count
	 */
	public int getMaxReferenceWords() 
	{
		// With no entries, the result is 0.
		int result = 0;
		for (Entry entry : entries)
			result = Math.max(result, entry.getNumReferenceWords());
		return result;
	}
	
	/**
	 * Check if both entries are the same.
	 * @param other the other Entries object
	 * @return true if both are the same
	 */
	public boolean equals(Entries other) {
		if (this.getSize() != other.getSize())
			return false;
		for (int i=0; i<this.getSize(); ++i) {
			// Entries are compared pairwise in order, so the same entries in a different order are
			// not equal.
			Entry entryThis = this.entries.get(i);
			Entry entryOther = other.entries.get(i);
			if (!entryThis.equals(entryOther))
				return false;
		}
		return true;
	}
	
	/**
	 * Save this object to a serialized file that can be reloaded.
	 * @param filename the file to write to
	 * @throws IOException exception when cannot write to the file
	 */
	public void serializeToFile(String filename) throws IOException {
		// Both streams are closed even when writing fails. The whole object graph, including every
		// Entry, must be serializable.
		try (FileOutputStream fileOut = new FileOutputStream(new File(filename));
				ObjectOutputStream objOut = new ObjectOutputStream(fileOut)) {
			objOut.writeObject(this);
		}
	}
	
	/**
	 * Export the entries to a text log with KEYBOARD CHANGE, ID, REF and TRACE lines, as
	 * read by EntriesSocket.
	 * @param filename the filename to write to
	 * @param pruneOnRefWordCount if true, check the reference word count and skip any 
	 * entries whose trace count does not match. Set to false to always include all entries. 
	 * @throws FileNotFoundException an exception
	 */
	public void writeToTextFile(String filename, boolean pruneOnRefWordCount) throws FileNotFoundException {
		
		PrintWriter writer = new PrintWriter(filename);
		for (int i=0; i<this.getSize(); ++i) {
			Entry entry = entries.get(i);
			String ID = entry.getId();
			String ref = entry.getReference();
			String keyboard = entry.getKeyboardChange();
			TraceSequenceList list = entry.getSequenceList();
			
			// if we require word count and they don't match, then skip this entry
			if (pruneOnRefWordCount && list.getSize() != entry.getNumReferenceWords())
				continue;
			
			// The keyboard change line is written before ID because load keeps that value across
			// an ID line.
			if (keyboard.length() > 0)
				writer.println("KEYBOARD CHANGE: " + keyboard);
				
			// No REC line is written, so reloading gives an empty original text.
			writer.println("ID: " + ID);
			writer.println("REF: " + ref);
			
			// Each sequence gets its own TRACE line. load builds an entry at the first TRACE line
			// after ID and REF, so any later lines are not read back.
			for (int j=0; j<list.getSize(); ++j) {
				TraceSequence sequence = list.getSequence(j);
				StringBuilder sb = sequence.getDelimitedData();
				writer.println("TRACE: " + sb.toString());
			}
			
			// A blank line separates entries. load ignores it because it has no ": " separator.
			writer.println();
		}
		writer.close();
	}
	
	/**
	 * Split the traces of every entry on space.
	 * @param keyboard The keyboard object
	 * @param config the configuration information
	 */
	public void splitOnSpace(Keyboard keyboard, Config config) {
		for (int i=0; i<this.getSize(); ++i) {
			Entry entry = entries.get(i);
			entry.splitOnSpace(keyboard, config);
		}
	}	
}
