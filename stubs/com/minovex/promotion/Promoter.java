// Stand-in for the maker's cross-promotion library (com.minovex.promotion.Promoter). There is no
// promotion server, so there is never an app to promote.
package com.minovex.promotion;

import android.content.Context;

import com.minovex.promotion.bean.AppModel;

import java.util.ArrayList;

public class Promoter {
    private static final Promoter sInstance = new Promoter();

    private AdListener mSplashListener;
    private final PlacementRecorder mPlacementRecorder = new PlacementRecorder();

    public static Promoter getInstance() {
        return sInstance;
    }

    public AppModel getAppModelByPlacement(Context context, String placement) {
        return null;
    }

    public ArrayList<AppModel> getAllAppModelsWithFilter(Context context, String placement) {
        return new ArrayList<>();
    }

    public AdListener getSplashListener() {
        return mSplashListener;
    }

    public PlacementRecorder getPlacementRecorder() {
        return mPlacementRecorder;
    }

    public interface AdListener {

        void onDisplay(AppModel appModel);

        void onClick(AppModel appModel);

        void onClose();

        void onLoadFailed(Throwable throwable);
    }

    /**
     * Records shown promotions; with no server nothing is reported.
     */
    public static class PlacementRecorder {

        public void show(String placement, String url, String image) {
        }
    }
}
