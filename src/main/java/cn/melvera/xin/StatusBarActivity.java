/*
 * Base activity that, once attached to a window, applies keyboard resizing and status-bar styling
 * through utility calls, and at creation chooses its action-bar handling by API level.
 */
package cn.melvera.xin;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import cn.melvera.xin.util.KeyboardResizer;
import cn.melvera.xin.util.StatusBarUtil;

public class StatusBarActivity extends AppCompatActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        KeyboardResizer.assistWindow(getWindow());
        StatusBarUtil.setTranslucentStatus(getWindow());
        StatusBarUtil.setDarkStatusBar(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 23 works on the existing action bar; other levels switch to a no-action-bar theme
        if (Build.VERSION.SDK_INT == 23) {
            ActionBar ab = getSupportActionBar();
            // getSupportActionBar can return null when the theme provides no action bar, so the
            // check guards the hide call.
            if (ab != null) {
                ab.hide();
            }
        } else {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar_Ex);
        }
    }
}
