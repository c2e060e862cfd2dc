package com.bralatro.common.ui.workflow.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench from the test thread: runs code on the UI thread, answers the dialogs that a
 * job opens as a user would, and finds widgets.
 */
public class UI {

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static IWorkbenchPage page() {
		return sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	public static <T> T sync(Callable<T> code) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		display().syncExec(() -> {
			try {
				result.set(code.call());
			} catch (Throwable t) {
				error.set(t);
			}
		});
		// Thrown here: SWT would only log an Error thrown on its thread.
		if (error.get() instanceof Error)
			throw (Error) error.get();
		if (error.get() != null)
			throw new RuntimeException(error.get());
		return result.get();
	}

	public static void sync(Runnable code) {
		sync(() -> { code.run(); return null; });
	}

	/** Waits, letting the UI thread run, until the condition (read on the UI thread) holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!sync(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Starts the action on the UI thread, waits for the dialog of the given type that it opens, hands
	 * its shell to the answer (on the UI thread) and waits for the action to end.
	 */
	public static void answering(Runnable action, Class<?> dialogType, Consumer<Shell> answer) {
		AtomicBoolean done = new AtomicBoolean();
		display().asyncExec(() -> {
			try {
				action.run();
			} finally {
				done.set(true);
			}
		});
		AtomicReference<Shell> dialog = new AtomicReference<Shell>();
		waitUntil(() -> {
			for (Shell shell : display().getShells())
				if (shell.isVisible() && dialogType.isInstance(shell.getData()))
					dialog.set(shell);
			return dialog.get() != null || done.get();
		});
		if (dialog.get() == null)
			throw new AssertionError("No " + dialogType.getSimpleName() + " opened");
		sync(() -> {
			try {
				answer.accept(dialog.get());
			} catch (RuntimeException | Error e) {
				dialog.get().close();
				throw e;
			}
		});
		waitUntil(done::get);
	}

	/** Every control of the given type under the parent, in tree order. */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	public static Button button(Shell shell, String text) {
		return find(shell, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("No button " + text + " in " + Arrays.toString(shell.getChildren())));
	}

	/** Presses a button as a click would. */
	public static void press(Shell shell, String text) {
		Button button = button(shell, text);
		if (!button.isEnabled())
			throw new AssertionError(text + " is disabled");
		if ((button.getStyle() & SWT.CHECK) != 0)
			button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, null);
	}
}
