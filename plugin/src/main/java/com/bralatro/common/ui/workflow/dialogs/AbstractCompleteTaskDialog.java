/*
 * Builds a resizable task-completion dialog that collects effort as hours and minutes, asset
 * files, a version-override choice and a comment. Regular effort is always collected; shared
 * effort is collected only when the constructor allows it. createDialogArea lays out the effort
 * group, hands the asset and version groups to subclasses, then adds the comment box, and
 * createContents runs updateState once the OK button exists. The dialog registers itself on its
 * time fields, so a change with property id 0 reruns updateState, which enables OK only while
 * every present field is valid. okPressed copies widget values into plain fields before closing,
 * so the getters report harvested results only after OK.
 */
package com.bralatro.common.ui.workflow.dialogs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.eclipse.ui.form.FileField;
import com.bralatro.eclipse.ui.form.IntegerField;
import com.bralatro.eclipse.ui.form.IntegerFieldValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPropertyListener;

public abstract class AbstractCompleteTaskDialog extends TrayDialog implements
		IPropertyListener {

	protected String _title;
	/**
	 * When false, no shared fields are built, _sharedField stays null and _totalSharedMinutes
	 * keeps its default of 0.
	 */
	protected boolean			_sharedAllowed;

	/**
	 * Each array holds exactly two fields from createTimeFields, index 0 for hours and index 1 for
	 * minutes; harvestTime and updateState rely on that order.
	 */
	protected IntegerField[]	_regularField;
	protected IntegerField[]	_sharedField;

	/**
	 * Left null here; a subclass may create these in createAssetGroup, and updateState and
	 * okPressed skip each one that is still null.
	 */
	protected FileField		_descriptorAssetField;	
	protected FileField		_primaryAssetField;
	protected Collection<FileField> _otherAssetFields;
	
	protected Text			_commentField;
	
	/**
	 * If a subclass leaves this null, okPressed sets _overrideVersion to false, replacing any
	 * value given to setOverrideVersion.
	 */
	protected Button		_versionOverrideField;	
	protected boolean		_overrideVersion;
	
	/**
	 * Filled by okPressed from the widgets; they keep their earlier values when the dialog is
	 * cancelled.
	 */
	protected int		_totalRegularMinutes;
	protected int		_totalSharedMinutes;
	protected File		_descriptorAssetFile;
	protected File		_primaryAssetFile;
	protected Collection<File> _otherAssetFiles;
	protected String	_comment;
	
	public AbstractCompleteTaskDialog(Shell shell, boolean sharedAllowed) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// configureShell reads _title when the shell is set up, so a setTitle call replaces this
		// default only if it comes before the shell is created.
		setTitle(UIWorkflowPlugin.getResourceString("dialog.CompleteTaskDialog.title"));
		_sharedAllowed = sharedAllowed;
	}

	public boolean getOverrideVersion() {
		return _overrideVersion;
	}
	
	public void setOverrideVersion(boolean overrideVersion) {
		_overrideVersion = overrideVersion;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public int getTotalRegularMinutes() {
		return _totalRegularMinutes;
	}
	
	public int getTotalSharedMinutes() {
		return _totalSharedMinutes;
	}

	public File getDescriptorAssetFile() {
		return _descriptorAssetFile;
	}

	public void setDescriptorAssetFile(File f) {
		_descriptorAssetFile = f;
	}

	public File getPrimaryAssetFile() {
		return _primaryAssetFile;
	}

	public void setPrimaryAssetFile(File f) {
		_primaryAssetFile = f;
	}

	public Collection<File> getOtherAssetFiles() {
		return _otherAssetFiles;
	}

	public void setOtherAssetFiles(Collection<File> f) {
		_otherAssetFiles = f;
	}

	public String getComment() {
		return _comment;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (_title != null) {
			shell.setText(_title);
		}
	}	

	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		// Must follow super.createContents, because the OK button that updateState enables is only
		// created by the button bar there.
		updateState();
		return c;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 1;

		// Five columns fit one row of label, hours field, hours label, minutes field and minutes
		// label, the order in which createTimeFields adds them.
		Composite effortGroup = UIUtils
				.createGroup(
						UIWorkflowPlugin
								.getResourceString("dialog.CompleteTaskDialog.group.effort"),
						composite, 5);
		_regularField = createTimeFields(effortGroup,
				"dialog.CompleteTaskDialog.label.regular", false);
		if (_sharedAllowed) {
			_sharedField = createTimeFields(effortGroup,
					"dialog.CompleteTaskDialog.label.shared", true);
		}
		
		createAssetGroup(composite);
		
		createVersionGroup(composite);

		Composite commentGroup = UIUtils
				.createGroup(
						UIWorkflowPlugin
								.getResourceString("dialog.CompleteTaskDialog.group.comments"),
						composite, 1);
		_commentField = new Text(commentGroup, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// 4 * 16 gives a height hint of 64 pixels for the comment box.
		gd.heightHint = 4 * 16;
		_commentField.setLayoutData(gd);
		// _comment is null until okPressed has run once, so a first opening starts from whatever
		// StringUtils.empty returns for it.
		_commentField.setText(StringUtils.empty(_comment));

		return composite;
	}

	protected abstract void createAssetGroup(Composite parent);

	protected abstract void createVersionGroup(Composite parent);
	
	protected void okPressed() {
		// Read here while the widgets still exist; super.okPressed at the end closes the dialog.
		_overrideVersion = (_versionOverrideField == null) ? false : _versionOverrideField.getSelection();
		_totalRegularMinutes = harvestTime(_regularField);
		if (_sharedField != null)
			_totalSharedMinutes = harvestTime(_sharedField);
		if (_descriptorAssetField != null)
			_descriptorAssetFile = (File) _descriptorAssetField.getValue();
		if (_primaryAssetField != null)
			_primaryAssetFile = (File) _primaryAssetField.getValue();
		if (_otherAssetFields != null) {
			// A fresh list replaces any list given to setOtherAssetFiles, holding one entry per
			// field in the collection's iteration order.
			_otherAssetFiles = new ArrayList<File>();
			for (FileField otherAssetField : _otherAssetFields)
				_otherAssetFiles.add((File) otherAssetField.getValue());
		}
		_comment = _commentField.getText();
		
		// Must come last: it sets the OK return code and closes the dialog, after which the
		// widgets can no longer be read.
		super.okPressed();
	}
	
	/**
	 * Joins the first three elements with dots, e.g. {2, 0, 13} gives "2.0.13"; further elements
	 * are ignored and fewer than three throw ArrayIndexOutOfBoundsException.
	 */
	protected String formatVersion(int[] v) {
		return new StringBuilder(String.valueOf(v[0])).append(".").append(v[1]).append(".").append(v[2]).toString();
	}
	
	/**
	 * Treats a null hours or minutes value as 0 and does not cap minutes, e.g. 1 hour and 75
	 * minutes give 60 + 75 = 135.
	 */
	private int harvestTime(IntegerField[] field) {
		int totalMins = 0;

		Integer ihour = ((Integer) field[0].getValue());
		Integer imin = ((Integer) field[1].getValue());

		if (ihour != null) {
			totalMins += (ihour.intValue() * 60);
		}
		if (imin != null) {
			totalMins += imin.intValue();
		}
		
		return totalMins;
	}

	private IntegerField[] createTimeFields(Composite parent, String labelKey,
			boolean setHoursToZero) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(UIWorkflowPlugin.getResourceString(labelKey));
		// Regular hours get no validator and no starting value, while shared hours, like every
		// minutes field, start at "0" with an IntegerFieldValidator.
		IntegerField hf = new IntegerField(parent, null, 2, true); 
		if (setHoursToZero) {
			hf.setValidator(new IntegerFieldValidator(true));
			hf.setValue("0");
		}
		// Registering the dialog means edits reach propertyChanged, which reruns updateState.
		hf.addPropertyListener(this);
		l = new Label(parent, SWT.NONE);
		l
				.setText(UIWorkflowPlugin
						.getResourceString("dialog.CompleteTaskDialog.label.hours"));
		IntegerField mf = new IntegerField(parent, null, 2, true);
		mf.setValidator(new IntegerFieldValidator(true));
		mf.setValue("0");
		mf.addPropertyListener(this);
		l = new Label(parent, SWT.NONE);
		l
				.setText(UIWorkflowPlugin
						.getResourceString("dialog.CompleteTaskDialog.label.minutes"));

		return new IntegerField[] { hf, mf };
	}

	protected void updateState() {
		// Needs _regularField to be set, so this cannot run before createDialogArea.
		boolean regularOk = _regularField[0].isValid()
				&& _regularField[1].isValid();

		boolean sharedOk = (_sharedField == null || (_sharedField[0].isValid() && _sharedField[1]
				.isValid()));

		// Descriptor and primary are required if present.
		boolean assetsOk = ((_descriptorAssetField == null || _descriptorAssetField.isValid()) &&
							(_primaryAssetField == null || _primaryAssetField.isValid()) &&
							otherAssetFieldsValid());
		
		getButton(IDialogConstants.OK_ID).setEnabled(
				regularOk && sharedOk && assetsOk);
	}

	public void propertyChanged(Object source, int propId) {
		// Only property id 0 triggers re-validation; any other id is ignored.
		if (propId == 0) {
			updateState();
		}
	}

	/**
	 * A null or empty collection counts as valid.
	 */
	private boolean otherAssetFieldsValid() {
		if (_otherAssetFields != null) {
			for (FileField otherAssetField : _otherAssetFields) {
				if (!otherAssetField.isValid()) return false;
			}
		}
		return true;
	}
}
