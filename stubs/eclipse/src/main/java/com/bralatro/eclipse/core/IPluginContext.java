// Stand-in for the maker's plug-in context interface (com.bralatro.eclipse.core), written from its callers.
package com.bralatro.eclipse.core;

/**
 * What a plug-in tells the shared utilities about itself.
 */
public interface IPluginContext {

	/** The plug-in's display name, used as dialog title. */
	String getName();

	/** The plug-in's bundle id. */
	String getId();

	/** Writes an error to the plug-in's log. */
	void logError(String msg, Throwable t);
}
