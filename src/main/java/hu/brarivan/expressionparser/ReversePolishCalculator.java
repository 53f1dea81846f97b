/*
 * Evaluates a postfix token list against a map of variable values, using one stack that holds
 * Double and String objects. Literals and variables are pushed as read; function and operator
 * tokens go to TokenHelper, which pops their operands and pushes the result. The caller's list is
 * emptied, since each token is removed as it is read.
 */
package hu.brarivan.expressionparser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;

public class ReversePolishCalculator
{
	public static double calculate(ArrayList<Token> postfixTokens, HashMap<String, Double> variables) throws InvalidTokenCountException, InvalidTokenException
	{
		Deque<Object> stack = new ArrayDeque<>( );

		while( !postfixTokens.isEmpty( ) )
		{
			Token postfixToken = postfixTokens.remove( 0 );
			if( TokenHelper.isNumber( postfixToken ) )
			{
				stack.push( Double.valueOf( postfixToken.image ) );
			}
			else if( TokenHelper.isString( postfixToken ) )
			{
				stack.push( postfixToken.image );
			}
			else if( TokenHelper.isVariable( postfixToken ) )
			{
				Double value = variables.get( postfixToken.image );
				// A variable missing from the map fails instead of defaulting to zero.
				if( value == null )
				{
					throw new InvalidTokenException( );
				}
				stack.push( value.doubleValue( ) );
			}
			else
			{
				if( TokenHelper.isFunction( postfixToken ) )
				{
					TokenHelper.evaluateFunction( postfixToken, stack );
				}
				else
				{
					TokenHelper.evaluate( postfixToken, stack );
				}
			}
		}

		// A balanced expression leaves exactly one value, so an empty stack or leftover values
		// mean operands and operators did not match up.
		if( stack.size( ) != 1 )
		{
			throw new InvalidTokenCountException( );
		}

		Object result = stack.pop( );
		if( !( result instanceof Double ) )
		{
			throw new InvalidTokenCountException( );
		}
		else
		{
			return ( (Double) result ).doubleValue( );
		}
	}
}
