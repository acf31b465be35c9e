/*
 * Checked exception that adds no fields or messages of its own.
 */
package com.ralritor.xml;

public class AttributeClashException extends Exception
{

}
