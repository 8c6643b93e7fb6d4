/*
 * Holds the parameters for drawing a note into a share image; ShareImgParamsAdapter's factories
 * fill it, and plain getters and setters expose it. Padding and label-top values are floats.
 * Colors are packed ARGB ints as returned by Color.parseColor, the gravity fields hold Gravity
 * constants, and labelLineVisible holds a View visibility constant. Label alignment is kept as a
 * list of LabelRule pairs rather than as ready-made layout params.
 */
package minovex.daily.note.bean;

import android.graphics.drawable.Drawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ShareImgParamsBean {

    /**
     * Either a fixed preset name or the skin's configured name.
     */
    private String name;

    /**
     * 背景图
     */
    private Drawable background;

    /**
     * 背景图Padding
     */
    private float backgroundLeftPadding;
    /**
     * Outer padding on the remaining sides; for skin-driven beans each value is the config value
     * divided by 3.
     */
    private float backgroundTopPadding;
    private float backgroundRightPadding;
    private float backgroundBottomPadding;

    /**
     * 内层背景
     */
    private float innerLayerLeftPadding;
    private float innerLayerTopPadding;
    private float innerLayerRightPadding;
    private float innerLayerBottomPadding;
    /**
     * Drawn inside the inner padding. It is null for the paper preset and for every skin-driven
     * bean, where only the inner padding applies.
     */
    private Drawable innerLayerBackground;

    /**
     * 正文字体颜色
     */
    private int contentTxtColor;
    /**
     * 分类字体颜色
     */
    private int labelTxtColor;
    /**
     * 分类分隔线颜色
     */
    private int labelLineColor;
    /**
     * 分类分隔线可见性
     */
    private int labelLineVisible;
    /**
     * 标题字体颜色
     */
    private int titleTxtColor;

    /**
     * 正文文字重心
     */
    private int contentTxtGravity;

    /**
     * 待办列表正文文字重心
     */
    private int checkListContentTxtGravity;
    /**
     * 标签顶部距离
     */
    private float labelTop;

    /**
     * Starts as an empty list, so a bean whose setter is never called returns an empty list rather
     * than null. setLabelRule stores the list reference it is given and getLabelRule returns that
     * same reference, so later changes made through either one are seen by the other.
     */
    private List<LabelRule> labelRule = new ArrayList<>();

    /**
     * Holds View.VISIBLE or View.GONE, as set by the adapter.
     */
    public int getLabelLineVisible() {
        return labelLineVisible;
    }

    public void setLabelLineVisible(int labelLineVisible) {
        this.labelLineVisible = labelLineVisible;
    }

    public int getLabelLineColor() {
        return labelLineColor;
    }

    public void setLabelLineColor(int labelLineColor) {
        this.labelLineColor = labelLineColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public float getBackgroundLeftPadding() {
        return backgroundLeftPadding;
    }

    public void setBackgroundLeftPadding(float backgroundLeftPadding) {
        this.backgroundLeftPadding = backgroundLeftPadding;
    }

    public float getBackgroundTopPadding() {
        return backgroundTopPadding;
    }

    public void setBackgroundTopPadding(float backgroundTopPadding) {
        this.backgroundTopPadding = backgroundTopPadding;
    }

    public float getBackgroundRightPadding() {
        return backgroundRightPadding;
    }

    public void setBackgroundRightPadding(float backgroundRightPadding) {
        this.backgroundRightPadding = backgroundRightPadding;
    }

    public float getBackgroundBottomPadding() {
        return backgroundBottomPadding;
    }

    public void setBackgroundBottomPadding(float backgroundBottomPadding) {
        this.backgroundBottomPadding = backgroundBottomPadding;
    }

    public float getInnerLayerLeftPadding() {
        return innerLayerLeftPadding;
    }

    public void setInnerLayerLeftPadding(float innerLayerLeftPadding) {
        this.innerLayerLeftPadding = innerLayerLeftPadding;
    }

    public float getInnerLayerTopPadding() {
        return innerLayerTopPadding;
    }

    public void setInnerLayerTopPadding(float innerLayerTopPadding) {
        this.innerLayerTopPadding = innerLayerTopPadding;
    }

    public float getInnerLayerRightPadding() {
        return innerLayerRightPadding;
    }

    public void setInnerLayerRightPadding(float innerLayerRightPadding) {
        this.innerLayerRightPadding = innerLayerRightPadding;
    }

    public float getInnerLayerBottomPadding() {
        return innerLayerBottomPadding;
    }

    public void setInnerLayerBottomPadding(float innerLayerBottomPadding) {
        this.innerLayerBottomPadding = innerLayerBottomPadding;
    }

    public float getLabelTop() {
        return labelTop;
    }

    public void setLabelTop(float labelTop) {
        this.labelTop = labelTop;
    }

    public Drawable getInnerLayerBackground() {
        return innerLayerBackground;
    }

    public void setInnerLayerBackground(Drawable innerLayerBackground) {
        this.innerLayerBackground = innerLayerBackground;
    }

    public int getContentTxtColor() {
        return contentTxtColor;
    }

    public void setContentTxtColor(int contentTxtColor) {
        this.contentTxtColor = contentTxtColor;
    }

    public int getLabelTxtColor() {
        return labelTxtColor;
    }

    public void setLabelTxtColor(int labelTxtColor) {
        this.labelTxtColor = labelTxtColor;
    }

    public int getTitleTxtColor() {
        return titleTxtColor;
    }

    public void setTitleTxtColor(int titleTxtColor) {
        this.titleTxtColor = titleTxtColor;
    }

    /**
     * Set separately from the checklist gravity, so a centered body can keep left-aligned
     * checklist items, as in the black wood preset.
     */
    public int getContentTxtGravity() {
        return contentTxtGravity;
    }

    public void setContentTxtGravity(int contentTxtGravity) {
        this.contentTxtGravity = contentTxtGravity;
    }

    public int getCheckListContentTxtGravity() {
        return checkListContentTxtGravity;
    }

    public void setCheckListContentTxtGravity(int checkListContentTxtGravity) {
        this.checkListContentTxtGravity = checkListContentTxtGravity;
    }

    public List<LabelRule> getLabelRule() {
        return labelRule;
    }

    public void setLabelRule(List<LabelRule> labelRule) {
        this.labelRule = labelRule;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {
    }


    /**
     * One alignment entry: rule is a RelativeLayout verb such as ALIGN_PARENT_RIGHT, and subject
     * is the value paired with it. The adapter marks the active verb with 1 or RelativeLayout.TRUE
     * and the others with 0. The fields are public and mutable, and there is no constructor, so
     * entries are filled one field at a time.
     */
    public static class LabelRule {
        public int rule;
        public int subject;
    }

}
