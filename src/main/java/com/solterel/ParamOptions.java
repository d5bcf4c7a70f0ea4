/*
 * Holds the corrector's general run options: debug level, random seed, trace focus and
 * split-on-space mode. Values start as defaults, can be copied from another instance, or can be
 * set from command-line switches. The current values can be printed as help text or as a one-line
 * summary. parseCommandLine scans the whole argument array and silently skips any argument that is
 * not one of its switches.
 */
package com.solterel;

/**
 * Storage for parameters used by the correctors.
 */
public class ParamOptions
{
	//
	// Member properties
	//
	private int debugLevel			= 0;
	private int randomSeed			= -1;
	private TraceFocus focus		= TraceFocus.FirstPoint;
	private boolean splitOnSpace	= false;
	
	//
	// Public methods
	//
	public ParamOptions()
	{
	}
	
	public ParamOptions(final ParamOptions other)
	{
		debugLevel = other.debugLevel;
		randomSeed = other.randomSeed;
		focus = other.focus;
		splitOnSpace = other.splitOnSpace;
	}
	
	public void parseCommandLine(final String[] args)
	{
		for (int i=0; i<args.length; i++)
		{
			String nextParam = "";
			final String param = args[i];
			// On the final argument nextParam stays empty, so a value switch given last makes
			// Integer.parseInt throw NumberFormatException.
			if (i<args.length-1) nextParam = args[i+1];
			
			if (Utils.isSwitch(param, "debug"))
			{
				setDebugLevel(Integer.parseInt(nextParam));
				// Skips the consumed value so it is not tested as a switch, e.g. "-seed 7 -debug
				// 2" reads 7, then -debug.
				i++;
			}
			else if (Utils.isSwitch(param, "seed"))
			{
				setRandomSeed(Integer.parseInt(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "focus"))
			{
				setFocus(Integer.parseInt(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "splitOnSpace"))
			{
				setSplitOnSpace(true);
			}
		}
	}
	
	public void printCommandLineHelp()
	{
		System.out.printf("  -debug            <logging level, 0=off>         [%d]\n", debugLevel);
		System.out.printf("  -seed             <random number seed>           [%d]\n", randomSeed);
		System.out.printf("  -focus            <0=1st pt, 1=last pt, 2=avg>   [%d]\n", TraceFocus.getInt(focus));
		System.out.printf("  -splitOnSpace     (split on space mode)\n");
	}
	
	// Random number generation seed
	public int getRandomSeed()
	{
		return randomSeed;
	}

	public void setRandomSeed(int randomSeed)
	{
		this.randomSeed = randomSeed;
	}

	// Trace focus for scores
	public TraceFocus getFocus()
	{
		return focus;
	}

	public void setFocus(int focusInt)
	{
		// Stores the enum form, and help text and toString turn it back into an int with
		// TraceFocus.getInt.
		this.focus = TraceFocus.convertInt(focusInt);
	}

	// Debugging level
	public int getDebugLevel()
	{
		return debugLevel;
	}

	public void setDebugLevel(int debugLevel)
	{
		this.debugLevel = debugLevel;
	}
	
	// Split on space mode
	public void setSplitOnSpace(boolean splitOnSpace)
	{
		this.splitOnSpace = splitOnSpace;
	}
	
	public boolean getSplitOnSpace()
	{
		return splitOnSpace;
	}
	
	public String toString()
	{
		return String.format(
			"OPTIONS (debug %d seed %d focus %d splitOnSpace %b)",
			debugLevel,
			randomSeed,
			TraceFocus.getInt(focus),
			splitOnSpace);
	}
}
