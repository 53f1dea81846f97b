/*
 * Supplies the token-kind tests and the operator table shared by infix-to-postfix conversion and
 * postfix evaluation. Each operator kind maps to a precedence, associativity and operand count.
 * The converter reads precedence and associativity. evaluate reads the operand count, pops that
 * many values off the stack, applies the operator and pushes a Double. Truth results are 1 or 0,
 * and a value within EPSILON of zero counts as false.
 */
package hu.brarivan.expressionparser;

import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class TokenHelper
{
	/**
	 * Tolerance for treating a value as zero in logical not, and, or and the conditional.
	 */
	private static double EPSILON = 0.000001;

	// token kind -> precedence, associativity and operand count
	static Map<Integer, OperatorToken> operators = Collections.unmodifiableMap( new HashMap<Integer, OperatorToken>( )
	{
		{
			// A lower precedence number binds tighter: the converter pops a stacked operator while
			// the incoming one has a larger number. With 7 (precedence 5) stacked, an incoming 4
			// (precedence 6) pops it first. Kind 33 is listed too, so isOperator is true for
			// function tokens, and both callers test kind 33 first.
			put( 6, new OperatorToken( 3, false, 1 ) );
			put( 33, new OperatorToken( 5, true, -1 ) );
			put( 23, new OperatorToken( 3, false, 1 ) );
			put( 7, new OperatorToken( 5, true, 2 ) );
			put( 8, new OperatorToken( 5, true, 2 ) );
			put( 9, new OperatorToken( 5, true, 2 ) );
			put( 4, new OperatorToken( 6, true, 2 ) );
			put( 5, new OperatorToken( 6, true, 2 ) );
			put( 15, new OperatorToken( 7, true, 2 ) );
			put( 16, new OperatorToken( 7, true, 2 ) );
			put( 17, new OperatorToken( 8, true, 2 ) );
			put( 18, new OperatorToken( 8, true, 2 ) );
			put( 19, new OperatorToken( 8, true, 2 ) );
			put( 20, new OperatorToken( 8, true, 2 ) );
			put( 21, new OperatorToken( 9, true, 2 ) );
			put( 22, new OperatorToken( 9, true, 2 ) );
			put( 26, new OperatorToken( 10, true, 2 ) );
			put( 27, new OperatorToken( 12, true, 2 ) );
			put( 24, new OperatorToken( 13, true, 2 ) );
			put( 25, new OperatorToken( 14, true, 2 ) );
			put( 12, new OperatorToken( 15, false, 3 ) );
		}
	} );

	public static boolean isOperator(Token token)
	{
		OperatorToken opToken = operators.get( token.kind );
		return opToken != null;
	}

	public static boolean isFunction(Token token)
	{
		return token.kind == 33;
	}

	public static boolean isNumber(Token token)
	{
		return token.kind == 28;
	}

	public static boolean isString(Token token)
	{
		return token.kind == 31;
	}

	public static boolean isVariable(Token token)
	{
		return token.kind == 32;
	}

	public static boolean isLeftAssociate(Token token) throws InvalidTokenException
	{
		// Each table lookup throws for a kind that is not in the table rather than returning a
		// default.
		OperatorToken opToken = operators.get( token.kind );
		if( opToken == null )
		{
			throw new InvalidTokenException( );
		}
		return opToken.isLeftAssociated;
	}

	public static int getPrecedence(Token token) throws InvalidTokenException
	{
		OperatorToken opToken = operators.get( token.kind );
		if( opToken == null )
		{
			throw new InvalidTokenException( );
		}
		return opToken.precedence;
	}

	public static int getOperandCount(Token token) throws InvalidTokenException
	{
		OperatorToken opToken = operators.get( token.kind );
		if( opToken == null )
		{
			throw new InvalidTokenException( );
		}
		return opToken.operandCount;
	}

	public static void evaluateFunction(Token token, Deque<Object> stack) throws InvalidTokenCountException, InvalidTokenException
	{
		if( token.image.equalsIgnoreCase( "interpolate2d" ) )
		{
			System.out.println( "interpolation2d" );
			stack.pop( );
			stack.pop( );
			stack.pop( );

			stack.push( -1.0d );
		}
	}

	public static void evaluate(Token token, Deque<Object> stack) throws InvalidTokenCountException, InvalidTokenException
	{
		// Fails before popping anything when too few values are stacked, so the stack is left
		// untouched.
		if( stack.size( ) < getOperandCount( token ) )
		{
			throw new InvalidTokenCountException( );
		}

		double op1 = 0d;
		double op2 = 0d;
		double op3 = 0d;
		// Operands come off in reverse, because the top of the stack is the rightmost operand. For
		// postfix 8 3 with kind 5, op2 is 3, op1 is 8, and the result is 5.
		if( TokenHelper.getOperandCount( token ) == 3 )
		{
			op3 = ( (Double) stack.pop( ) ).doubleValue( );
			op2 = ( (Double) stack.pop( ) ).doubleValue( );
			op1 = ( (Double) stack.pop( ) ).doubleValue( );
		}
		else if( TokenHelper.getOperandCount( token ) == 2 )
		{
			op2 = ( (Double) stack.pop( ) ).doubleValue( );
			op1 = ( (Double) stack.pop( ) ).doubleValue( );
		}
		else if( TokenHelper.getOperandCount( token ) == 1 )
		{
			op1 = ( (Double) stack.pop( ) ).doubleValue( );
		}

		double result = 0;

		switch( token.kind )
		{
		case 6:
			result = -op1;
			break;
		case 8:
			result = op1 / op2;
			break;
		case 9:
			result = op1 % op2;
			break;
		case 7:
			result = op1 * op2;
			break;
		case 4:
			result = op1 + op2;
			break;
		case 5:
			result = op1 - op2;
			break;
		case 23:
			// Logical not: 0.0000005 is within EPSILON, so it gives 1; 2 gives 0.
			if( Math.abs( op1 ) > EPSILON )
			{
				result = 0;
			}
			else
			{
				result = 1;
			}
			break;
		case 15:
			// Shift and bitwise kinds truncate both operands to int first, so 5.9 and 1.2 become 5
			// << 1 = 10.
			result = ( (int) op1 ) << ( (int) op2 );
			break;
		case 16:
			result = ( (int) op1 ) >> ( (int) op2 );
			break;
		case 17:
			result = ( op1 < op2 ? 1 : 0 );
			break;
		case 18:
			result = ( op1 <= op2 ? 1 : 0 );
			break;
		case 19:
			result = ( op1 > op2 ? 1 : 0 );
			break;
		case 20:
			result = ( op1 >= op2 ? 1 : 0 );
			break;
		case 21:
			// Equality compares doubles exactly, without the EPSILON tolerance used for truth
			// values.
			result = ( op1 == op2 ? 1 : 0 );
			break;
		case 22:
			result = ( op1 != op2 ? 1 : 0 );
			break;
		case 26:
			result = ( (int) op1 ) & ( (int) op2 );
			break;
		case 27:
			result = ( (int) op1 ) | ( (int) op2 );
			break;
		case 24:
		{
			boolean op1b = Math.abs( op1 ) > EPSILON ? true : false;
			boolean op2b = Math.abs( op2 ) > EPSILON ? true : false;
			result = ( op1b && op2b ? 1 : 0 );
			break;
		}
		case 25:
		{
			boolean op1b = Math.abs( op1 ) > EPSILON ? true : false;
			boolean op2b = Math.abs( op2 ) > EPSILON ? true : false;
			result = ( op1b || op2b ? 1 : 0 );
			break;
		}
		case 12:
			// op1 is the condition, op2 the value if true and op3 the value if false. Postfix 1 7
			// 9 with kind 12 yields 7.
			result = ( ( Math.abs( op1 ) > EPSILON ) ? op2 : op3 );
			break;
		default:
			break;
		}

		stack.push( Double.valueOf( result ) );
	}

}
