/*
 * Stores progress values in fields. The percentage is either set directly or computed from current
 * and total, and whichever of the two setters ran last decides which.
 */
package com.ralritor.cocoa.utils;

public class SimplestProgressInfo implements ProgressInfoInterface
{
    /**
     * True after setCurrentValue and false after setCurrentPercentage. It starts false, so the
     * percentage reads 0 until a setter runs.
     */
    boolean mShouldGeneratePercentage;
    double mCurrentPercentage, mTotal, mCurrent;
    Object mCurrentAbstract;
    
    
    public SimplestProgressInfo ()
    {
        super();
    }
    
    public void setCurrentPercentage(double current)
    {
        mShouldGeneratePercentage = false;
        mCurrentPercentage = current;
    }

    public void setCurrentValue(double current)
    {
        mShouldGeneratePercentage = true;
        mCurrent = current;
    }
    
    public void setAbstractCurrentValue(Object value)
    {
        mCurrentAbstract = value;
    }
    
    public void setTotal(double total)
    {
        mTotal = total;
    }
    
   public  double getCurrentPercentage()
    {
        if (mShouldGeneratePercentage)
        {
            // For example, current 25 and total 200 give 0.125, then 12.5 below. A total of 0
            // gives Infinity, or NaN when current is also 0.
            double generatedPercentage = mCurrent/mTotal;
            //need to turn this into a percentage
            generatedPercentage = generatedPercentage * 100.0;
            return generatedPercentage;
        }
        else
        {
            return mCurrentPercentage;
        }
    }
    public double getCurrentValue()
    {
        return mCurrent;
    }
    
    public Object getAbstractCurrentValue()
    {
        return mCurrentAbstract;
    }

    public double getTotal()
    {
        return mTotal;
    }

}
