/*
 * Shows each lock-screen paper choice as one item_select_paper row, whose paperIv image is the
 * drawable resource that LockScreenPaperManager returns for the bean's img value.
 */
package minovex.daily.note.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import minovex.daily.note.bean.SelectLockScreenPaperBean;
import minovex.daily.note.manager.LockScreenPaperManager;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class SelectLockScreenPaperAdapter extends BaseQuickAdapter<SelectLockScreenPaperBean, BaseViewHolder> {
    public SelectLockScreenPaperAdapter(@Nullable List<SelectLockScreenPaperBean> data) {
        super(R.layout.item_select_paper, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectLockScreenPaperBean item) {
        helper.setImageResource(R.id.paperIv, LockScreenPaperManager.getManager().getImgRes(item.getImg()));
    }
}
