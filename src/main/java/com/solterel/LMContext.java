package com.solterel;

/**
 * Abstract class to supply basics for LM context objects.
 *
 */
public abstract class LMContext {
	/**
	 * Getter for the order of the context
	 * @return
	 */
	public abstract int getOrder();
	
	/**
	 * Getter for the long context pointer to be used in lower level LM operations
	 * @return
	 */
	public abstract long getContextLong();
	
	/**
	 * to make sure the derived class can be output
	 * @return
	 */
	@Override
	public abstract String toString();
	
	/**
	 * Copy function to copy all members to this object
	 * @return
	 */
	public abstract LMContext copy();
	
	/**
	 * Reset the object
	 */
	public abstract void clear();
}
