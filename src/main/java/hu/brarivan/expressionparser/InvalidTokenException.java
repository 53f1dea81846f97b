/*
 * Checked exception for unknown variables, non-operator lookups or unmatched brackets.
 */
package hu.brarivan.expressionparser;

public class InvalidTokenException extends Exception
{
}
