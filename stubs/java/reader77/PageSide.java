// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader77;

/** Column of a page: the left one, or the right one in two-column layout. */
public enum PageSide { Left, Right }
