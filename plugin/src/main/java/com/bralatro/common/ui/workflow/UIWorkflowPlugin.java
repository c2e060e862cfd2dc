package com.bralatro.common.ui.workflow;

import com.bralatro.common.core.workflow.extensions.IAssetProvider;
import com.bralatro.common.core.workflow.extensions.IPreferenceStoreProvider;
import com.bralatro.common.core.workflow.extensions.IResourceBundleProvider;
import com.bralatro.common.ui.workflow.jobs.WorkflowJobConstants;
import com.bralatro.common.ui.workflow.preferences.WorkflowPreferenceConstants;
import com.bralatro.eclipse.core.IPluginContext;
import com.bralatro.eclipse.core.util.PluginUtils;
import com.bralatro.eclipse.ui.dialogs.MultilineMessageDialog;
import com.bralatro.jump.jdm.service.client.AdaptationClientException;
import com.bralatro.jump.jdm.service.client.AdaptationClientService;
import com.bralatro.jump.jdm.service.client.AdaptationUserDTO;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public class UIWorkflowPlugin extends AbstractUIPlugin implements IPluginContext {

    //  Static
    //
    private static final String FALLBACK_BUNDLE_NAME = "com.bralatro.common.ui.workflow.messages";
    private static final String RESOURCE_EXTENSION_ID = "com.bralatro.common.core.workflow.resourceBundleProvider";
    private static final String PREFERENCE_EXTENSION_ID = "com.bralatro.common.core.workflow.preferenceStoreProvider";
    private static final String ASSET_PROVIDER_EXTENSION_ID = "com.bralatro.common.core.workflow.assetProvider";

    private static UIWorkflowPlugin plugin;

    //  Instance
    private ResourceBundle _resourceBundle;
    private ResourceBundle _fallbackResourceBundle;
    private ImageRegistry _images;

    /**
     * The constructor.
     */
    public UIWorkflowPlugin() {
        super();
        plugin = this;

        // Force default bundle to JUMMP; this is the fallback if 
        // project does not implement the extension.
        try {
            _fallbackResourceBundle =
                ResourceBundle.getBundle(FALLBACK_BUNDLE_NAME);
        } catch (MissingResourceException e) {
            _fallbackResourceBundle = null;
        }

        // Check if there is an external bundle defined in the extension
        try {
            _resourceBundle = getResourceBundleFromExtension();
        } catch (MissingResourceException e) {
            _resourceBundle = null;
        }

        // Set default workflow preference, this way it will acquire it 
        // from localized messages
        getPreferenceStore().setDefault(WorkflowPreferenceConstants.PREF_WORKFLOW_SERVICE_URL,
                                        getResourceString("workflow.service.uri.preference.default"));

    }

    /**
     * Loads the UI workflow resource bundle form the underlying project
     * implementing it as an extension; returs <code>null</code>
     * if no extension was found.
     *
     * @return
     */
    private ResourceBundle getResourceBundleFromExtension() throws MissingResourceException {

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(RESOURCE_EXTENSION_ID);
        if (point == null)
            return null;

        IExtension[] extensions = point.getExtensions();
        for (int i = extensions.length - 1; i >= 0; i--) {
            IExtension extension = extensions[i];
            if (RESOURCE_EXTENSION_ID.equals(extension.getExtensionPointUniqueIdentifier())) {
                IConfigurationElement[] elements = extension.getConfigurationElements();
                if (elements.length > 0) {
                    try {
                        IResourceBundleProvider rbProvider =
                            (IResourceBundleProvider) elements[0].createExecutableExtension("class");
                        return rbProvider.getResourceBundle();
                    } catch (CoreException e) {
                        return null;
                    }

                }
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#getPreferenceStore()
     */
    public IPreferenceStore getPreferenceStore() {
        IPreferenceStoreProvider preferenceStoreProvider = getPreferenceStoreProvider();
        if (preferenceStoreProvider != null)
            return preferenceStoreProvider.getPreferenceStore();
        else
            return super.getPreferenceStore();
    }

    private IPreferenceStoreProvider getPreferenceStoreProvider() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(PREFERENCE_EXTENSION_ID);
        if (point == null)
            return null;

        IExtension[] extensions = point.getExtensions();
        for (int i = extensions.length - 1; i >= 0; i--) {
            IExtension extension = extensions[i];
            if (PREFERENCE_EXTENSION_ID.equals(extension.getExtensionPointUniqueIdentifier())) {
                IConfigurationElement[] elements = extension.getConfigurationElements();
                if (elements.length > 0) {
                    try {
                        return (IPreferenceStoreProvider) elements[0].createExecutableExtension("class");
                    } catch (CoreException e) {
                        getLog().log(e.getStatus());
                        return null;
                    }

                }
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {

        super.start(context);

        IProgressService manager = PlatformUI.getWorkbench().getProgressService();
        manager.registerIconForFamily(UIWorkflowPlugin.getImageDescriptor("taskview"),
                                      WorkflowJobConstants.WORKFLOW_JOB_FAMILY);

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static UIWorkflowPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     * 
     * @param key
     * @return Resource string for the given key
     */
    public static String getResourceString(String key) {
        try {
            if (getDefault().getResourceBundle() != null)
                return getDefault().getResourceBundle().getString(key);
            else if (getDefault().getFallbackResourceBundle() != null)
                return getDefault().getFallbackResourceBundle().getString(key);
            else
                return key;
        } catch (MissingResourceException e) {
            try {
                return getDefault().getFallbackResourceBundle() != null ?
                       getDefault().getFallbackResourceBundle().getString(key) : key;
            } catch (MissingResourceException mre) {
                return key;
            }
        }
    }

    /**
     * Returns the formatted string from the plugin's resource bundle,
     * or 'key' if not found.
     * 
     * @param key
     * @param Object to format into string
     * @return Resource string for the given key formatted with param
     */
    public static String getResourceString(String key, Object parm) {
        return getResourceString(key, new Object[] { parm });
    }

    /**
     * Returns the formatted string from the plugin's resource bundle,
     * or 'key' if not found.
     * 
     * @param key
     * @param Object[] to format into string
     * @return Resource string for the given key formatted with param
     */
    public static String getResourceString(String key, Object[] parms) {
        try {
            if (getDefault().getResourceBundle() != null)
                return MessageFormat.format(getDefault().getResourceBundle().getString(key),
                                            parms);
            else if (getDefault().getFallbackResourceBundle() != null)
                return MessageFormat.format(getDefault().getFallbackResourceBundle().getString(key),
                                            parms);
            else
                return key;
        } catch (MissingResourceException e) {
            try {
                return getDefault().getFallbackResourceBundle() != null ?
                       MessageFormat.format(getDefault().getFallbackResourceBundle().getString(key),
                                            parms) : key;
            } catch (MissingResourceException mre) {
                return key;
            }
        }
    }

    /*
     * Returns the fallback resource bundle for this plugin
     * 
     * @return com.bralatro.common.ui.workflow.messages
     */

    public ResourceBundle getFallbackResourceBundle() {

        return _fallbackResourceBundle;
    }

    /*
     * Returns the resource bundle for this plugin
     * 
     * @return Custom localized messages if implemented on target project, otherwise <code>null</code>
     */
    public ResourceBundle getResourceBundle() {
        return _resourceBundle;
    }

    /*
     * (non-Javadoc)
     * @see com.bralatro.eclipse.core.IPluginContext#getName()
     */
    public String getName() {
        Dictionary dict = getDefault().getBundle().getHeaders();
        return (String) dict.get(Constants.BUNDLE_NAME);
    }

    /*
     * (non-Javadoc)
     * @see com.bralatro.eclipse.core.IPluginContext#getId()
     */
    public String getId() {
        return getDefault().getBundle().getSymbolicName();
    }

    /*
     * (non-Javadoc)
     * @see com.bralatro.eclipse.core.IPluginContext#logError(java.lang.String, java.lang.Throwable)
     */
    public void logError(String msg,
                         Throwable t) {
        getDefault().getLog().log(new Status(IStatus.ERROR, getId(), 0, msg, t));
    }

    /**
     * Returns an authenticated AdaptationClientService with the current preferences
     * 
     * @return The AdaptationClientService
     * @throw Exception If any error occurs
     * 
     */
    public AdaptationClientService getAdaptationClientService() throws Exception {

        //  Create a default HttpClient
        final HttpClient httpClient = new HttpClient();           
        
        //  Tell the HttpClient to allow for preemptive authentication,
        //  this makes for efficient requests if we know
        //  that everyone needs to authenticate.
        httpClient.getParams().setAuthenticationPreemptive(true);

        //  Configure the credentials from the preferences.
        final Credentials credentials =
            new UsernamePasswordCredentials(getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_USERNAME),
                                            getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_PASSWORD));

        //  Tell the 'httpClient' about the credentials, it has so 
        //  far been configured to be preemptive and so will automatically 
        //  send the credentials to any domain
        //  Note: A more strict setting would explicitly define a host
        //  and port those credentials would be used for.
        httpClient.getState().setCredentials(AuthScope.ANY, credentials);

        //configure the proxy information, if required
        final boolean proxyOn = getDefault().getPreferenceStore().getBoolean(WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_ON);
        final String hostname = getDefault().getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_HOST);
        final String portString = getDefault().getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_PROXY_PORT);

        //only configure the proxy if requested and it exists
        if (proxyOn && StringUtils.isNotEmpty(hostname) &&
            StringUtils.isNotEmpty(portString)) {
            httpClient.getHostConfiguration().setProxy(hostname,
                                                       Integer.parseInt(portString));
        }

        //Then attach the HttpClient to a Spring RequestExecutor
        final CommonsHttpInvokerRequestExecutor requestExecutor =
            new CommonsHttpInvokerRequestExecutor(httpClient);

        //  With everything prepared, it is time to start the Factory,
        //  so we start by creating the bean.
        final HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
        
        factory.setServiceUrl(getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_SERVICE_URL));
        factory.setServiceInterface(AdaptationClientService.class);
        factory.setHttpInvokerRequestExecutor(requestExecutor);
        factory.afterPropertiesSet();

        //Configure the proxy bean to the authenticated service
        AdaptationClientService service = (AdaptationClientService) factory.getObject();

        //Authenticate; the service is only returned if a user came back
        AdaptationUserDTO user = service.authenticate(getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_USERNAME),
                                                      getPreferenceStore().getString(WorkflowPreferenceConstants.PREF_WORKFLOW_PASSWORD));
        if (user != null) {
            return service;
        }

        return null;
    }

    /**
     * Show the exception; if the cause is an AdaptationClientException, collect all exception messages;
     * translate the messages to the bundle if are workflow messages, show in a modal dialog
     * 
     * @param shell The shell for the dialog
     * @param message Initial message, eg "Could not login"
     * @param t The exception
     * 
     */
    public static void showException(Shell shell,
                                     final String message,
                                     Throwable t) {
        if (t instanceof InvocationTargetException) {
            Throwable wsException = ((InvocationTargetException) t).getCause();
            if (wsException instanceof AdaptationClientException) {
                Collection messages = ((AdaptationClientException) wsException).getMessages();
                if (messages != null && messages.size() > 0) {
                    MultilineMessageDialog.open(shell, UIWorkflowPlugin.getDefault().getName(),
                                                message, getWorkflowMessages(messages),
                                                MessageDialog.ERROR, true);
                    return;
                }
            }
        }

        PluginUtils.showException(UIWorkflowPlugin.getDefault(), shell, message, "?",
                                  t);
    }

    private static Collection getWorkflowMessages(Collection messages) {
        if (messages == null)
            return null;

        ArrayList msgs = new ArrayList(messages.size() + 1);

        String errorName;
        for (Iterator iter = messages.iterator(); iter.hasNext();) {
            Object o = iter.next();
            if (o == null)
                continue;

            if (o instanceof String[]) {
                String[] parms = (String[]) o;

                errorName =
                    getResourceString("view.WorkflowTaskView.workflow.errorName." +
                                      parms[0]);

                if (parms.length > 1 && parms[1] != null) {
                    String[] extraParms = getExtraWorkflowMessageParms(parms);
                    String errorMessage =
                        getResourceString("view.WorkflowTaskView.workflow.errorMessage." +
                                          parms[1], extraParms);

                    msgs.add(getResourceString("formatErrorCause", new Object[] { errorName, errorMessage }));
                } else if (parms.length > 0 && parms[0] != null) {
                    msgs.add(errorName);
                }
            } else {
                msgs.add(o);
            }
        }
        return msgs;
    }

    private static String[] getExtraWorkflowMessageParms(String[] message) {
        if (message == null || message.length < 3)
            return null;
        String[] ret = new String[message.length - 2];
        System.arraycopy(message, 2, ret, 0, message.length - 2);
        return ret;
    }

    /*
     * IMAGE DESCRIPTORS
     * 
     * We use a local registry for caching images. 
     */

    /**
     * Cache the plugin images; this is done on the first image lookup
     */
    private void cacheImages() {
        //  Ensure that this is running in the correct thread.
        getStandardDisplay().syncExec(new Runnable() {
                public void run() {
                    _images = new ImageRegistry();
                    cacheImage("taskview");
                    cacheImage("refresh");
                    cacheImage("start");
                    cacheImage("complete");
                    cacheImage("update");
                    cacheImage("assign");
                    cacheImage("effort");
                    cacheImage("details");
                    cacheImage("lowpriority");
                    cacheImage("highpriority");
                    cacheImage("channel");
                    cacheImage("device");
                    cacheImage("filter");
                    cacheImage("ringtone");
                    cacheImage("wallpaper");
                    cacheImage("screensaver");
                    cacheImage("video");
                }
            });
    }

    private void cacheImage(String key) {
        final URL imageURL =
            getDefault().getBundle().getEntry("/icons/" + key + ".gif");

        _images.put(key, ImageDescriptor.createFromURL(imageURL));

    }

    /**
     * Returns the image descriptor registered with the given key.
     *
     * @param key the image key
     * @return the image descriptor
     */

    public static ImageDescriptor getImageDescriptor(String key) {

        if (getDefault()._images == null)
            getDefault().cacheImages();

        // Delegate to local cache
        return getDefault()._images.getDescriptor(key);

    }

    /**
     * Returns an image (SWT) registered with the given key.
     * <p>
     * This plugin class maintains a cache of images keyed with the
     * image's name. Clients should not dispose of the image.
     * </p>
     * 
     * @param key
     * @return Image registered with the given key
     */

    public static Image getImage(String key) {

        if (getDefault()._images == null)
            getDefault().cacheImages();

        // Delegate to local cache
        return getDefault()._images.get(key);
    }

    /**
     * Helper method to return the standard Display
     * to be used: the current display, or the
     * default display if there is none.
     */
    public static Display getStandardDisplay() {
        Display display = Display.getCurrent();
        if (display == null) {
            display = Display.getDefault();
        }
        return display;
    }

    /**
     * Returns the asset provider registered through the extension point.
     * 
     * @return The IAssetProvider, <code>null</code> if not implemented
     * @throws CoreException
     */
    public static IAssetProvider getWorkflowAssetProviderExtension() throws CoreException {
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint point = reg.getExtensionPoint(ASSET_PROVIDER_EXTENSION_ID);
        if (point == null)
            return null;

        IExtension[] extensions = point.getExtensions();
        for (int i = extensions.length - 1; i >= 0; i--) {
            IExtension extension = extensions[i];
            if (ASSET_PROVIDER_EXTENSION_ID.equals(extension.getExtensionPointUniqueIdentifier())) {
                IConfigurationElement[] elements = extension.getConfigurationElements();
                if (elements.length > 0) {
                    return (IAssetProvider) elements[0].createExecutableExtension("class");
                }
            }
        }
        return null;

    }

}
