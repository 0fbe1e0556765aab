package app.pager;

/**
 * One entry of PagerView.getViewPageItemInfos: a page of the laid-out window that holds a rect.
 * The pager reads the rect's scale and depth while building it but keeps none of them, so an entry
 * carries no values.
 */
public class ViewPageItemInfo {
}
