/*
 * Shows a title-less dialog whose content is inflated from a caller-supplied layout resource,
 * which must contain TextViews with the ids tv_negative and tv_positive. Each non-null callback is
 * wired to its button through a private listener that first dismisses the dialog and then notifies
 * the callback. A button whose callback is null gets no click listener here.
 */
package cn.melvera.xin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.melvera.xin.R;

/**
 * <p>Description: 自定义对话框(可带确定和取消按钮)<p>
 */
public class ChoiceDialog extends Dialog {
	
	private Context context;//上下文对象

	private TextView negativeButton;//取消按钮
	
	private TextView positiveButton;//确定按钮

	/**
	 * Description: 构造dialog
	 * @param context
	 * @param layoutResId
	 * @param positiveCallback
	 * @param negativeCallback
	 */
	public ChoiceDialog(Context context,int layoutResId, PositiveCallback positiveCallback, NegativeCallback negativeCallback) {
		super(context);
		this.context = context;
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the inflation and content assignment below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(layoutResId, null);
		setContentView(view);
		// If the layout lacks either id, findViewById returns null and the matching
		// setOnClickListener below throws as soon as that callback is non-null.
		negativeButton = (TextView) view.findViewById(R.id.tv_negative);
		positiveButton = (TextView) view.findViewById(R.id.tv_positive);
		if (positiveCallback != null) {
			positiveButton.setOnClickListener(new PositiveClickListener(positiveCallback));
		}
		if (negativeCallback != null) {
			negativeButton.setOnClickListener(new NegativeClickListener(negativeCallback));
		}
	}

	/**
	 * Description: 将对话框窗口居中
	 * @param offSetX
	 * @param offSetY
	 * @param width
	 * @param height
	 */
	public void centerWindow(int offSetX,int offSetY,int width,int height){
		Window window = getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes();   
	    // Only the gravity is changed: the attributes object is read and written back as it was.
	    window.setGravity(Gravity.CENTER);//设置布局的位置  
	    window.setAttributes(lp); 
	}

	private class NegativeClickListener implements android.view.View.OnClickListener {

		public NegativeClickListener(NegativeCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onClick(View v) {
			// Dismissing first means the callback runs with this dialog already closing, so it can
			// safely open another dialog.
			dismiss();
			callback.onNegativeClick();
		}

		NegativeCallback callback;
	}

	private class PositiveClickListener implements android.view.View.OnClickListener {

		public PositiveClickListener(PositiveCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onClick(View v) {
			dismiss();
			callback.onPositiveClick();
		}

		PositiveCallback callback;
	}

	public interface PositiveCallback {
		void onPositiveClick();
	}

	public interface NegativeCallback {
		void onNegativeClick();
	}

}
