// Stand-in for the generated android.databinding.DataBinderMapper: maps each binding layout to its hand-written binding class for DataBindingUtil.
package android.databinding;

import android.view.View;

import minovex.daily.note.databinding.ActivityCallReceiveBinding;
import minovex.daily.note.databinding.ActivityDebugBinding;
import minovex.daily.note.databinding.ActivitySelectLockScreenPaperBinding;
import minovex.daily.note.databinding.ActivityShareImgBinding;
import minovex.daily.note.databinding.ActivityTestCheckListBinding;
import minovex.daily.note.databinding.DialogFragmentLabelPickerBinding;
import minovex.daily.note.databinding.DialogShareImgBottomSheetBinding;
import minovex.daily.note.databinding.DialogShareSelectBinding;
import minovex.daily.note.databinding.FragmentCheckListBinding;
import minovex.daily.note.databinding.FragmentEditLabelBinding;
import minovex.daily.note.databinding.FragmentLockMainBinding;
import minovex.daily.note.databinding.ItemCheckListFooterBinding;
import minovex.daily.note.databinding.ItemEditLabelListFooterBinding;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Builds each binding with its constructor, and no tag check takes place in this method. The
     * generated mapper goes through each binding's bind method, which rejects a view whose tag
     * doesn't match its layout.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_call_receive:
                return new ActivityCallReceiveBinding(bindingComponent, view);
            case R.layout.activity_debug:
                return new ActivityDebugBinding(bindingComponent, view);
            case R.layout.activity_select_lock_screen_paper:
                return new ActivitySelectLockScreenPaperBinding(bindingComponent, view);
            case R.layout.activity_share_img:
                return new ActivityShareImgBinding(bindingComponent, view);
            case R.layout.activity_test_check_list:
                return new ActivityTestCheckListBinding(bindingComponent, view);
            case R.layout.dialog_fragment_label_picker:
                return new DialogFragmentLabelPickerBinding(bindingComponent, view);
            case R.layout.dialog_share_img_bottom_sheet:
                return new DialogShareImgBottomSheetBinding(bindingComponent, view);
            case R.layout.dialog_share_select:
                return new DialogShareSelectBinding(bindingComponent, view);
            case R.layout.fragment_check_list:
                return new FragmentCheckListBinding(bindingComponent, view);
            case R.layout.fragment_edit_label:
                return new FragmentEditLabelBinding(bindingComponent, view);
            case R.layout.fragment_lock_main:
                return new FragmentLockMainBinding(bindingComponent, view);
            case R.layout.item_check_list_footer:
                return new ItemCheckListFooterBinding(bindingComponent, view);
            case R.layout.item_edit_label_list_footer:
                return new ItemEditLabelListFooterBinding(bindingComponent, view);
            default:
                return null;
        }
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_call_receive_0":
                return R.layout.activity_call_receive;
            case "layout/activity_debug_0":
                return R.layout.activity_debug;
            case "layout/activity_select_lock_screen_paper_0":
                return R.layout.activity_select_lock_screen_paper;
            case "layout/activity_share_img_0":
                return R.layout.activity_share_img;
            case "layout/activity_test_check_list_0":
                return R.layout.activity_test_check_list;
            case "layout/dialog_fragment_label_picker_0":
                return R.layout.dialog_fragment_label_picker;
            case "layout/dialog_share_img_bottom_sheet_0":
                return R.layout.dialog_share_img_bottom_sheet;
            case "layout/dialog_share_select_0":
                return R.layout.dialog_share_select;
            case "layout/fragment_check_list_0":
                return R.layout.fragment_check_list;
            case "layout/fragment_edit_label_0":
                return R.layout.fragment_edit_label;
            case "layout/fragment_lock_main_0":
                return R.layout.fragment_lock_main;
            case "layout/item_check_list_footer_0":
                return R.layout.item_check_list_footer;
            case "layout/item_edit_label_list_footer_0":
                return R.layout.item_edit_label_list_footer;
            default:
                return 0;
        }
    }

    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
