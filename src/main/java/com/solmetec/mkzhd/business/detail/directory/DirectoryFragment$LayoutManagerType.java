/*
 * Three layout modes a directory list can use: grid, linear, text.
 */
package com.solmetec.mkzhd.business.detail.directory;

public enum DirectoryFragment$LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
        TEXT_LAYOUT_MANAGER
    }
