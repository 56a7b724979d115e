package cn.melvera.xin;

import android.app.Activity;

public class ComposeSmsActivity extends Activity {
    //编写短信的Activity
}
