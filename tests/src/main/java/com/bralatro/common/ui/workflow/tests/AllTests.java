/*
 * Groups the plug-in's test classes into one JUnit 4 suite, which TestApplication runs once a
 * workbench window is open. Suite runs the classes in the listed order, and a test class runs in
 * the workbench only when it is added to this list.
 */
package com.bralatro.common.ui.workflow.tests;

import com.bralatro.common.ui.workflow.dialogs.DialogsTest;
import com.bralatro.common.ui.workflow.runnables.CompleteTasksRunnableTest;
import com.bralatro.common.ui.workflow.util.FormatterTest;
import com.bralatro.common.ui.workflow.views.FilterPreferenceTest;
import com.bralatro.common.ui.workflow.views.TaskActionsTest;
import com.bralatro.common.ui.workflow.views.TaskViewTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ PluginTest.class, TaskViewTest.class, TaskActionsTest.class,
		FormatterTest.class, DialogsTest.class, CompleteTasksRunnableTest.class, FilterPreferenceTest.class })
public class AllTests {
}
