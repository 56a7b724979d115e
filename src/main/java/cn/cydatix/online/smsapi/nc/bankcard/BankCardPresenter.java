/*
 * Fills a bank bill card from parsed SMS data. onUpdate copies the key-value map, reads the amount
 * and date pairs through DataExtractor and removes the bill-time entry. It then pushes these into
 * the BankCardView, using placeholder text when a value is empty, and shows the entries still left
 * in the map as a details table. The view comes from createCardView, which subclasses can override
 * to supply another BankCardView.
 */
package cn.cydatix.online.smsapi.nc.bankcard;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.nc.base.CardContent;
import cn.cydatix.online.smsapi.nc.util.DataExtractor;
import cn.cydatix.online.util.StringPair;

import java.util.Map;

/**
 * 银行账单卡片
 */
public class BankCardPresenter extends BaseCardPresenter {

    public BankCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected CardContent createView() {
        return createCardView();
    }

    protected BankCardView createCardView() {
        return new CardViewImpl(context, this);
    }

    @Override
    public boolean onUpdate(SmsCardData cardData) {
        super.onUpdate(cardData);
        // Any exception, such as a primary color string Color.parseColor cannot read, makes
        // onUpdate return false; setters already called before the failure keep their values.
        try {
            //复制Map, 以免修改原始数据
            @SuppressWarnings("unchecked") Map<String, String> kv = (Map<String, String>) cardData.getKeyValueMap().clone();

            //获取账单金额
            StringPair billMoney = DataExtractor.extract(kv
                    , "txt_账单金额"
                    , "txt_本期须还金额"
                    , "txt_已还金额");
            //获取账单日
            StringPair billDate = DataExtractor.extract(kv
                    , "txt_还款日"
                    , "txt_扣款日期"
                    , "txt_还款时间");

            String billTime = kv.remove("txt_账单时间");

            String bankName = billMoney.getKey();
            String money = billMoney.getValue();
            String date = billDate.getValue();

            view.setAmount(billDate.getKey());
            view.setBankName(bankName);
            view.setTitle(TextUtils.isEmpty(money) ? "--" : money);
            view.setDate(TextUtils.isEmpty(date) ? "--月--日" : date);
            view.setPeriod(TextUtils.isEmpty(billTime) ? "本期" : billTime);

            int color = Color.parseColor(cardData.getPrimaryColor());
            // Color.parseColor returns -1 for opaque white, so a white primary color leaves the
            // title color unchanged.
            if (color != -1) {
                view.setTitleColor(color);
            }

            // The details section is shown only when the copied map still has entries after the
            // steps above.
            if (kv.size() > 0) {
                view.setContentVisibility(View.VISIBLE);
                view.setDetails(kv);
            } else {
                view.setContentVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
