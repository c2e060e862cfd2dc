// Stand-in for the maker's whole-number field (com.bralatro.eclipse.ui.form), written from its callers.
package com.bralatro.eclipse.ui.form;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPropertyListener;

/**
 * A text for a whole number, preceded by a label when one is given. It validates as typed and fires
 * property 0 to its listeners when its validity changes.
 */
public class IntegerField {

	protected Text _text;
	protected IntegerFieldValidator _validator = new IntegerFieldValidator(false);
	protected boolean _valid = true;
	protected ListenerList<IPropertyListener> _listeners = new ListenerList<>();

	/**
	 * @param label null for no label: the field then takes one grid column
	 * @param widthInChars the text's width in characters
	 */
	public IntegerField(Composite parent, String label, int widthInChars, boolean border) {
		if (label != null) {
			Label l = new Label(parent, SWT.NONE);
			l.setText(label);
		}
		_text = new Text(parent, SWT.SINGLE | SWT.RIGHT | (border ? SWT.BORDER : SWT.NONE));
		GridData gd = new GridData();
		gd.widthHint = new PixelConverter(_text).convertWidthInCharsToPixels(widthInChars);
		_text.setLayoutData(gd);
		_text.addModifyListener(e -> validate());
	}

	/** Replaces the validator (the default accepts any whole number) and validates again. */
	public void setValidator(IntegerFieldValidator validator) {
		_validator = validator;
		validate();
	}

	/** Sets the text, null as "". */
	public void setValue(String value) {
		_text.setText((value == null) ? "" : value);
	}

	/** The number, or null when the text is empty or invalid. */
	public Integer getValue() {
		String s = _text.getText().trim();
		return (s.length() == 0 || !isValid()) ? null : Integer.valueOf(s);
	}

	public boolean isValid() {
		return _validator.isValid(_text.getText());
	}

	public void addPropertyListener(IPropertyListener listener) {
		_listeners.add(listener);
	}

	protected void validate() {
		boolean valid = isValid();
		if (valid != _valid) {
			_valid = valid;
			for (IPropertyListener l : _listeners)
				l.propertyChanged(this, 0);
		}
	}
}
