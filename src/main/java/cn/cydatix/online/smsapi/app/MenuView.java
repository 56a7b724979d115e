/*
 * Draws one card menu entry as a horizontal row holding an optional sub-menu icon and the entry's
 * name, and handles its taps. A tap on an entry with sub-menus opens a popup list placed right
 * above the row. Any other tap, and any tap in the popup, passes the port and menu to the action
 * processor from TerminalApi together with urlCallback. That callback opens links in
 * MessageMenuActivity. Building the view also queues a statistics event for the entry through
 * LogManager.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;
import cn.cydatix.online.util.DisplayUtil;

import java.util.List;

public class MenuView extends LinearLayout {
    private Menu menu;
    private Context context;
    /**
     * This is the port the card belongs to; it is sent with every action and with the statistics
     * event.
     */
    private String port;
    private PopupWindow popupWindow;
    /**
     * Horizontal inset of the popup on each side. It is set only in buildPopup, which runs before
     * the first use of this value.
     */
    private int popupMargin;

    public MenuView(Context context, Menu menu, String port) {
        super(context);
        this.menu = menu;
        this.context = context;
        this.port = port;
        initViews();
        setupClickListener();
        // One statistics event is queued per MenuView constructed, so rebuilding the row reports
        // the entry again.
        reportAction(menu);
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Menu> subMenuList = menu.getSubMenuList();
                if (subMenuList != null && subMenuList.size() > 0) {
                    // The popup is built on the first tap, when the row has been laid out and
                    // getWidth returns its real width; later taps reuse it.
                    if (popupWindow == null) {
                        buildPopup();
                    }
                    int[] position = new int[2];
                    v.getLocationOnScreen(position);
                    // Measuring with UNSPECIFIED specs gives the content's natural height before
                    // it is shown. For example, a row top at y 800 and a popup height of 250 place
                    // the popup at y 550, so its bottom meets the row's top. x is shifted right by
                    // popupMargin to match the narrower popup.
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    popupWindow.getContentView().measure(widthMeasureSpec, heightMeasureSpec);
                    int height = popupWindow.getContentView().getMeasuredHeight();
                    // Show the sub menu right above this view
                    popupWindow.showAtLocation(MenuView.this, Gravity.NO_GRAVITY, position[0] + popupMargin, position[1] - height);
                } else {
                    // Entries without sub-menus run their action directly.
                    TerminalApi.getActionProcessor(context).processPortServerAction(context, port, menu, urlCallback);
                }
            }
        });
    }

    private void reportAction(Menu menu) {
        StatEvent event = new StatEvent(context, 35);
        event.setPort(port);
        event.setServerMenuId(menu.getId() + "");
        event.setMenuName(menu.getName());
        LogManager.enqueue(context, event);
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        // The icon is added only when sub-menus exist, marking that a tap opens a list instead of
        // acting.
        if (menu.getSubMenuList() != null && menu.getSubMenuList().size() > 0) {
            ImageView menuIcon = new ImageView(context);
            menuIcon.setLayoutParams(new LayoutParams(DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 8)));
            menuIcon.setImageBitmap(BitmapUtil.decodeBitmap(AssetReader.readAsset(context, "ic_menu_48.png"), null));
            addView(menuIcon);
        }
        TextView titleView = new TextView(context);
        titleView.setText(menu.getName());
        titleView.setTextSize(15);
        titleView.setTextColor(Color.parseColor("#333333"));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(DisplayUtil.dpToPx(context, 5), 0, 0, 0);
        titleView.setLayoutParams(lp);
        addView(titleView);
    }

    /**
     * Shared by the row and all popup entries; it starts MessageMenuActivity from the view's
     * context with the link's URL and title.
     */
    LoadUrlCallback urlCallback = new LoadUrlCallback() {
        @Override
        public void loadUrl(String url, String title) {
            Intent intent = new Intent(context, MessageMenuActivity.class);
            intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", url);
            intent.putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", title);
            context.startActivity(intent);
        }
    };

    private void buildPopup() {
        popupMargin = DisplayUtil.dpToPx(context, 2);
        LinearLayout subMenuContainer = new LinearLayout(context);
        subMenuContainer.setOrientation(LinearLayout.VERTICAL);
        int dividerMargin = DisplayUtil.dpToPx(context, 10);
        subMenuContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        final List<Menu> subMenuList = menu.getSubMenuList();
        // Each sub-menu gets a 40 dp single-line row. A 1 px divider inset 10 dp on both sides
        // follows every row but the last, so 3 sub-menus give 2 dividers.
        for (int i = 0; i < subMenuList.size(); i++) {
            final Menu subMenu = subMenuList.get(i);
            TextView subMenuView = new TextView(context);
            subMenuView.setText(subMenu.getName());
            subMenuView.setTextSize(14);
            subMenuView.setTextColor(Color.parseColor("#333333"));
            subMenuView.setGravity(Gravity.CENTER);
            subMenuView.setMaxLines(1);
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 40));
            subMenuView.setLayoutParams(lp);
            subMenuView.setIncludeFontPadding(false);
            subMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the chosen sub-menu's action runs.
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    TerminalApi.getActionProcessor(context).processPortServerAction(context, port, subMenu, urlCallback);
                }
            });
            subMenuContainer.addView(subMenuView);
            if (i != subMenuList.size() - 1) {
                View divider = new View(context);
                LinearLayout.LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                dividerLp.setMargins(dividerMargin, 0, dividerMargin, 0);
                divider.setLayoutParams(dividerLp);
                divider.setBackgroundColor(Color.parseColor("#dddddd"));
                subMenuContainer.addView(divider);
            }
        }
        subMenuContainer.setBackgroundDrawable(getSubMenuBackgroundDrawable());
        // The width is the row width minus popupMargin on both sides, so a 300 px row with a 4 px
        // margin gives 292 px. The true flag makes the popup focusable.
        popupWindow = new PopupWindow(subMenuContainer, getWidth() - popupMargin * 2, LayoutParams.WRAP_CONTENT, true);
        // The transparent background, together with outside touch, lets a tap outside close the
        // popup without drawing anything behind the nine-patch.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Returns null when the asset cannot be decoded, carries no nine-patch chunk, or the chunk
     * cannot be parsed; the container then gets no background. Otherwise the parsed chunk's
     * paddings become the drawable's padding.
     */
    private NinePatchDrawable getSubMenuBackgroundDrawable() {
        byte[] data = AssetReader.readAsset(context, "ic_submenu_bg.9.png");
        Bitmap bitmap = BitmapUtil.decodeBitmap(data, null);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatchDrawable cardBgDrawable = null;
        boolean ninePath = NinePatch.isNinePatchChunk(chunk);
        if (ninePath) {
            NinePatchChunk patch = NinePatchChunk.deserialize(chunk);
            if (patch != null) {
                cardBgDrawable = new NinePatchDrawable(getResources(), bitmap, chunk, patch.mPaddings, null);
            }
        }
        return cardBgDrawable;
    }

}
