package cn.cydatix.online.smsapi.app.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cydatix.online.smsapi.ImageLoader;
import cn.cydatix.online.util.AssetReader;

import java.util.List;

/**
 * Presents the data as an endless strip whose pages repeat the items in order.
 */
public class ViewPagerAdapter extends PagerAdapter {
  private Context mContext;
  private List<BannerItem> mData;
  private OnBannerClickListener mListener;
  private Handler mHandler;
  private Bitmap mDefaultBmp;

  public ViewPagerAdapter(Context context, List<BannerItem> data, OnBannerClickListener listener) {
    mContext = context;
    mData = data;
    mListener = listener;
    mHandler = new Handler(Looper.getMainLooper());
    mDefaultBmp = getDefaultBitmap(mContext);
  }

  private Bitmap getDefaultBitmap(Context mContext) {
    byte[] res = AssetReader.readAsset(mContext, "ic_banner_default.png");
    return BitmapFactory.decodeByteArray(res, 0, res.length);
  }

  @Override
  public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
    paramViewGroup.removeView((View) paramObject);
  }

  @Override
  public int getCount() {
    // A near-unbounded page count lets the pager scroll forward indefinitely. Data indexes come
    // from the modulo in instantiateItem.
    return Integer.MAX_VALUE;
  }

  public int getItemCount() {
    return mData == null ? 0 : mData.size();
  }

  @Override
  public Object instantiateItem(final ViewGroup paramViewGroup, final int paramInt) {
    // Throws when mData is empty (ArithmeticException) or null. Page 5 with 2 items shows item 1.
    final int position = paramInt % mData.size();
    BannerItem localInfo = (BannerItem) this.mData.get(position);
    ImageView localImageView = new ImageView(mContext);
    // The default bitmap shows until the loader delivers the image for this URL.
    localImageView.setImageBitmap(mDefaultBmp);
    localImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    localImageView.setTag(localInfo.imageUrl);
    ImageLoader.getInstance().loadImage(mContext, localImageView, localInfo.imageUrl, mHandler);
    if (mListener != null) {
      localImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
          // Reports the data index, not the pager position.
          ViewPagerAdapter.this.mListener.onBannerClick(paramAnonymousView, position);
        }
      });
    }
    if (localImageView.getParent() != null) {
      ((ViewGroup) localImageView.getParent()).removeAllViews();
    }
    paramViewGroup.addView(localImageView);
    return localImageView;
  }

  @Override
  public int getItemPosition(Object paramObject) {
    // Pages are rebuilt after a data change so they show the current list.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View paramView, Object paramObject) {
    return paramView == paramObject;
  }

  /**
   * Keep the new list non-empty, because instantiateItem divides by its size.
   */
  public void update(List<BannerItem> newInfo) {
    mData = newInfo;
    this.notifyDataSetChanged();
  }
}
