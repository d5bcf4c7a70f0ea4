package com.solterel;

/**
 * Storage for probability scaling factors.
 */
public class ParamScaling
{
	//
	// Member properties
	//
	double lmScaleFactor     = 1.0; // Language model scale factor
	/**
	 * Separate from lmScaleFactor, so the character and word language models can be weighted on
	 * their own.
	 */
	double wordLmScaleFactor = 1.0; // Word-based language model scale factor
	
	//
	// Public methods
	//
	public ParamScaling()
	{
	}
	
	/**
	 * Copy constructor; both fields are doubles, so the copy is independent of the source.
	 */
	public ParamScaling(final ParamScaling other)
	{
		lmScaleFactor = other.lmScaleFactor;
		wordLmScaleFactor = other.wordLmScaleFactor;
	}
	
	public void parseCommandLine(final String[] args)
	{
		// Unknown arguments are skipped so the same args can be shared with the other Param
		// classes.
		for (int i=0; i<args.length; i++)
		{
			String nextParam = "";
			final String param = args[i];
			// A value switch given last receives an empty string and Double.parseDouble throws
			// NumberFormatException.
			if (i<args.length-1) nextParam = args[i+1];
			
			if (Utils.isSwitch(param, "scale"))
			{
				setLMScaleFactor(Double.parseDouble(nextParam));
				// Advance past the value so it is not read as a switch.
				i++;
			}
			else if (Utils.isSwitch(param, "wordScale"))
			{
				setWordLMScaleFactor(Double.parseDouble(nextParam));
				i++;
			}
		}
	}
	
	public void printCommandLineHelp()
	{
		System.out.printf("  -scale            <char LM scale factor>         [%.2f]\n", lmScaleFactor);
		System.out.printf("  -wordScale        <word LM scale factor>         [%.2f]\n", wordLmScaleFactor);
	}
	
	// Scale factor for the character-based language model
	public double getLMScaleFactor()
	{
		return lmScaleFactor;
	}
	
	public void setLMScaleFactor(double lmScaleFactor)
	{
		this.lmScaleFactor = lmScaleFactor;
	}
	
	// Scale factor for the word-based language model
	public double getWordLMScaleFactor()
	{
		return wordLmScaleFactor;
	}

	public void setWordLMScaleFactor(double wordLmScaleFactor)
	{
		this.wordLmScaleFactor = wordLmScaleFactor;
	}
	
	public String toString()
	{
		return String.format("SCALING (lm %.4f word %.4f)",
			lmScaleFactor,
			wordLmScaleFactor);
	}
}
