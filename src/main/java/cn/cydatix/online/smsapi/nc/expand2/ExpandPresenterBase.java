/*
 * Ties the card presenter base to ExpandView and declares ExpandCollapseLayout.ExpandListener,
 * which ExpandLayout.createView casts the presenter to.
 */
package cn.cydatix.online.smsapi.nc.expand2;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;

public abstract class ExpandPresenterBase extends CardPresenter<ExpandView> implements ExpandCollapseLayout.ExpandListener{

	public ExpandPresenterBase(Context context) {
		super(context);
	}
	
	
}
