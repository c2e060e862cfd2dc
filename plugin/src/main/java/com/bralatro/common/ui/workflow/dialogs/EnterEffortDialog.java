/*
 * A resizable dialog that collects effort as hours and minutes for a regular row, and for a shared
 * row when the constructor allows it, plus a free-text comment. Every time field reports validity
 * changes through propertyChanged, which calls updateState; updateState enables OK only while all
 * fields it checks are valid. When OK is pressed, each hour/minute pair is converted into total
 * minutes and the comment is copied out of its widget. Callers read these values through the
 * getters after the dialog has closed.
 */
package com.bralatro.common.ui.workflow.dialogs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.eclipse.core.util.StringUtils;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.eclipse.ui.form.IntegerField;
import com.bralatro.eclipse.ui.form.IntegerFieldValidator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPropertyListener;

public class EnterEffortDialog extends TrayDialog
implements IPropertyListener
{
	protected String _title;
	protected boolean _sharedAllowed;
	
	/**
	 * Two-element arrays from createTimeFields: index 0 is the hours field and index 1 is the
	 * minutes field. _sharedField stays null unless sharedAllowed is true.
	 */
	protected IntegerField[] _regularField;
	protected IntegerField[] _sharedField;
	protected Text _commentField;
	/**
	 * Filled only by okPressed, so the totals stay 0 after a cancel. The shared total also stays 0
	 * when shared entry is not allowed.
	 */
	protected int _totalRegularMinutes;
	protected int _totalSharedMinutes;
	protected String _comment;
	
	/**
	 * sharedAllowed decides whether the shared row is built, and whether updateState requires its
	 * fields to be valid.
	 */
	public EnterEffortDialog(Shell shell, boolean sharedAllowed)
	{
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		setTitle(UIWorkflowPlugin.getResourceString("dialog.EnterEffortDialog.title"));

		_sharedAllowed = sharedAllowed;
	}
	
	public void setTitle(String title)
	{
		_title = title;
	}
	
	public int getTotalRegularMinutes()
	{
		return _totalRegularMinutes;
	}
	
	public int getTotalSharedMinutes()
	{
		return _totalSharedMinutes;
	}
	
	public String getComment()
	{
		return _comment;
	}
	
    //OVERRIDE: TrayDialog
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        if (_title != null)
        {
        	shell.setText(_title);
        }
    }
    
    //OVERRIDE: TrayDialog
	protected Control createContents(Composite parent)
	{
		Control c = super.createContents(parent);
		// updateState looks up the OK button with getButton. That button is created inside
		// super.createContents, after createDialogArea runs, so the call has to come after it.
		updateState();
		return c;
	}

    //OVERRIDE: TrayDialog
    protected Control createDialogArea(Composite parent)
    {
        // The effort group has 5 columns to match the five widgets per row: label, hours field,
        // "hours" label, minutes field, "minutes" label.
        Composite composite = (Composite)super.createDialogArea(parent);
        ((GridLayout)composite.getLayout()).numColumns = 1;
        
        //Create effort group.
        Composite effortGroup = UIUtils.createGroup(
    		UIWorkflowPlugin.getResourceString("dialog.EnterEffortDialog.group.effort"),
    		composite, 5
        );
        
        _regularField = createTimeFields(effortGroup, "dialog.EnterEffortDialog.label.regular", true);
        if (_sharedAllowed)
        {
            _sharedField = createTimeFields(effortGroup, "dialog.EnterEffortDialog.label.shared", true);
        }

        //Create comments group.
        Composite commentGroup = UIUtils.createGroup(
    		UIWorkflowPlugin.getResourceString("dialog.EnterEffortDialog.group.comments"),
    		composite, 1
        );
        
		_commentField = new Text(commentGroup, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 64;
		_commentField.setLayoutData(gd);
		_commentField.setText(StringUtils.empty(_comment));
        
        return composite;
    }
    
    //OVERRIDE: TrayDialog
    protected void okPressed()
    {
    	// Values are read before super.okPressed because that call closes the dialog and disposes
    	// its widgets.
    	_totalRegularMinutes = harvestTime(_regularField);
    	if (_sharedField != null)
    	{
    		_totalSharedMinutes = harvestTime(_sharedField);
    	}
    	
    	_comment = _commentField.getText();
    	
    	super.okPressed();
    }
    
    /**
     * Returns hours*60 + minutes, and a null value counts as 0. For example, hours 2 and minutes
     * 15 give 120 + 15 = 135.
     */
    private int harvestTime(IntegerField[] field)
    {
		int totalMins = 0;
		Integer ihour = (Integer)field[0].getValue();
		Integer imin = (Integer)field[1].getValue();
		
		if (ihour != null)
		{
			totalMins += ihour.intValue() * 60;
		}
		if (imin != null)
		{
			totalMins += imin.intValue();
		}
		
		return totalMins;
    }
    
    private IntegerField[] createTimeFields(Composite parent, String labelKey, boolean setHoursToZero)
    {
		Label l = new Label(parent, SWT.NONE);
		l.setText(UIWorkflowPlugin.getResourceString(labelKey));

		// The hours field gets a validator and an initial "0" only when setHoursToZero is true.
		// Both callers pass true.
		IntegerField hf = new IntegerField(parent, null, 2, true);
		if (setHoursToZero)
		{
			hf.setValidator(new IntegerFieldValidator(true));
			hf.setValue("0");
		}
		// Registering the dialog as listener is what makes edits re-run updateState through
		// propertyChanged.
		hf.addPropertyListener(this);
		
		l = new Label(parent, SWT.NONE);
		l.setText(UIWorkflowPlugin.getResourceString("dialog.EnterEffortDialog.label.hours"));

		IntegerField mf = new IntegerField(parent, null, 2, true);
		mf.setValidator(new IntegerFieldValidator(true));
		mf.setValue("0");
		mf.addPropertyListener(this);
		
		l = new Label(parent, SWT.NONE);
		l.setText(UIWorkflowPlugin.getResourceString("dialog.EnterEffortDialog.label.minutes"));
		
		return new IntegerField[] { hf, mf };
    }
    
    protected void updateState()
    {
    	boolean regularOk = _regularField[0].isValid() && _regularField[1].isValid();
    	// When shared entry is disallowed this is simply true; otherwise both shared fields must
    	// exist and be valid.
    	boolean sharedOk = (_sharedField != null && _sharedField[0].isValid() && _sharedField[1].isValid()) || !_sharedAllowed;
    	getButton(IDialogConstants.OK_ID).setEnabled(regularOk && sharedOk);
    }
	
	//IMPLEMENTS: IPropertyListener
	public void propertyChanged(Object source, int propId)
	{
		//Property 0 signals a change in field validity.
		if (propId == 0)
		{
			updateState();
		}
	}
}
