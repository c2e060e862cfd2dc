/*
 * Fetches the tasks matching a filter from the adaptation client service in a background job, then
 * hands the list to a workflow task view on the UI thread. The job belongs to the workflow job
 * family, so family-wide job operations include it. Cancellation is checked before and after the
 * service call. Any other failure clears the view and returns an error status that carries the
 * exception.
 */
package com.bralatro.common.ui.workflow.jobs;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.common.ui.workflow.views.AbstractWorkflowTaskView;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;
import com.bralatro.jump.jdm.service.client.AdaptationTaskFilter;
import com.bralatro.jump.jdm.service.client.AdaptationTaskLightDTO;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RefreshTasksJob extends Job {

    private AbstractWorkflowTaskView _view;
    private AdaptationTaskFilter _filter;
    
    public RefreshTasksJob(AbstractWorkflowTaskView view, AdaptationTaskFilter filter) {
        super(UIWorkflowPlugin.getResourceString("job.refresh.name"));
        // DECORATE is the lowest standard job priority, so this refresh yields to other scheduled
        // work.
        setPriority(Job.DECORATE);
        
        this._view = view;
        this._filter = filter;
   }
 
    @Override
    public boolean belongsTo(Object family) {
        return WorkflowJobConstants.WORKFLOW_JOB_FAMILY.equals(family);
    }
 
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
           
            // Set total number of work units
            monitor.beginTask("", IProgressMonitor.UNKNOWN);
            
            // Check for cancellation
            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }
            
         
            AdaptationClientService service = UIWorkflowPlugin.getDefault().getAdaptationClientService();
            // This call runs on the job's worker thread, so it does not block the UI while the
            // service responds.
            final List<AdaptationTaskLightDTO> tasks = service.getAdaptationTasks(_filter);

            // Check for cancellation
            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }
            
            // Set the updated list of tasks.
            _view.getSite().getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    _view.setContent(tasks);
                }
            });

 
            return Status.OK_STATUS;
        } catch (InterruptedException e) {
            return Status.CANCEL_STATUS;
        } catch (Throwable t) {
            // A failure seen after cancellation is reported as a cancel, not an error, and leaves
            // the view as it was.
            if (monitor.isCanceled()) return Status.CANCEL_STATUS;
          
            resetViewAsync();
            
            return new Status(Status.ERROR, UIWorkflowPlugin.getDefault().getId(), 0,
                    UIWorkflowPlugin.getResourceString("job.refresh.error"),
                    t);
        } finally {
 
            // Mark task as completed
            monitor.done();
        }
    }

    /**
     * Posts a null content to the view on the display thread, emptying its task list after a
     * failed refresh.
     */
    private void resetViewAsync() {
        _view.getSite().getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                _view.setContent(null);
            }
        });
    }
}
