/*
 * Presenter for the checklist editor. init loads the CheckListBean for the editor id, copies its
 * fields into the base presenter, parses the JSON body into the shared list and binds one adapter
 * built over that same list. The adapter edits list in place, so save serializes list back into
 * the bean body before the model stores it. isContentChanged and checkChanged compare the current
 * state with the loaded bean to decide whether anything needs saving.
 */
package minovex.daily.note.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;

import java.util.ArrayList;
import java.util.List;

import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.CollectionUtil;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.adapter.CheckListAdapter;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.bean.CheckListBean;
import minovex.daily.note.editorinterface.ISave;
import minovex.daily.note.eventbus.CreateNoteEvent;
import minovex.daily.note.fragment.CheckListFragment;
import minovex.daily.note.model.CheckListModel;
import minovex.daily.note.model.Label;
import minovex.daily.note.presenter.template.BaseEditPresenter;
import minovex.daily.note.utils.EditorUtils;
import minovex.daily.note.widget.Reminder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListPresenter extends BaseEditPresenter<CheckListFragment, CheckListModel> {

    /**
     * Created once by getAdapter and wrapped around list, so row edits made in the adapter show up
     * in list.
     */
    CheckListAdapter adapter;
    /**
     * Each element becomes one {name, check} object of the JSON body when the checklist is saved.
     */
    List<CheckItemBean> list = new ArrayList<>();
    /**
     * Null for a new checklist until generateCheckList creates it. After that, the same object is
     * edited and saved on every save.
     */
    CheckListBean checkListBean;

    public static final String CHECK_LIST_ID = "check_list_id";

    public CheckListPresenter(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        // Matches the type 4 set on new beans in generateCheckList and the _type 4 extra of the
        // quick-add checklist button.
        return 4;
    }

    @Override
    public void init(Bundle args) {
        // With null args the editor id is left as it was; otherwise a missing key gives -1, which
        // getCheckList then looks up.
        if (args != null) {
            setEditorId(args.getLong(CHECK_LIST_ID, -1L));
        }

        checkListBean = getModel().getCheckList(getEditorId());
        if (checkListBean == null) {
            showEmptyData();
            getView().setColor(getColor());
        } else {
            setSuperParams(checkListBean);
            showCheckList();
            getView().setColor(getColor());
        }
    }

    /**
     * Both call sites pass the checkListBean field itself, so the reminder fields read from
     * checkListBean come from the same object as noteBean.
     */
    private void setSuperParams(CheckListBean noteBean) {
        if (noteBean.isReminderEnabled()) {
            Reminder reminder = new Reminder();
            reminder.enable = checkListBean.isReminderEnabled();
            reminder.reminderTime = checkListBean.getRemindTime();
            reminder.repeatMode = checkListBean.getRemindFrequency();
            setReminder(reminder);
        }
        setTitle(noteBean.getTitle());
        setBody(noteBean.getBody());
        setType(noteBean.getType());
        setCreatedAt(noteBean.getCreatedAt());
        setParentId(noteBean.getParentId());
        setModifiedTime(noteBean.getModifiedDate());
        setPinned(noteBean.isPinned());
        // A label is restored only for a positive parent id; -1 means no label.
        if (noteBean.getParentId() > 0) {
            Label label = new Label();
            label.id = noteBean.getParentId();
            label.setTitle(noteBean.getLabel());
            setLabel(label);
        }
        setColor(noteBean.getColor());
        setTheme(noteBean.getTheme());
    }

    /**
     * A body that is empty or "[]" falls back to one blank row. If the JSON cannot be parsed, the
     * stack trace is printed, list keeps the items read so far and no adapter is set on the view.
     */
    private void showCheckList() {
        getView().initView(getReminder(), getLabel(), 0, getCreatedAt(), isPinned());
        String body = getBody();
        if (TextUtil.isEmpty(body)) {
            showEmptyData();
            return;
        }
        try {
            JSONArray array = new JSONArray(body);
            if (array.length() == 0) {
                showEmptyData();
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CheckItemBean itemBean = GsonUtil.fromJson(object.toString(), CheckItemBean.class);
                list.add(itemBean);
            }
            getView().setRecycler(getAdapter());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A zero creation time means a new checklist, so it is stamped with the current time. The
     * single blank row is focused only when an editor id above 0 shows the checklist already
     * exists.
     */
    private void showEmptyData() {
        long create = getCreatedAt();
        if (create == 0) {
            create = System.currentTimeMillis();
            setCreatedAt(create);
        }
        getView().initView(null, null, 0, create, isPinned());
        CheckItemBean item = new CheckItemBean();
        item.setName("");
        list.add(item);
        // getAdapter stores the adapter in the field too, so this local and the field refer to the
        // same object.
        CheckListAdapter adapter = (CheckListAdapter) getAdapter();
        if (getEditorId() > 0) {
            adapter.setCurrentFocus(0);
        }
        getView().setRecycler(adapter);
    }

    private BaseItemDraggableAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CheckListAdapter(list);
            // Called when Next is pressed on a row: a blank row is inserted after it and both rows
            // are redrawn; for example, index 2 inserts at 3 and refreshes rows 2 and 3.
            adapter.setOnNextListener(index -> {
                int next = index + 1;
                addItem(next);
                getView().onNextItem(next);
                adapter.notifyItemChanged(index);
                adapter.notifyItemChanged(next);
            });
            final View footer = LayoutInflater.from(getContext()).inflate(R.layout.item_check_list_footer, null, false);
            adapter.addFooterView(footer);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus is set to the old size, which is the index the new last row takes; the
                    // footer stays hidden until the adapter calls showFooter.
                    adapter.setCurrentFocus(adapter.getData().size());
                    addItem(adapter.getData().size());
                    footer.setVisibility(View.INVISIBLE);
                    adapter.showSoftInput();
                }
            });
            adapter.setShowFooter(new CheckListAdapter.ShowFooterListener() {
                @Override
                public void showFooter() {
                    footer.setVisibility(View.VISIBLE);
                }
            });
        }
        return adapter;
    }

    private void addItem(int next) {
        CheckItemBean itemBean = new CheckItemBean();
        adapter.addData(next, itemBean);
    }


    /**
     * Holds the id from the latest save, which is passed to the listener.
     */
    public static long TEST_ID = -1;


    /**
     * sendEvent runs before the model save and treats a negative bean id as a new checklist.
     * setSuperParams then resyncs the base state, so later checkChanged calls compare against what
     * was just saved.
     */
    @Override
    public void save(ISave.SaveListener listener) {
        long originalLabel = -1;
        if (checkListBean != null) {
            // Stays -1 for a new checklist, so any label chosen during creation is not counted as
            // a label change.
            originalLabel = checkListBean.getParentId();
        }
        CheckListBean noteBeanNew = generateCheckList();
        sendEvent(noteBeanNew, originalLabel);
        long id = getModel().save(noteBeanNew);
        setSuperParams(noteBeanNew);
        setEditorId(id);
        sendCheckEvent();
        TEST_ID = id;
        if (listener != null) {
            listener.onSaved(TEST_ID);
        }
    }

    private void sendEvent(CheckListBean noteBeanNew, long originalLabel) {
        if (noteBeanNew.getId() < 0) {
            EventBus.getDefault().post(new CreateNoteEvent());
            if (noteBeanNew.getParentId() > 0) {
                AnalyzeUtil.sendEvent100Percent("create_text", "action", "with_label", false);
            } else {
                AnalyzeUtil.sendEvent100Percent("create_text", "action", "no_label", false);
            }

            AnalyzeUtil.sendEvent100Percent("create_text", "category", "checklist", false);
        } else {
            if (originalLabel != noteBeanNew.getParentId()) {
                AnalyzeUtil.sendEvent100Percent("choose_label", "from", "secondary_page");
            }
        }
    }

    /**
     * 当超过一半的待办事项都已经完成时，计为完成一个待办清单
     */
    private void sendCheckEvent() {
        int checked = 0;
        for (CheckItemBean itemBean : list) {
            if (itemBean.isCheck()) {
                checked++;
            }
        }
        // The size check avoids dividing by zero. For example, 3 of 5 checked is 0.6 and sends the
        // event; 2 of 5 is 0.4 and does not.
        if (list.size() > 0 && (double) checked / list.size() >= 0.5) {
            AnalyzeUtil.sendEvent100Percent("check_checklist");
        }
    }

    private CheckListBean generateCheckList() {
        // Built from list before any bean fields are touched, so the stored body always reflects
        // the rows as they are now.
        String body = checkItemToJSONArray(list).toString();
        if (checkListBean == null) {
            checkListBean = new CheckListBean();
            checkListBean.setParentId(-1L);
            checkListBean.setId(-1L);
            checkListBean.setCreatedAt(getCreatedAt());
            checkListBean.setType(4);
        }
        // An empty list counts as all checked, because isAllCheck finds no unchecked item.
        checkListBean.setCheck(isAllCheck());
        String title = getTitle();
        if (TextUtil.isEmpty(title)) {
            // An empty title is replaced by one that EditorUtils derives from the current time in
            // milliseconds.
            title = EditorUtils.getEditorTitle(System.currentTimeMillis() + "");
        }
        checkListBean.setTitle(title);
        checkListBean.setColor(getColor());
        checkListBean.setModifiedDate(System.currentTimeMillis());
        // Only a label with a positive id is stored; otherwise the parent id is reset to -1 and
        // the label text to "".
        if (getLabel() != null && getLabel().id > 0) {
            checkListBean.setParentId(getParentId());
            checkListBean.setLabel(getLabel().getTitle());
        } else {
            checkListBean.setParentId(-1);
            checkListBean.setLabel("");
        }
        // With no reminder set, the bean keeps whatever reminder fields it already had.
        if (getReminder() != null) {
            checkListBean.setRemindTime(getReminder().reminderTime);
            checkListBean.setRemindFrequency(getReminder().repeatMode);
            checkListBean.setReminderEnabled(getReminder().enable);
        }
        checkListBean.setBody(body);
        checkListBean.setPinned(isPinned());
        return checkListBean;
    }

    private boolean isAllCheck() {
        boolean allChecked = true;
        for (CheckItemBean bean : list) {
            if (!bean.isCheck()) {
                allChecked = false;
                break;
            }
        }
        return allChecked;
    }

    @Override
    public void toggleTrash() {
        getModel().toggleTrash(getEditorId(), isTrashed());
        super.toggleTrash();
    }

    @Override
    public boolean isContentChanged() {
        // For a new checklist, any non-empty title counts as a change. Otherwise an empty list
        // counts as unchanged, any number of rows other than 1 counts as changed, and a single row
        // counts only if it has text or is checked, so the blank row from showEmptyData alone
        // gives false.
        if (getEditorId() == -1L || checkListBean == null) {
            String title = getTitle();
            if (!TextUtil.isEmpty(title)) {
                return true;
            }
            boolean empty = isContentEmpty();
            if (empty || list.size() != 1) {
                return !empty;
            }
            CheckItemBean itemBean = list.get(0);
            return !TextUtil.isEmpty(itemBean.getName()) || itemBean.isCheck();
        } else {
            // 点击进入笔记 最后还是什么都没输入
            if (isContentEmpty()) {
                // 任然返回 true
                return true;
            } else {
                return checkChanged();
            }
        }
    }

    @Override
    public boolean checked() {
        return isCheckAll();
    }

    public void requestNewMode(int p_newMode) {
    }

    public boolean isCheckAll() {
        for (CheckItemBean itemBean : list) {
            if (!itemBean.isCheck()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both branches call notifyDataSetChanged on the adapter built during init.
     */
    @Override
    public void check(boolean checked) {
        if (checked) {
            checkAll();
        } else {
            uncheckAll();
        }
    }

    public void checkAll() {
        for (CheckItemBean itemBean : list) {
            itemBean.setCheck(true);
        }
        adapter.notifyDataSetChanged();
    }

    public void uncheckAll() {
        for (CheckItemBean itemBean : list) {
            itemBean.setCheck(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The rows are compared as their serialized JSON against getBody(), which holds the body as
     * last loaded or saved. A null current label and a null current reminder count as unchanged.
     */
    private boolean checkChanged() {
        if (!getTitle().equals(checkListBean.getTitle())) {
            return true;
        }
        // True when the current pinned state differs from the saved one.
        if (!isPinned() == checkListBean.isPinned()) {
            return true;
        }
        if (!checkItemToJSONArray(list).toString().equals(getBody())) {
            return true;
        }
        String label = ((Long) checkListBean.getParentId()).toString();
        if (!label.equals(getLabel() == null ? label : ((Long) getLabel().id).toString())) {
            return true;
        }
        // Each reminder is reduced to one string of enabled flag, repeat mode and time, so a
        // change to any of the three shows up as a difference.
        String reminder = "" + checkListBean.isReminderEnabled() + checkListBean.getRemindFrequency() + checkListBean.getRemindTime();
        String newReminder = getReminder() == null ? reminder : "" + getReminder().enable + getReminder().repeatMode + getReminder().reminderTime;
        if (!reminder.equals(newReminder)) {
            return true;
        }
        if (checkListBean.getColor() != getColor()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isContentEmpty() {
        return checkIsEmpty();
    }

    private boolean checkIsEmpty() {
        return CollectionUtil.isEmpty(list);
    }


    /**
     * Writes only name and check, so any other field of CheckItemBean is left out of the stored
     * body.
     */
    private JSONObject checkItemToJSON(CheckItemBean bean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", bean.getName());
            jsonObject.put("check", bean.isCheck());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONArray checkItemToJSONArray(List<CheckItemBean> list) {
        JSONArray array = new JSONArray();
        for (CheckItemBean bean : list) {
            array.put(checkItemToJSON(bean));
        }
        return array;
    }
}
