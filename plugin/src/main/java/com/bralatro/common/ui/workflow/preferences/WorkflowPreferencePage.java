/*
 * A grid-laid-out preference page for the workflow service URL, user name, password and proxy
 * settings, stored in the plugin's preference store. createFieldEditors builds each editor and
 * adds it to the page, which loads and saves its value under the matching
 * WorkflowPreferenceConstants key. The proxy host and port fields start enabled according to the
 * stored proxy flag. propertyChange then enables or disables them whenever the proxy checkbox
 * changes.
 */
package com.bralatro.common.ui.workflow.preferences;

import com.bralatro.common.ui.workflow.UIWorkflowPlugin;
import com.bralatro.eclipse.ui.preference.PasswordFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class WorkflowPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    StringFieldEditor _workflowUrlField;
    private BooleanFieldEditor _useProxy;
    private StringFieldEditor _proxyHost;
    private StringFieldEditor _proxyPort;
    
    /**
     * GRID lays out each field editor's label and control in aligned columns, and the preference
     * store must be set here, before the editors are created.
     */
    public WorkflowPreferencePage() {
      super(GRID);
      setPreferenceStore(UIWorkflowPlugin.getDefault().getPreferenceStore());
    }

    @Override
    public boolean performOk() {
        return super.performOk();
    }

    @Override
    protected void createFieldEditors() {

        _workflowUrlField = new StringFieldEditor(WorkflowPreferenceConstants.PREF_WORKFLOW_SERVICE_URL,
                UIWorkflowPlugin.getResourceString("preference.label.serviceUrl"), getFieldEditorParent());
        // The URL, user name and password fields all accept an empty value, so the page stays
        // valid when they are left blank.
        _workflowUrlField.setEmptyStringAllowed(true);

        addField(_workflowUrlField);        
        
        StringFieldEditor usernameField = new StringFieldEditor(WorkflowPreferenceConstants.PREF_WORKFLOW_USERNAME, 
                UIWorkflowPlugin.getResourceString("preference.label.username"), getFieldEditorParent());        
        usernameField.setEmptyStringAllowed(true);
        addField(usernameField);
        
        PasswordFieldEditor passwordField = new PasswordFieldEditor(WorkflowPreferenceConstants.PREF_WORKFLOW_PASSWORD, 
                UIWorkflowPlugin.getResourceString("preference.label.password"), getFieldEditorParent());
        passwordField.setEmptyStringAllowed(true);
        addField(passwordField);
        
        _useProxy = new BooleanFieldEditor(WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_ON,
                UIWorkflowPlugin.getResourceString("preference.label.useProxy"), getFieldEditorParent());
        addField(_useProxy);
           
        _proxyHost =  new StringFieldEditor(WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_HOST,
                UIWorkflowPlugin.getResourceString("preference.label.proxyHost"), getFieldEditorParent());
        // The initial state comes from the stored proxy flag, not the checkbox, because the
        // editors have not loaded their values yet at this point.
        _proxyHost.setEnabled(UIWorkflowPlugin.getDefault().getPreferenceStore().getBoolean(WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_ON), 
                              getFieldEditorParent());
        addField(_proxyHost);
        
        _proxyPort =  new StringFieldEditor(WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_PORT,
                UIWorkflowPlugin.getResourceString("preference.label.proxyPort"), getFieldEditorParent());
        _proxyPort.setEnabled(UIWorkflowPlugin.getDefault().getPreferenceStore().getBoolean(WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_ON),
                              getFieldEditorParent());
        addField(_proxyPort);
        
    }

    @Override
    public void init(IWorkbench workbench) {
        
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
      
        Object source = event.getSource();
        
        if (source.equals(_useProxy)) {
            _proxyHost.setEnabled(_useProxy.getBooleanValue(), getFieldEditorParent());
            _proxyPort.setEnabled(_useProxy.getBooleanValue(), getFieldEditorParent());
        }
    }
    
    
}
