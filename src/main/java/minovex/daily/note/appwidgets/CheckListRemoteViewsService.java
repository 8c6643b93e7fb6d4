/*
 * Feeds a home-screen widget's list with the rows of one checklist note. The service gives each
 * request a factory bound to that request's intent. The factory reads the note id from the intent,
 * parses the note body into check items, and takes a tint from the note's color. Each row gets the
 * item name, a checked or unchecked icon, and a fill-in intent carrying the checklist id and row
 * position. onDataSetChanged re-reads the note, so later edits show only after the widget's data
 * is marked changed.
 */
package minovex.daily.note.appwidgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.model.CheckListModel;
import minovex.daily.note.model.Note;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class CheckListRemoteViewsService extends RemoteViewsService {
    //这里的RemoteViews主要负责小部件中的ListView的相关内容显示

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory is built per call and reads its checklist id from this intent.
        return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
    }


    class ListRemoteViewsFactory implements RemoteViewsFactory {
        private final Context mContext;
        /**
         * Color resource id for the checked icon's tint; it stays 0 when checkListId is -1,
         * because initList then sets nothing.
         */
        private int colorRes;
        private List<CheckItemBean> mList = new ArrayList<>();

        /**
         * Holds -1 when the intent has no "key_check_list_id" extra; the list then stays empty and
         * getCount returns 0.
         */
        private long checkListId;

        public ListRemoteViewsFactory(Context context, Intent intent) {
            mContext = context;
            checkListId = intent.getLongExtra("key_check_list_id", -1);
            initList();
            // Looper.prepare throws if the thread already has a looper, so it is called only when
            // none exists.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }

        private void initList() {

            //初始化数据
            mList.clear();

            if(checkListId!=-1){
                Note note = Note.find(checkListId);
                if(note!=null){
                    // Rows come from the note body alone, in the order the parser returns them, so
                    // a position indexes straight into that parsed list.
                    List<CheckItemBean> checkItemBeanList = CheckListModel.bodyConvertCheckList(note.getBody());
                    mList.addAll(checkItemBeanList);
                    colorRes = NoteColorTheme.getNoteColor(note.color).primaryColor;
                }else{
                    colorRes = NoteColorTheme.getNoteColor(9).primaryColor;
                }
            }

        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
           initList();
        }

        @Override
        public void onDestroy() {
            mList.clear();
        }

        // 此处返回的是ListView中Item的数量，如果与实际需求不符将会导致重复点击或者点击事件错位
        @Override
        public int getCount() {
            return mList.size();
        }

        //ListView每次更新时都会调用该方法，与getCount配合使用，任务量较小，建议只在该方法中更新
        @Override
        public RemoteViews getViewAt(int position) {

            // Positions outside the current list, for example after a refresh shrank it, yield no
            // view.
            if (position < 0 || position >= mList.size()) return null;

            CheckItemBean item = mList.get(position);

            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.item_widget_list);



            // 为item设置一些数据
            Intent intent = new Intent();
            // Fills in the template click intent so the receiver gets both the checklist id and
            // the tapped row; a position of 2 means the third parsed item.
            intent.setAction("note.checklist.item.click.remote.widget.receiver");
            intent.putExtra("checklist_id", checkListId);
            intent.putExtra("checklist_position", position);
            // Limits the broadcast to this app's own package.
            intent.setPackage(getPackageName());

            //点击某个item时，会以该Intent填充列表模板中的PendingIntent
            rv.setOnClickFillInIntent(R.id.item_widget_list_root,intent);

            rv.setTextViewText(R.id.item_widget_list_tv, item.getName());

            rv.setTextColor(R.id.item_widget_list_tv,getResources().getColor(R.color.black_alpha_30));
            if(item.isCheck()){
                rv.setTextColor(R.id.item_widget_list_tv,getResources().getColor(R.color.black_alpha_30));
                // Checked rows use the note-tinted bitmap; if no bitmap is produced they fall back
                // to the untinted ic_check resource.
                Bitmap bitmap = drawableConvertBitmap();
                if(bitmap==null){
                    rv.setImageViewResource(R.id.item_widget_list_check_iv, R.drawable.ic_check);
                }else{
                    rv.setImageViewBitmap(R.id.item_widget_list_check_iv, bitmap);
                }
            }else{
                rv.setTextColor(R.id.item_widget_list_tv,getResources().getColor(R.color.black));
                rv.setImageViewResource(R.id.item_widget_list_check_iv, R.drawable.ic_uncheck);
            }

            return rv;
        }

        /**
         * Tints ic_check with colorRes, then draws it onto a bitmap at its intrinsic width and
         * height so RemoteViews can show it.
         */
        private Bitmap drawableConvertBitmap(){
            //xml 定义的drawable无法直接转换成bitmap对象
            //需要先将他转换成drawable 对象 再把drawable 转换成bitmap 对象

                Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_check));
            DrawableCompat.setTintList(drawable, AppCompatResources.getColorStateList(getApplicationContext(), colorRes));


                // Non-opaque drawables get ARGB_8888 to keep transparency; fully opaque ones use
                // the smaller RGB_565.
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
        : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);


            return bitmap;
        }

        // 如果你的ListView中的项都是统一的，这里返回null即可
        // 如果你的ListView中的项有很多种，那么这里最好根据不同的项返回不同的RemoteViews
        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        // 只有一种类型的Item，当然返回1了
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        // 根据position返回item的id，这里直接使用position
        @Override
        public long getItemId(int position) {
            // With position used as the id and hasStableIds false, the host cannot match rows
            // across refreshes once items are added, removed or reordered.
            return position;
        }

        // 表示bean中的item Id是否不变
        @Override
        public boolean hasStableIds() {
            return false;
        }
    }


}
