/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.ralritor.lfe.xliff;

public class StatsUtilities {
}
