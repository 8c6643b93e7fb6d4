/*
 * Shows a fixed list of four lock-screen wallpaper choices in a vertical list. Tapping one logs an
 * analytics event, stores that entry's two image values as the defaults in LockScreenPaperManager,
 * posts a SwitchPaperEvent on the default EventBus, and closes the screen. The adapter and the
 * click handler read the same list field, so initData has to fill it before either one uses it.
 */
package minovex.daily.note.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.adapter.SelectLockScreenPaperAdapter;
import minovex.daily.note.bean.SelectLockScreenPaperBean;
import minovex.daily.note.databinding.ActivitySelectLockScreenPaperBinding;
import minovex.daily.note.eventbus.SwitchPaperEvent;
import minovex.daily.note.manager.LockScreenPaperManager;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;

public class SelectLockScreenPaperActivity extends BaseActivity {
    private ActivitySelectLockScreenPaperBinding binding;
    private List<SelectLockScreenPaperBean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this,
            R.layout.activity_select_lock_screen_paper);
        setStatusBarBackgroundColor(
            ContextCompat.getColor(this, R.color.app_primary_color_dark),
            1.0F);
        Toolbar toolbar = binding.toolbar;
        toolbar.setTitle(R.string.select_lock_screen_wallpaper);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Must run before the adapter is built, because list stays null until initData assigns it.
        initData();

        SelectLockScreenPaperAdapter adapter =
            new SelectLockScreenPaperAdapter(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view,
                int position) {
                AnalyzeUtil.sendEvent100Percent("setting_select_wallpaper");
                // The adapter was built from this same list, so the clicked position indexes the
                // bean it shows.
                SelectLockScreenPaperBean bean = list.get(position);
                LockScreenPaperManager.getManager()
                    .setDefalutImg(bean.getImg());

                LockScreenPaperManager.getManager()
                    .setDefalutBigImg(bean.getBigImg());

                // Posted only after both setters have run, so any subscriber that reads the
                // manager sees the new small and big image pair together.
                EventBus.getDefault().post(new SwitchPaperEvent());

                finish();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(manager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Builds four beans, each with a big and a small image value, and adds them in display order.
     * The values go to the manager exactly as set here.
     */
    private void initData() {
        list = new ArrayList<>();
        SelectLockScreenPaperBean bean = new SelectLockScreenPaperBean();
        bean.setBigImg(11);
        bean.setImg(12);
        list.add(bean);

        bean = new SelectLockScreenPaperBean();
        bean.setBigImg(21);
        bean.setImg(22);
        list.add(bean);

        bean = new SelectLockScreenPaperBean();
        bean.setBigImg(31);
        bean.setImg(32);
        list.add(bean);

        bean = new SelectLockScreenPaperBean();
        bean.setBigImg(41);
        bean.setImg(42);
        list.add(bean);
    }
}
