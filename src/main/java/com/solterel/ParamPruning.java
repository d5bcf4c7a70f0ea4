package com.solterel;

/**
 * Storage for pruning used by the correctors.
 */
public class ParamPruning
{
	//
	// Member properties
	//
	// Per-line search controls
	private double beam				= 0.0;                // Search beam width (0 == no beam)
	/**
	 * Zero disables the limit; hasTimeLimit is true only for values above zero.
	 */
	private double timeLimitInSecs	= 0.0;				  // Time in seconds to spend processing a sentence (0 == no limit)
	/**
	 * Integer.MAX_VALUE is the marker for "no limit" that hasMaxInsertions and hasMaxDeletions
	 * test.
	 */
	private int maxInsertions		= Integer.MAX_VALUE;  // Maximum insertions
	private int maxDeletions		= Integer.MAX_VALUE;  // Maximum deletions
	private int nbest				= 1;				  // Number of corrections to return
	
	//
	// Public methods
	//
	public ParamPruning()
	{
	}
	
	/**
	 * Copy constructor; every field is a primitive, so the copy is independent of the source.
	 */
	public ParamPruning(final ParamPruning other)
	{
		beam = other.beam;
		timeLimitInSecs = other.timeLimitInSecs;
		maxInsertions = other.maxInsertions;
		maxDeletions = other.maxDeletions;
		nbest = other.nbest;
	}
	
	public void parseCommandLine(final String[] args)
	{
		for (int i=0; i<args.length; i++)
		{
			String nextParam = "";
			final String param = args[i];
			// A value switch given last receives an empty string and its parse throws
			// NumberFormatException.
			if (i<args.length-1) nextParam = args[i+1];
			
			if (Utils.isSwitch(param, "beam"))
			{
				setBeam(Double.parseDouble(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "time"))
			{
				setTimeLimit(Double.parseDouble(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "maxIns"))
			{
				// Giving Integer.MAX_VALUE explicitly is the same as giving no limit.
				setMaxInsertions(Integer.parseInt(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "maxDel"))
			{
				setMaxDeletions(Integer.parseInt(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "nbest"))
			{
				setNBest(Integer.parseInt(nextParam));
				i++;
			}
		}
	}
	
	public void printCommandLineHelp()
	{
		System.out.printf("  -beam             <search beam width>            [%.2f]\n", beam);
		System.out.printf("  -time             <search time limit>            [%.2f]\n", timeLimitInSecs);
		System.out.printf("  -maxIns           <max insertions>               [%d]\n", maxInsertions);
		System.out.printf("  -maxDel           <max deletions>                [%d]\n", maxDeletions);
		System.out.printf("  -nbest            <number of n-best results>     [%d]\n", nbest);
	}
	
	// Beam width used during search for each input line
	// Note: a beam of 0.0 means that no beam pruning will be performed.
	public double getBeam()
	{
		return beam;
	}
	
	// Time limit for processing a single line
	// Note: 0.0 for no time limit.
	public double getTimeLimit()
	{
		return timeLimitInSecs;
	}
	
	// Maximum number of character insertions
	public int getMaxInsertions()
	{
		return maxInsertions;
	}
	
	// Maximum number of character deletions
	public int getMaxDeletions()
	{
		return maxDeletions;
	}
	
	// Number of answers to return
	public int getNBest()
	{
		return nbest;
	}

	// Set the search beam for each input line
	public void setBeam(double beam)
	{
		this.beam = beam;
	}
	
	// Set the processing time limit for a single line
	public void setTimeLimit(double timeLimitInSecs)
	{
		this.timeLimitInSecs = timeLimitInSecs;
	}
	
	// Set the maximum number of character insertions
	public void setMaxInsertions(int maxInsertions)
	{
		this.maxInsertions = maxInsertions;
	}
	
	// Set the maximum number of character deletions
	public void setMaxDeletions(int maxDeletions)
	{
		this.maxDeletions = maxDeletions;
	}
	
	// Set the number of n-best answers to return
	public void setNBest(int nbest)
	{
		this.nbest = nbest;
	}
	
	public boolean hasBeam()
	{
		// Negative beams also count as no beam.
		return (beam > 0.0);
	}
	
	public boolean hasTimeLimit()
	{
		return (timeLimitInSecs > 0.0);
	}
	
	public boolean hasMaxInsertions()
	{
		// Any smaller value, even a negative one, counts as a limit.
		return (maxInsertions < Integer.MAX_VALUE);
	}
	
	public boolean hasMaxDeletions()
	{
		return (maxDeletions < Integer.MAX_VALUE);
	}
	
	public String toString()
	{
		return String.format("PRUNING (beam %.4f time %.4f ins %d del %d nbest %d)",
			beam,
			timeLimitInSecs,
			maxInsertions,
			maxDeletions,
			nbest);
	}
}
