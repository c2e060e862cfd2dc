// Stand-in for the maker's password preference editor (com.bralatro.eclipse.ui.preference), written from its caller.
package com.bralatro.eclipse.ui.preference;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A string preference editor whose text is masked.
 */
public class PasswordFieldEditor extends StringFieldEditor {

	public PasswordFieldEditor(String name, String label, Composite parent) {
		super(name, label, parent);
	}

	protected Text createTextWidget(Composite parent) {
		return new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
	}
}
