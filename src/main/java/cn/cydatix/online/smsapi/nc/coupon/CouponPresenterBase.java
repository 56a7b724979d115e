/*
 * Ties the card presenter base to CouponView and declares ExpandCollapseLayout.ExpandListener,
 * which CouponLayout.createView casts the presenter to.
 */
package cn.cydatix.online.smsapi.nc.coupon;

import android.content.Context;

import cn.cydatix.online.smsapi.nc.base.CardPresenter;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;

public abstract class CouponPresenterBase extends CardPresenter<CouponView>
		implements ExpandCollapseLayout.ExpandListener{

	public CouponPresenterBase(Context context) {
		super(context);
	}
	

	
}
