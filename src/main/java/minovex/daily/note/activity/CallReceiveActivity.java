/*
 * After a call, shows the number with buttons that open the dialer or a messaging app, and lets
 * the user save a quick text note. For non-VIP users, onCreate attaches the native ad behind a
 * spinner, and a failed load falls back to a promoted app. Interstitials run on entry and on
 * leaving through the back path. onDestroy clears the open flag and releases the ad slot.
 */
package minovex.daily.note.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.minovex.library.ads.AdsManager;
import com.minovex.library.ads.abtest.ABTestConfigManager;
import com.minovex.library.ads.bean.AbsAd;
import com.minovex.library.ads.listener.SimpleAdListener;
import com.minovex.library.ads.utils.AdPlatformUtils;
import com.minovex.library.base.TextUtil;
import com.minovex.promotion.Utils;
import com.minovex.promotion.bean.AppModel;

import minovex.common.ads.abtest.CallExitInterAdControl;
import minovex.common.ads.abtest.CallInPageShowInterAdControl;
import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.AppConfig;
import minovex.daily.note.databinding.ActivityCallReceiveBinding;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.Note;
import minovex.daily.note.utils.PromoterWrapper;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Opened by PhoneReceiver when a call ends: the number with call-back and message buttons, a
 * quick note, the "callReceiveActivity" ad slot and, when no ad comes, a promotion.
 */
public class CallReceiveActivity extends BaseActivity {
    /**
     * Set by PhoneReceiver before it starts this screen and cleared when it is destroyed, so only
     * one opens at a time.
     */
    public static boolean isStart = false;

    private static final String AD_PLACEMENT = "callReceiveActivity";

    private ActivityCallReceiveBinding binding;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as well, so the flag is true however the screen was started.
        isStart = true;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_call_receive);
        setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.app_primary_color_dark), 1.0F);
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar's back arrow goes through onBackPressed, so it also triggers the exit
        // interstitial.
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        binding.collapsingToolbar.setTitle("");

        // Read from the phone_number extra and reused by both action buttons.
        phoneNumber = getIntent().getStringExtra("phone_number");
        binding.phoneNumberTv.setText(phoneNumber);

        binding.callPhoneIv.setOnClickListener(v -> {
            AnalyzeUtil.sendEventNew("call_note_call_back");
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            startIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
        });
        binding.sendMessageIv.setOnClickListener(v -> {
            AnalyzeUtil.sendEventNew("call_note_send_message");
            // An smsto URI opens a messaging app addressed to the number.
            startIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber)));
        });
        binding.icSave.setOnClickListener(v -> saveNote());

        loadAd();
        showInPageInter();
    }

    private void startIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the typed text as a text note; empty text saves nothing.
     */
    private void saveNote() {
        Editable editable = binding.editNote.getText();
        if (TextUtil.isEmpty(editable)) {
            return;
        }
        String editContent = editable.toString();
        Note note = new Note();
        // parentId, type and color are fixed values for every note saved from this screen.
        note.parentId = -1;
        note.setModifiedDate(System.currentTimeMillis());
        note.createdAt = System.currentTimeMillis();
        note.setTitle(editContent);
        note.type = 1;
        note.color = 9;
        note.setBody(editContent);

        long id = note.save();
        // A non-positive id means nothing was stored, so the text stays in the box and no toast
        // appears.
        if (id <= 0) {
            return;
        }
        AnalyzeUtil.sendEventNew("save_note", "from_call_receive", null);
        AppConfig.getInstance().hideSoftInput(binding.editNote);
        binding.editNote.setText("");
        Toast.makeText(this, R.string.note_saved, Toast.LENGTH_SHORT).show();
    }

    private void loadAd() {
        // VIP users get no ad, no spinner and no promoter fallback.
        if (VIPManager.getInstance().isVIP()) {
            return;
        }
        binding.pregressBar.setVisibility(View.VISIBLE);
        AdsManager.attachAdView(this, AD_PLACEMENT, binding.adContent, new SimpleAdListener() {
            @Override
            public void onAdLoaded(AbsAd ad) {
                super.onAdLoaded(ad);
                // The spinner is hidden on both success and failure, so it never stays up once a
                // result arrives.
                binding.pregressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoadFailed(AbsAd ad) {
                super.onAdLoadFailed(ad);
                binding.pregressBar.setVisibility(View.GONE);
                // A failed ad load is the only path to showPromoter.
                showPromoter();
            }

            @Override
            public void onAdDisplayed(AbsAd ad) {
                super.onAdDisplayed(ad);
                AnalyzeUtil.sendAdsShownEvent("callReceiveActivityShow", AdPlatformUtils.getAdPlatform(ad.adUnitId, ad.adUnitPlatform), ad.adUnitId);
            }
        });
    }

    /**
     * Fills the slot with a promoted app when there is no ad; PromoterWrapper gives none to VIP.
     */
    private void showPromoter() {
        // A finishing activity skips the view work when this callback arrives late.
        if (isFinishing()) {
            return;
        }
        final AppModel appModel = PromoterWrapper.getAppModelByPlacement(this, AD_PLACEMENT);
        if (appModel == null) {
            return;
        }
        binding.promoterContainer.setVisibility(View.VISIBLE);
        Glide.with(this).load(appModel.image).centerCrop().into(binding.promoterBackground);
        binding.promoterContainer.setOnClickListener(v -> Utils.handleOnClick(this, appModel.url));
    }

    private void showInPageInter() {
        if (VIPManager.getInstance().isVIP()) {
            return;
        }
        // Looked up by its registered name; when nothing is registered under it, no interstitial
        // shows. The cast requires the registered object to be this class.
        CallInPageShowInterAdControl control = (CallInPageShowInterAdControl)
                ABTestConfigManager.getInstance().getABTestConfig("CallInPageShowInterAdControl");
        if (control != null) {
            control.showInter();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit interstitial is requested before super finishes the activity.
        if (!VIPManager.getInstance().isVIP()) {
            CallExitInterAdControl control = (CallExitInterAdControl)
                    ABTestConfigManager.getInstance().getABTestConfig("CallExitInterAdControl");
            if (control != null) {
                control.showInter();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the next call open a new screen, and clearAdView releases this
        // placement's slot.
        isStart = false;
        AdsManager.clearAdView(AD_PLACEMENT);
    }
}
