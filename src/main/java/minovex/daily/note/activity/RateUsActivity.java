/*
 * Rating and feedback screen. Five star images set a score from 1 to 5, starting from the
 * "rate_us_star" extra (3 when it is absent), and a line of text below describes the chosen score.
 * Submitting needs non-empty feedback text. A 5-star score opens this app's store page, and any
 * lower score posts the feedback with device and app details through FeedbackConnection. Both
 * paths set "key_rate_us_clicked" in preferences and close the screen.
 */
package minovex.daily.note.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import minovex.common.datahelper.connection.FeedbackConnection;
import minovex.common.storage.Preferences;
import com.minovex.library.base.DevicesUtil;
import minovex.common.utils.Util;
import com.minovex.library.base.V;
import minovex.daily.note.App;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class RateUsActivity extends BaseToolbarActivity {

    private ImageView img_star1;
    private ImageView img_star2;
    private ImageView img_star3;
    private ImageView img_star4;
    private ImageView img_star5;
    private EditText et_input;
    private TextView tv_desc;

    /**
     * Current score; star clicks change it, and the submit handler reads it to choose between the
     * store page and the feedback post.
     */
    private int mStars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);

        setToolBar(this);
        setToolBarTitle(R.string.rate);

        img_star1 = V.get(this, R.id.img_star1);
        img_star2 = V.get(this, R.id.img_star2);
        img_star3 = V.get(this, R.id.img_star3);
        img_star4 = V.get(this, R.id.img_star4);
        img_star5 = V.get(this, R.id.img_star5);

        // Each listener carries its own fixed score, so tapping the third star sets the score to
        // 3.
        img_star1.setOnClickListener(new OnStarClickListener(1));
        img_star2.setOnClickListener(new OnStarClickListener(2));
        img_star3.setOnClickListener(new OnStarClickListener(3));
        img_star4.setOnClickListener(new OnStarClickListener(4));
        img_star5.setOnClickListener(new OnStarClickListener(5));

        tv_desc = V.get(this, R.id.tv_desc);
        Button button_submit = V.get(this, R.id.btn_submit);
        et_input = V.get(this, R.id.et_input);

        Intent intent = getIntent();
        mStars = intent.getIntExtra("rate_us_star", 3);
        // The star images and the description are drawn from the starting score before any tap.
        initStar(mStars);
        initDesc(mStars);

        button_submit.setOnClickListener(v -> {
            String feedback = et_input.getText().toString().trim();
            // Blank or whitespace-only feedback is rejected with a toast and the screen stays
            // open.
            if (TextUtils.isEmpty(feedback)) {
                Toast.makeText(this, R.string.feedback_input_empty, Toast.LENGTH_SHORT).show();
            } else {
                // With 5 stars the typed feedback is not sent; the store page for this package is
                // opened instead.
                if (mStars == 5) {
                    String marketUrl = "market://details?id=" + getPackageName();
                    Util.searchMarket(this, marketUrl, true);
                    Preferences.setBoolean("key_rate_us_clicked", true);
                } else {
                    // The display language is the language's name as shown in the device's default
                    // locale, not a code.
                    Locale locale = getResources().getConfiguration().locale;
                    String lang = locale.getDisplayLanguage();

                    // Joins index 1 and index 0 of the screen size array with an "x" between them.
                    String device_resolution = "" + DevicesUtil.getScreenSize(this)[1] + "x" +
                            DevicesUtil.getScreenSize(this)[0];

                    HashMap<String, String> map = new HashMap<>();
                    // 语言
                    map.put("language", lang);

                    // app 包名
                    map.put("app", App.getAppPackageName());

                    // 手机版本
                    map.put("device_version", String.valueOf(Build.VERSION.SDK_INT));

                    // 手机型号
                    map.put("device_display", Build.DISPLAY);

                    //分辨率
                    map.put("device_resolution", device_resolution);

                    // 手机品牌
                    map.put("device_brand", Build.BRAND);

                    // 版本名
                    map.put("version_name", App.getVersionName());

                    // 版本号
                    map.put("version_code", String.valueOf(App.getVersionCode()));

                    // feedback
                    map.put("feedback", feedback);

                    // star
                    map.put("star", String.valueOf(mStars));

                    FeedbackConnection connection = new FeedbackConnection();
                    // The post is started and the screen finishes right away, without waiting for
                    // any response.
                    connection.post(map);
                    Preferences.setBoolean("key_rate_us_clicked", true);
                }

                finish();
            }

        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow closes the screen with no feedback sent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps scores 1 to 5 to the strongly-dislike through strongly-like strings; any other value
     * falls back to strongly like.
     */
    private void initDesc(int stars) {
        int resId;
        switch (stars) {
            case 1:
                resId = R.string.rate_strongly_dislike;
                break;
            case 2:
                resId = R.string.rate_dislike;
                break;
            case 3:
                resId = R.string.rate_neither;
                break;
            case 4:
                resId = R.string.rate_like;
                break;
            case 5:
                resId = R.string.rate_strongly_like;
                break;
            default:
                resId = R.string.rate_strongly_like;
        }
        tv_desc.setText(resId);
    }

    /**
     * Clears all five stars, then fills the first n. For example, 3 fills stars 1–3 and leaves 4–5
     * empty, 0 or less leaves all empty, and more than 5 fills all.
     */
    private void initStar(int stars) {
        // 重置全部
        img_star1.setImageResource(R.drawable.ic_rate_star_empty_big);
        img_star2.setImageResource(R.drawable.ic_rate_star_empty_big);
        img_star3.setImageResource(R.drawable.ic_rate_star_empty_big);
        img_star4.setImageResource(R.drawable.ic_rate_star_empty_big);
        img_star5.setImageResource(R.drawable.ic_rate_star_empty_big);

        if (stars > 0) {
            img_star1.setImageResource(R.drawable.ic_rate_star_full_big);
        }
        if (stars > 1) {
            img_star2.setImageResource(R.drawable.ic_rate_star_full_big);
        }
        if (stars > 2) {
            img_star3.setImageResource(R.drawable.ic_rate_star_full_big);
        }
        if (stars > 3) {
            img_star4.setImageResource(R.drawable.ic_rate_star_full_big);
        }
        if (stars > 4) {
            img_star5.setImageResource(R.drawable.ic_rate_star_full_big);
        }
    }

    private class OnStarClickListener implements View.OnClickListener {
        private int star;

        public OnStarClickListener(int star) {
            this.star = star;
        }

        @Override
        public void onClick(View v) {
            // Saves the tapped score, then redraws the stars and the description to match.
            mStars = star;
            initStar(mStars);
            initDesc(mStars);
        }
    }
}
