// Stand-in for the core workflow plug-in's extension interface, written from its callers.
package com.bralatro.common.core.workflow.extensions;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Contributed to the extension point preferenceStoreProvider: replaces the UI plug-in's preference
 * store.
 */
public interface IPreferenceStoreProvider {

	IPreferenceStore getPreferenceStore();
}
