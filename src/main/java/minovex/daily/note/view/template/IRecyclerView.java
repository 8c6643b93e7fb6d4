/*
 * View contract for screens built on a RecyclerView: it takes an adapter of type T and supplies
 * the item layout, header and footer views.
 */
package minovex.daily.note.view.template;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import minovex.daily.note.common.mvp.view.MvpView;

public interface IRecyclerView<T extends RecyclerView.Adapter> extends MvpView {
    void setAdapter(T adapter);

    @LayoutRes int getItemLayout();
    View getHeaderView();
    View getFooterView();
}
