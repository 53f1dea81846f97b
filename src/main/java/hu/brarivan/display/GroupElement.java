package hu.brarivan.display;

public class GroupElement
{
	public int id;
	public int shownOnPage;
	public boolean showOnPortrait;
	public String type;
	public String symbol;
	public String gaugeDescr;
	public int x;
	public int y;
	public int width;
	public int height;
	public String theme;
	
	/**
	 * New elements start with the "Gold" theme.
	 */
	public GroupElement()
	{
		theme = "Gold";
	}
	
	/**
	 * Copy constructor. Strings are immutable, so the copy shares them; unset fields stay null.
	 */
	public GroupElement(GroupElement el)
	{
		id = el.id;
		shownOnPage = el.shownOnPage;
		showOnPortrait = el.showOnPortrait;
		type = el.type;
		symbol = el.symbol;
		gaugeDescr = el.gaugeDescr;
		x = el.x;
		y = el.y;
		width = el.width;
		height = el.height;
		theme = el.theme;
	}
}
