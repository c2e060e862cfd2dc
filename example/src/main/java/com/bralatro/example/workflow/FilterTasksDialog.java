/*
 * Builds the task-type part of the shared filter dialog and converts between its check boxes and
 * the filter's type array. createTypeButtons makes one check per enum value and records it in the
 * inherited _typeButtonMap. selectTypeFilter then ticks the checks for the types already in
 * _filter, and harvestTypeFilter reads the ticked ones back. Both later methods look buttons up in
 * that map, so createTypeButtons must run first; a type with no button is skipped rather than
 * raising an error.
 */
package com.bralatro.example.workflow;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.dialogs.AbstractFilterTasksDialog;
import com.bralatro.common.ui.workflow.util.Formatter;
import com.bralatro.eclipse.ui.UIUtils;
import com.bralatro.jump.jdm.service.client.AdaptationTaskFilter;
import com.bralatro.jump.jdm.service.client.AdaptationTaskTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Filter dialog with one check per task type.
 */
public class FilterTasksDialog extends AbstractFilterTasksDialog {

	public FilterTasksDialog(Shell shell, AdaptationTaskFilter filter) {
		super(shell, filter);
	}

	/**
	 * Personalization has no platform here, and no string names it, so its check shows the enum
	 * name.
	 */
	protected void createTypeButtons(Composite parent) {
		// Two columns, so the checks fill left to right, two per row, in enum order. The casts
		// below expect createGroup to give the group a GridLayout; any other layout throws
		// ClassCastException.
		Composite typeGroup = UIUtils.createGroup(UIWorkflowPlugin.getResourceString("dialog.FilterTasksDialog.group.type"), parent, 2);
		((GridLayout) typeGroup.getLayout()).horizontalSpacing = 20;
		((GridLayout) typeGroup.getLayout()).verticalSpacing = 20;
		((GridLayout) typeGroup.getLayout()).marginWidth = 12;
		((GridLayout) typeGroup.getLayout()).marginHeight = 12;
		for (AdaptationTaskTypeEnum type : AdaptationTaskTypeEnum.values()) {
			// Every other type is labelled by Formatter.getTypeText with a null platform.
			String label = AdaptationTaskTypeEnum.PERSONALIZATION.equals(type) ? type.name() : Formatter.getTypeText(type, null);
			createCheck(typeGroup, type, label, _typeButtonMap);
		}
	}

	protected void selectTypeFilter() {
		// A null filter or a null type array leaves every check as it was created; types missing
		// from the array also stay unticked.
		AdaptationTaskTypeEnum[] types = (_filter == null) ? null : _filter.getTaskTypes();
		if (types == null)
			return;
		for (AdaptationTaskTypeEnum type : types) {
			Button b = (Button) _typeButtonMap.get(type);
			if (b != null) b.setSelection(true);
		}
	}

	/** In enum order; an empty array when nothing is checked. */
	protected AdaptationTaskTypeEnum[] harvestTypeFilter() {
		List<AdaptationTaskTypeEnum> selected = new ArrayList<AdaptationTaskTypeEnum>();
		for (AdaptationTaskTypeEnum type : AdaptationTaskTypeEnum.values()) {
			Button b = (Button) _typeButtonMap.get(type);
			if (b != null && b.getSelection()) selected.add(type);
		}
		// An empty selection gives a zero-length array, not null. Example: ticking LOCALIZATION
		// and then CHANNEL_JUMP returns {CHANNEL_JUMP, LOCALIZATION}, because the loop walks
		// values() rather than following click order.
		return selected.toArray(new AdaptationTaskTypeEnum[0]);
	}
}
