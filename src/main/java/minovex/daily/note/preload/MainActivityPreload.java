/*
 * For users who are not VIP, attaches the "noteList" ad to NoteMainActivity's list container
 * through PreLoadTask on the shared executor. When the ad is displayed, the container is made
 * visible and two shown-events are sent.
 */
package minovex.daily.note.preload;

import android.view.View;
import android.widget.RelativeLayout;

import com.minovex.library.ads.AdsManager;
import com.minovex.library.ads.bean.AbsAd;
import com.minovex.library.ads.listener.SimpleAdListener;
import com.minovex.library.ads.utils.AdPlatformUtils;

import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.utils.ExecutorsUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class MainActivityPreload extends PreLoadTask<NoteMainActivity> {
    @Override
    void doTask(NoteMainActivity[] objects) {
        NoteMainActivity activity = objects[0];
        if (!VIPManager.getInstance().isVIP()) {
            // Found in the activity passed to preload, so its layout must already contain
            // adContainerNotesList.
            final RelativeLayout adContainer = (RelativeLayout) activity.findViewById(R.id.adContainerNotesList);
            AdsManager.attachAdView(activity,
                    "noteList",
                    adContainer, new SimpleAdListener() {
                        @Override
                        public void onAdDisplayed(AbsAd ad) {
                            // The container becomes visible only once an ad actually displays; if
                            // none does, its visibility is left as it was.
                            adContainer.setVisibility(View.VISIBLE);
                            super.onAdDisplayed(ad);
                            AnalyzeUtil.sendAdsShownEvent(ad.adUnitPlatform, ad.adUnitId);
                            // The second event tags the same unit with "mainListShow" and the
                            // platform that AdPlatformUtils resolves from the unit id and
                            // platform.
                            AnalyzeUtil.sendAdsShownEvent("mainListShow", AdPlatformUtils.getAdPlatform(ad.adUnitId, ad.adUnitPlatform), ad.adUnitId);
                        }
                    });
        }
    }

    public static void preload(NoteMainActivity activity) {
        new MainActivityPreload().executeOnExecutor(ExecutorsUtils.getExecutors(), activity);
    }

}
