/*
 * Tests the expression parser's two stages as a chain. The test splits space-separated infix text
 * into Tokens itself, InfixToPostfixConverter.convert reorders them into postfix, and
 * ReversePolishCalculator.calculate evaluates that against a map of variable values. It covers
 * precedence, left-to-right subtraction, comparison, &&, the ternary and unary !, and which
 * exception each kind of malformed input raises.
 */
package hu.brarivan.expressionparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExpressionParserTest
{
	/**
	 * These kind numbers must match the ones the converter and calculator check for; any image
	 * missing here becomes a number or a variable.
	 */
	private static final Map<String, Integer> KINDS = Map.ofEntries( Map.entry( "+", 4 ), Map.entry( "-", 5 ),
			Map.entry( "*", 7 ), Map.entry( "/", 8 ), Map.entry( "(", 10 ), Map.entry( ")", 11 ), Map.entry( "?", 12 ),
			Map.entry( ":", 13 ), Map.entry( "!", 23 ), Map.entry( ">", 19 ), Map.entry( "&&", 24 ) );

	/** Space-separated infix text to tokens: operators by KINDS, numbers, else variables. */
	private static ArrayList<Token> tokens(String infix)
	{
		ArrayList<Token> tokens = new ArrayList<>( );
		// Splitting on single spaces means a double space would give an empty image, and charAt(0)
		// would then throw.
		for( String image : infix.split( " " ) )
		{
			Integer kind = KINDS.get( image );
			if( kind == null )
			{
				// An image that starts with a digit gets kind 28 and any other image gets 32, so
				// "unknown" becomes a variable token.
				kind = Character.isDigit( image.charAt( 0 ) ) ? 28 : 32;
			}
			tokens.add( new Token( kind, image ) );
		}
		return tokens;
	}

	private static double calculate(String infix, HashMap<String, Double> variables) throws Exception
	{
		return ReversePolishCalculator.calculate( InfixToPostfixConverter.convert( tokens( infix ) ), variables );
	}

	@Test
	public void calculatesInfixWithVariables() throws Exception
	{
		HashMap<String, Double> variables = new HashMap<>( );
		variables.put( "rpm", 3000.0 );
		variables.put( "map", 100.0 );

		// (3000 - 1000) * 2 + 100 / 4 = 4000 + 25 = 4025, so * and / bind tighter than + and -.
		assertEquals( 4025.0, calculate( "( rpm - 1000 ) * 2 + map / 4", variables ), 1e-9 );
		// Left to right: (10 - 4) - 3 = 3, whereas grouping from the right would give 9.
		assertEquals( 3.0, calculate( "10 - 4 - 3", variables ), 1e-9 );
		// 3000 > 2000 and 100 > 50 are both true, so the ternary picks 7.
		assertEquals( 7.0, calculate( "rpm > 2000 && map > 50 ? 7 : 9", variables ), 1e-9 );
		assertEquals( 9.0, calculate( "rpm > 4000 ? 7 : 9", variables ), 1e-9 );
		// !3000 is 0 and !0 is 1.
		assertEquals( 1.0, calculate( "! ! rpm", variables ), 1e-9 );
	}

	@Test
	public void rejectsMalformedExpressions()
	{
		HashMap<String, Double> variables = new HashMap<>( );
		// The variable "unknown" has no entry in the map.
		assertThrows( InvalidTokenException.class, ( ) -> calculate( "unknown + 1", variables ) );
		// Two operands with no operator between them leave the wrong number of tokens.
		assertThrows( InvalidTokenCountException.class, ( ) -> calculate( "1 2", variables ) );
		assertThrows( InvalidTokenCountException.class, ( ) -> calculate( "1 +", variables ) );
		assertThrows( InvalidTokenException.class, ( ) -> calculate( "1 + 2 )", variables ) );
		assertThrows( InvalidTokenException.class, ( ) -> calculate( "( 1 + 2", variables ) );
		assertThrows( InvalidTokenException.class, ( ) -> calculate( "1 : 2", variables ) );
	}
}
