/*
 * Describes a progress record: a numeric current value against a total, a percentage, and an
 * arbitrary object for the current item, each settable and readable.
 */
package com.ralritor.cocoa.utils;

public interface ProgressInfoInterface 
{
    public void setCurrentPercentage(double current);

    public void setCurrentValue(double current);
    public void setAbstractCurrentValue(Object value);
    public void setTotal(double total);
    
    public double getCurrentPercentage();
    public double getCurrentValue();
    public Object getAbstractCurrentValue();
    public double getTotal();

}
