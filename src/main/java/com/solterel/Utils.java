/*
 * Static helpers with no shared state. They match command-line switches, gzip a string to bytes
 * and back, read one serialized object from a stream, add two probabilities held in log space,
 * collect the distinct characters of some lines, and read the trimmed, non-blank lines of a UTF-8
 * file.
 */
package com.solterel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {
	// Case-insensitive comparison of two switch names, ignoring any leading dashes
	public static boolean isSwitch(String arg, String switchName) {
		String argLower = arg.toLowerCase();
		String switchLower = switchName.toLowerCase();
		
		int posArg = 0;
		// Skips leading dashes on both names, so "--Limit" and "-limit" both reduce to "limit" and
		// match.
		for (posArg = 0; (posArg < argLower.length()) && (argLower.charAt(posArg) == '-'); posArg++);
		argLower = argLower.substring(posArg);
		
		
		int posSwitch = 0;
		for (posSwitch = 0; (posSwitch < switchLower.length()) && (switchLower.charAt(posSwitch) == '-'); posSwitch++);
		switchLower = switchLower.substring(posSwitch);
		
		return argLower.equals(switchLower);
	}
	
	public static byte[] compress(String string) throws IOException {
		// Null or empty input yields null rather than an empty gzip stream.
		if ((string == null) || (string.length() == 0)) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		// getBytes uses the platform default charset, and decompress reads with the default
		// charset too, so a round trip depends on both sides sharing that default.
		gzip.write(string.getBytes());
		// Closing first writes the gzip trailer; calling toByteArray before close would return an
		// incomplete stream.
		gzip.close();
		return bytes.toByteArray();
	}

	public static StringBuilder decompress(byte[] compressed) throws IOException {
		if ((compressed == null) || (compressed.length == 0)) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
		BufferedReader reader = new BufferedReader(new InputStreamReader(gis));

		int ch = 0;
		// Copies one character at a time until read returns -1 at end of stream.
		while (true) {
			ch = reader.read();
			if (ch == -1) {
				break;
			}
			result.append((char) ch);
		}
		reader.close();
		return result;
	}

	// Reads one Java-serialized object from a stream, gunzipped when asked
	public static Object readObject(InputStream is, boolean gzipped) throws IOException, ClassNotFoundException {
		return new ObjectInputStream(gzipped ? new GZIPInputStream(is) : is).readObject();
	}

	// Log of the sum of two probabilities given in log space, capped at 0
	public static double addLogProbs(double x, double y) {
		double temp;

		// Swapping makes x the larger value, so diff is at most 0 and exp cannot overflow; log 0.5
		// plus log 0.25 gives log 0.75.
		if (x < y) {
			temp = x;
			x = y;
			y = temp;
		}
		double diff = y - x;
		// The cap at 0 keeps rounding from producing a probability above 1.
		return Math.min(0., x + Math.log(1. + Math.exp(diff)));
	}
	
	public static Set<Character> getUniqueCharacters(List<String> lines) {
		Set<Character> result = new HashSet<Character>();
		
		for (String s: lines) {
			for (int i = 0; i < s.length(); i++) {
				result.add(s.charAt(i));
			}
		}
		return result;
	}
	
	public static List<String> getLinesFromFile(String filename) {
		List<String> result = new ArrayList<String>();
		
		// An empty name or a missing file gives an empty list; an IOException prints its stack
		// trace and returns the lines read so far.
		if ((filename.length() > 0) && (new File(filename).exists())) {
			try (InputStream stream = new FileInputStream(new File(filename))) {
				if (stream != null) {
					BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
					String line = null;
					while ((line = in.readLine()) != null) {
						// Lines are trimmed, and lines left empty after trimming are dropped.
						line = line.trim();
						if (line.length() > 0) {
							result.add(line);
						}
					}
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
