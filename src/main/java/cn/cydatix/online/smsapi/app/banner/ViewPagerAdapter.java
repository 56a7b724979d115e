/*
 * Supplies image pages to an endless pager: getCount reports Integer.MAX_VALUE, while
 * instantiateItem maps each raw position onto the list by modulo, so paging cycles through the
 * items. Each page is a new ImageView that shows the default asset bitmap until ImageLoader is
 * asked to load the item's imageUrl, with a main-thread handler. Clicks report the item index.
 * update swaps the list, and because getItemPosition returns POSITION_NONE, the pages are rebuilt.
 */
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

public class ViewPagerAdapter extends PagerAdapter {
  private Context mContext;
  private List<BannerItem> mData;
  private OnBannerClickListener mListener;
  /**
   * Bound to the main looper and handed to ImageLoader with each image request.
   */
  private Handler mHandler;
  private Bitmap mDefaultBmp;

  public ViewPagerAdapter(Context context, List<BannerItem> data, OnBannerClickListener listener) {
    mContext = context;
    mData = data;
    mListener = listener;
    mHandler = new Handler(Looper.getMainLooper());
    // Decoded once and shared by every page as its placeholder.
    mDefaultBmp = getDefaultBitmap(mContext);
  }

  private Bitmap getDefaultBitmap(Context mContext) {
    byte[] res = AssetReader.readAsset(mContext, "ic_banner_default.png");
    // BitmapFactory returns null for bytes it cannot decode.
    return BitmapFactory.decodeByteArray(res, 0, res.length);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    // Means the pager never reaches an end; getItemCount gives the real size.
    return Integer.MAX_VALUE;
  }

  public int getItemCount() {
    // BannerViewPager divides by this when mapping a position to a dot.
    return mData == null ? 0 : mData.size();
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int pagerPosition) {
    // Example: raw position 7 with 3 items shows item 1; an empty list throws here.
    final int position = pagerPosition % mData.size();
    BannerItem item = (BannerItem) this.mData.get(position);
    ImageView imageView = new ImageView(mContext);
    imageView.setImageBitmap(mDefaultBmp);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setTag(item.imageUrl);
    ImageLoader.getInstance().loadImage(mContext, imageView, item.imageUrl, mHandler);
    if (mListener != null) {
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Passes the item index, not the raw pager position, so the listener can index the data
          // list directly.
          ViewPagerAdapter.this.mListener.onBannerClick(view, position);
        }
      });
    }
    if (imageView.getParent() != null) {
      ((ViewGroup) imageView.getParent()).removeAllViews();
    }
    container.addView(imageView);
    return imageView;
  }

  @Override
  public int getItemPosition(Object object) {
    // Pages are rebuilt after a data change so they show the current list.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Pages are the ImageViews returned by instantiateItem.
    return view == object;
  }

  public void update(List<BannerItem> newInfo) {
    // The indicator's dot count is not changed here; the caller must update it to match.
    mData = newInfo;
    this.notifyDataSetChanged();
  }
}
