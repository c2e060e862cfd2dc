/*
 * Fills in the asset and version sections of the shared complete-task dialog. createAssetGroup
 * builds a three-column group holding the primary asset FileField, and createVersionGroup builds a
 * one-column group holding a single check box. Both widgets are stored in fields declared in the
 * base dialog, not in this class.
 */
package com.bralatro.example.workflow;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.dialogs.AbstractCompleteTaskDialog;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.eclipse.ui.form.FileField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Complete dialog with a required primary asset file and a version-override check.
 */
public class CompleteTaskDialog extends AbstractCompleteTaskDialog {

	public CompleteTaskDialog(Shell shell, boolean sharedAllowed) {
		// sharedAllowed is passed straight to the base dialog; WorkflowTaskView takes it from the
		// task details' isSharedEffortAllowed.
		super(shell, sharedAllowed);
	}

	/** Label, path and Browse button fill the group's three columns. */
	protected void createAssetGroup(Composite parent) {
		Composite assetGroup = UIUtils.createGroup(UIWorkflowPlugin.getResourceString("dialog.CompleteTaskDialog.group.assets"), parent, 3);
		// The trailing 3 lets the field span the group's three columns, matching the 3 given to
		// createGroup above.
		_primaryAssetField = new FileField(assetGroup, UIWorkflowPlugin.getResourceString("dialog.CompleteTaskDialog.label.primaryAsset"), 3);
		// Validity changes reach updateState through propertyChanged.
		_primaryAssetField.addPropertyListener(this);
	}

	protected void createVersionGroup(Composite parent) {
		// One column is enough because the check box is the group's only child.
		Composite versionGroup = UIUtils.createGroup(UIWorkflowPlugin.getResourceString("dialog.CompleteTaskDialog.group.version"), parent, 1);
		// SWT.CHECK makes a check box, whose selection state is the version-override flag.
		_versionOverrideField = new Button(versionGroup, SWT.CHECK);
		_versionOverrideField.setText(UIWorkflowPlugin.getResourceString("dialog.CompleteTaskDialog.label.versionOverride"));
	}
}
