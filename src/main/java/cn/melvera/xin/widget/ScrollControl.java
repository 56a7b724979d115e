package cn.melvera.xin.widget;

/**
 * The interface to propagate scrolling activity
 */
public interface ScrollControl {

	/**
	 * False stops scrolling; true allows it again.
	 */
	void setScrollEnable(boolean scrollable);
}
