package hu.brarivan.expressionparser;

/**
 * One token of an expression: its kind (the numbers that TokenHelper tells apart) and its text.
 */
public class Token
{
	public int kind;
	public String image;

	public Token(int kind, String image)
	{
		this.kind = kind;
		this.image = image;
	}
}
