/*
 * Checks how CompleteTasksRunnable reports a failure in two cases. When the handler lookup is
 * overridden to return null, the failure must be a bare RuntimeException. When the service fixture
 * is running and the task id is unknown, the service's AdaptationClientException must arrive as
 * the cause of an InvocationTargetException.
 */
package com.bralatro.common.ui.workflow.runnables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bralatro.common.core.workflow.extensions.ICompleteTaskHandler;
import com.bralatro.common.ui.workflow.tests.WorkflowServiceFixture;
import com.bralatro.jump.jdm.service.client.AdaptationClientException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/** Completing tasks through the contributed handler, or without one. */
public class CompleteTasksRunnableTest {

	@Test
	public void withoutAHandlerFailsUnwrapped() {
		// The anonymous subclass overrides getCompleteTaskHandlerExtension, so no contributed
		// handler is found, whatever the extension registry holds.
		CompleteTasksRunnable run = new CompleteTasksRunnable(Arrays.asList("T2"), new ArrayList<>(), 0, 0, "", false) {
			protected ICompleteTaskHandler getCompleteTaskHandlerExtension() {
				return null;
			}
		};
		RuntimeException e = assertThrows(RuntimeException.class, () -> run.run(new NullProgressMonitor()));
		// assertThrows also accepts subclasses, so the exact class is compared as well: a subclass
		// or a wrapping exception type fails here.
		assertEquals(RuntimeException.class, e.getClass());
	}

	@Test
	public void passesTheServiceErrorWrapped() throws Exception {
		// The fixture starts before the try, so stop runs only once start has succeeded and the
		// fixture process is known.
		WorkflowServiceFixture.start();
		try {
			CompleteTasksRunnable run = new CompleteTasksRunnable(Arrays.asList("T9"), new ArrayList<>(), 0, 0, "", false);
			InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> run.run(new NullProgressMonitor()));
			Object message = ((AdaptationClientException) e.getCause()).getMessages().iterator().next();
			// The first service message is a String array: the message key twice, then the unknown
			// task id as its argument.
			assertArrayEquals(new String[] { "taskNotFound", "taskNotFound", "T9" }, (String[]) message);
		} finally {
			WorkflowServiceFixture.stop();
		}
	}
}
