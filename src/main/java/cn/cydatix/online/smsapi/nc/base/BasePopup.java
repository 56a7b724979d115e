/*
 * Base for a card's popup-capable content. The constructor loads the animation config and lets the
 * subclass prepare through buildContent(). It then wraps the view from createView() in a vertical
 * LinearLayout with a minimum height taken from config. setPopup() later moves that same view into
 * a ScrollView inside the container, and does so only once. getView() always returns the outer
 * container, so callers keep one root View in both modes.
 */
package cn.cydatix.online.smsapi.nc.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.cydatix.online.smsapi.interfaces.Popup;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;

public abstract class BasePopup implements Popup, CardContent {
    protected Context context;
    protected View content;
    protected CardPresenter presenter;
    protected boolean popupAttached;
    protected LinearLayout container;
    protected AnimConfig config;
    public BasePopup(Context context, CardPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        popupAttached = false;
        config = (AnimConfig) ConfigLoader.load(context, 0);
        // Runs before container and content exist and before subclass field initializers run, so
        // overrides must not rely on them.
        buildContent();
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        content = createView();

        content.setMinimumHeight(config.minHeight);

        container.addView(content);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public final boolean setPopup() {
        // The flag makes repeat calls return true without nesting another ScrollView; inside this
        // block the local container is the new inner layout and this.container is the outer root.
        if(!popupAttached){

            // Move the content into a scrollable container
            ScrollView sv = new ScrollView(context);
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            sv.addView(container);

            this.container.removeView(content);
            container.addView(content);
            this.container.addView(sv);

            popupAttached = true;
        }
        return true;
    }

    @Override
    public void refresh() {
    }

    protected abstract void buildContent();
}
