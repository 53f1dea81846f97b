package hu.brarivan.utils;

import hu.brarivan.display.Symbol;

public class PageNotFoundException extends Exception {

	/**
	 * Package-private, so only hu.brarivan.utils code can create it; symbol is not kept.
	 */
	PageNotFoundException(Symbol symbol) {
	}
}
