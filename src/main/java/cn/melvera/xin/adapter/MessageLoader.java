/*
 * Feeds a RecyclerView with scenes, each drawn as a header row, then its clip rows (or one
 * placeholder row when it has no clips), then a menu row, with one footer row after the last
 * scene. Every change to the shared sections list goes through prepareSections, followed by
 * notifyDataSetChanged. prepareSections sorts the scenes, adds or strips default menus and
 * refreshes the per-scene fold bits in FoldState. getItemCount, getItemViewType, bindHolder and
 * the click handlers all turn a flat position back into a scene and row through findPosition,
 * which reads the same fold bits. Holders bind either a Scene or a ScheduleClip and log analytics
 * events.
 */
package cn.melvera.xin.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydatix.online.smsapi.ImageLoader;
import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.melvera.xin.AddScheduleEventActivity;
import cn.melvera.xin.CategoryConversationActivity;
import cn.melvera.xin.ChoicePopup;
import cn.melvera.xin.MessageActivity;
import cn.melvera.xin.R;
import cn.melvera.xin.ValueCallback;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.log.LogManager;
import cn.melvera.xin.model.Scene;
import cn.melvera.xin.model.ScheduleClip;
import cn.melvera.xin.model.ScheduleSceneManager;
import cn.melvera.xin.util.DialogUtils;
import cn.melvera.xin.util.StatusBarUtil;
import cn.melvera.xin.widget.ChoiceDialog;
import cn.melvera.xin.widget.ShareCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends the raw RecyclerView.Adapter, so onCreateViewHolder and onBindViewHolder only delegate
 * to buildHolder and bindHolder, casting to BaseHolder on the way.
 */
public class MessageLoader extends RecyclerView.Adapter {

    /**
     * Scenes in display order. prepareSections replaces this reference, and addItem,
     * setCalendarItems and removeItem change the list in place. Those three cast it to ArrayList
     * for caching, so a list passed to setSections has to be an ArrayList for them to work.
     */
    List<Scene> sections = new ArrayList<>();

    /**
     * Receives onValue(1) when a menu with id 1001 has no category in resolveMenuId. It may stay
     * null, and then such a click only logs.
     */
    private ValueCallback listener;

    /**
     * Adapter position of the card whose long-press popup is open, or -1 once the popup is
     * dismissed. The same value is also passed to the popup as its group id.
     */
    private int pressedPosition = -1;

    /**
     * Null until the first updateFoldState call. getItemCount, countRows and MenuHolder read it
     * without a null check, so a non-empty section list must have gone through prepareSections
     * first.
     */
    FoldState foldState;

    /**
     * Maps a menu name to a category type for CategoryConversationActivity, but only within its
     * own scene. For example, scene 200002 with the menu named 查看历史快递 gives 100002. Any other
     * pairing, a null menu or an empty name returns 0. MenuHolder.onClick treats 0 as having no
     * category and calls the listener instead.
     */
    private int resolveMenuId(Menu menu, int sceneId) {
        int categoryType = 0;
        if (menu != null && !TextUtils.isEmpty(menu.getName())) {
            String menuName = menu.getName();
            switch (sceneId) {
                case 200001:
                    if (menuName.equals("查看历史账单")) {
                        categoryType = 100001;
                    }
                    break;
                case 200002:
                    if (menuName.equals("查看历史快递")) {
                        categoryType = 100002;
                    }
                    break;
                case 200003:
                    if (menuName.equals("查看历史行程")) {
                        categoryType = 100003;
                    }
                    break;
                case 200006:
                    if (menuName.equals("全部优惠券")) {
                        categoryType = 100006;
                    }
                    break;
            }
        }
        return categoryType;
    }

    /**
     * Packs a two-bit fold state per scene into one int. Bit 2*(sceneId-200001) and the bit above
     * it hold NONE (0), EXPANDED (1) or COLLAPSED (2). Each setter clears its pair with the mask
     * before OR-ing in the new value, so the pairs of other scenes are left as they were. Java
     * takes int shift distances modulo 32, so only scene ids 200001 to 200016 get separate pairs.
     */
    public static class FoldState {
        public static int STATE_NONE = 0;
        public static int STATE_EXPANDED = 1 << 0;
        /**
         * 2 << 0 is simply 2, so EXPANDED and COLLAPSED use different bits of a scene's pair.
         */
        public static int STATE_COLLAPSED = 2 << 0;

        /**
         * Both bits of a pair set. After shifting it is used to clear or isolate one scene's pair.
         */
        public static int STATE_MASK = 3;

        /**
         * Every scene starts as NONE, because every pair is zero.
         */
        int state = STATE_NONE;

        /**
         * @param category: Scene ID
         */
        private void setExpanded(int category) {
            // Worked example: scene 200003 gives bit (200003-200000-1)*2 = 4. STATE_MASK<<4 = 48
            // clears bits 4 and 5, and STATE_EXPANDED<<4 = 16 is then set.
            int bit = category - 200000 - 1;
            bit *= 2;
            state = (state & ~(STATE_MASK << bit)) | (STATE_EXPANDED << bit);
        }

        /**
         * @param category: Scene ID
         */
        private void setCollapsed(int category) {
            // Same pair arithmetic as setExpanded. For scene 200001 the shift is 0, so the low
            // pair becomes 2.
            int bit = category - 200000 - 1;
            bit *= 2;
            state = (state & ~(STATE_MASK << bit)) | (STATE_COLLAPSED << bit);
        }

        /**
         * @param category: Scene ID
         */
        private void clearState(int category) {
            // Writing NONE just zeroes the pair, since STATE_NONE shifted is still 0.
            int bit = category - 200000 - 1;
            bit *= 2;
            state = (state & ~(STATE_MASK << bit)) | (STATE_NONE << bit);
        }

        /**
         * @param category: Scene ID
         * @return true if expanded
         */
        private boolean isExpanded(int category) {
            // Isolates the scene's pair and compares it with the shifted state, so only an exact
            // EXPANDED pair returns true.
            int bit = category - 200000 - 1;
            bit *= 2;
            return (state & (STATE_MASK << bit)) == (STATE_EXPANDED << bit);
        }

        /**
         * @param category: Scene ID
         * @return true if no fold state is set
         */
        private boolean isNone(int category) {
            // A scene that was never set, or that updateFoldState cleared, reads as NONE.
            int bit = category - 200000 - 1;
            bit *= 2;
            return (state & (STATE_MASK << bit)) == (STATE_NONE << bit);
        }

        /**
         * @param category: Scene ID
         * @return true if collapsed
         */
        private boolean isCollapsed(int category) {
            // A COLLAPSED pair is what makes countRows and getItemCount reserve just two clip
            // rows.
            int bit = category - 200000 - 1;
            bit *= 2;
            return (state & (STATE_MASK << bit)) == (STATE_COLLAPSED << bit);
        }
    }

    /**
     * Returns the number of rows between a scene's header and its menu row. An unfolded scene
     * (NONE or EXPANDED) shows every clip, or one placeholder row if it has none. A COLLAPSED
     * scene shows exactly two rows without looking at the list, relying on updateFoldState to keep
     * only scenes with more than two clips collapsed. Example: 5 clips collapsed gives 2, 5 clips
     * expanded gives 5, and no clips gives 1.
     */
    private int countRows(List<ScheduleClip> clips, int sectionId) {
        int rows = 0;
        if (foldState.isNone(sectionId) || foldState.isExpanded(sectionId)) {
            rows = clips != null && !clips.isEmpty() ? clips.size() : 1;
        } else {
            rows = 2;
        }
        return rows;
    }

    /**
     * Result of findPosition. sectionIndex indexes into sections. itemIndex is -1 for the header,
     * 0 to rows-1 for clip or placeholder rows, and rows (the countRows value) for the menu row.
     */
    class ItemPosition {
        int sectionIndex;
        int itemIndex;
    }

    // Each section is a header row (itemIndex -1), its item rows and a menu row.
    private ItemPosition findPosition(int position) {
        int start = 0;
        int totalSize = sections.size();
        for (int i = 0; i < totalSize; ++i) {
            List<ScheduleClip> clips = sections.get(i).getClips();
            int rows = countRows(clips == null ? null : clips, sections.get(i).getSceneId());
            if (start == position) {
                ItemPosition pos = new ItemPosition();
                pos.sectionIndex = i;
                pos.itemIndex = -1;
                return pos;
            }
            // Position of this section's menu row. The next section's header sits right after it.
            int nextRow = start + rows + 1;
            if (nextRow == position) {
                ItemPosition pos = new ItemPosition();
                pos.sectionIndex = i;
                pos.itemIndex = rows;
                return pos;
            }
            // The menu row was matched above, so this range only catches clip or placeholder rows.
            if (start < position && position <= nextRow) {
                ItemPosition pos = new ItemPosition();
                pos.sectionIndex = i;
                pos.itemIndex = position - start - 1;
                return pos;
            }
            // Moves past this section's menu row to the next header.
            start = nextRow + 1;
        }

        return null;
    }

    /**
     * Keeps the fold bits in line with the clip count. A scene with more than two clips starts
     * COLLAPSED, and afterwards keeps whichever of EXPANDED or COLLAPSED it already has. A scene
     * with two or fewer clips, including none or a null list, falls through to clearState and
     * shows all its rows with no toggle. FoldState itself is created on first use.
     */
    private void updateFoldState(int sectionId, List<ScheduleClip> clips) {
        if (foldState == null) {
            foldState = new FoldState();
        }

        if (foldState.isNone(sectionId)) {
            // The first time a long list is seen it is folded. Returning skips the clearState
            // below.
            if (clips != null && !clips.isEmpty() && clips.size() > 2) {
                foldState.setCollapsed(sectionId);
                return;
            }
        } else if (foldState.isCollapsed(sectionId)) {
            if (clips != null && !clips.isEmpty() && clips.size() > 2) {
                return;
            }
        } else if (foldState.isExpanded(sectionId)) {
            if (clips != null && !clips.isEmpty() && clips.size() > 2) {
                return;
            }
        }
        foldState.clearState(sectionId);
    }

    /**
     * Builds the share dialog for one clip's card. It resets the font scale on the context's
     * resources and obtains a card view of the type NCardViewHelper picks for the data. It then
     * turns on the shadow, fills the card with the data and shows it wrapped in ShareCardView.
     */
    private void showCard(Context context, SmsCardData cardData) {
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // fontScale is changed on the configuration of this context's Resources and pushed
            // back with updateConfiguration before the card view is obtained from that context.
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        NCardViewHelper instance = NCardViewHelper.getInstance(context);
        NCardViewHelper.getInstance(context).setCardWidth(context, NCardViewHelper.CARD_WIDTH_260);
        CardView cardView = instance.obtainCardView(context,
                instance.getCardType(cardData), null);
        cardView.setShadow(true);
        cardView.onUpdate(cardData);

        DialogUtils.showDialog(context, new ShareCardView(context, cardView));
    }

    /**
     * Normalizes a new or edited scene list, then makes it the adapter's list. A null list is
     * ignored and the old one stays. An empty list is taken as is. Otherwise the scenes are
     * sorted, default menus are added to scenes that lack clips or menus, and removed again once a
     * scene has both; fold bits are refreshed per scene. This runs again after every add, replace
     * or removal on the same list, so every step must be safe to repeat.
     */
    private void prepareSections(List<Scene> sections) {
        if (sections == null) {
            return;
        }
        if (sections.isEmpty()) {
            this.sections = sections;
            return;
        }
        sortSections(sections);
        Iterator<Scene> iterator = sections.iterator();
        while (iterator.hasNext()) {
            Scene scene = iterator.next();
            List<Menu> menus = scene.getMenus();
            List<ScheduleClip> clips = scene.getClips();
            // A scene lacking clips or menus gets default menus. All defaults have ids above 1000,
            // so a first menu above 1000 counts as defaults already present, and a later pass does
            // not add them twice.
            if (clips == null || clips.isEmpty() || menus == null || menus.isEmpty()) {
                boolean exist = menus != null && !menus.isEmpty() && menus.get(0).getId() > 1000;
                if (menus == null || menus.isEmpty()) {
                    // From here on every scene leaving prepareSections has at least one menu,
                    // which MenuHolder.bindData relies on when it reads menus.get(0).
                    menus = new ArrayList<>();
                    scene.setMenus(menus);
                }
                if (!exist) {
                    switch (scene.getSceneId()) {
                        case 200001:
                            menus.add(0, new Menu(1001, "查看历史账单", null, null));
                            break;
                        case 200002:
                            menus.add(0, new Menu(1001, "查看历史快递", null, null));
                            break;
                        case 200003:
                            menus.add(0, new Menu(1001, "查看历史行程", null, null));
                            break;
                        // This scene gets two defaults, ids 1053 and 1054, at positions 0 and 1.
                        // MenuHolder shows both for an empty scene, because isReminderType is true
                        // only for this scene id.
                        case 200004:
                            menus.add(0, new Menu(1053, "个人主页", "5",
                                    "http://shortlink.example/dbgrzy"));
                            menus.add(1, new Menu(1054, "优惠充值", "5",
                                    "http://shortlink.example/dbyhcz"));
                            break;
                        case 200005:
                            menus.add(0, new Menu(1055, "查看余额", "6",
                                    "app_com.eg.android.AlipayGphone_http://shortlink.example/kjljhk"));
                            break;
                        case 200007:
                            menus.add(0, new Menu(1057, "新建日程", "6", "cal_ #^ "));
                            break;
                        case 200006:
                            menus.add(0, new Menu(1001, "全部优惠券", null, null));
                            break;
                        default:
                            menus.add(0, new Menu(1001, "查看历史", null, null));
                            break;
                    }
                }
                // continue skips the menu stripping below, which only applies to scenes that have
                // both clips and menus.
                updateFoldState(scene.getSceneId(), scene.getClips());
                continue;
            }
            // A scene with clips and its own menus. If its first menu looks like an inserted
            // default (id above 1000) and another menu remains, that default is dropped so the
            // scene's own menus come first. Example: scene 200001 holding [1001, X] becomes [X],
            // while a lone [1001] is kept because size is 1.
            int size = menus.size();
            int sectionId = scene.getSceneId();
            Menu head = menus.get(0);
            switch (sectionId) {
                case 200001:
                    if (head.getId() > 1000 && size > 1) {
                        menus.remove(0);
                    }
                    break;
                case 200002:
                    if (head.getId() > 1000 && size > 1) {
                        menus.remove(0);
                    }
                    break;
                case 200003:
                    if (head.getId() > 1000 && size > 1) {
                        menus.remove(0);
                    }
                    break;
                // This scene inserted two defaults, so both are removed, but only when at least
                // one more menu stays (size above 2).
                case 200004:
                    if (head.getId() > 1000 && size > 2) {
                        menus.remove(0);
                        menus.remove(0);
                    }
                    break;
                case 200005:
                    if (head.getId() > 1000 && size > 1) {
                        menus.remove(0);
                    }
                    break;
                case 200007:
                    if (head.getId() > 1000 && size > 1) {
                        menus.remove(0);
                    }
                    break;
                case 200006:
                    if (head.getId() > 1000 && size > 1) {
                        menus.remove(0);
                    }
                    break;
                default:
                    if (head.getId() > 1000 && size > 1) {
                        menus.remove(0);
                    }
                    break;
            }
            // Fold bits are refreshed in both branches, so a scene that just dropped to two clips
            // loses its toggle on the same pass.
            updateFoldState(scene.getSceneId(), scene.getClips());
        }
        // Replaces the reference. Callers that pass the current list, such as addItem, simply keep
        // the same list.
        this.sections = sections;
    }

    /**
     * Puts scenes that have at least one clip before scenes with none. Two scenes in the same
     * group compare equal, and Collections.sort is stable, so they keep their incoming order.
     */
    private void sortSections(List<Scene> sections) {
        Collections.sort(sections, new Comparator<Scene>() {

            private int compareScenes(Scene left, Scene right) {
                List<ScheduleClip> leftClips = left.getClips();
                List<ScheduleClip> rightClips = right.getClips();
                if ((leftClips == null || leftClips.isEmpty()) && (rightClips != null && !rightClips.isEmpty())) {
                    return 1;
                } else if (leftClips != null && !leftClips.isEmpty() && (rightClips == null || rightClips.isEmpty())) {
                    return -1;
                }
                return 0;
            }

            @Override
            public int compare(Scene o1, Scene o2) {
                return compareScenes(o1, o2);
            }

        });
    }

    /**
     * Maps the view types from getItemViewType to holders: 1 header, 2 menu row, 3 placeholder, 8
     * footer, and clip ids 100, 102, 103 and 104 for the card layouts. Clip rows use the clip's
     * own id as their view type, so a clip id not listed here gets the common card.
     */
    public BaseHolder buildHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new SceneHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.todo_scene, parent, false));
                break;
            case 2:
                holder = new MenuHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_todo_menu, parent, false));
                break;
            case 3:
                holder = new EmptyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_todo_empty, parent, false));
                break;
            case 8: {
                View footer = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.addevent_footview, parent, false);
                holder = new AddFooterHolder(footer);
                break;
            }
            case 100:
                holder = new KeyValueHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_todo_keyvalues, parent, false));
                break;
            case 102:
                holder = new CommonHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_todo_common, parent, false));
                break;
            case 103:
                holder = new TrainHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_todo_train, parent, false));
                break;
            case 104:
                holder = new PlaneHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_todo_plane, parent, false));
                break;
            default:
                holder = new CommonHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_todo_common, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Footer row after the last scene. It binds no data, and its icon starts
     * AddScheduleEventActivity and logs event 10031.
     */
    class AddFooterHolder extends BaseHolder implements View.OnClickListener {

        private ImageView addIcon;

        public AddFooterHolder(View view) {
            super(view);
            addIcon = view.findViewById(R.id.add_event);
            addIcon.setOnClickListener(this);
        }

        @Override
        public <T> void bindData(T data) {

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(itemView.getContext(), AddScheduleEventActivity.class);
            itemView.getContext().startActivity(intent);
            LogManager.Companion.log(itemView.getContext(), new DataAnalysis(10031));
        }
    }

    /**
     * Inserts a clip into the scene whose id equals the clip's display type, then re-sorts that
     * scene's clips. It re-runs prepareSections, which may collapse a scene that just passed two
     * clips, caches the scenes and refreshes the list. A null clip, or a display type with no
     * matching scene, changes nothing.
     */
    public void addItem(Context context, ScheduleClip clip) {
        if (clip == null) {
            return;
        }
        int clipType = clip.getDisplayType();
        Scene section = null;
        for (Scene it : sections) {
            if (it != null && it.getSceneId() == clipType) {
                section = it;
                break;
            }
        }

        if (section != null) {
            List<ScheduleClip> clips = section.getClips();
            if (clips == null) {
                // A scene without a clip list gets a new list set on it, so the clip is stored on
                // the scene itself.
                clips = new ArrayList<>();
                section.setClips(clips);
            }
            clips.add(clip);
            // Collections.sort uses the clips' natural ordering, so the new clip lands wherever
            // that order puts it rather than at the end.
            Collections.sort(clips);
            prepareSections(sections);

            ScheduleSceneManager manager = new ScheduleSceneManager(context);
            if (sections != null) {
                // Caching happens after prepareSections, so the stored scenes already carry the
                // adjusted menus.
                manager.cacheScenes((ArrayList<Scene>) sections);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the clip list of the first scene with id 200007 with the given list, then repeats
     * the prepare, cache and refresh steps of addItem. A null list is ignored, and if no such
     * scene is loaded nothing changes.
     */
    public void setCalendarItems(Context context, List<ScheduleClip> clips) {
        if (clips == null) {
            return;
        }
        for (Scene it : sections) {
            if (it != null) {
                if (it.getSceneId() == 200007) {
                    // The given list becomes that scene's clip list as is. Only the scenes are
                    // re-sorted by prepareSections, not these clips.
                    it.setClips(clips);
                    prepareSections(sections);
                    ScheduleSceneManager manager = new ScheduleSceneManager(context);
                    if (sections != null) {
                        manager.cacheScenes((ArrayList<Scene>) sections);
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Binds one row. The footer gets nothing; header, menu and placeholder rows get their Scene;
     * clip rows get the clip at itemIndex. Under COLLAPSED, itemIndex is only 0 or 1, so the first
     * two clips of the sorted list are shown.
     */
    public void bindHolder(BaseHolder holder, int position) {
        // The footer has no section behind it, and findPosition would return null for its
        // position.
        if (position == getItemCount() - 1) {
            return;
        }
        ItemPosition pos = findPosition(position);
        Scene section = sections.get(pos.sectionIndex);
        Object data = null;
        // Header and menu rows need the Scene for names and menus, and the placeholder needs it
        // for its scene-specific text.
        if (isHeaderRow(pos) || isLastRow(pos) || isEmptyRow(pos)) {
            data = sections.get(pos.sectionIndex);
        } else {
            List<ScheduleClip> clips = section.getClips();
            if (clips != null && !clips.isEmpty()) {
                data = clips.get(pos.itemIndex);
            }
        }
        holder.bindData(data);
        // A placeholder row has itemIndex 0 like a first clip row. Excluding it here keeps it away
        // from the CardHolder casts below, which only card holders can take.
        if (!isEmptyRow(pos)) {
            // The first clip row gets the rounded top background and no divider, and later clip
            // rows get plain white with a divider. Both branches set the divider and the
            // background, because a recycled card holder may have been used at the other kind of
            // row. Header and menu rows keep whatever their layouts set.
            if (isFirstRow(pos)) {
                ((CardHolder) holder).setDividerVisible(false);
                holder.applyBackground(holder.itemView.getContext().getResources()
                        .getDrawable(R.drawable.bg_white_rounded_rect_half_top_7dp));
            } else if (isLastRow(pos)) {
            } else if (isHeaderRow(pos)) {
            } else {
                ((CardHolder) holder).setDividerVisible(true);
                holder.applyBackground(holder.itemView.getContext().getResources()
                        .getDrawable(android.R.color.white));
            }
        }

    }

    public void setListener(ValueCallback listener) {
        this.listener = listener;
    }

    /**
     * Entry point for a fresh scene list. A null list leaves the current one in place but still
     * triggers a refresh.
     */
    public void setSections(List<Scene> sections) {
        prepareSections(sections);
        notifyDataSetChanged();
    }

    /**
     * True for the single placeholder row that countRows reserves as row 0 of a scene without
     * clips.
     */
    public boolean isEmptyRow(ItemPosition pos) {
        List<ScheduleClip> clips = sections.get(pos.sectionIndex).getClips();
        return (clips == null || clips.isEmpty()) && pos.itemIndex == 0;
    }

    public boolean isHeaderRow(ItemPosition pos) {
        return pos != null && pos.itemIndex == -1;
    }

    /**
     * Also true for a placeholder row, which is why bindHolder checks isEmptyRow first.
     */
    public boolean isFirstRow(ItemPosition pos) {
        return pos != null && pos.itemIndex == 0;
    }

    /**
     * The menu row's itemIndex equals the section's countRows value. For an empty scene that is 1,
     * right after the placeholder.
     */
    public boolean isLastRow(ItemPosition pos) {
        List<ScheduleClip> clips = sections.get(pos.sectionIndex).getClips();
        int lastRow = countRows(clips, sections.get(pos.sectionIndex).getSceneId());
        return pos != null && pos.itemIndex == lastRow;
    }

    /**
     * Adds header plus menu plus rows for each scene, then one footer; with no scenes it returns
     * 0, so the footer appears only with at least one scene. Example: a collapsed scene of 5 clips
     * (1+1+2) and an empty scene (1+1+1) give 7, plus the footer, 8. This matches countRows only
     * because updateFoldState never leaves a scene without clips collapsed.
     */
    @Override
    public int getItemCount() {
        if (sections != null && sections.size() >= 1) {
            int count = 0;
            for (int i = 0; i < sections.size(); ++i) {
                count += 1; // Child Header
                int sceneId = sections.get(i).getSceneId();
                count += 1; // Menu
                List<ScheduleClip> clips = sections.get(i).getClips();
                if (clips != null && !clips.isEmpty()) {
                    if (foldState.isNone(sceneId) || foldState.isExpanded(sceneId)) {
                        count += clips.size();
                    } else {
                        count += 2;
                    }
                } else {
                    count += 1;
                }
            }

            // Plus one for the footer row.
            return count + 1;
        }
        return 0;
    }

    /**
     * Returns 8 for the last position, 1 for headers, 3 for placeholders and 2 for menu rows. A
     * clip row returns the clip's own id, which buildHolder maps to a card layout. Placeholders
     * are tested before menu rows, following the row order inside a section.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return 8;
        }

        ItemPosition pos = findPosition(position);
        if (pos == null) {
            System.err.print("POSITION: " + position);
        }

        if (isHeaderRow(pos)) {
            return 1;
        } else if (isEmptyRow(pos)) {
            return 3;
        } else if (isLastRow(pos)) {
            return 2;
        } else {
            Scene section = sections.get(pos.sectionIndex);
            ScheduleClip clip = section.getClips().get(pos.itemIndex);
            return clip.getClipId();
        }
    }

    /**
     * Shared base for all rows. bindData receives either a Scene or a ScheduleClip depending on
     * the row, and each subclass casts to the type it expects.
     */
    public abstract class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract <T> void bindData(T data);

        public void applyBackground(Drawable drawable) {
            itemView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Header row: shows the scene's logo and name and logs event 10013. The event is logged on
     * every bind, so scrolling a header back into view logs it again.
     */
    private class SceneHolder extends BaseHolder {

        private ImageView iconView;
        private TextView titleView;

        public SceneHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
        }

        @Override
        public <T> void bindData(T data) {
            Scene scene = (Scene) data;
            String logoUrl = scene.getLogoUrl();
            iconView.setTag(scene.getLogoUrl());
            // The literal string "null" is treated like an empty URL and shows the default icon.
            if (!"null".equals(logoUrl) && !TextUtils.isEmpty(logoUrl)) {
                ImageLoader.getInstance().loadImage(itemView.getContext(), iconView,
                        scene.getLogoUrl(), new Handler(Looper.getMainLooper()));
            } else {
                iconView.setImageDrawable(itemView.getContext().getResources()
                        .getDrawable(R.drawable.icon_head));
            }
            titleView.setText(scene.getSceneName());

            DataAnalysis dataAnalysis = new DataAnalysis(10013);
            // Scenes with parent id 0 are logged as first-level scenes, others as second-level.
            // Every scene-related event in this adapter uses the same split.
            if(scene.getParentId() == 0) {
                dataAnalysis.setFirstSceneId((long) scene.getSceneId());
                dataAnalysis.setFirstSceneName(scene.getSceneName());
            } else {
                dataAnalysis.setSecondSceneId((long) scene.getSceneId());
                dataAnalysis.setSecondSceneName(scene.getSceneName());
            }

            LogManager.Companion.log(itemView.getContext(), dataAnalysis);
        }

    }

    /**
     * Base for clip card rows: a tap opens the clip and a long press offers share and delete. Both
     * handlers turn getAdapterPosition back into a section and row through findPosition when the
     * event fires. They therefore act on whatever clip sits at that row now.
     */
    public abstract class CardHolder extends BaseHolder implements View.OnClickListener {

        private View dividerView;

        public CardHolder(View itemView) {
            super(itemView);
            // The whole card is clickable, not just a child view.
            itemView.setOnClickListener(this);
            dividerView = itemView.findViewById(R.id.divider);

            itemView.setOnLongClickListener(createLongPressListener(itemView));
        }

        private View.OnLongClickListener createLongPressListener(View container) {
            final View anchor = container;
            return new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ItemPosition pos = findPosition(getAdapterPosition());
                    final Scene scene = sections.get(pos.sectionIndex);
                    final ScheduleClip clip = scene.getClips().get(pos.itemIndex);

                    pressedPosition = getAdapterPosition();
                    // The row is tinted while the popup is open. onDismiss restores white and
                    // resets pressedPosition to -1.
                    anchor.setBackgroundResource(R.color.color_white_cover);

                    ChoicePopup popup = new ChoicePopup();
                    popup.setGroupId(pressedPosition);

                    // Clips with state 1 or display type 200007 are offered deletion only. Other
                    // clips get share at index 0 and delete at index 1.
                    final boolean isInputType = clip.getState() == 1
                            || clip.getDisplayType() == 200007;
                    final String[] items = isInputType ? new String[]{"删除"} :
                            new String[]{"分享", "删除"};
                    popup.showAbove(itemView.getContext(), anchor, items,
                            new PopupWindow.OnDismissListener () {
                        @Override
                        public void onDismiss() {
                            pressedPosition = -1;
                            anchor.setBackgroundColor(Color.WHITE);
                        }
                    });

                    popup.setListener(new ChoicePopup.ItemClickListener() {

                        @Override
                        public void onItemClick(int group, int which) {
                            // Index 0 means share only when both items were offered, so the same
                            // state and type test decides between sharing and deleting. In the
                            // one-item popup, index 0 is the delete entry.
                            if (which == 0 && clip.getState() == 0
                                    && !(clip.getDisplayType() == 200007)) {
                                // Rebuilds the clip's card for sharing from its package name,
                                // action url and start time.
                                SmsCardData cardData = TerminalApi.getCardDataManager(itemView.getContext())
                                        .getCardData(itemView.getContext(),
                                                clip.getPackageName(),
                                                clip.getActionUrl(),
                                                clip.getStartTime(),
                                                "2", true);

                                showCard(itemView.getContext(), cardData);

                                DataAnalysis dataAnalysis = new DataAnalysis(10029);
                                if(scene.getParentId() == 0) {
                                    dataAnalysis.setFirstSceneId((long) scene.getSceneId());
                                    dataAnalysis.setFirstSceneName(scene.getSceneName());
                                } else {
                                    dataAnalysis.setSecondSceneId((long) scene.getSceneId());
                                    dataAnalysis.setSecondSceneName(scene.getSceneName());
                                }

                                LogManager.Companion.log(itemView.getContext(), dataAnalysis);
                            } else {
                                // Deletion is wired to the dialog's negative callback, while the
                                // positive callback does nothing. The removal then toasts and logs
                                // event 10030.
                                ChoiceDialog dialog = new ChoiceDialog(itemView.getContext(),
                                        R.layout.dialog_delete_confirm_layout, new ChoiceDialog.PositiveCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                    }
                                }, new ChoiceDialog.NegativeCallback() {
                                    @Override
                                    public void onNegativeClick() {
                                        removeItem(itemView.getContext(), clip);
                                        Toast.makeText(itemView.getContext(), "已删除", Toast.LENGTH_LONG).show();

                                        DataAnalysis dataAnalysis = new DataAnalysis(10030);
                                        if(scene.getParentId() == 0) {
                                            dataAnalysis.setFirstSceneId((long) scene.getSceneId());
                                            dataAnalysis.setFirstSceneName(scene.getSceneName());
                                        } else {
                                            dataAnalysis.setSecondSceneId((long) scene.getSceneId());
                                            dataAnalysis.setSecondSceneName(scene.getSceneName());
                                        }

                                        LogManager.Companion.log(itemView.getContext(), dataAnalysis);
                                    }
                                });
                                dialog.show();
                                dialog.centerWindow(-1, -1,-1,-1);
                            }
                        }
                    });

                    // Event 10028 records the long press itself, before any popup choice is made.
                    DataAnalysis dataAnalysis = new DataAnalysis(10028);
                    if(scene.getParentId() == 0) {
                        dataAnalysis.setFirstSceneId((long) scene.getSceneId());
                        dataAnalysis.setFirstSceneName(scene.getSceneName());
                    } else {
                        dataAnalysis.setSecondSceneId((long) scene.getSceneId());
                        dataAnalysis.setSecondSceneName(scene.getSceneName());
                    }

                    LogManager.Companion.log(itemView.getContext(), dataAnalysis);
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire.
                    return true;
                }
            };
        }

        @Override
        public void applyBackground(Drawable drawable) {
            itemView.setBackgroundDrawable(drawable);
        }

        /**
         * A layout without a divider view is tolerated, and the call then does nothing.
         */
        public void setDividerVisible(boolean visible) {
            if (dividerView != null) {
                dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Opens the clip in one of three ways. A state 1 clip reopens AddScheduleEventActivity
         * with the clip attached as clipData, returning without logging. Display type 200007 opens
         * the calendar event whose id is the clip's repeat count. Any other clip opens
         * MessageActivity with the clip's package name and repeat count as extras. The last two
         * cases then log event 10014.
         */
        @Override
        public void onClick(View v) {
            ItemPosition pos = findPosition(getAdapterPosition());

            Scene scene = sections.get(pos.sectionIndex);
            ScheduleClip clip = scene.getClips().get(pos.itemIndex);
            if (clip.getState() == 1) {
                Intent intent = new Intent(itemView.getContext(), AddScheduleEventActivity.class);
                intent.putExtra("clipData", clip);
                // startActivityForResult needs an Activity, so if none is found from the view the
                // tap does nothing.
                Activity activity = StatusBarUtil.getActivity(itemView);
                if (activity != null) {
                    activity.startActivityForResult(intent, 0);
                }
                return;
            } else if (clip.getDisplayType() == 200007) {
                // Any exception while building the URI or starting the viewer, such as no app
                // handling the event URI, becomes a short toast.
                try {
                    Uri uri = ContentUris.withAppendedId(
                            CalendarContract.Events.CONTENT_URI, clip.getRepeatCount());
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "打开日程失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(itemView.getContext(), MessageActivity.class);
                intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT", clip.getPackageName());
                intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_REFRESHING", true);
                intent.putExtra("cn.melvera.xin.MessageActivity.EXTRA_ENTER_TEXT_ID", clip.getRepeatCount());
                itemView.getContext().startActivity(intent);
            }

            DataAnalysis dataAnalysis = new DataAnalysis(10014);
            if(scene.getParentId() == 0) {
                dataAnalysis.setFirstSceneId((long) scene.getSceneId());
                dataAnalysis.setFirstSceneName(scene.getSceneName());
            } else {
                dataAnalysis.setSecondSceneId((long) scene.getSceneId());
                dataAnalysis.setSecondSceneName(scene.getSceneName());
            }

            LogManager.Companion.log(itemView.getContext(), dataAnalysis);
        }
    }

    /**
     * Deletes the first clip equal to the given one from the scene whose id matches its display
     * type. It then re-runs prepareSections, which may clear the fold of a scene that drops to two
     * clips. Finally it removes the clip through ScheduleSceneManager, caches the scenes and
     * refreshes. A null clip or no match changes nothing. Any exception, such as a matching scene
     * with a null clip list, is printed and swallowed.
     */
    public void removeItem(Context context, ScheduleClip clip) {
        if (clip == null) {
            return;
        }
        int clipType = clip.getDisplayType();
        try {
            for (Scene it : sections) {
                if (it.getSceneId() == clip.getDisplayType()) {
                    Iterator<ScheduleClip> iterator = it.getClips().iterator();
                    while (iterator.hasNext()) {
                        ScheduleClip current = iterator.next();
                        if (current.equals(clip)) {
                            // Removing through the iterator keeps the clip list's own iteration
                            // valid. Returning right after stops the outer loop from running on
                            // over the list that prepareSections has just re-sorted.
                            iterator.remove();
                            prepareSections(sections);
                            ScheduleSceneManager manager = new ScheduleSceneManager(context);
                            manager.removeClip(current);
                            if (sections != null) {
                                manager.cacheScenes((ArrayList<Scene>) sections);
                            }
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Card showing a title and up to two key/value pairs from the clip's map, in the map's
     * iteration order. Every branch sets the visibility explicitly, so a recycled holder does not
     * keep views shown for an earlier clip.
     */
    private class KeyValueHolder extends CardHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView firstKeyView;
        private TextView firstValueView;
        private TextView secondKeyView;
        private TextView secondValueView;

        public KeyValueHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            firstKeyView = itemView.findViewById(R.id.first_key);
            firstValueView = itemView.findViewById(R.id.first_value);
            secondKeyView = itemView.findViewById(R.id.second_key);
            secondValueView = itemView.findViewById(R.id.second_value);
        }

        @Override
        public <T> void bindData(T data) {
            // clipName is used as the icon URL and tag, and clipUrl as the title text.
            ScheduleClip clip = (ScheduleClip) data;
            String clipName = clip.getClipName();
            iconView.setTag(clipName);
            if (!"null".equals(clipName) && !TextUtils.isEmpty(clipName)) {
                ImageLoader.getInstance().loadImage(itemView.getContext(), iconView,
                        clip.getClipName(), new Handler(Looper.getMainLooper()));
            } else {
                // Without an image, a clip with state 1 gets the calendar icon and any other clip
                // gets the default head icon.
                if (1 == clip.getState()) {
                    iconView.setImageDrawable(itemView.getContext().getResources()
                            .getDrawable(R.mipmap.ic_calendar_schedule));
                } else {
                    iconView.setImageDrawable(itemView.getContext().getResources()
                            .getDrawable(R.drawable.icon_head));
                }
            }
            titleView.setText(clip.getClipUrl());

            Iterator<Map.Entry<String, String>> iterator = clip
                    .getKeyValueMap().entrySet().iterator();
            Map.Entry<String, String> entry = null;

            if (iterator.hasNext()) {
                entry = iterator.next();
                if (entry != null && entry.getKey() != null) {
                    firstKeyView.setVisibility(View.VISIBLE);
                    firstKeyView.setText(entry.getKey() + ": ");
                } else {
                    firstKeyView.setVisibility(View.GONE);
                }

                if (entry != null && entry.getValue() != null) {
                    firstValueView.setVisibility(View.VISIBLE);
                    firstValueView.setText(entry.getValue());
                } else {
                    firstValueView.setVisibility(View.GONE);
                }

                // When a second entry exists, all four views are set here and the method returns,
                // skipping the hiding below.
                if (iterator.hasNext()) {
                    entry = iterator.next();
                    if (entry != null && entry.getKey() != null) {
                        secondKeyView.setVisibility(View.VISIBLE);
                        secondKeyView.setText(entry.getKey() + ": ");
                    } else {
                        secondKeyView.setVisibility(View.GONE);
                    }

                    if (entry != null && entry.getValue() != null) {
                        secondValueView.setVisibility(View.VISIBLE);
                        secondValueView.setText(entry.getValue());
                    } else {
                        secondValueView.setVisibility(View.GONE);
                    }

                    return;
                }
            } else {
                firstKeyView.setVisibility(View.GONE);
                firstValueView.setVisibility(View.GONE);
            }

            // Reached with zero or one entry, so the second pair is hidden.
            secondKeyView.setVisibility(View.GONE);
            secondValueView.setVisibility(View.GONE);
        }
    }

    /**
     * Flight card: fills fixed fields from named keys in the clip's map. A missing value either
     * blanks the text or makes the view INVISIBLE, which keeps its space in the layout, unlike
     * GONE.
     */
    private class PlaneHolder extends CardHolder {
        ImageView iconView;
        TextView titleView;
        TextView planeNumberView;
        TextView startDateView;
        TextView startTimeView;
        TextView startTerminalView;
        TextView startCityView;
        TextView arriveCityView;
        TextView arriveTimeView;
        TextView arriveTerminalView;
        TextView arriveDateView;

        public PlaneHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            planeNumberView = itemView.findViewById(R.id.plane_number);
            startDateView = itemView.findViewById(R.id.start_date);
            startTimeView = itemView.findViewById(R.id.start_time);
            startTerminalView = itemView.findViewById(R.id.start_terminal);
            startCityView = itemView.findViewById(R.id.start_city);
            arriveCityView = itemView.findViewById(R.id.arrive_city);
            arriveTimeView = itemView.findViewById(R.id.arrive_time);
            arriveTerminalView = itemView.findViewById(R.id.arrive_terminal);
            arriveDateView = itemView.findViewById(R.id.arrive_date);
        }

        @Override
        public <T> void bindData(T data) {
            ScheduleClip clip = (ScheduleClip) data;
            String clipName = clip.getClipName();
            iconView.setTag(clipName);
            if (!"null".equals(clipName) && !TextUtils.isEmpty(clipName)) {
                ImageLoader.getInstance().loadImage(itemView.getContext(), iconView,
                        clip.getClipName(), new Handler(Looper.getMainLooper()));
            } else {
                if (1 == clip.getState()) {
                    iconView.setImageDrawable(itemView.getContext().getResources()
                            .getDrawable(R.mipmap.ic_calendar_schedule));
                } else {
                    iconView.setImageDrawable(itemView.getContext().getResources()
                            .getDrawable(R.drawable.icon_head));
                }
            }
            titleView.setText(clip.getClipUrl());

            HashMap<String, String> keyValueMap = clip.getKeyValueMap();
            String planeNumber = keyValueMap.get("航班号");
            if (!TextUtils.isEmpty(planeNumber)) {
                planeNumberView.setText(planeNumber);
            } else {
                planeNumberView.setText("");
            }
            String startDate = keyValueMap.get("出发日期");
            if (!TextUtils.isEmpty(startDate)) {
                startDateView.setText(startDate);
                startDateView.setVisibility(View.VISIBLE);
            } else {
                startDateView.setVisibility(View.INVISIBLE);
            }
            String startTime = keyValueMap.get("出发时间");
            if (!TextUtils.isEmpty(startTime)) {
                startTimeView.setText(startTime);
            } else {
                startTimeView.setText("");
            }

            String startTerminal = keyValueMap.get("出发机场");
            if (!TextUtils.isEmpty(startTerminal)) {
                startTerminalView.setText(startTerminal);
                startTerminalView.setVisibility(View.VISIBLE);
            } else {
                startTerminalView.setVisibility(View.INVISIBLE);
            }

            String startCity = keyValueMap.get("出发地");
            if (!TextUtils.isEmpty(startCity)) {
                startCityView.setText(startCity);
                startCityView.setVisibility(View.VISIBLE);
            } else {
                startCityView.setVisibility(View.INVISIBLE);
            }

            String arriveCity = keyValueMap.get("目的地");
            if (!TextUtils.isEmpty(arriveCity)) {
                arriveCityView.setText(arriveCity);
                arriveCityView.setVisibility(View.VISIBLE);
            } else {
                arriveCityView.setVisibility(View.INVISIBLE);
            }

            String arriveTime = keyValueMap.get("到达时间");
            if (!TextUtils.isEmpty(arriveTime)) {
                arriveTimeView.setText(arriveTime);
            } else {
                // A missing arrival time shows a dashed placeholder instead of being hidden.
                arriveTimeView.setText("--:--");
            }

            String arriveDate = keyValueMap.get("到达日期");
            if (!TextUtils.isEmpty(arriveDate)) {
                arriveDateView.setText(arriveDate);
                arriveDateView.setVisibility(View.VISIBLE);
            } else {
                arriveDateView.setText("--月--日");
                arriveDateView.setVisibility(View.INVISIBLE);
            }


            String arriveTerminal = keyValueMap.get("目的机场");
            if (!TextUtils.isEmpty(arriveTerminal)) {
                arriveTerminalView.setText(arriveTerminal);
                arriveTerminalView.setVisibility(View.VISIBLE);
            } else {
                arriveTerminalView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Train card: follows the flight card's pattern with its own keys. Most missing fields are
     * blanked, while a missing destination is made INVISIBLE.
     */
    private class TrainHolder extends CardHolder {
        ImageView iconView;
        TextView titleView;
        TextView trainNumberView;
        TextView startDateView;
        TextView startTimeView;
        TextView startCityView;
        TextView siteNumView;
        TextView arriveTimeView;
        TextView arriveCityView;
        TextView arriveDateView;
        TextView ticketBarrierView;
        TextView ticketBarrierTitleView;

        public TrainHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            trainNumberView = itemView.findViewById(R.id.train_number);
            startDateView = itemView.findViewById(R.id.start_date);
            startTimeView = itemView.findViewById(R.id.start_time);
            startCityView = itemView.findViewById(R.id.start_city);
            siteNumView = itemView.findViewById(R.id.site_num);
            arriveTimeView = itemView.findViewById(R.id.arrive_time);
            arriveCityView = itemView.findViewById(R.id.arrive_city);
            arriveDateView = itemView.findViewById(R.id.arrive_date);
            ticketBarrierView = itemView.findViewById(R.id.ticket_barrier);
            ticketBarrierTitleView = itemView.findViewById(R.id.ticket_barrier_title);
        }

        @Override
        public <T> void bindData(T data) {
            ScheduleClip clip = (ScheduleClip) data;
            String clipName = clip.getClipName();
            iconView.setTag(clipName);
            if (!"null".equals(clipName) && !TextUtils.isEmpty(clipName)) {
                ImageLoader.getInstance().loadImage(itemView.getContext(), iconView,
                        clip.getClipName(), new Handler(Looper.getMainLooper()));
            } else {
                if (1 == clip.getState()) {
                    iconView.setImageDrawable(itemView.getContext().getResources()
                            .getDrawable(R.mipmap.ic_calendar_schedule));
                } else {
                    iconView.setImageDrawable(itemView.getContext().getResources()
                            .getDrawable(R.drawable.icon_head));
                }
            }
            titleView.setText(clip.getClipUrl());

            HashMap<String, String> keyValueMap = clip.getKeyValueMap();
            String trainNumber = keyValueMap.get("车次");
            if (!TextUtils.isEmpty(trainNumber)) {
                trainNumberView.setText(trainNumber);
            } else {
                trainNumberView.setText("");
            }
            String startDate = keyValueMap.get("发车日期");
            if (!TextUtils.isEmpty(startDate)) {
                startDateView.setText(startDate);
            } else {
                startDateView.setText("");
            }

            String startCity = keyValueMap.get("出发地");
            if (!TextUtils.isEmpty(startCity)) {
                startCityView.setText(startCity);
            } else {
                startCityView.setText("");
            }

            String startTime = keyValueMap.get("发车时间");
            if (!TextUtils.isEmpty(startTime)) {
                startTimeView.setText(startTime);
            } else {
                startTimeView.setText("");
            }

            String arriveTime = keyValueMap.get("到达时间");
            if (!TextUtils.isEmpty(arriveTime)) {
                arriveTimeView.setText(arriveTime);
            } else {
                arriveTimeView.setText("--:--");
            }

            String arriveCity = keyValueMap.get("目的地");
            if (!TextUtils.isEmpty(arriveCity)) {
                arriveCityView.setText(arriveCity);
                arriveCityView.setVisibility(View.VISIBLE);
            } else {
                arriveCityView.setVisibility(View.INVISIBLE);
            }

            String siteNum = keyValueMap.get("座号");
            if (!TextUtils.isEmpty(siteNum)) {
                siteNumView.setText(siteNum);
            } else {
                siteNumView.setText("");
            }

            // The gate value and its title go together: without a value the title is made
            // invisible and the value blanked.
            String ticketBarrier = keyValueMap.get("检票口");
            if (!TextUtils.isEmpty(ticketBarrier)) {
                ticketBarrierTitleView.setVisibility(View.VISIBLE);
                ticketBarrierView.setText(ticketBarrier);
            } else {
                ticketBarrierTitleView.setVisibility(View.INVISIBLE);
                ticketBarrierView.setText("");
            }
        }
    }

    /**
     * Card for clip ids 102 and for any id without a dedicated layout: a title plus the values,
     * not the keys, of the first two map entries. Both detail lines are cleared first because a
     * recycled holder may still show an earlier clip's text. The early returns then leave the
     * unused lines empty.
     */
    private class CommonHolder extends CardHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView detailFirstView;
        private TextView detailSecondView;

        public CommonHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            detailFirstView = itemView.findViewById(R.id.detail_first);
            detailSecondView = itemView.findViewById(R.id.detail_second);
        }

        @Override
        public <T> void bindData(T data) {
            ScheduleClip clip = (ScheduleClip) data;
            String clipName = clip.getClipName();
            iconView.setTag(clipName);
            if (!"null".equals(clipName) && !TextUtils.isEmpty(clipName)) {
                ImageLoader.getInstance().loadImage(itemView.getContext(), iconView,
                        clip.getClipName(), new Handler(Looper.getMainLooper()));
            } else {
                // Unlike the other cards, the fallback icon here depends on display type 200007
                // rather than on clip state.
                if (200007 == clip.getDisplayType()) {
                    iconView.setImageDrawable(itemView.getContext().getResources()
                            .getDrawable(R.mipmap.ic_calendar_schedule));
                } else {
                    iconView.setImageDrawable(itemView.getContext().getResources()
                            .getDrawable(R.drawable.icon_head));
                }
            }
            titleView.setText(clip.getClipUrl());
            detailFirstView.setText("");
            detailSecondView.setText("");
            Iterator<Map.Entry<String, String>> iterator = clip
                    .getKeyValueMap().entrySet().iterator();
            if (!iterator.hasNext()) {
                return;
            }
            Map.Entry<String, String> head = iterator.next();
            if (head != null) {
                String firstContent = head.getValue();
                if (firstContent != null) {
                    detailFirstView.setText(firstContent);
                }
            }
            if (!iterator.hasNext()) {
                return;
            }
            Map.Entry<String, String> next = iterator.next();
            if (next != null) {
                String secondContent = next.getValue();
                if (secondContent != null) {
                    detailSecondView.setText(secondContent);
                }
            }
        }

    }

    /**
     * Menu row under each scene, with up to two buttons. With no fold state, the first button
     * shows menus[0] and the second, when shown, menus[1]. Once the scene has a fold state, the
     * first button becomes a toggle and the second shows menus[0]. bindData and onClick pick the
     * same menu index for each button, so a change to one must be mirrored in the other.
     */
    private class MenuHolder extends BaseHolder implements View.OnClickListener {

        TextView firstView;
        TextView secondView;

        public MenuHolder(View itemView) {
            super(itemView);
            firstView = itemView.findViewById(R.id.first);
            firstView.setOnClickListener(this);
            secondView = itemView.findViewById(R.id.second);
            secondView.setOnClickListener(this);
        }

        /**
         * Noun appended to the toggle text. Scenes not listed here get an empty label, leaving
         * only the prefix.
         */
        private String getLabel(int sceneId) {
            String label = "";
            switch (sceneId) {
                case 200001:
                    label = "账单";
                    break;
                case 200002:
                    label = "快递";
                    break;
                case 200003:
                    label = "行程";
                    break;
                case 200004:
                case 200005:
                    label = "提醒";
                    break;
                case 200007:
                    label = "日程";
                    break;
                case 200006:
                    label = "优惠券";
                    break;
            }
            return label;
        }

        /**
         * Only scene 200004 returns true. It is also the only scene whose defaults in
         * prepareSections are two menus, so its empty state can show both.
         */
        private boolean isReminderType(int sceneId) {
            switch (sceneId) {
                case 200001:
                    return false;
                case 200002:
                    return false;
                case 200003:
                    return false;
                case 200004:
                    return true;
                case 200005:
                    return false;
                case 200007:
                    return false;
                case 200006:
                    return false;
            }
            return false;
        }

        @Override
        public <T> void bindData(T data) {
            int second = -1;
            Scene scene = (Scene) data;
            List<Menu> menus = scene.getMenus();
            List<ScheduleClip> clips = scene.getClips();
            // True for a null list as well as an empty one.
            boolean isEmpty = !(clips != null && !clips.isEmpty());
            // No fold state: the first button shows the scene's first menu. A second menu is shown
            // for a scene with clips and at least two menus, or for an empty scene of the reminder
            // type.
            if (foldState.isNone(scene.getSceneId())) {
                Menu one = menus.get(0);
                firstView.setText(one.getName());
                if (isEmpty) {
                    if (isReminderType(scene.getSceneId())) {
                        second = 1;
                    }
                } else if (menus != null && menus.size() > 1) {
                    second = 1;
                }
            } else {
                // With a fold state, the second button shows menus[0]. The first button's text is
                // 收起 plus the label when expanded, or 更多 plus the label when collapsed.
                if (menus != null && menus.size() > 0) {
                    second = 0;
                }
                String label = getLabel(scene.getSceneId());
                String title;
                if (foldState.isExpanded(scene.getSceneId())) {
                    title = "收起" + label;
                } else {
                    title = "更多" + label;
                }
                firstView.setText(title);
            }

            if (second < 0) {
                secondView.setVisibility(View.GONE);
            } else {
                secondView.setVisibility(View.VISIBLE);
                Menu two = scene.getMenus().get(second);
                secondView.setText(two.getName());
            }

            // Logs event 10015 once for each menu of the scene on every bind, including menus that
            // have no button.
            if (menus != null && menus.size() > 0) {
                for (Menu menu : menus) {
                    DataAnalysis dataAnalysis = new DataAnalysis(10015);
                    if(scene.getParentId() == 0) {
                        dataAnalysis.setFirstSceneId((long) scene.getSceneId());
                        dataAnalysis.setFirstSceneName(scene.getSceneName());
                    } else {
                        dataAnalysis.setSecondSceneId((long) scene.getSceneId());
                        dataAnalysis.setSecondSceneName(scene.getSceneName());
                    }

                    dataAnalysis.setMenuId(menu.getId());
                    dataAnalysis.setMenuName(menu.getName());

                    LogManager.Companion.log(itemView.getContext(), dataAnalysis);
                }
            }

        }

        /**
         * Resolves the tapped button to a menu. In NONE state the first button means menus[0];
         * otherwise it switches between EXPANDED and COLLAPSED and refreshes, with no menu action.
         * The second button means menus[1] in NONE state and menus[0] otherwise. Menu id 1001
         * opens CategoryConversationActivity when resolveMenuId finds a category, and otherwise
         * calls the listener. Any other id goes to the card menu action processor. Event 10016 is
         * logged for every resolved menu.
         */
        @Override
        public void onClick(View v) {
            ItemPosition pos = findPosition(getAdapterPosition());
            Scene scene = null;
            if (pos != null) {
                scene = sections.get(pos.sectionIndex);
            }

            if (scene == null) {
                return;
            }

            Menu menu = null;
            int id = v.getId();
            if (id == R.id.first) {
                if (foldState.isNone(scene.getSceneId())) {
                    menu = scene.getMenus().get(0);
                } else {
                    if (foldState.isExpanded(scene.getSceneId())) {
                        foldState.setCollapsed(scene.getSceneId());
                    } else {
                        foldState.setExpanded(scene.getSceneId());
                    }
                    // Toggling changes countRows, so the whole list is refreshed to re-map
                    // positions. menu stays null, so the method returns below without logging.
                    notifyDataSetChanged();
                }
            } else if(id == R.id.second) {
                // Same index rule as the second button in bindData.
                int index = 0;
                if (foldState.isNone(scene.getSceneId())) {
                    index = 1;
                }
                menu = scene.getMenus().get(index);
            }
            if (menu == null) {
                return;
            }

            // 1001 is the id prepareSections gives to the defaults of scenes 200001, 200002,
            // 200003, 200006 and every scene id not listed in its switch.
            if (menu.getId() == 1001) {
                int categoryId;
                if (0 != (categoryId = resolveMenuId(menu, scene.getSceneId()))) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), CategoryConversationActivity.class);
                    intent.putExtra("conversation_category_type", categoryId);

                    Activity activity = StatusBarUtil.getActivity(itemView);
                    if (activity != null) {
                        // Uses request code 100. As with the card tap, nothing opens when no
                        // Activity is found.
                        activity.startActivityForResult(intent, 100);
                    }
                } else if (listener != null) {
                    listener.onValue(1);
                }
            } else {
                // Menus with other ids, including the defaults 1053, 1054, 1055 and 1057, go to
                // the card menu action processor with only the context and the menu.
                TerminalApi.getActionProcessor(itemView.getContext()).processCardMenuAction(
                        itemView.getContext(), null, menu, null,
                        null, null);
            }
            DataAnalysis dataAnalysis = new DataAnalysis(10016);
            if(scene.getParentId() == 0) {
                dataAnalysis.setFirstSceneId((long) scene.getSceneId());
                dataAnalysis.setFirstSceneName(scene.getSceneName());
            } else {
                dataAnalysis.setSecondSceneId((long) scene.getSceneId());
                dataAnalysis.setSecondSceneName(scene.getSceneName());
            }

            dataAnalysis.setMenuId(menu.getId());
            dataAnalysis.setMenuName(menu.getName());

            LogManager.Companion.log(itemView.getContext(), dataAnalysis);
        }
    }

    /**
     * Placeholder row for a scene without clips. The text defaults to a generic message and is
     * replaced for scenes 200001, 200003 and 200007.
     */
    private class EmptyHolder extends BaseHolder {

        TextView textView;

        public EmptyHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.text);
        }

        @Override
        public <T> void bindData(T data) {
            Scene scene = (Scene) data;
            int sceneId = scene.getSceneId();
            String text = "暂无提醒";
            switch (sceneId) {
                case 200001:
                    text = "暂无信用卡账单";
                    break;
                case 200003:
                    text = "暂无行程信息";
                    break;
                case 200007:
                    text = "暂无日程";
                    break;
                default:
                    break;
            }
            textView.setText(text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // buildHolder only creates BaseHolder subclasses, so this cast always succeeds for holders
        // made by this adapter.
        bindHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildHolder(parent, viewType);
    }

}
