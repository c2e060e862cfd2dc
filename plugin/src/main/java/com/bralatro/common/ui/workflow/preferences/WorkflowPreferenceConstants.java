/*
 * Keys under which the workflow plugin keeps its service URL, credentials, proxy settings and task
 * filters in its preference store. The preference page and the initializer use these names to read
 * and write the values.
 */
package com.bralatro.common.ui.workflow.preferences;

public class WorkflowPreferenceConstants {

    public static final String PREF_WORKFLOW_SERVICE_URL = "WorkflowServiceUrlPref";
    public static final String PREF_WORKFLOW_USERNAME = "WorkflowUsernamePref";
    public static final String PREF_WORKFLOW_PASSWORD = "WorkflowPasswordPref";
    public static final String PREF_WORKFLOW_PROXY_ON = "WorkflowProxyOn";
    public static final String PREF_WORKFLOW_PROXY_HOST = "WorkflowProxyHost";
    public static final String PREF_WORKFLOW_PROXY_PORT = "WorkflowProxyPort";

    public static final String PREF_WORKFLOW_TASK_TYPE_FILTER = "WorkflowTaskTypeFilterPref";
    public static final String PREF_WORKFLOW_TASK_PLATFORM_FILTER = "WorkflowTaskPlatformFilterPref";
    public static final String PREF_WORKFLOW_TASK_STATUS_FILTER = "WorkflowTaskStatusFilterPref";
}
