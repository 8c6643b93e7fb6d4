/*
 * Shows one share-image preview per item and wires the action that its status bits allow,
 * forwarding clicks to a single registered OnActionListener. Binding first loads the image, either
 * from a file path through Glide or from a drawable resource, and resets the mask and the click
 * listeners, because recycled views keep whatever the previous item set. The status bits then
 * decide which action is attached: update or download on the mask overlay, and use-image or
 * buy-VIP on the frame. Each listener captures the layout position at bind time and passes it to
 * the listener, which may still be null.
 */
package minovex.daily.note.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import com.minovex.library.base.TextUtil;
import minovex.daily.note.bean.ShareImgPreviewBean;
import minovex.daily.note.manager.VIPManager;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ShareImgPreviewAdapter extends BaseQuickAdapter<ShareImgPreviewBean, ShareImgPreviewAdapter.Holder> {
    OnActionListener actionListener;

    public ShareImgPreviewAdapter(@LayoutRes int layoutResId, @Nullable List<ShareImgPreviewBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(Holder holder, ShareImgPreviewBean bean) {
        ImageView imgView = holder.getView(R.id.shareImg);
        if(TextUtil.isEmpty(bean.getImgPath())){
            // Cancels a load still pending from the item this view showed before.
            Glide.clear(imgView);
            imgView.setImageResource(bean.getImgRes());
        }else{
            Glide.with(mContext)
                    .load(bean.getImgPath())
                    .placeholder(R.drawable.ic_glide_holder_small_cat)
                    .into(imgView);
        }
        View mask = holder.getView(R.id.mask);
        View frame = holder.getView(R.id.shareFrame);
        // Reset on every bind so that a recycled view never shows another item's overlay or fires
        // its action.
        mask.setVisibility(View.GONE);
        mask.setOnClickListener(null);
        frame.setOnClickListener(null);
        // status is a bit set: 4 and 1 pick the label, 2 asks for an update, 8 means the image can be used
        if ((bean.getStatus() & 4) == 4) {
            holder.setImageResource(R.id.labelIv, R.drawable.ic_free);
            if ((bean.getStatus() & 8) != 8) {
                setDownloadListener(mask, holder.getLayoutPosition());
            } else {
                setUseSkinImageListener(frame, holder.getLayoutPosition());
            }
        }else if ((bean.getStatus() & 1) == 1) {
            holder.setImageResource(R.id.labelIv, 0);
            if(!VIPManager.getInstance().isVIP()){
                setBuyVipListener(frame,holder.getLayoutPosition());
            }else if((bean.getStatus() & 2) == 2){
                setUpdateListener(mask,holder.getLayoutPosition());
            }else if((bean.getStatus() & 8) != 8){
                setDownloadListener(mask,holder.getLayoutPosition());
            }else{
                setUseSkinImageListener(frame, holder.getLayoutPosition());
            }
        }
    }

    /**
     * Turns the mask into a visible update button. Its click passes the position captured when
     * this row was bound.
     */
    private void setUpdateListener(View actionFrame, int pos){
        TextView update = actionFrame.findViewById(R.id.action);
        update.setText(mContext.getString(R.string.update).toUpperCase());
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_update);
        // setCompoundDrawables draws with the bounds it is given, so the intrinsic size must be
        // set first or the icon would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        update.setCompoundDrawables(null, drawable, null, null);

        actionFrame.setVisibility(View.VISIBLE);
        actionFrame.setOnClickListener(v -> {
            if(actionListener != null){
                actionListener.update(pos);
            }
        });
    }

    /**
     * Same as the update overlay, with download text and icon.
     */
    private void setDownloadListener(View actionFrame, int pos){
        TextView download = actionFrame.findViewById(R.id.action);
        download.setText(mContext.getString(R.string.down).toUpperCase());
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_download);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        download.setCompoundDrawables(null, drawable, null, null);

        actionFrame.setVisibility(View.VISIBLE);
        actionFrame.setOnClickListener(v -> {
            if(actionListener != null){
                actionListener.download(pos);
            }
        });
    }

    /**
     * Leaves mask visibility alone and makes the whole frame clickable.
     */
    private void setUseSkinImageListener(View actionFrame, int pos){
        actionFrame.setOnClickListener(v -> {
            if(actionListener != null){
                actionListener.useSkinImage(pos);
            }
        });
    }

    private void setBuyVipListener(View actionFrame, int pos){
        actionFrame.setOnClickListener(v -> {
            if(actionListener != null){
                actionListener.buyVip(pos);
            }
        });
    }

    /**
     * May be called before or after binding, since each click reads the field when it fires.
     */
    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface OnActionListener{
        void update(int pos);
        void download(int pos);
        void useSkinImage(int pos);
        void buyVip(int pos);
    }


    /**
     * Adds nothing to BaseViewHolder; it is the holder type named in the adapter's generic
     * parameter.
     */
    public static class Holder extends BaseViewHolder{

        public Holder(View view) {
            super(view);
        }
    }

}
