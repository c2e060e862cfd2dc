// Stand-in for the maker's plug-in helpers (com.bralatro.eclipse.core.util), written from their callers.
package com.bralatro.eclipse.core.util;

import com.bralatro.eclipse.core.IPluginContext;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Dialog, job and selection helpers for a plug-in.
 */
public class PluginUtils {

	/**
	 * Logs the exception and shows an error dialog titled with the plug-in's name: the message and
	 * the exception's own message, or the reason when there is none.
	 */
	public static void showException(IPluginContext ctx, Shell shell, String message, String reason, Throwable t) {
		ctx.logError(message, t);
		// A wrapper such as InvocationTargetException has no message of its own: its cause's is shown.
		while (t != null && t.getMessage() == null && t.getCause() != null)
			t = t.getCause();
		String detail = (t == null || t.getMessage() == null) ? reason : t.getMessage();
		MessageDialog.openError(shell, ctx.getName(), (detail == null) ? message : message + "\n\n" + detail);
	}

	/** Shows an information dialog titled with the plug-in's name. */
	public static void showInformation(IPluginContext ctx, Shell shell, String message) {
		MessageDialog.openInformation(shell, ctx.getName(), message);
	}

	/**
	 * Schedules the job through the site's progress service, so the view shows itself busy while
	 * the job runs; without that service the job is scheduled plainly.
	 */
	public static void scheduleViewSiteJob(IViewSite site, Job job, boolean useHalfBusyCursor) {
		IWorkbenchSiteProgressService service = site.getAdapter(IWorkbenchSiteProgressService.class);
		if (service == null)
			service = site.getService(IWorkbenchSiteProgressService.class);
		if (service != null)
			service.schedule(job, 0, useHalfBusyCursor);
		else
			job.schedule();
	}

	/** The window's current selection. */
	public static ISelection getCurrentSelection(IWorkbenchWindow window) {
		return window.getSelectionService().getSelection();
	}

	/**
	 * The resource that the first element of a structured selection adapts to; else the resource of
	 * the active editor's input; else null.
	 */
	public static IResource getActiveResource(ISelection selection, IWorkbenchWindow window) {
		if (selection instanceof IStructuredSelection) {
			IResource res = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			if (res != null)
				return res;
		}
		IWorkbenchPage page = window.getActivePage();
		IEditorPart editor = (page == null) ? null : page.getActiveEditor();
		return (editor == null) ? null : Adapters.adapt(editor.getEditorInput(), IResource.class);
	}
}
