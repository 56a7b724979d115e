/*
 * A FrameLayout that shows a ViewPager with a PageIndicator overlaid at the bottom and moves to
 * the next page on a timer. setAdapter does the wiring: it adds both children, registers this view
 * as the page listener and posts the first roll. rollRunnable reposts itself every rollInterval
 * while scrollState is idle or dragging, and onPageScrollStateChanged keeps scrollState current
 * while switching the custom scroller between a fast and a slow duration. removeRollMessage and
 * restoreRollMessage pause and resume the loop, and the raw page position survives instance-state
 * save and restore.
 */
package cn.cydatix.online.smsapi.app.banner;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.cydatix.online.util.DisplayUtil;

public class BannerViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {
  private boolean autoRolling = true;
  private ViewPagerAdapter adapter;
  private PageIndicator indicator;
  private int rollInterval = 6000;
  private boolean rollPaused = false; // 标记roll是否停顿

  /**
   * Only ever holds 0 or 1, the values of SCROLL_STATE_IDLE and SCROLL_STATE_DRAGGING, because
   * onPageScrollStateChanged ignores settling.
   */
  private int scrollState;
  /**
   * The raw pager position, not reduced by the item count; 0 until a page is selected.
   */
  private int currentPosition;
  private ViewPagerScroller scroller;
  private ViewPager viewPager;
  /**
   * 85dp converted to pixels, used as the pager's layout height.
   */
  private int height;

  private Runnable rollRunnable = new Runnable() {
    @Override
    public void run() {
      if (scrollState == ViewPager.SCROLL_STATE_IDLE) { // 仅在空闲状态下才滚动
        // The adapter reports Integer.MAX_VALUE pages, so raw positions keep growing and are
        // mapped onto items by modulo.
        viewPager.setCurrentItem(viewPager.getCurrentItem() == Integer.MAX_VALUE ? 0 : viewPager.getCurrentItem() + 1, true);
      } else if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
        // 什么都不做
      } else {
        return; // 其它状态不加消息
      }
      // During a drag the move is skipped but the runnable still reposts, so rolling continues
      // once the drag ends.
      postDelayed(rollRunnable, rollInterval);
    }
  };

  public BannerViewPager(Context context) {
    this(context, null);
  }

  public BannerViewPager(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void updateIndicator(int currentPosition, int offsetPosition) {
    // Example: raw position 7 with 3 items lights dot 1. The adapter must hold at least one item,
    // or the modulo divides by zero.
    indicator.updatePosition(currentPosition % adapter.getItemCount(), offsetPosition);
  }

  private void init(Context context) {
    height = DisplayUtil.dpToPx(context, 85);
    this.viewPager = new ViewPager(context);
    ViewPager.LayoutParams pagerParams = new ViewPager.LayoutParams();
    pagerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    pagerParams.height = height;
    this.viewPager.setLayoutParams(pagerParams);
    this.scroller = new ViewPagerScroller(context);
    // Replacing the pager's scroller is what lets onPageScrollStateChanged change how long a page
    // change animates.
    this.scroller.attachToPager(viewPager);

    indicator = new PageIndicator(context);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    lp.bottomMargin = 5;
    // Neither view is added here; the frame stays empty until setAdapter.
    indicator.setLayoutParams(lp);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, height);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Settling and repeated states are ignored, so the duration changes only on entering dragging
    // or idle.
    if (scrollState == state || state == ViewPager.SCROLL_STATE_SETTLING) {
      return;
    }
    if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 进入拖拽状态，加快滚动
      scrollState = 1;
      this.scroller.setDuration(500);
    } else if (state == ViewPager.SCROLL_STATE_IDLE) { // 回到空闲状态，恢复滚动，设置慢一点的速度
      scrollState = 0;
      this.scroller.setDuration(1200);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int pagePosition) {
    this.currentPosition = pagePosition;
    // The offset is always 0 and onPageScrolled is empty, so the dot jumps once per selected page
    // instead of following the finger.
    updateIndicator(pagePosition, 0);
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    this.viewPager.setCurrentItem(savedState.position);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable parcelable = super.onSaveInstanceState();
    SavedState ss = new SavedState(parcelable);
    // Stores the raw position, which maps back to the same item after restore.
    ss.position = this.currentPosition;
    return ss;
  }

  /**
   * 暂停滚动。通常和restoreRollMessage成对使用
   */
  public void removeRollMessage() {
    if (!autoRolling) {
      return;
    }
    // When auto rolling is off this method returns early, rollPaused stays false, and
    // restoreRollMessage then does nothing too.
    this.removeCallbacks(rollRunnable);
    rollPaused = true;
  }

  /**
   * 恢复滚动。通常和removeRollMessage成对使用
   */
  public void restoreRollMessage() {
    if (!rollPaused) {
      return;
    }
    // Resumes after a full interval rather than moving at once; the rollPaused check prevents a
    // second post running alongside the first.
    this.postDelayed(rollRunnable, rollInterval);
    rollPaused = false;
  }

  public void setAdapter(ViewPagerAdapter adapter) {
    // Meant to be called once: adding the same pager and indicator a second time throws
    // IllegalStateException, as Android does for a child that already has a parent.
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(this);
    this.adapter = adapter;
    this.addView(viewPager);
    this.addView(indicator);
    if (autoRolling) {
      // autoRolling is read here, so setAutoRolling must be called before setAdapter to stop the
      // first post.
      this.postDelayed(rollRunnable, rollInterval);
    }
  }

  /**
   * 设置是否自动滚动 true:自动滚动 false:不自动滚动 默认true
   */
  public void setAutoRolling(boolean autoRolling) {
    this.autoRolling = autoRolling;
  }

  /**
   * 设置自动滚动时间 默认6秒
   *
   * @param rollInterval 时间：毫秒
   */
  public void setAutoRollingTime(int rollInterval) {
    // rollInterval is read at each repost, so a new value applies from the next scheduled move.
    this.rollInterval = rollInterval;
  }

  public void setIndicatorProperty(int count) {
    // The dot count is not taken from the adapter; pass the item count so the dots match the
    // modulo positions.
    indicator.setCount(count);
  }

  public void setIndicatorProperty(int count, int radius, int padding) {
    indicator.configure(count, radius, padding);
  }

  static class SavedState extends BaseSavedState {
    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      @Override
      public BannerViewPager.SavedState createFromParcel(Parcel source) {
        return new BannerViewPager.SavedState(source);
      }

      @Override
      public BannerViewPager.SavedState[] newArray(int size) {
        return new BannerViewPager.SavedState[size];
      }
    };
    /**
     * The raw pager position; it is written after the superclass state and read back in the same
     * order.
     */
    int position;

    public SavedState(Parcel source) {
      super(source);
      this.position = source.readInt();
    }

    public SavedState(Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(this.position);
    }
  }
}
