/*
 * Shows the given users in a checkbox table, with buttons to check all or none, a field listing
 * the checked names, and a comment box. updateSelectedUsers turns the table's check state into
 * _selected, the name list and the OK button state; it runs once after the buttons exist and again
 * after each check change, select-all or clear-all. Until that first run, _selected holds the
 * caller's pre-selection, which is applied as checks when the table is built; afterwards it holds
 * the checked elements. okPressed only captures the comment, because the assignees are already
 * kept current as checks change.
 */
package com.bralatro.common.ui.workflow.dialogs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.eclipse.ui.form.TextField;
import com.bralatro.jump.jdm.service.client.AdaptationUserDTO;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Presents all available users and allows for one or more to be selected.  If 
 * there are pre-selected users, they are marked as checked.
 */
public class AssignUsersDialog extends SelectionDialog implements
		ICheckStateListener {

	/**
	 * Size hints in pixels for the user table.
	 */
	private static final int SIZING_SELECTION_WIDGET_HEIGHT = 164;
	private static final int SIZING_SELECTION_WIDGET_WIDTH = 300;
	
	private CheckboxTableViewer _viewer;
	private TextField _selectedField;
	private Text _commentField;
	
	private AdaptationUserDTO[]	_users;
	private AdaptationUserDTO[] _selected;
	private String				_comment;
	
	/* For formatName */
	private Object[] formatTwo =  new Object[2];

	public AssignUsersDialog(Shell shell, AdaptationUserDTO[] users, AdaptationUserDTO[] select) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setTitle(UIWorkflowPlugin.getResourceString("dialog.AssignUsersDialog.title"));
		_users = users;
		_selected = select;
	}

	public AdaptationUserDTO[] getAssignees() {
		return _selected;
	}

	/**
	 * Returns an empty array when nothing is selected; ids follow the order of _selected.
	 */
	public String[] getAssigneeIds() {
		int count = (_selected == null) ? 0 : _selected.length;
		String[] ids = new String[count];
		for (int i = 0; i < count; i++) {
			ids[i] = _selected[i].getId();
		}
		return ids;
	}

	public String getComment() {
		return _comment;
	}
	
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		// Must follow super.createContents so the OK button exists; it also rebuilds _selected
		// from the checked rows, so a pre-selected user the table does not contain is dropped.
		updateSelectedUsers();
		return c;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Font font = parent.getFont();
		composite.setFont(font);

		// Build checkable list of users.
		Composite userGroup = UIUtils.createGroup(UIWorkflowPlugin.getResourceString("dialog.AssignUsersDialog.group.users"), composite, 2);
		_viewer = CheckboxTableViewer.newCheckList(userGroup, SWT.BORDER);
		_viewer.addCheckStateListener(this);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
		data.widthHint = SIZING_SELECTION_WIDGET_WIDTH;
		_viewer.getTable().setLayoutData(data);
		_viewer.setLabelProvider(new UserLabelProvider());
		_viewer.setContentProvider(new UserContentProvider());
		_viewer.getControl().setFont(font);
		// The content provider returns this array as the rows.
		_viewer.setInput(_users);

		// Select all / clear all buttons.
		buildButtonPanel(userGroup);
		
		// Display list of selected users.
		Label currentlyAssignedTo = new Label(userGroup, SWT.NONE);
		currentlyAssignedTo.setText(UIWorkflowPlugin.getResourceString("dialog.AssignUsersDialog.label.currentUsers"));
		// Spans both columns of userGroup, which otherwise pairs the table with the button panel.
		currentlyAssignedTo.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		_selectedField = new TextField(userGroup, null, 2, null, false, true); 

		if (_selected != null) {
			// Checks the pre-selected users; the matching selection list and OK state are set
			// later by updateSelectedUsers from createContents.
			_viewer.setCheckedElements(_selected);
		}

		// Create text area for comments.
		Composite commentGroup = UIUtils.createGroup(UIWorkflowPlugin
				.getResourceString("dialog.AssignUsersDialog.group.comments"),
				composite, 1);
		_commentField = new Text(commentGroup, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 4 * 16;
		_commentField.setLayoutData(gd);
		// _comment is null until okPressed has run once.
		_commentField.setText(StringUtils.empty(_comment));
		
		return composite;
	}

	protected void okPressed() {
		// Read before super.okPressed closes the dialog and the text widget can no longer be read.
		_comment = _commentField.getText();
		super.okPressed();
	}
	
	private void buildButtonPanel(Composite parent) {
		Composite buttonContainer = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL);
		buttonContainer.setLayoutData(data);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 1;
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonContainer.setLayout(buttonLayout);
		Button selectAllButton = new Button(buttonContainer, SWT.PUSH);
		selectAllButton.setText(UIWorkflowPlugin.getResourceString("dialog.AssignUsersDialog.button.all"));
		setButtonLayoutData(selectAllButton);
		selectAllButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				_viewer.setAllChecked(true);
				updateSelectedUsers();
			}
		});
		Button clearAllButton = new Button(buttonContainer, SWT.PUSH);
		clearAllButton.setText(UIWorkflowPlugin.getResourceString("dialog.AssignUsersDialog.button.none"));
		setButtonLayoutData(clearAllButton);
		clearAllButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				_viewer.setAllChecked(false);
				updateSelectedUsers();
			}
		});
	}

	private void updateSelectedUsers() {
		// A null result is treated as an empty array, so the loop and OK check still work with
		// nothing checked.
		Object[] checkedUsers = (_viewer.getCheckedElements() == null) ? new Object[0] : _viewer.getCheckedElements();
		_selected = new AdaptationUserDTO[checkedUsers.length];
		StringBuffer buf = new StringBuffer();
		int i = 0;
		for (Object checkedUser : checkedUsers) {
			_selected[i] = (AdaptationUserDTO) checkedUser;
			buf.append(formatName((AdaptationUserDTO) checkedUser)).append(", ");
			i++;
		}
		// Drops the trailing separator, e.g. two users give "A, B, " then "A, B"; with no users
		// the buffer is empty and this is skipped.
		if (buf.length() >= 2) {
			buf.setLength(buf.length()-2);
		}
		_selectedField.setValue(buf.toString());
		// OK is enabled only while at least one user is checked.
		getButton(IDialogConstants.OK_ID).setEnabled(checkedUsers.length > 0);
	}

	private String formatName(AdaptationUserDTO user) {
		formatTwo[0] = user.getFirstName();
		formatTwo[1] = user.getLastName();
		// The resource pattern "formatName" receives the first name as argument 0 and the last
		// name as argument 1, so the pattern decides their order.
		return UIWorkflowPlugin.getResourceString("formatName", formatTwo);
	}
	
	private class UserContentProvider implements
			IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			if (inputElement != null) {
				return (AdaptationUserDTO[]) inputElement;
			}
			// Null input yields null rather than an empty array.
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
	}

	private class UserLabelProvider extends LabelProvider {
		public String getText(Object element) {
			// StringUtils.nonNull wraps the formatted name before it becomes the row label.
			return StringUtils.nonNull(formatName((AdaptationUserDTO) element));
		}
	}
	
	/**
	 * Every check or uncheck recomputes the selection, name list and OK state.
	 */
	public void checkStateChanged(final CheckStateChangedEvent event) {
		updateSelectedUsers();
	}
}
