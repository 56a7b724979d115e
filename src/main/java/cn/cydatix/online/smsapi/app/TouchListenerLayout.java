package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchListenerLayout extends LinearLayout {

    private TouchListener touchListener;

    public TouchListenerLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != touchListener && MotionEvent.ACTION_DOWN == ev.getAction()) {
            touchListener.onTouch();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public interface TouchListener {
        void onTouch();
    }
}
