/*
 * Shows the list of schedule categories a user can add and routes each tap on it. Five of the
 * entries swap a matching ClipEditFragment into the host's addevent_container and set the title to
 * that category. The "other" entry instead hands off to CalendarUtil and logs an analytics event,
 * with no fragment change. The host must be an AddScheduleEventActivity, because the title and
 * toolbar state are pushed to it through a cast.
 */
package cn.melvera.xin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.util.CalendarUtil;
import cn.melvera.xin.widget.ArrowPreference;

/**
 * Acts as the click listener for its own six ArrowPreference rows, so all taps arrive in onClick
 * and are told apart by view id.
 */
public class AddCategoryFragment extends TrackedFragment implements View.OnClickListener {
    private ArrowPreference paymentItem;
    private ArrowPreference plainItem;
    private ArrowPreference trainItem;
    private ArrowPreference hotelItem;
    private ArrowPreference travelItem;
    private ArrowPreference otherItem;
    /**
     * Set in onAttach and used later in onClick and onResume, so those are only valid while the
     * fragment is attached.
     */
    private Context context;

    /**
     * Adding the transaction to the back stack lets Back pop the detail form and return here,
     * where onResume then restores this page's title.
     */
    private void showDetailFragment(Fragment fragment, String tag) {
        // replace() removes whatever fragment currently sits in addevent_container, so only one
        // form is shown at a time.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.addevent_container, fragment).addToBackStack(null).commit();
        ((AddScheduleEventActivity) getActivity()).setTitleText(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.addevent_fragment_layout, container, false);
    }

    /**
     * Keeps the host context, which onResume later casts to AddScheduleEventActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paymentItem = (ArrowPreference) view.findViewById(R.id.item_addpayment);
        paymentItem.setOnClickListener(this);
        plainItem = (ArrowPreference) view.findViewById(R.id.item_addplain);
        plainItem.setOnClickListener(this);
        trainItem = (ArrowPreference) view.findViewById(R.id.item_addtrain);
        trainItem.setOnClickListener(this);
        hotelItem = (ArrowPreference) view.findViewById(R.id.item_addhotel);
        hotelItem.setOnClickListener(this);
        travelItem = (ArrowPreference) view.findViewById(R.id.item_addtravel);
        travelItem.setOnClickListener(this);
        otherItem = (ArrowPreference) view.findViewById(R.id.item_addother);
        otherItem.setOnClickListener(this);
    }

    /**
     * Returns the same title string that onResume shows, read from resources.
     */
    @Override
    public String getPageTag() {
        return getString(R.string.add_category_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The local context shadows the field and always holds this.context; each form case sets a
     * fragment and a title id, and all of them then share the single call after the switch.
     */
    @Override
    public void onClick(View v) {
        ClipEditFragment fragment;
        Context context;
        int titleId;
        switch (v.getId()) {
            case R.id.item_addpayment:
                fragment = new AddPaymentFragment();
                context = this.context;
                titleId = R.string.add_category_payment_title;
                break;
            case R.id.item_addplain:
                fragment = new AddPlainFragment();
                context = this.context;
                titleId = R.string.add_category_plain_title;
                break;
            case R.id.item_addtrain:
                fragment = new AddTrainFragment();
                context = this.context;
                titleId = R.string.add_category_train_title;
                break;
            case R.id.item_addhotel:
                fragment = new AddHotelFragment();
                context = this.context;
                titleId = R.string.add_category_hotel_title;
                break;
            case R.id.item_addtravel:
                fragment = new AddTravelFragment();
                context = this.context;
                titleId = R.string.add_category_travel_title;
                break;
            // This case leaves the method early, so no fragment is pushed and the title stays
            // unchanged.
            case R.id.item_addother:
                CalendarUtil.addCalendarEvent(this.context);
                LogManager.Companion.log(this.context, new DataAnalysis(10037));
                return;
            // Ids other than the six rows are ignored.
            default:
                return;
        }
        showDetailFragment(fragment, context.getString(titleId));
    }

    /**
     * This runs on first show and again when a pushed detail fragment is popped, so the title,
     * cancel button and confirm button are reset for the list page each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AddScheduleEventActivity) context).setTitleText(context.getString(R.string.add_category_title));
        ((AddScheduleEventActivity) context).showCancelInsteadOfBack(false);
        ((AddScheduleEventActivity) context).setConfirmVisible(false);
    }
}
