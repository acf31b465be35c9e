package com.ralritor.xsl;

import java.util.Vector;

/**
* Subclass this to get a threaded set of processes.
*/
abstract public class ThreadedProcessChain extends Thread
{
	/**
	 * Index of the running state. It is kept as a field so that isLastState() can read it from
	 * inside runState().
	 */
	private int	mCurrentState = 0;

	private Vector mStateList = new Vector();	/// of states
	
	protected Vector mErrors = new Vector();
	
	
	/**
	* Creates a new thread.
	*/
	public ThreadedProcessChain()
	{
		super();
	}
	
	/**
	* The states get run sequentially and in a separate thread.
	*/
	public void run()
	{
		boolean			didComplete = true;
		// The count is read once, so states added or removed during run() do not change how many
		// are run.
		int				stateCount = mStateList.size();
		
		mCurrentState = 0;
		
		try
		{
			for ( ; mCurrentState < stateCount; mCurrentState++ )
			{
				runState(mStateList.elementAt(mCurrentState));
			}
		}
		catch ( Exception e )
		{
			// The first exception stops the chain and later states are not run. The exception is
			// added to the error list and chainDidFail() is signalled.
			addError(e);
			didComplete = false;
		}
		
		if ( didComplete )
			chainDidFinish();
		else
			chainDidFail();
	}
	
	/**
	* State actions are processed within here.
	*/
	public abstract void runState(Object state)
		throws Exception;
		
	/**
	* Adds another state to the chain.
	*/
	public void addState(Object state)
	{
		mStateList.add(state);
	}

    /**
    * Removes a state from the chain.
    */
	public void removeState(Object state)
	{
		mStateList.remove(state);
	}

    /**
    * Called when all states have finished.
    */
	public void chainDidFinish()
	{
	}

    /**
    * Called if one of the state processes fails.
    */
	public void chainDidFail()
	{
	}

	/**
	* @return True if the current state is the last on the state list.
	* Useful if you want to write intermediate results out to file but not 
	* for the last process.
	*/
	public boolean isLastState()
	{
		// For an empty list this compares 0 with -1, so it is false.
		return mCurrentState == mStateList.size() - 1;
	}

    /**
    * Adds an error generated from a processes running in runState().
    */
	public void addError(Object error)
	{
		mErrors.add(error);
	}

/**
 * @return
 * True if any errors were added.
 */
	public boolean hadErrors()
	{
		return 0 != mErrors.size();
	}
/**
 * @return
 *  A Vector of any errors generated during the processes.
 */
	public Vector errors()
	{
		return mErrors;
	}
}
