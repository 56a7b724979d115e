/*
 * Abstract entry point for SMS card rendering. getInstance returns one shared implementation,
 * preferring a class supplied by HotPatch when it reports a newer version and otherwise falling
 * back to the bundled NativeCardHelper. Callers then use the abstract methods to turn a message
 * into card data, pick its card type and obtain a card view.
 */
package cn.cydatix.online.smsapi;

import android.content.Context;
import android.support.annotation.Keep;

import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.ncard.NativeCardHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public abstract class NCardViewHelper {

  public static final int CARD_WIDTH_260 = 260;
  public static final int CARD_WIDTH_280 = 280;
  public static final int CARD_WIDTH_300 = 300;
  private static volatile NCardViewHelper sNCardViewHelper;

  public abstract SmsCardData getCardData(Context context, int msgId, String body, String number,
      long timestamp);

  /**
   * Double-checked locking on the volatile field. Any exception from patch loading is swallowed,
   * and the finally block fills in NativeCardHelper, so the method never returns null.
   */
  public static NCardViewHelper getInstance(Context context) {
    if (sNCardViewHelper == null) {
      synchronized (NativeCardHelper.class) {
        if (sNCardViewHelper == null) {
          try {
            if (HotPatch.getInstance(context).hasNewVersion(context)) {
              Class cardHelperClass =
                  HotPatch.getInstance(context).loadHotClass(NativeCardHelper.class);
              if (cardHelperClass != null) {
                // The patched class comes from another class loader, so only the shared base type fits
                sNCardViewHelper = (NCardViewHelper) cardHelperClass.newInstance();
              }
            }
          } catch (Exception e) {
          } finally {
            if (sNCardViewHelper == null) {
              sNCardViewHelper = new NativeCardHelper();
            }
          }
        }
      }
    }
    return sNCardViewHelper;
  }

  public abstract void setCardWidth(Context context, @NCardViewHelper.CardWidth int widthDp);

  public abstract CardView obtainCardView(Context context, int cardType, CardView cardViewObject);

  public abstract int getCardType(SmsCardData smsCardData);

  public abstract int getTypeCount();

  public abstract void destroy();

  @Retention(RetentionPolicy.SOURCE) @Keep
  public @interface CardWidth {
  }
}
