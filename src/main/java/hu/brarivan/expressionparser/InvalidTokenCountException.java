/*
 * Checked exception for too few operands or a bad final stack.
 */
package hu.brarivan.expressionparser;

public class InvalidTokenCountException extends Exception
{
}
