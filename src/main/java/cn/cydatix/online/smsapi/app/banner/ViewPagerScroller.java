package cn.cydatix.online.smsapi.app.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller with a settable fixed duration, 1800 ms by default.
 */
public class ViewPagerScroller extends Scroller {
  private int duration = 1800;

  public ViewPagerScroller(Context context) {
    super(context);
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  /**
   * Sets the pager's field "mScroller" to this instance by reflection. If that fails, the error is
   * only printed and the pager is left unchanged.
   */
  public void attachToPager(ViewPager viewPager) {
    try {
      Field mScroller = ViewPager.class.getDeclaredField("mScroller");
      mScroller.setAccessible(true);
      mScroller.set(viewPager, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy) {
    super.startScroll(startX, startY, dx, dy, this.duration);
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    // Both overloads ignore the caller's duration and use this.duration.
    super.startScroll(startX, startY, dx, dy, this.duration);
  }
}
