/*
 * Holds one operator's precedence, associativity and operand count, stored per token kind in
 * TokenHelper's table.
 */
package hu.brarivan.expressionparser;

class OperatorToken
{
	public int precedence;
	public int operandCount;
	public boolean isLeftAssociated;

	public OperatorToken(int precedence, boolean isLeftAssociated, int operandCount)
	{
		this.precedence = precedence;
		this.operandCount = operandCount;
		this.isLeftAssociated = isLeftAssociated;
	}
}
