/*
 * Reports whether any extension registry namespace, lowercased, contains the given text; the
 * argument itself is not lowercased.
 */
package com.bralatro.common.ui.workflow.util;

import org.eclipse.core.runtime.Platform;

public class WorkflowUtil {

	public static boolean isTypeAvailable(String type) {
		String[] bundles = Platform.getExtensionRegistry().getNamespaces();
		for (String bundle : bundles) {
			if (bundle.toLowerCase().contains(type)) {
				return true;
			}
		}
		return false;
	}
}
