package com.bralatro.common.ui.workflow.tests;

import static org.junit.Assert.assertEquals;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;

import org.junit.Test;

public class PluginTest {

	@Test
	public void startsWithItsStringsAndPreferenceDefaults() {
		assertEquals("Workflow UI", UIWorkflowPlugin.getDefault().getName());
		assertEquals("QUEUED,WORKING", UIWorkflowPlugin.getDefault().getPreferenceStore().getString("WorkflowTaskStatusFilterPref"));
	}
}
