package com.bralatro.common.ui.workflow.jobs;

/**
 * Shared family key that every workflow job must return from belongsTo.
 */
public class WorkflowJobConstants {

    /**
     * The job family identifier for all workflow jobs.
     */
    public static final String WORKFLOW_JOB_FAMILY = "WORKFLOW";

}
