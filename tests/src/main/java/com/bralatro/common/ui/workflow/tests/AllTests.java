package com.bralatro.common.ui.workflow.tests;

import com.bralatro.common.ui.workflow.views.TaskViewTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ PluginTest.class, TaskViewTest.class })
public class AllTests {
}
