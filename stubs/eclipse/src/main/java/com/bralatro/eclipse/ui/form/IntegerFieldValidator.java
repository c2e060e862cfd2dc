// Stand-in for the maker's whole-number validator (com.bralatro.eclipse.ui.form), written from its callers.
package com.bralatro.eclipse.ui.form;

/**
 * Accepts an empty text or a whole number; with nonNegative, no number below 0.
 */
public class IntegerFieldValidator {

	protected boolean _nonNegative;

	public IntegerFieldValidator(boolean nonNegative) {
		_nonNegative = nonNegative;
	}

	/** True when the text (trimmed) is empty or an accepted whole number. */
	public boolean isValid(String text) {
		String s = (text == null) ? "" : text.trim();
		if (s.length() == 0)
			return true;
		try {
			int n = Integer.parseInt(s);
			return !_nonNegative || n >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
