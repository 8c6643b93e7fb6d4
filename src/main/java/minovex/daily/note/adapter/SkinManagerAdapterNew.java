/*
 * Shows locally stored skins with their name, a free label and a thumbnail decoded from a file,
 * and handles taps on each row itself. Binding stores the item as the row's tag and registers the
 * adapter as the click listener. A tap first notifies the optional ClickListener, then asks
 * SkinClickManager to apply the skin: by skin id for downloaded skins, otherwise by package name.
 * A long press forwards the row position.
 */
package minovex.daily.note.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import minovex.daily.note.datahelper.SkinClickManager;
import minovex.daily.note.model.skin.LocalSkin;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class SkinManagerAdapterNew extends BaseQuickAdapter<LocalSkin, BaseViewHolder> implements View.OnClickListener {
    private SkinClickManager mSkinClickManager;
    ClickListener mClickListener;
    public SkinManagerAdapterNew(@LayoutRes int layoutResId, @Nullable List<LocalSkin> data) {
        super(layoutResId, data);
        mSkinClickManager = new SkinClickManager();
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalSkin item) {
        SkinEntity skinEntity = item.getSkinEntity();
        // Name, label, thumbnail and listeners are set only when the skin entity exists.
        if(skinEntity != null){
            SkinConfigEntity skinConfigEntity = skinEntity.getConfig();
            if(skinConfigEntity != null){
                helper.setText(R.id.skinName, skinConfigEntity.getNote_skin_name());
            }
            if(skinEntity.isFree()){
                helper.setImageResource(R.id.labelVip, R.drawable.ic_free);
            }else{
                // Resource 0 clears the label left over from a recycled free item.
                helper.setImageResource(R.id.labelVip, 0);
            }
            ImageView img = helper.getView(com.minovex.adlayout.R.id.img);

            // onClick reads this plain tag back to find the tapped skin.
            helper.itemView.setTag(item);
            // A keyed tag holds the position separately from the item stored in the plain tag.
            helper.itemView.setTag(com.minovex.adlayout.R.id.img, helper.getLayoutPosition());
            helper.itemView.setOnClickListener(this);
            // decodeFile returns null when the file is missing or cannot be decoded, which leaves
            // the drawable empty.
            Bitmap bitmap = BitmapFactory.decodeFile(skinEntity.getThumbnailImag());
            img.setImageDrawable(new BitmapDrawable(bitmap));
            // Reads the position when pressed, not at bind time. Returning true consumes the long
            // press. With no listener it returns false, so normal click handling continues.
            helper.itemView.setOnLongClickListener(view -> {
                if(mClickListener != null){
                    mClickListener.onLongClick(helper.getLayoutPosition());
                    return true;
                }
                return false;
            });
        }

    }

    @Override
    public void onClick(View v) {
        LocalSkin item = (LocalSkin) v.getTag();
        if(item != null){
            if(mClickListener != null){
                // The external listener hears about the tap before the skin is applied.
                mClickListener.onClick(v);
            }
            // Downloaded skins are looked up by entity id; other skins go by package name.
            if(item.isDownloadedSkin()){
                SkinEntity skinEntity = item.getSkinEntity();
                if(skinEntity != null){
                    mSkinClickManager.clickSkin(skinEntity.getId(), null);
                }
            }else{
                mSkinClickManager.click(item.getPackageName(), null);
            }

        }

    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public interface ClickListener{
        void onLongClick(int postion);
        void onClick(View view);
    }
}
