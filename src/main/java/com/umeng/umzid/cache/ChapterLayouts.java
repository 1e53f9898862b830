/*
 * ChapterAdapter compares against these values to choose item layout, row height and cover.
 */
package com.umeng.umzid.cache;

public class ChapterLayouts {

  public enum LayoutType{ //网格布局、带封面的列表布局、不带封面的列表布局
    GRID_LAYOUT_MANAGER ,
    LINEAR_LAYOUT_MANAGER ,
    TEXT_LAYOUT_MANAGER
  }
}
