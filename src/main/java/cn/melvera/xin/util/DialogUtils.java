package cn.melvera.xin.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** Shows a view in a plain dialog without a title (the share card preview). */
public class DialogUtils {

    public static void showDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
    }
}
