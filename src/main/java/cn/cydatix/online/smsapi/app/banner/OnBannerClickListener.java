package cn.cydatix.online.smsapi.app.banner;

import android.view.View;

public interface OnBannerClickListener {
    void onBannerClick(View view, int position);
}
