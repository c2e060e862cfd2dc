// Stand-in for the core workflow plug-in's extension interface, written from its callers.
package com.bralatro.common.core.workflow.extensions;

import java.util.ResourceBundle;

/**
 * Contributed to the extension point resourceBundleProvider: replaces the UI plug-in's messages.
 */
public interface IResourceBundleProvider {

	ResourceBundle getResourceBundle();
}
