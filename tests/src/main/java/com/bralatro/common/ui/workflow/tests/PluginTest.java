/*
 * Checks the plug-in activator as the workbench loads it: its name, resource strings and
 * preference defaults, its registry lookups, the workflow preference page driven through its
 * widgets, and the dialogs of showException. Widget work runs on the UI thread through UI.sync or
 * UI.answering. Each preference the tests change is reset in a finally block, so later test
 * classes see the defaults.
 */
package com.bralatro.common.ui.workflow.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.util.WorkflowUtil;
import com.bralatro.eclipse.ui.dialogs.MultilineMessageDialog;
import com.bralatro.jump.jdm.service.client.AdaptationClientException;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class PluginTest {

	/**
	 * Keys in the order the page's fields map to them, except that WorkflowProxyOn, at index 3,
	 * belongs to the check box and has no text field; the loop at the end of the page test skips
	 * it.
	 */
	private static final String[] PREFS = { "WorkflowServiceUrlPref", "WorkflowUsernamePref", "WorkflowPasswordPref",
			"WorkflowProxyOn", "WorkflowProxyHost", "WorkflowProxyPort" };

	@Test
	public void startsWithItsStringsAndPreferenceDefaults() {
		assertEquals("Workflow UI", UIWorkflowPlugin.getDefault().getName());
		// With the fixture data this default keeps T1, T2 and T3 and hides the completed T4, which
		// is why the view tests wait for three rows.
		assertEquals("QUEUED,WORKING", UIWorkflowPlugin.getDefault().getPreferenceStore().getString("WorkflowTaskStatusFilterPref"));
		assertEquals("Queued", UIWorkflowPlugin.getResourceString("status.queued"));
		assertEquals("http://localhost:18080/workflow/AdaptationClientService",
				UIWorkflowPlugin.getDefault().getPreferenceStore().getDefaultString("WorkflowServiceUrlPref"));
	}

	@Test
	public void findsContributionsInTheRegistry() throws Exception {
		assertTrue(WorkflowUtil.isTypeAvailable("example"));
		assertFalse(WorkflowUtil.isTypeAvailable("nosuchbundle"));
		// Null is expected because no workflow asset provider is contributed in the test
		// installation.
		assertNull(UIWorkflowPlugin.getWorkflowAssetProviderExtension());
	}

	@Test
	public void preferencePageStoresItsFieldsAndEnablesTheProxyFieldsWithTheCheck() {
		IPreferenceStore store = UIWorkflowPlugin.getDefault().getPreferenceStore();
		// The preference dialog is created inside sync because it builds SWT widgets; the dialog
		// is handed back to the test thread and used only inside later sync blocks.
		PreferenceDialog dialog = UI.sync(() -> PreferencesUtil.createPreferenceDialogOn(shell(),
				"com.bralatro.common.ui.workflow.preferences.WorkflowPreferencePage", null, null));
		try {
			UI.sync(() -> {
				// Without blocking, open returns at once instead of running a nested event loop,
				// which would stall this sync block until a user closed the dialog.
				dialog.setBlockOnOpen(false);
				dialog.open();
				Shell shell = dialog.getShell();
				List<Text> texts = UI.find((Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl(), Text.class);
				// The five fields, in tree order, are the service URL, user name, password, proxy
				// host and proxy port.
				assertEquals(5, texts.size());
				assertTrue((texts.get(2).getStyle() & SWT.PASSWORD) != 0);
				assertFalse(texts.get(3).getEnabled() || texts.get(4).getEnabled());
				UI.press(shell, "Use a proxy");
				assertTrue(texts.get(3).getEnabled() && texts.get(4).getEnabled());
				UI.press(shell, "Use a proxy");
				assertFalse(texts.get(3).getEnabled() || texts.get(4).getEnabled());
				// A third press leaves the proxy check on, so the proxy fields can be typed into
				// and WorkflowProxyOn is expected to be stored as true.
				UI.press(shell, "Use a proxy");
				String[] values = { "http://localhost:9/ws", "asmith", "pw", "proxy.local", "3128" };
				for (int i = 0; i < values.length; i++)
					texts.get(i).setText(values[i]);
				// OK is found by the button data JFace sets to OK_ID rather than by its label, and
				// is pressed by firing Selection, as a click would.
				for (Button b : UI.find(shell, Button.class))
					if (Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
						b.notifyListeners(SWT.Selection, null);
				assertTrue(shell.isDisposed());
				for (int i = 0; i < values.length; i++)
					assertEquals(values[i], store.getString(PREFS[i < 3 ? i : i + 1]));
				assertTrue(store.getBoolean("WorkflowProxyOn"));
			});
		} finally {
			// This runs in finally, so a failed assertion still closes the dialog and returns
			// every page preference to its default.
			UI.sync(() -> {
				dialog.close();
				for (String pref : PREFS)
					store.setToDefault(pref);
			});
		}
	}

	@Test
	public void showsTheServiceMessagesOfAWrappedClientException() {
		AdaptationClientException e = new AdaptationClientException("taskNotQueued", "taskNotQueued", "T9", "WORKING");
		// Extra message shapes are added to the exception: a null, a key-only array, an array with
		// a null second entry, and a plain String. The expected text shows the null dropped, each
		// array resolved to its bundle text and the plain line kept.
		Collection messages = e.getMessages();
		messages.add(null);
		messages.add(new String[] { "unknownUser" });
		messages.add(new String[] { "taskNotFound", null, "T9" });
		messages.add("Plain line");
		UI.answering(() -> UIWorkflowPlugin.showException(shell(), "Failed", new InvocationTargetException(e)),
				MultilineMessageDialog.class, shell -> {
					assertEquals("Workflow UI", shell.getText());
					assertTrue(hasLabel(shell, "Failed"));
					assertEquals("Task not queued: Task T9 is WORKING; only a queued task can be started.\n"
							+ "Unknown user\nTask not found\nPlain line", UI.find(shell, Text.class).get(0).getText());
					UI.press(shell, IDialogConstants.OK_LABEL);
				});
		// An exception that is not a client exception falls back to a plain MessageDialog, whose
		// label joins the title and the exception message with a blank line between them.
		UI.answering(() -> UIWorkflowPlugin.showException(shell(), "Failed", new IllegalStateException("boom")),
				MessageDialog.class, shell -> {
					// The exact class is compared, so a dialog of a MessageDialog subclass fails
					// this check.
					assertEquals(MessageDialog.class, shell.getData().getClass());
					assertTrue(hasLabel(shell, "Failed\n\nboom"));
					UI.press(shell, IDialogConstants.OK_LABEL);
				});
	}

	/**
	 * Reads the active workbench window, so it is called only from code already on the UI thread.
	 */
	private static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Matches the whole label text exactly, not a part of it.
	 */
	private static boolean hasLabel(Shell shell, String text) {
		return UI.find(shell, Label.class).stream().anyMatch(l -> text.equals(l.getText()));
	}
}
