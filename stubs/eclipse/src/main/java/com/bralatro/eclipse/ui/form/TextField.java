// Stand-in for the maker's labelled text field (com.bralatro.eclipse.ui.form), written from its callers.
package com.bralatro.eclipse.ui.form;

import com.bralatro.eclipse.core.util.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A label (when given, one grid column) and a single-line text; together they span span columns of
 * the parent's GridLayout.
 */
public class TextField {

	protected Text _text;

	public TextField(Composite parent, String label, int span, String value, boolean editable, boolean border) {
		int textSpan = span;
		if (label != null) {
			Label l = new Label(parent, SWT.NONE);
			l.setText(label);
			textSpan--;
		}
		_text = new Text(parent, SWT.SINGLE | (border ? SWT.BORDER : SWT.NONE));
		_text.setEditable(editable);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = textSpan;
		_text.setLayoutData(gd);
		setValue(value);
	}

	/** Shows the value, null as "". */
	public void setValue(String value) {
		_text.setText(StringUtils.nonNull(value));
	}
}
