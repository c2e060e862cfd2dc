/*
 * The main thread stays inside the IDE workbench's start until the workbench closes. Meanwhile a
 * thread named tests polls for an open window, runs the suite, records the exit code and asks the
 * workbench to close. That close is what lets start return the code.
 */
package com.bralatro.common.ui.workflow.tests;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests inside the IDE workbench: starts the IDE application, runs AllTests with JUnit 4
 * once a workbench window is open, prints "N passed, N failed", closes the workbench and exits 1
 * when any test failed or none ran.
 */
public class TestApplication implements IApplication {

	/**
	 * The code starts at 1, so a test thread that dies before counting results still reports
	 * failure.
	 */
	private int _exitCode = 1;

	public Object start(IApplicationContext context) throws Exception {
		// Finds the IDE workbench application's extension and creates the class named by its first
		// run element, so this application can wrap it.
		IConfigurationElement run = Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0];
		IApplication workbench = (IApplication) run.createExecutableExtension("class");
		// The test thread must start before workbench.start, because that call blocks until the
		// workbench closes.
		new Thread(this::runTests, "tests").start();
		workbench.start(context);
		return Integer.valueOf(_exitCode);
	}

	public void stop() {
	}

	private void runTests() {
		try {
			AtomicBoolean open = new AtomicBoolean();
			while (!open.get()) {
				Thread.sleep(200);
				// isWorkbenchRunning is checked before getWorkbench, and the window check runs
				// through syncExec because window state belongs to the UI thread.
				if (PlatformUI.isWorkbenchRunning())
					Display.getDefault().syncExec(() -> open.set(PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null));
			}
			Result result = new JUnitCore().run(AllTests.class);
			for (Failure failure : result.getFailures())
				System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
			int failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
			// The exit code is 0 only when at least one test ran and none failed; an empty run
			// gives 1.
			_exitCode = (result.getRunCount() > 0 && failed == 0) ? 0 : 1;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Closing happens in finally, after a Throwable as well, so start always gets to
			// return. asyncExec is used because this is not the UI thread.
			Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
