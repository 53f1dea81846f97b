package hu.brarivan.utils;

import hu.brarivan.display.Symbol;

/**
 * Exception for invalid symbol type
 */
public class InvalidSymbolTypeException extends Exception {
	/**
	 * The symbol is not stored, so getMessage() returns null here.
	 */
	public InvalidSymbolTypeException(Symbol symbol) {
	}
}
