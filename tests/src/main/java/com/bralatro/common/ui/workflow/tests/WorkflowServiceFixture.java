package com.bralatro.common.ui.workflow.tests;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The workflow service stand-in, started by a test on a free local port with the data the test
 * writes, and the plug-in's preferences pointed at it as user jdoe.
 */
public class WorkflowServiceFixture {

	/** jdoe sees T1 (queued, shared effort), T2 (working, no deadline), T3 (queued, nobody to assign) and T4 (completed). */
	public static final String DATA = String.join("\n",
			"users=jdoe, asmith",
			"user.jdoe.firstName=John", "user.jdoe.lastName=Doe", "user.jdoe.password=secret",
			"user.asmith.firstName=Anna", "user.asmith.lastName=Smith", "user.asmith.password=pw",
			"tasks=T1, T2, T3, T4",
			"task.T1.type=DEVICE_JUMP", "task.T1.status=QUEUED", "task.T1.priority=HIGH", "task.T1.title=Zeta",
			"task.T1.deadline=2030-03-15", "task.T1.workOrderNumber=WO-1", "task.T1.workOrderName=Ports",
			"task.T1.sourceDevice=N6230", "task.T1.targetDevices=N6280", "task.T1.sharedEffortAllowed=true",
			"task.T1.assignees=jdoe", "task.T1.assignableUsers=jdoe, asmith",
			"task.T2.type=CHANNEL_JUMP", "task.T2.status=WORKING", "task.T2.priority=LOW", "task.T2.title=Alpha",
			"task.T2.brand=Orbit", "task.T2.targetChannel=Carrier", "task.T2.assignees=jdoe", "task.T2.assignableUsers=jdoe",
			"task.T3.type=PERSONALIZATION", "task.T3.platform=WALLPAPER", "task.T3.status=QUEUED",
			"task.T3.priority=MEDIUM", "task.T3.title=Moon", "task.T3.deadline=2030-01-01", "task.T3.assignees=jdoe",
			"task.T4.type=QUALITY_ASSURANCE", "task.T4.status=COMPLETED", "task.T4.priority=LOW", "task.T4.title=Done",
			"task.T4.assignees=jdoe", "task.T4.assignableUsers=jdoe");

	private static Process _process;

	/** Starts the service with DATA and points the preferences at it. */
	public static void start() throws Exception {
		File data = File.createTempFile("workflow", ".properties");
		data.deleteOnExit();
		Files.writeString(data.toPath(), DATA);
		_process = new ProcessBuilder("java", "-cp", System.getProperty("workflow.service.classpath"),
				System.getProperty("workflow.service.main"), data.getPath(), "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(_process.getInputStream())).readLine();
		IPreferenceStore store = UIWorkflowPlugin.getDefault().getPreferenceStore();
		store.setValue("WorkflowServiceUrlPref", line.substring(line.indexOf("http://")));
		store.setValue("WorkflowUsernamePref", "jdoe");
		store.setValue("WorkflowPasswordPref", "secret");
	}

	public static void stop() throws Exception {
		_process.destroy();
		_process.waitFor();
	}
}
