package com.solterel;

/**
 * Configuration item for ParamPenalties used by the correctors.
 */
public class ParamPenalties
{
	//
	// Member properties
	//
	double insLogProb			= Constants.LOG_PROB_ZERO; // Character insertion penalty
	/**
	 * Log-probability defaults of LOG_PROB_ZERO stand for "probability zero"; the hasNonZero
	 * checks compare against LOG_PROB_ZERO_COMPARE.
	 */
	double delLogProb			= Constants.LOG_PROB_ZERO; // Character deletion penalty
	/**
	 * Zero log probability means no OOV penalty; hasOOVProb is true only for values below zero.
	 */
	double oovLogProb			= 0.0;      // Out-of-vocabulary token penalty
	
	// Optional penalties
	double transLogProb			= Constants.LOG_PROB_ZERO; // Character transposition penalty
	double delSameAdjacent		= Constants.LOG_PROB_ZERO; // Delete same or adjacent char
	double spaceInsLogProb		= Constants.LOG_PROB_ZERO; // Word insertion penalty
	
	//
	// Public methods
	//
	public ParamPenalties()
	{
	}
	
	/**
	 * Copies all six penalties, including the optional ones.
	 */
	public ParamPenalties(final ParamPenalties other)
	{
		insLogProb = other.insLogProb;
		delLogProb = other.delLogProb;
		oovLogProb = other.oovLogProb;
		spaceInsLogProb = other.spaceInsLogProb;
		transLogProb = other.transLogProb;
		delSameAdjacent = other.delSameAdjacent;
	}
	
	public void parseCommandLine(final String[] args)
	{
		for (int i=0; i<args.length; i++)
		{
			String nextParam = "";
			final String param = args[i];
			// A switch given last gets an empty value, and Double.parseDouble then throws
			// NumberFormatException.
			if (i<args.length-1) nextParam = args[i+1];
			
			// Probabilities are given on the command line and stored as logs by the setters.
			if (Utils.isSwitch(param, "ins"))
			{
				setInsProb(Double.parseDouble(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "spaceins"))
			{
				setSpaceInsProb(Double.parseDouble(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "del"))
			{
				setDelProb(Double.parseDouble(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "oov"))
			{
				setOOVProb(Double.parseDouble(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "trans"))
			{
				setTransProb(Double.parseDouble(nextParam));
				i++;
			}
			else if (Utils.isSwitch(param, "delSameAdjacent"))
			{
				setDelSameAdjacent(Double.parseDouble(nextParam));
				i++;
			}
		}
	}
	
	public void printCommandLineHelp()
	{
		// Shows the current values converted back from log form, so a default of -99999 prints as
		// 0.00.
		System.out.printf("  -ins              <ins prob>                     [%.2f]\n", Math.exp(insLogProb));
		System.out.printf("  -del              <del prob>                     [%.2f]\n", Math.exp(delLogProb));
		System.out.printf("  -spaceIns         <space ins prob>               [%.2f]\n", Math.exp(spaceInsLogProb));
		System.out.printf("  -oov              <OOV word prob>                [%.2f]\n", Math.exp(oovLogProb));
		System.out.printf("  -trans            <transposition prob>           [%.2f]\n", Math.exp(transLogProb));
		System.out.printf("  -delSameAdjacent  <del prob, same or adjacent>   [%.2f]\n", Math.exp(delSameAdjacent));
	}
	
	// Log probability of inserting characters or words
	public double getInsLogProb()
	{
		return insLogProb;
	}
	
	// Log probability of deleting characters or words
	public double getDelLogProb()
	{
		return delLogProb;
	}
	
	// Log probability of using an out-of-vocabulary word
	public double getOOVLogProb()
	{
		return oovLogProb;
	}
	
	// Log probability of inserting a space, i.e. adding a word
	public double getSpaceInsLogProb()
	{
		return spaceInsLogProb;
	}
	
	// Log probability of transposing characters
	public double getTransLogProb()
	{
		return transLogProb;
	}
	
	// Log probability of deletion of same or adjacent character
	public double getDelSameAdjacentLogProb()
	{
		return delSameAdjacent;
	}
	
	// Set the probability of inserting a character or word
	// Note: the probability must be 0...1
	public void setInsProb(double insProb)
	{
		// Unlike the other setters this takes Math.log directly, so a probability of 0 stores
		// negative infinity; that still reads as zero for hasNonZeroInsProb.
		this.insLogProb = Math.log(insProb);
	}
	
	// Set the probability of deleting a character or word
	// Note: the probability must be 0...1
	public void setDelProb(double delProb)
	{
		this.delLogProb = Config.convertLogProb(delProb);
	}
	
	// Set the probability of an out-of-vocabulary word
	// Note: the probability must be 0...1
	public void setOOVProb(double oovProb)
	{
		this.oovLogProb = Config.convertLogProb(oovProb);
	}

	// Set the probability of inserting a space, i.e. adding a word
	// Note: the probability must be 0...1
	public void setSpaceInsProb(double spaceInsProb)
	{
		this.spaceInsLogProb = Config.convertLogProb(spaceInsProb);
	}

	// Set the probability of transposing characters
	// Note: the probability must be 0...1
	public void setTransProb(double transProb)
	{
		this.transLogProb = Config.convertLogProb(transProb);
	}

	// Set the probability of deletion of same or adjacent character
	// Note: the probability must be 0...1
	public void setDelSameAdjacent(double delSameAdjacentProb)
	{
		this.delSameAdjacent = Config.convertLogProb(delSameAdjacentProb);
	}
	
	public boolean hasNonZeroInsProb()
	{
		// Any log probability above LOG_PROB_ZERO_COMPARE counts as enabled, which includes every
		// value from a positive probability.
		return (insLogProb > Constants.LOG_PROB_ZERO_COMPARE);
	}
	
	public boolean hasNonZeroDelProb()
	{
		return (delLogProb > Constants.LOG_PROB_ZERO_COMPARE);
	}

	public boolean hasOOVProb()
	{
		// Compares against 0 rather than LOG_PROB_ZERO_COMPARE, because the OOV default is 0,
		// meaning no penalty.
		return (oovLogProb < 0.0);
	}
	
	public boolean hasNonZeroSpaceInsProb()
	{
		return (spaceInsLogProb > Constants.LOG_PROB_ZERO_COMPARE);
	}

	public boolean hasNonZeroTransProb()
	{
		// No hasNonZero check exists for delSameAdjacent; callers read its value directly.
		return (transLogProb > Constants.LOG_PROB_ZERO_COMPARE);
	}

	public String toString()
	{
		return String.format("PENALTIES (ins %.4f del %.4f oov %.4f space ins %.4f trans %.4f delSameAdjacent %.4f)",
			insLogProb,
			delLogProb,
			oovLogProb,
			spaceInsLogProb,
			transLogProb,
			delSameAdjacent);
	}
}
