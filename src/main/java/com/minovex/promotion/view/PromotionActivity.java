/*
 * Shows a full-screen splash promotion for an AppModel passed in the launching intent and reports
 * what happens to the splash listener held by the Promoter singleton. onCreate sets the fullscreen
 * flag and the layout, then init binds the model, listener and views, and show wires the clicks
 * and starts the Glide image load. show depends on the fields that init assigns. Closing, going
 * back, tapping the action button and a failed load each notify the listener, and every path
 * except back calls finish itself.
 */
package com.minovex.promotion.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minovex.promotion.Promoter;
import com.minovex.promotion.R;
import com.minovex.promotion.Utils;
import com.minovex.promotion.bean.AppModel;
import com.socks.library.KLog;

public class PromotionActivity extends AppCompatActivity {

    /**
     * Read from the "app_model" extra. When it is null, show only logs, so no click handler or
     * image load is set up.
     */
    private AppModel mAppModel;
    private ImageView mBgImage;
    private ImageView mCloseImg;
    /**
     * Taken from Promoter during init and may be null, so each use checks it first.
     */
    private Promoter.AdListener mAdListener;
    private ProgressBar mProgressBar;
    private Button mActionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将图片全屏化
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_promotion);
        init();
        show();
    }

    private void init() {
        mAppModel = (AppModel) getIntent().getSerializableExtra("app_model");
        mAdListener = Promoter.getInstance().getSplashListener();

        mBgImage = (ImageView) findViewById(R.id.bgImage);
        mCloseImg = (ImageView) findViewById(R.id.closeImg);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mActionBtn = (Button) findViewById(R.id.actionBtn);

        // The sizing waits for layout because the image's height and width are 0 until the view is
        // measured.
        mBgImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float h = mBgImage.getHeight();
                ViewGroup.LayoutParams params = mActionBtn.getLayoutParams();
                // The button is one sixth of the image height and as wide as the image, so a 1200
                // px image gives a 200 px button.
                params.height = (int) (h / 6f);
                params.width = mBgImage.getWidth();
                mActionBtn.setLayoutParams(params);
                // The listener is removed after its first run so that later layout passes,
                // including the one setLayoutParams triggers, don't size the button again.
                mBgImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void show() {
        if (mAppModel == null) {
            KLog.e("Promoter", "mAppModel is null !");
        } else {
            mCloseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdListener != null) {
                        mAdListener.onClose();
                    }
                    finish();
                }
            });
            mActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdListener != null) {
                        mAdListener.onClick(mAppModel);
                    }
                    // The listener sees the click before Utils gets the model's URL, and then the
                    // splash closes.
                    Utils.handleOnClick(PromotionActivity.this, mAppModel.url);
                    finish();
                }
            });
            Glide.with(this)
                    .load(mAppModel.image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            if (mAdListener != null) {
                                mAdListener.onLoadFailed(new Throwable(e));
                            }
                            finish();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            mCloseImg.setVisibility(View.VISIBLE);
                            if (mAdListener != null) {
                                mAdListener.onDisplay(mAppModel);
                            }
                            Promoter.getInstance().getPlacementRecorder().show("splash", mAppModel.url, mAppModel.image);
                            return false;
                        }
                    })
                    .centerCrop()
                    .into(mBgImage);
        }
    }

    @Override
    public void onBackPressed() {
        // onClose is called after super.onBackPressed, which by default finishes the activity, so
        // this path does not call finish explicitly.
        super.onBackPressed();
        if (mAdListener != null) {
            mAdListener.onClose();
        }
    }
}
