package hu.brarivan.utils;

import hu.brarivan.display.Symbol;

/**
 * Exception for symbol out of range
 */
public class SymbolOutOfRangeException extends Exception {
	/**
	 * Checked exception whose message stays null; the symbol is not stored.
	 */
	public SymbolOutOfRangeException(Symbol symbol) {
	}
}
