// Stand-in for the maker's multi-line message dialog (com.bralatro.eclipse.ui.dialogs), written from its caller.
package com.bralatro.eclipse.ui.dialogs;

import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A message dialog that lists lines below its message in a read-only text.
 */
public class MultilineMessageDialog extends MessageDialog {

	protected Collection _lines;

	protected MultilineMessageDialog(Shell shell, String title, String message, Collection lines, int kind) {
		super(shell, title, null, message, kind, 0, IDialogConstants.OK_LABEL);
		_lines = lines;
	}

	/**
	 * Opens a dialog of the given MessageDialog kind (e.g. MessageDialog.ERROR) showing the message
	 * and each item of lines (String.valueOf) on its own line; blocks only when modal.
	 *
	 * @return the dialog's return code when modal, else Window.OK
	 */
	public static int open(Shell shell, String title, String message, Collection lines, int kind, boolean modal) {
		MultilineMessageDialog dialog = new MultilineMessageDialog(shell, title, message, lines, kind);
		if (!modal)
			dialog.setShellStyle((dialog.getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS);
		dialog.setBlockOnOpen(modal);
		return dialog.open();
	}

	protected Control createCustomArea(Composite parent) {
		StringBuilder buf = new StringBuilder();
		if (_lines != null) {
			for (Object line : _lines) {
				if (buf.length() > 0)
					buf.append('\n');
				buf.append(String.valueOf(line));
			}
		}
		Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(buf.toString());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = convertWidthInCharsToPixels(70);
		gd.heightHint = convertHeightInCharsToPixels(8);
		text.setLayoutData(gd);
		return text;
	}

	protected boolean isResizable() {
		return true;
	}
}
