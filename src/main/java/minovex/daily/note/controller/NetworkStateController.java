/*
 * Drives a loading and retry area inside a given layout: a spinner while work runs, a retry text
 * with a short toast when the network is down, and a retry click that is forwarded to a listener.
 * The view is read once in the constructor. Callers then switch states with showLoading or
 * showRetry, and call clearController to drop every view and listener reference.
 */
package minovex.daily.note.controller;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import minovex.common.utils.NetWorkUtil;
import com.minovex.library.base.V;
import minovex.daily.note.App;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NetworkStateController {
    private View mLayout ;
    private TextView mNetworkRetry  ;
    private AVLoadingIndicatorView mNetworkLoading  ;

    private OnRetryClickListener mOnRetryClickListener ;

    /**
     * A null view leaves every field null, so validate fails and both showLoading(boolean) and
     * initFunc do nothing.
     */
    public NetworkStateController(View view) {
        if(view==null){
            return;
        }
        mLayout= view;
        mNetworkRetry = V.get(view,R.id.network_retry);
        mNetworkLoading = V.get(view,R.id.network_loading);
        initFunc();

    }

    /**
     * Returns 1 when the network is connected and the spinner is shown, and 0 when it is not
     * connected and the retry state with its toast is shown. It returns -1 both when the views are
     * missing and when isLoading is false, in which case the whole layout is hidden.
     */
    public int showLoading(boolean isLoading) {
        if(!validate()) return -1;
        if(isLoading){
            if (NetWorkUtil.isNetWorkConnected(App.mContext)) {
                showLoading();
                return 1;
            }
            showRetry();
            return 0;
        } else {
            mLayout.setVisibility(View.GONE);
        }
        return -1;
    }

    public void setNetworkRetryTextColor(int color) {
        if(mNetworkRetry!=null){
            mNetworkRetry.setTextColor(color);
        }
    }

    /**
     * Unlike showLoading(boolean), this method and showRetry do not call validate, so they expect
     * the views to be present.
     */
    public void showLoading() {
        mLayout.setVisibility(View.VISIBLE);
        mNetworkLoading.setVisibility(View.VISIBLE);
        mNetworkRetry.setVisibility(View.GONE);
    }

    public void showRetry() {
        showRetry(true);
    }

    public void showRetry(boolean shouldTips) {
        mLayout.setVisibility(View.VISIBLE);
        mNetworkLoading.setVisibility(View.GONE);
        mNetworkRetry.setVisibility(View.VISIBLE);
        if(shouldTips)
            Toast.makeText(App.mContext,R.string.network_error_message,Toast.LENGTH_SHORT).show(); ;
    }

    public void setmOnRetryClickListener(OnRetryClickListener listener) {
        mOnRetryClickListener = listener;
    }

    private void initFunc() {
        if(!validate()) return;
        // The listener field is read at click time, so a listener set after construction still
        // receives the click.
        mNetworkRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnRetryClickListener!=null)
                    mOnRetryClickListener.onRetry();
            }
        });
    }
    private boolean validate() {
        return mLayout!=null && mNetworkRetry != null && mNetworkLoading != null;
    }

    public void clearController() {
        this.mLayout = null ;
        this.mNetworkLoading = null ;
        this.mOnRetryClickListener = null ;
        this.mNetworkRetry = null;
    }

    public interface OnRetryClickListener{
        void onRetry();
    }

}
