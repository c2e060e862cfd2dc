/*
 * Builds a resizable dialog for editing an AdaptationTaskFilter. Subclasses add the task-type
 * check buttons and select them from the filter, while this class adds four status check boxes in
 * a two-column group and checks those the filter already holds. Each box made through createCheck
 * is recorded in a map keyed by its enum value and reruns updateState when clicked, so OK is
 * enabled only while at least one type and one status are checked. On OK the checked types and
 * statuses are written back into the same filter object that getFilter returns.
 */
package com.bralatro.common.ui.workflow.dialogs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.util.Formatter;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.jump.jdm.service.client.AdaptationTaskFilter;
import com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractFilterTasksDialog extends TrayDialog {

	protected String _title;

	/**
	 * Raw maps from an enum key to its check Button; this class fills and reads only the status
	 * map, leaving the type map to subclasses.
	 */
	protected HashMap			_typeButtonMap;
	protected HashMap			_statusButtonMap;
	/**
	 * createDialogArea treats a null filter as having no preselected statuses.
	 */
	protected AdaptationTaskFilter	_filter;

	public AbstractFilterTasksDialog(Shell shell, AdaptationTaskFilter filter) {
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setTitle(UIWorkflowPlugin.getResourceString("dialog.FilterTasksDialog.title"));
		_typeButtonMap = new HashMap();
		_statusButtonMap = new HashMap();
		_filter = filter;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public AdaptationTaskFilter getFilter() {
		return _filter;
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
		// created there.
		updateState();
		return c;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 1;
		((GridLayout) composite.getLayout()).marginWidth = 15;
		((GridLayout) composite.getLayout()).marginHeight = 12;

		// Create type check buttons.
		createTypeButtons(composite);
		// Runs right after the type buttons exist, so the subclass can check them from _filter
		// before the status group is built.
		selectTypeFilter();
		
		// Create group with status check boxes.
		Composite statusGroup = UIUtils.createGroup(UIWorkflowPlugin.getResourceString("dialog.FilterTasksDialog.group.status"), composite, 2);
		((GridData) statusGroup.getLayoutData()).verticalIndent = 10;
		((GridLayout) statusGroup.getLayout()).horizontalSpacing = 20;
		((GridLayout) statusGroup.getLayout()).verticalSpacing = 20;
		((GridLayout) statusGroup.getLayout()).marginWidth = 12;
		((GridLayout) statusGroup.getLayout()).marginHeight = 12;
		// Each label comes from Formatter.getStatusText with both numeric arguments passed as 0.
		createCheck(statusGroup, AdaptationTaskStatusEnum.COMPLETED, Formatter.getStatusText(AdaptationTaskStatusEnum.COMPLETED, 0, 0), _statusButtonMap); 
		createCheck(statusGroup, AdaptationTaskStatusEnum.WORKING, Formatter.getStatusText(AdaptationTaskStatusEnum.WORKING, 0, 0), _statusButtonMap); 
		createCheck(statusGroup, AdaptationTaskStatusEnum.QUEUED, Formatter.getStatusText(AdaptationTaskStatusEnum.QUEUED, 0, 0), _statusButtonMap); 
		createCheck(statusGroup, AdaptationTaskStatusEnum.CANCELLED, Formatter.getStatusText(AdaptationTaskStatusEnum.CANCELLED, 0, 0), _statusButtonMap);
		
		// Select existing filter selections, if any.
		AdaptationTaskStatusEnum[] statusFilters = (_filter == null) ? new AdaptationTaskStatusEnum[0] : _filter.getTaskStatuses();
		for (AdaptationTaskStatusEnum statusFilter : statusFilters) {
			Button b = (Button) _statusButtonMap.get(statusFilter);
			if (b != null) b.setSelection(true);
		}
		
		return composite;
	}

	protected abstract void createTypeButtons(Composite parent);

	protected abstract void selectTypeFilter();
	
	protected void okPressed() {
		// Both arrays come from the current check state and overwrite the filter's earlier types
		// and statuses.
		_filter.setTaskTypes(harvestTypeFilter());
		_filter.setTaskStatuses(harvestStatusFilter());
		super.okPressed();
	}
	
	/**
	 * The map is raw, so any key type is accepted; adding the same key twice replaces the earlier
	 * button in the map, leaving that button unmapped.
	 */
	protected void createCheck(Composite parent, Object enumKey, String label, Map map) {
		Button b = new Button(parent, SWT.CHECK);
		b.setText(label);

		map.put(enumKey, b);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateState();
			}
		});
	}

	protected void updateState() {
		AdaptationTaskTypeEnum[] typeFilter = harvestTypeFilter();
		boolean typeOk = (typeFilter != null && typeFilter.length > 0);
		AdaptationTaskStatusEnum[] statusFilter = harvestStatusFilter();
		boolean stateOk = (statusFilter != null && statusFilter.length > 0);
		// Both lists must be non-empty, e.g. checking only statuses with no type checked keeps OK
		// disabled.
		getButton(IDialogConstants.OK_ID).setEnabled(typeOk && stateOk);
	}

	/**
	 * The result follows HashMap iteration order, not the order the boxes were created, so callers
	 * should not rely on its ordering.
	 */
	protected AdaptationTaskStatusEnum[] harvestStatusFilter() {
		ArrayList selected = new ArrayList();
		
		Iterator it = _statusButtonMap.keySet().iterator();
		while (it.hasNext()) {
			AdaptationTaskStatusEnum status = (AdaptationTaskStatusEnum) it.next();
			Button b = (Button) _statusButtonMap.get(status);
			if (b.getSelection()) selected.add(status); 
		}
		
		return (AdaptationTaskStatusEnum[]) selected.toArray(new AdaptationTaskStatusEnum[0]);
	}
	
	protected abstract AdaptationTaskTypeEnum[] harvestTypeFilter();
}
