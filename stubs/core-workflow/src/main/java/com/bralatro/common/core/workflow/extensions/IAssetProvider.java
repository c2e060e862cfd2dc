// Stand-in for the core workflow plug-in's extension interface, written from its callers.
package com.bralatro.common.core.workflow.extensions;

/**
 * Contributed to the extension point assetProvider: marks a product that supplies workflow assets.
 */
public interface IAssetProvider {
}
