/*
 * Registers default preference values for the workflow plugin's store. Only the task status filter
 * gets a default.
 */
package com.bralatro.common.ui.workflow.preferences;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.jump.jdm.service.client.AdaptationTaskStatusEnum;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class WorkflowPreferenceInitializer extends AbstractPreferenceInitializer {

    public WorkflowPreferenceInitializer() {
   
    }

    public void initializeDefaultPreferences() {
        // The status filter default is a single comma-joined string of the QUEUED and WORKING
        // status values.
        IPreferenceStore store = UIWorkflowPlugin.getDefault().getPreferenceStore();
        
        // Initialize useful defaults.
        store.setDefault(WorkflowPreferenceConstants.PREF_WORKFLOW_TASK_STATUS_FILTER, AdaptationTaskStatusEnum.QUEUED + "," + AdaptationTaskStatusEnum.WORKING);
    }    
}
