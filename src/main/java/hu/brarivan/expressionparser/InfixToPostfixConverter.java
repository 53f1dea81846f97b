package hu.brarivan.expressionparser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public class InfixToPostfixConverter
{
	/**
	 * Consumes the input list: the caller's list is empty on return. Functions, operators and
	 * parentheses are held on a stack until their operands have been output.
	 */
	public static ArrayList<Token> convert(ArrayList<Token> infixTokens) throws InvalidTokenException
	{
		ArrayList<Token> postfixTokens = new ArrayList<>( );
		Deque<Token> stack = new ArrayDeque<>( );

		while( !infixTokens.isEmpty( ) )
		{
			// Tokens of a kind no branch matches are dropped without error.
			Token infixToken = infixTokens.remove( 0 );
			// number literal
			if( infixToken.kind == 28 )
			{
				postfixTokens.add( infixToken );
			}
			// variable
			else if( infixToken.kind == 32 )
			{
				postfixTokens.add( infixToken );
			}
			// string literal
			else if( infixToken.kind == 31 )
			{
				postfixTokens.add( infixToken );
			}
			// function
			else if( infixToken.kind == 33 )
			{
				stack.push( infixToken );
			}
			// argument separator
			else if( infixToken.kind == 14 )
			{
				// Until the token at the top of the stack is a left parenthesis,
				// pop operators off the stack onto the output queue.

				Token t = stack.peek( );
				while( t != null && t.kind != 10 )
				{
					postfixTokens.add( stack.pop( ) );
					t = stack.peek( );
				}
			}
			else if( TokenHelper.isOperator( infixToken ) )
			{
				Token stackToken = stack.peek( );
				// A lower precedence number binds tighter. For a+b*c, the incoming + (6) pops *
				// (5).
				while( ( stackToken != null ) && TokenHelper.isOperator( stackToken ) && ( ( ( TokenHelper.isLeftAssociate( infixToken ) )
						&& ( TokenHelper.getPrecedence( infixToken ) == TokenHelper.getPrecedence( stackToken ) ) )
						|| ( TokenHelper.getPrecedence( infixToken ) > TokenHelper.getPrecedence( stackToken ) ) ) )
				{
					postfixTokens.add( stack.pop( ) );

					stackToken = stack.peek( );
				}
				stack.push( infixToken );
			}
			// left parenthesis
			else if( infixToken.kind == 10 )
			{
				stack.push( infixToken );
			}
			// right parenthesis
			else if( infixToken.kind == 11 )
			{
				// Until the token at the top of the stack is a left paren, pop
				// operators off the stack onto the output queue.
				Token stackToken = stack.peek( );
				while( stackToken != null && stackToken.kind != 10 )
				{
					postfixTokens.add( stack.pop( ) );
					stackToken = stack.peek( );
				}
				if( stackToken == null )
					throw new InvalidTokenException( );

				// Parentheses are never output.
				stack.pop( );
				stackToken = stack.peek( );
				if( stackToken != null && stackToken.kind == 33 )
				{
					// If the token at the top of the stack is a function token,
					// pop it onto the output queue.
					postfixTokens.add( stack.pop( ) );
				}
			}
			else if( infixToken.kind == 13 )
			{
				// Until the token at the top of the stack is of kind 12, pop
				// operators off the stack onto the output queue. If none is found,
				// the expression is malformed.

				Token stackToken = stack.peek( );
				while( stackToken != null && stackToken.kind != 12 )
				{
					postfixTokens.add( stack.pop( ) );
					stackToken = stack.peek( );
				}
				if( stackToken == null )
					throw new InvalidTokenException( );
			}
		}

		while( !stack.isEmpty( ) )
		{
			postfixTokens.add( stack.pop( ) );
		}

		return postfixTokens;
	}
}
