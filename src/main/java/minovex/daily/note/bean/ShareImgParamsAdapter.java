/*
 * Builds ShareImgParamsBean objects that describe how a note is drawn into a share image: the
 * outer background and its padding, an optional inner layer, text colors and gravities, the
 * label's top offset and its alignment rules. Three factories hard-code built-in looks and load
 * their drawables through App.mInstance resources. generateShareImg derives the same fields from a
 * SkinEntity's config and its big image file. It hands label placement to getLabelOfParentLocation
 * and text alignment to getContentTextGravity, which turn config codes into RelativeLayout verbs
 * and Gravity constants. Each call builds a new bean.
 */
package minovex.daily.note.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.minovex.library.base.TextUtil;
import minovex.daily.note.App;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ShareImgParamsAdapter {


    /**
     * 纸张皮肤
     */
    public static ShareImgParamsBean generateShareImgSheepskin() {
        // Paper preset: the inner layer has zero padding and a null background, so the text sits
        // directly inside the outer padding.
        ShareImgParamsBean shareImgParamsBean = new ShareImgParamsBean();

        shareImgParamsBean.setName("paper");

        shareImgParamsBean.setBackgroundLeftPadding(40);
        shareImgParamsBean.setBackgroundTopPadding(67);
        shareImgParamsBean.setBackgroundRightPadding(40);
        shareImgParamsBean.setBackgroundBottomPadding(40);

        shareImgParamsBean.setBackground(App.mInstance.getResources().getDrawable(R.drawable.img_share_img_1));

        shareImgParamsBean.setInnerLayerLeftPadding(0);
        shareImgParamsBean.setInnerLayerTopPadding(0);
        shareImgParamsBean.setInnerLayerRightPadding(0);
        shareImgParamsBean.setInnerLayerBottomPadding(0);
        shareImgParamsBean.setInnerLayerBackground(null);

        shareImgParamsBean.setContentTxtColor(Color.parseColor("#1f1f1f"));

        shareImgParamsBean.setLabelTop(67);
        // Two entries: ALIGN_PARENT_RIGHT with RelativeLayout.TRUE and CENTER_HORIZONTAL with 0.
        // If these are applied through RelativeLayout.addRule, the 0 clears centering and the
        // label ends up right-aligned. Unlike getLabelOfParentLocation, this list has no
        // ALIGN_PARENT_LEFT entry.
        List<ShareImgParamsBean.LabelRule> labelRules = new ArrayList<>();
        ShareImgParamsBean.LabelRule labelRule = new ShareImgParamsBean.LabelRule();
        labelRule.rule = RelativeLayout.ALIGN_PARENT_RIGHT;
        labelRule.subject = RelativeLayout.TRUE;
        labelRules.add(labelRule);
        ShareImgParamsBean.LabelRule labelRule2 = new ShareImgParamsBean.LabelRule();
        labelRule2.rule = RelativeLayout.CENTER_HORIZONTAL;
        labelRule2.subject = 0;
        labelRules.add(labelRule2);
        shareImgParamsBean.setLabelRule(labelRules);

        shareImgParamsBean.setLabelTxtColor(Color.parseColor("#1f1f1f"));
        // The separator line is shown and shares the text's color.
        shareImgParamsBean.setLabelLineVisible(View.VISIBLE);
        shareImgParamsBean.setLabelLineColor(Color.parseColor("#1f1f1f"));

        shareImgParamsBean.setContentTxtGravity(Gravity.LEFT);
        shareImgParamsBean.setCheckListContentTxtGravity(Gravity.LEFT);

        shareImgParamsBean.setTitleTxtColor(Color.parseColor("#1f1f1f"));
        return shareImgParamsBean;
    }

    /**
     * 黄色皮肤
     */
    public static ShareImgParamsBean generateShareImgBrown() {
        // Brown preset: the outer padding is uneven (63 at the bottom, 17 on the other sides), and
        // an inner border drawable gets its own padding of 23 at the sides and 53 at the top and
        // bottom.
        ShareImgParamsBean shareImgParamsBean = new ShareImgParamsBean();

        shareImgParamsBean.setName("brown paper");

        shareImgParamsBean.setBackgroundLeftPadding(17);
        shareImgParamsBean.setBackgroundTopPadding(17);
        shareImgParamsBean.setBackgroundRightPadding(17);
        shareImgParamsBean.setBackgroundBottomPadding(63);

        shareImgParamsBean.setBackground(App.mInstance.getResources().getDrawable(R.drawable.bitmap_share_img_yellow_bg));

        shareImgParamsBean.setInnerLayerLeftPadding(23);
        shareImgParamsBean.setInnerLayerTopPadding(53);
        shareImgParamsBean.setInnerLayerRightPadding(23);
        shareImgParamsBean.setInnerLayerBottomPadding(53);

        shareImgParamsBean.setInnerLayerBackground(App.mInstance.getResources().getDrawable(R.drawable.img_share_img_2_border));
        shareImgParamsBean.setContentTxtColor(Color.parseColor("#1f1f1f"));
        shareImgParamsBean.setLabelTop(10);

        // labelRule2 is created before labelRule is added but is filled in before its own add, so
        // the list still reads right-align TRUE, then center 0, as in the paper preset.
        List<ShareImgParamsBean.LabelRule> labelRules = new ArrayList<>();
        ShareImgParamsBean.LabelRule labelRule = new ShareImgParamsBean.LabelRule();
        labelRule.rule = RelativeLayout.ALIGN_PARENT_RIGHT;
        labelRule.subject = RelativeLayout.TRUE;
        ShareImgParamsBean.LabelRule labelRule2 = new ShareImgParamsBean.LabelRule();
        labelRules.add(labelRule);
        labelRule2.rule = RelativeLayout.CENTER_HORIZONTAL;
        labelRule2.subject = 0;
        labelRules.add(labelRule2);

        shareImgParamsBean.setLabelRule(labelRules);

        shareImgParamsBean.setLabelTxtColor(Color.parseColor("#1f1f1f"));

        shareImgParamsBean.setLabelLineColor(Color.parseColor("#1f1f1f"));
        shareImgParamsBean.setLabelLineVisible(View.VISIBLE);

        shareImgParamsBean.setContentTxtGravity(Gravity.LEFT);
        shareImgParamsBean.setCheckListContentTxtGravity(Gravity.LEFT);

        shareImgParamsBean.setTitleTxtColor(Color.parseColor("#1f1f1f"));
        return shareImgParamsBean;
    }

    /**
     * 黑木头皮肤
     */
    public static ShareImgParamsBean generateShareImgBlackWood() {
        // Black wood preset: white title and body text, the body centered, and the label's
        // separator line hidden.
        ShareImgParamsBean shareImgParamsBean = new ShareImgParamsBean();

        shareImgParamsBean.setName("black wood");

        shareImgParamsBean.setBackgroundLeftPadding(47);
        shareImgParamsBean.setBackgroundTopPadding(60);
        shareImgParamsBean.setBackgroundRightPadding(47);
        shareImgParamsBean.setBackgroundBottomPadding(60);

        shareImgParamsBean.setBackground(App.mInstance.getResources().getDrawable(R.drawable.img_share_img_3));

        shareImgParamsBean.setInnerLayerLeftPadding(36);
        shareImgParamsBean.setInnerLayerTopPadding(41);
        shareImgParamsBean.setInnerLayerRightPadding(36);
        shareImgParamsBean.setInnerLayerBottomPadding(41);

        shareImgParamsBean.setInnerLayerBackground(App.mInstance.getResources().getDrawable(R.drawable.img_share_img_3_border));
        shareImgParamsBean.setContentTxtColor(Color.parseColor("#ffffff"));
        shareImgParamsBean.setLabelTop(14);

        // Here CENTER_HORIZONTAL carries TRUE and ALIGN_PARENT_RIGHT carries 0, the reverse of the
        // other two presets, so the label is centered.
        List<ShareImgParamsBean.LabelRule> labelRules = new ArrayList<>();
        ShareImgParamsBean.LabelRule labelRule = new ShareImgParamsBean.LabelRule();
        labelRule.rule = RelativeLayout.CENTER_HORIZONTAL;
        labelRule.subject = RelativeLayout.TRUE;
        ShareImgParamsBean.LabelRule labelRule2 = new ShareImgParamsBean.LabelRule();
        labelRules.add(labelRule);
        labelRule2.rule = RelativeLayout.ALIGN_PARENT_RIGHT;
        labelRule2.subject = 0;
        labelRules.add(labelRule2);

        shareImgParamsBean.setLabelRule(labelRules);

        shareImgParamsBean.setLabelLineVisible(View.GONE);
        // #7fffffff is in AARRGGBB form: white at alpha 0x7f, roughly half opacity.
        shareImgParamsBean.setLabelTxtColor(Color.parseColor("#7fffffff"));
        shareImgParamsBean.setContentTxtGravity(Gravity.CENTER_HORIZONTAL);
        // The body is centered, but checklist items stay left-aligned.
        shareImgParamsBean.setCheckListContentTxtGravity(Gravity.LEFT);

        shareImgParamsBean.setTitleTxtColor(Color.parseColor("#ffffff"));
        return shareImgParamsBean;
    }


    /**
     * 根据皮肤生成分享图参数
     */
    public static ShareImgParamsBean generateShareImg(SkinEntity skinEntity) {

        // Returns null rather than a default bean when either the skin or its config is missing,
        // so callers must check the result.
        if (skinEntity == null)
            return null;
        SkinConfigEntity skinConfigEntity = skinEntity.getConfig();
        if (skinConfigEntity == null)
            return null;
        ShareImgParamsBean shareImgParamsBean = new ShareImgParamsBean();

        shareImgParamsBean.setName(skinConfigEntity.getNote_skin_name());

        // Every skin-supplied dimension in this method is divided by 3 before it is stored in the
        // bean.
        float backgroundLeftPadding = skinConfigEntity.getNote_share_padding_left() / 3;
        float backgroundTopPadding = skinConfigEntity.getNote_share_padding_top() / 3;
        float backgroundRightPadding = skinConfigEntity.getNote_share_padding_right() / 3;
        float backgroundBottomPadding = skinConfigEntity.getNote_share_padding_bottom() / 3;

        // For skins whose version code is below SHARE_IMG_VERSIONCODE, the four share paddings
        // just computed are discarded and replaced by the note text paddings, also divided by 3.
        if (skinConfigEntity.getNote_skin_version_code() < SkinConfigEntity.SHARE_IMG_VERSIONCODE) {
            //老版本逻辑
            backgroundLeftPadding = skinConfigEntity.getNote_text_padding_left() / 3;
            backgroundTopPadding = skinConfigEntity.getNote_text_padding_top() / 3;
            backgroundRightPadding = skinConfigEntity.getNote_text_padding_right() / 3;
            backgroundBottomPadding = skinConfigEntity.getNote_text_padding_bottom() / 3;
        }

        shareImgParamsBean.setBackgroundLeftPadding(backgroundLeftPadding);
        shareImgParamsBean.setBackgroundTopPadding(backgroundTopPadding);
        shareImgParamsBean.setBackgroundRightPadding(backgroundRightPadding);
        shareImgParamsBean.setBackgroundBottomPadding(backgroundBottomPadding);

        // decodeFile returns null when the file cannot be decoded, and the background is then
        // null. A bitmap that carries a nine-patch chunk becomes a stretchable NinePatchDrawable
        // with an empty padding Rect; any other bitmap becomes a plain BitmapDrawable.
        Bitmap bitmap = BitmapFactory.decodeFile(skinEntity.getBigImg());

        Drawable background = bitmap != null ? bitmap.getNinePatchChunk() != null ?
                new NinePatchDrawable(App.mInstance.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null) : new BitmapDrawable(bitmap) : null;

        shareImgParamsBean.setBackground(background);

        float innerLayerLeftPadding = skinConfigEntity.getNote_share_inner_layer_padding_left() / 3;
        float innerLayerTopPadding = skinConfigEntity.getNote_share_inner_layer_padding_top() / 3;
        float innerLayerRightPadding = skinConfigEntity.getNote_share_inner_layer_padding_right() / 3;
        float innerLayerBottomPadding = skinConfigEntity.getNote_share_inner_layer_padding_bottom() / 3;

        shareImgParamsBean.setInnerLayerLeftPadding(innerLayerLeftPadding);
        shareImgParamsBean.setInnerLayerTopPadding(innerLayerTopPadding);
        shareImgParamsBean.setInnerLayerRightPadding(innerLayerRightPadding);
        shareImgParamsBean.setInnerLayerBottomPadding(innerLayerBottomPadding);

        // Skin-driven images get inner padding but never an inner layer drawable.
        shareImgParamsBean.setInnerLayerBackground(null);

        String contentTxtColor = skinConfigEntity.getNote_share_text_color();

        // When TextUtil.isEmpty reports the share color empty, the note text color is used
        // instead. Color.parseColor throws IllegalArgumentException for a string it cannot parse,
        // and nothing here catches it.
        contentTxtColor = TextUtil.isEmpty(contentTxtColor) ? skinConfigEntity.getNote_text_color() : contentTxtColor;
        shareImgParamsBean.setContentTxtColor(Color.parseColor(contentTxtColor));

        int labelTop = skinConfigEntity.getNote_share_label_margin_top();
        // A margin of 0 is treated as unset and replaced by 201. Integer division then gives 201 /
        // 3 = 67, the same label top as the paper preset; a configured 150 becomes 50.
        labelTop = labelTop == 0 ? 201 : labelTop;
        labelTop = labelTop / 3;
        shareImgParamsBean.setLabelTop(labelTop);

        int labelParentLocation = skinConfigEntity.getLabel_location();

        // Unknown location codes still produce a rule list, through the default branch.
        shareImgParamsBean.setLabelRule(getLabelOfParentLocation(labelParentLocation));

        String labelTxtColor = skinConfigEntity.getLabel_text_color();

        // Same fallback as the content color: an empty label color takes the note text color.
        labelTxtColor = TextUtil.isEmpty(labelTxtColor) ? skinConfigEntity.getNote_text_color() : labelTxtColor;

        shareImgParamsBean.setLabelTxtColor(Color.parseColor(labelTxtColor));

        // Only the exact LABEL_LINE_SHOW value shows the line. Any other value sets GONE, which
        // also removes the line's space from the layout.
        if (skinConfigEntity.getLabel_line_show() == SkinConfigEntity.LABEL_LINE_SHOW) {
            shareImgParamsBean.setLabelLineVisible(View.VISIBLE);
        } else {
            shareImgParamsBean.setLabelLineVisible(View.GONE);
        }

        // The line reuses the resolved label text color, so it follows the same fallback.
        shareImgParamsBean.setLabelLineColor(Color.parseColor(labelTxtColor));

        // Body and checklist gravity come from two separate config fields, both run through the
        // same mapping.
        int contentTxtGravity = getContentTextGravity(skinConfigEntity.getNote_share_content_text_gravity());
        shareImgParamsBean.setContentTxtGravity(contentTxtGravity);

        int checkListContentTxtGravity = getContentTextGravity(skinConfigEntity.getNote_share_content_check_list_gravity());
        shareImgParamsBean.setCheckListContentTxtGravity(checkListContentTxtGravity);

        // The title uses the note text color directly, with no share-specific override and no
        // empty check.
        shareImgParamsBean.setTitleTxtColor(Color.parseColor(skinConfigEntity.getNote_text_color()));
        return shareImgParamsBean;
    }


    /**
     * 获取标签所属父类位置
     */
    public static List<ShareImgParamsBean.LabelRule> getLabelOfParentLocation(int labelParentLocation) {

        // Each branch returns three rules in the same order (ALIGN_PARENT_LEFT,
        // ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL), with subject 1 on the chosen verb and 0 on the
        // other two. If applied through RelativeLayout.addRule, the zeros clear those verbs so
        // that only one alignment stays active.
        List<ShareImgParamsBean.LabelRule> labelRules = new ArrayList<>();
        switch (labelParentLocation) {
            case SkinConfigEntity.LABEL_OF_LEFT:
                ShareImgParamsBean.LabelRule labelRule = new ShareImgParamsBean.LabelRule();
                labelRule.rule = RelativeLayout.ALIGN_PARENT_LEFT;
                labelRule.subject = 1;
                ShareImgParamsBean.LabelRule labelRule2 = new ShareImgParamsBean.LabelRule();
                labelRule2.rule = RelativeLayout.ALIGN_PARENT_RIGHT;
                labelRule2.subject = 0;
                ShareImgParamsBean.LabelRule labelRule3 = new ShareImgParamsBean.LabelRule();
                labelRule3.rule = RelativeLayout.CENTER_HORIZONTAL;
                labelRule3.subject = 0;
                labelRules.add(labelRule);
                labelRules.add(labelRule2);
                labelRules.add(labelRule3);
                break;
            case SkinConfigEntity.LABEL_OF_RIGHT:
                ShareImgParamsBean.LabelRule labelRule4 = new ShareImgParamsBean.LabelRule();
                labelRule4.rule = RelativeLayout.ALIGN_PARENT_LEFT;
                labelRule4.subject = 0;
                ShareImgParamsBean.LabelRule labelRule5 = new ShareImgParamsBean.LabelRule();
                labelRule5.rule = RelativeLayout.ALIGN_PARENT_RIGHT;
                labelRule5.subject = 1;
                ShareImgParamsBean.LabelRule labelRule6 = new ShareImgParamsBean.LabelRule();
                labelRule6.rule = RelativeLayout.CENTER_HORIZONTAL;
                labelRule6.subject = 0;
                labelRules.add(labelRule4);
                labelRules.add(labelRule5);
                labelRules.add(labelRule6);
                break;
            case SkinConfigEntity.LABEL_OF_CENTER:
                ShareImgParamsBean.LabelRule labelRule7 = new ShareImgParamsBean.LabelRule();
                labelRule7.rule = RelativeLayout.ALIGN_PARENT_LEFT;
                labelRule7.subject = 0;
                ShareImgParamsBean.LabelRule labelRule8 = new ShareImgParamsBean.LabelRule();
                labelRule8.rule = RelativeLayout.ALIGN_PARENT_RIGHT;
                labelRule8.subject = 0;
                ShareImgParamsBean.LabelRule labelRule9 = new ShareImgParamsBean.LabelRule();
                labelRule9.rule = RelativeLayout.CENTER_HORIZONTAL;
                labelRule9.subject = 1;

                labelRules.add(labelRule7);
                labelRules.add(labelRule8);
                labelRules.add(labelRule9);
                break;
            // Any unrecognized location code gets the same right alignment as LABEL_OF_RIGHT.
            default:
                ShareImgParamsBean.LabelRule labelRule10 = new ShareImgParamsBean.LabelRule();
                labelRule10.rule = RelativeLayout.ALIGN_PARENT_LEFT;
                labelRule10.subject = 0;
                ShareImgParamsBean.LabelRule labelRule11 = new ShareImgParamsBean.LabelRule();
                labelRule11.rule = RelativeLayout.ALIGN_PARENT_RIGHT;
                labelRule11.subject = 1;
                ShareImgParamsBean.LabelRule labelRule12 = new ShareImgParamsBean.LabelRule();
                labelRule12.rule = RelativeLayout.CENTER_HORIZONTAL;
                labelRule12.subject = 0;

                labelRules.add(labelRule10);
                labelRules.add(labelRule11);
                labelRules.add(labelRule12);
                break;
        }

        return labelRules;
    }

    /**
     * 获取正文TextView的重心
     */
    public static int getContentTextGravity(int noteShareContentTextGravity) {


        int contentTxtGravity;


        // Maps a config code to a horizontal Gravity constant; any unrecognized code falls back to
        // Gravity.LEFT, the same result as CONTENT_GRAVITY_LEFT.
        switch (noteShareContentTextGravity) {
            case SkinConfigEntity.CONTENT_GRAVITY_LEFT:
                contentTxtGravity = Gravity.LEFT;
                break;
            case SkinConfigEntity.CONTENT_GRAVITY_RIGHT:
                contentTxtGravity = Gravity.RIGHT;
                break;
            case SkinConfigEntity.CONTENT_GRAVITY_CENTER:
                //居中
                contentTxtGravity = Gravity.CENTER_HORIZONTAL;
                break;
            default:
                contentTxtGravity = Gravity.LEFT;
                break;
        }


        return contentTxtGravity;
    }


}
