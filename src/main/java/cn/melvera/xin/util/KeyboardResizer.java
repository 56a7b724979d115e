/*
 * Resizes the activity's content view so the soft keyboard does not cover it, and restores the
 * view once the keyboard is gone. assistWindow creates an instance, and the constructor registers
 * a global layout listener on the first child of the window's content frame. On each layout pass
 * the listener compares the visible display frame height with the height from the last pass. When
 * the height has changed, it rewrites the child's layout height and requests a new layout. The
 * first pass records the unadjusted height, which is used later to restore the view.
 */
package cn.melvera.xin.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

public class KeyboardResizer {
    private int statusBarHeight;
    private int lastVisibleHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Cleared after the first layout pass, so fullHeight is taken before any keyboard adjustment
     * has changed the view's height.
     */
    private boolean firstLayout = true;
    private int fullHeight;

    private KeyboardResizer(Window window) {
        FrameLayout parent = (FrameLayout) window.findViewById(android.R.id.content);
        contentView = parent.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    // 记录下全屏高度
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();// 获取当前页面的布局参数

        statusBarHeight = StatusBarUtil.getStatusBarHeight(window.getContext());// 获取——状态bar的高度

    }

    private void adjustHeight() {
        int currentVisibleHeight = getVisibleHeight();
        // The requestLayout below fires this listener again; since the visible height is unchanged
        // by then, this check turns that second call into a no-op.
        if (currentVisibleHeight != lastVisibleHeight) {
            int fullScreenHeight = contentView.getRootView().getHeight();// 获取到根布局的高度
            // Example: with a root height of 2000 and a visible height of 1200, the difference is
            // 800, which is above 500, so the keyboard counts as shown; with a visible height of
            // 1900, the difference is 100, so the view is restored.
            int heightDifference = fullScreenHeight - currentVisibleHeight;// 计算出的高度之间的差异就是键盘的高度
            // 如果高度差超过整体的1/4，我们判断键盘已弹出
            if (heightDifference > fullScreenHeight / 4) {
                // On API 19 and up the status bar height is added back, e.g. 2000 - 800 + 60 =
                // 1260.
                if (Build.VERSION.SDK_INT >= 19) {
                    // 布局高度 = 根布局总高度 - 键盘高度 + StatusBar高度
                    contentParams.height = fullScreenHeight - heightDifference + statusBarHeight;
                } else {
                    contentParams.height = fullScreenHeight - heightDifference;
                }
            } else {
                // 恢复原样，满屏显示
                contentParams.height = fullHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The frame's top can sit below the status bar, so this is the usable height rather than
        // the screen height.
        return r.bottom - r.top;// 可见区域的高度
    }

    public static void assistWindow(Window window) {
        // 键盘弹出时调整布局高度，避免输入法遮挡
        new KeyboardResizer(window);
    }
}
