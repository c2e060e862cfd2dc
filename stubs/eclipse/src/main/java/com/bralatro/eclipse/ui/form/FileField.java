// Stand-in for the maker's file chooser field (com.bralatro.eclipse.ui.form), written from its callers.
package com.bralatro.eclipse.ui.form;

import java.io.File;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPropertyListener;

/**
 * A label (when given), a path text and a Browse button, together span grid columns. It is valid
 * when the path names an existing file, and fires property 0 to its listeners when that changes.
 */
public class FileField {

	protected Text _text;
	protected boolean _valid = false;
	protected ListenerList<IPropertyListener> _listeners = new ListenerList<>();

	public FileField(Composite parent, String label, int span) {
		int textSpan = span - 1;
		if (label != null) {
			Label l = new Label(parent, SWT.NONE);
			l.setText(label);
			textSpan--;
		}
		_text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = textSpan;
		gd.widthHint = 250;
		_text.setLayoutData(gd);
		_text.addModifyListener(e -> validate());

		Button browse = new Button(parent, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> browse());
	}

	protected void browse() {
		FileDialog dialog = new FileDialog(_text.getShell(), SWT.OPEN);
		File f = (File) getValue();
		if (f != null) {
			dialog.setFilterPath(f.getParent());
			dialog.setFileName(f.getName());
		}
		String path = dialog.open();
		if (path != null)
			_text.setText(path);
	}

	/** The file that the path names, or null when the path is empty. */
	public Object getValue() {
		String s = _text.getText().trim();
		return (s.length() == 0) ? null : new File(s);
	}

	/** Sets the path, null as "". */
	public void setValue(String path) {
		_text.setText((path == null) ? "" : path);
	}

	/** True when the path names an existing file. */
	public boolean isValid() {
		File f = (File) getValue();
		return f != null && f.isFile();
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
