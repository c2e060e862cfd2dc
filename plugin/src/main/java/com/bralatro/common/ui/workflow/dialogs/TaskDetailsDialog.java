/*
 * A resizable, read-only dialog that shows one task in three tabs: details, comment history and
 * effort. Each tab's content comes from a panel object created in the constructor with the task;
 * its widgets are built only when createDialogArea calls construct. Only an OK button is offered.
 * Subclasses can add further tabs through addExtendedPanels, which runs after the three standard
 * tabs exist.
 */
package com.bralatro.common.ui.workflow.dialogs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.util.Formatter;
import com.bralatro.jump.jdm.service.client.AdaptationTaskDTO;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TaskDetailsDialog extends TrayDialog
{
	protected String _title;
	protected TaskDetailsPanel _detailsPanel;
	protected TaskCommentsPanel _commentsPanel;
	protected TaskEffortPanel _effortPanel;
	
	public TaskDetailsDialog(Shell shell, AdaptationTaskTypeEnum type, AdaptationTaskDTO task)
	{
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		// The title is a resource format filled with the type text, which Formatter derives from
		// the task type and the task's platform type.
		setTitle(UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.titleFormat", Formatter.getTypeText(type, task.getPlatformType())));

		_detailsPanel = new TaskDetailsPanel(task);
		_commentsPanel = new TaskCommentsPanel(task);
		_effortPanel = new TaskEffortPanel(task);
	}
	
	public void setTitle(String title)
	{
		_title = title;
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

    //Create only an OK button.
	protected void createButtonsForButtonBar(Composite parent)
	{
		// No Cancel button is created; OK is the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
    
    //OVERRIDE: TrayDialog
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        
        TabFolder tabs = new TabFolder(composite, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // These hints set the tab folder's preferred size to 580 by 280.
        gd.widthHint = 580;
        gd.heightHint = 280;
        tabs.setLayoutData(gd);
        
        TabItem detailsTab = new TabItem(tabs, SWT.NONE);
        detailsTab.setText(UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.title.details"));
        detailsTab.setControl(_detailsPanel.construct(tabs));
        // The panel object is stored on its TabItem, so code holding only the tab can reach the
        // panel behind it.
        detailsTab.setData(_detailsPanel);

        TabItem commentsTab = new TabItem(tabs, SWT.NONE);
        commentsTab.setText(UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.title.comments"));
        commentsTab.setControl(_commentsPanel.construct(tabs));
        commentsTab.setData(_commentsPanel);
        
        TabItem effortTab = new TabItem(tabs, SWT.NONE);
        effortTab.setText(UIWorkflowPlugin.getResourceString("dialog.TaskDetailsDialog.title.effort"));
        effortTab.setControl(_effortPanel.construct(tabs));
        effortTab.setData(_effortPanel);
        
        // Runs after the three standard tabs are added, so any extra tabs follow Effort.
        // applyDialogFont comes next so extended panels also get the dialog font.
        addExtendedPanels(composite, tabs);
        
        applyDialogFont(composite);
        return composite;
    }
    
    //Extension hook.
    protected void addExtendedPanels(Composite composite, TabFolder tabs) { }
}
