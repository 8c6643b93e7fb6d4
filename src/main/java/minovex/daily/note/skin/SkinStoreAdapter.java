/*
 * Binds the store's skin list to a two-column grid with a footer supplied by BaseLoadMoreAdapter.
 * The constructor installs the grid on the RecyclerView, making skin cells one column wide and
 * every other view type full width. Each skin cell shows its name, thumbnail and a new or free
 * badge, plus either a download state (for VIP users and free skins) or a free-trial button. One
 * click listener serves both the cell and the trial button. The button opens the purchase screen,
 * while a cell opens SkinPreviewActivity and records the click through SkinClickManager. Until
 * setItems is called, the count is 0.
 */
package minovex.daily.note.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.V;
import minovex.daily.note.activity.BuyDetailsActivity;
import minovex.daily.note.activity.SkinPreviewActivity;
import minovex.daily.note.adapter.BaseLoadMoreAdapter;
import minovex.daily.note.analytics.IntentDataTransfer;
import minovex.daily.note.datahelper.SkinClickManager;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.skin.Skin;
import minovex.daily.note.model.skin.SkinEntity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class SkinStoreAdapter extends BaseLoadMoreAdapter implements View.OnClickListener {

    private List<Skin> items;
    private SkinClickManager mSkinClickManager;
    /**
     * View types of this adapter, kept apart from the base class's footer type; only TYPE_SKIN
     * cells are bound with data.
     */
    protected final int TYPE_SKIN = 9980;
    protected final int TYPE_SCROLL_POSOTION = 9970;
    protected final int TYPE_TITLE = 9960;
    /**
     * Kept for its context, which onClick uses to start activities and read analytics data.
     */
    private RecyclerView recyclerView;

    /**
     * Zero headers, so an adapter position is also the index into items; position 3 binds
     * items.get(3).
     */
    public int getHeaderCount() {
        return 0;
    }

    public SkinStoreAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        final GridLayoutManager mLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Skin cells span 1 of the 2 columns; titles, scroll markers and the footer span
                // the whole row.
                if (getItemViewType(position) == TYPE_SKIN) {
                    return 1;
                }
                return mLayoutManager.getSpanCount();
            }
        });
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        mSkinClickManager = new SkinClickManager();
    }

    @Override
    public int getItemCount() {
        // Skins plus the base class's own rows plus headers. A null list gives 0, so not even the
        // footer shows.
        return items == null ? 0 : items.size() + super.getItemCount() + getHeaderCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int ViewType) {
        switch (ViewType) {
            case TYPE_TITLE:
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skin_title, parent, false);
                return new TitleHolder(inflate);
            case TYPE_SKIN:
                inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skin_store, parent, false);
                return new SkinHolder(inflate);
            default:
                return super.onCreateViewHolder(parent, ViewType);
        }
    }


    public List<Skin> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // A negative base type marks an ordinary data position and becomes TYPE_SKIN; non-negative
        // types such as the footer pass through unchanged.
        int type = super.getItemViewType(position);
        if (type < 0) {
            type = TYPE_SKIN;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_SKIN:
                Skin item = items.get(position - getHeaderCount());
                SkinHolder realHolder = (SkinHolder) holder;
                realHolder.skinName.setText(item.getName());
                /** 详情页面设置*/
                realHolder.itemView.setTag(item);
                realHolder.itemView.setTag(R.id.img, position);
                realHolder.itemView.setOnClickListener(this);

                // Reset first because holders are recycled; only the VIP-or-free branch below
                // shows it again.
                realHolder.downloadMsg.setVisibility(View.GONE);

                // Badge rule: the first two skins show the new badge unless they are free, and
                // later skins show free or nothing. For example, a paid skin at index 0 gets new,
                // a free one at index 1 gets free, and a paid one at index 5 gets none.
                if (position - getHeaderCount() == 0 || position - getHeaderCount() == 1) {
                    realHolder.vipLabel.setImageResource(R.drawable.ic_new);
                    if (item.isFree()) {
                        realHolder.vipLabel.setImageResource(R.drawable.ic_free);
                    }
                } else {
                    if (item.isFree()) {
                        realHolder.vipLabel.setImageResource(R.drawable.ic_free);
                    } else {
                        // Setting resource 0 removes any badge left over from a recycled holder.
                        realHolder.vipLabel.setImageResource(0);
                    }

                }

                if (VIPManager.getInstance().isVIP() || item.isFree()) {
                    realHolder.freeTrial.setVisibility(View.GONE);
                    // A locally stored entity for this skin id means the skin is already
                    // downloaded.
                    SkinEntity skinEntity = ThemeManager.getInstance().getSkinEntity(item.getId());
                    realHolder.downloadMsg.setVisibility(View.VISIBLE);
                    if (skinEntity != null) {
                        realHolder.downloadMsg.setText(R.string.download);
                    } else {
                        realHolder.downloadMsg.setText(R.string.not_download);
                    }
                } else {
                    realHolder.freeTrial.setVisibility(View.VISIBLE);
                }

                // The trial button shares this adapter's click handler and is told apart from the
                // cell by its view id in onClick.
                realHolder.freeTrial.setOnClickListener(this);

                Glide.with(context)
                        .load(item.getThumbnail())
                        .placeholder(R.drawable.ic_glide_holder_small_cat)
                        .crossFade()
                        .into(realHolder.previewImage);


                break;
            case TYPE_SCROLL_POSOTION:
                break;
            case TYPE_TITLE:
                break;
            // The footer is bound by the base class.
            case TYPE_FOOT_VIEW:
                super.onBindViewHolder(holder, position);
                break;

        }
    }

    public void setItems(List<Skin> items) {
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        Context context = recyclerView.getContext();
        // Trial button: logs the start path and edit status when the host provides them, then
        // opens the purchase screen.
        if (v.getId() == R.id.free_trial) {
            if (context instanceof IntentDataTransfer) {
                IntentDataTransfer intentDataTransfer = (IntentDataTransfer) context;
                String noteEditStatus = intentDataTransfer.getNoteEditStatus();
                AnalyzeUtil.sendEvent100Percent("list_free_trial_click", "start_from", intentDataTransfer.getStartPath() + " : " + noteEditStatus);
            }
            v.getContext().startActivity(new Intent(v.getContext(), BuyDetailsActivity.class));
            return;
        }
        Skin tag = (Skin) v.getTag();
        if (tag == null) {
            return;
        }


        //跳转
        Intent intent;
        if (context instanceof Activity) {
            // The hosting activity's own intent is reused, so its extras, plus start_from, travel
            // to the preview along with the skin extras set below.
            intent = ((Activity) context).getIntent();
            if (context != null && context instanceof IntentDataTransfer) {
                intent.putExtra("start_from", ((IntentDataTransfer) context).getStartPath());
            }
        } else {
            intent = new Intent();
        }
        // FORWARD_RESULT hands the preview's result back to whoever started the hosting activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.setClass(context, SkinPreviewActivity.class);
        intent.putExtra("skin_id", tag.getId());
        intent.putExtra("skin_img", tag.getFigure());
        intent.putExtra("skin_url", tag.getUrl());
        intent.putExtra("skin_is_free", tag.isFree());


        v.getContext().startActivity(intent);

        // Recorded after the preview is launched, with no callback.
        mSkinClickManager.clickSkin(tag.getId(), null);
    }

    protected static class SkinHolder extends RecyclerView.ViewHolder {

        private ImageView previewImage;
        private TextView skinName;
        private TextView likeCount;
        private TextView freeTrial;
        private TextView downloadMsg;
        private ImageView vipLabel;

        public SkinHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on each bind.
            previewImage = V.get(itemView, R.id.img);
            skinName = V.get(itemView, R.id.skinName);
            likeCount = V.get(itemView, R.id.likeCount);
            freeTrial = V.get(itemView, R.id.free_trial);
            downloadMsg = V.get(itemView, R.id.download_msg);
            vipLabel = V.get(itemView, R.id.labelVip);
        }
    }

    protected static class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(View itemView) {
            super(itemView);
        }
    }
}
