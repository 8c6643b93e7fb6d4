/*
 * Carries per-skin layout settings read from a JSON config: padding and margin for the note text
 * view, text colors, the skin's name, version and free flag, and the layout of shared note images.
 * Unknown JSON keys are ignored. Several fields start at non-zero defaults, so a config that omits
 * them still places the signature label on the right, shows its divider line, and aligns text and
 * check lists to the left. Colors are kept as strings exactly as received.
 */
package minovex.daily.note.model.skin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * skin store item config数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkinConfigEntity {

    /**
     * Values for label_line_show. SHOW is 0, so an int left at zero also means the line is shown.
     */
    public static final int LABEL_LINE_SHOW = 0;
    public static final int LABEL_LINE_NOT_SHOW = 1;

    /**
     * Values for label_location. They start at 1, so 0 matches none of them.
     */
    public static final int LABEL_OF_LEFT = 1;
    public static final int LABEL_OF_RIGHT = 2;
    public static final int LABEL_OF_CENTER = 3;

    /**
     * Values for the two share-content gravity fields, numbered the same way as the label
     * positions.
     */
    public static final int CONTENT_GRAVITY_LEFT = 1;
    public static final int CONTENT_GRAVITY_RIGHT = 2;
    public static final int CONTENT_GRAVITY_CENTER = 3;

    public static final int SHARE_IMG_VERSIONCODE = 2;

    /**
     * Inner padding of the note text view in pixels, one field per side.
     */
    private int note_text_padding_top;//note_text view topPadding ，单位 px
    private int note_text_padding_left;
    private int note_text_padding_right;
    private int note_text_padding_bottom;

    /**
     * Outer margin of the note text view in pixels, one field per side.
     */
    private int note_text_margin_top;//note_text view topMargin ，单位 px
    private int note_text_margin_left;
    private int note_text_margin_right;
    private int note_text_margin_bottom;

    private String note_text_color;//文字颜色
    private String note_skin_name;//配置的皮肤名字
    private int note_skin_version_code;//配置当前对应的code版本
    /**
     * Read through getNote_skin_free, which treats only 1 as free; the default 0, and any other
     * value, mean not free.
     */
    private int note_skin_free;//为1时表示免费

    /**
     * Text color for shared note images, stored separately from note_text_color.
     */
    private String note_share_text_color;//文字颜色
    /**
     * Stays LABEL_OF_RIGHT when the config does not set it.
     */
    private int label_location = LABEL_OF_RIGHT;//落款位置
    /**
     * Stays LABEL_LINE_SHOW (0) unless set; LABEL_LINE_NOT_SHOW (1) hides the divider.
     */
    private int label_line_show = LABEL_LINE_SHOW;//是否显示落款分割线
    /**
     * Outer padding of the shared image in pixels, one field per side.
     */
    private int note_share_padding_top;//header view topPadding ，单位 px
    private int note_share_padding_left;
    private int note_share_padding_right;
    private int note_share_padding_bottom;

    /**
     * Gap in pixels above the signature label in the shared image.
     */
    private int note_share_label_margin_top;//单位px
    /**
     * A second set of padding values in pixels, one per side, for the inner layer of the shared
     * image.
     */
    private int note_share_inner_layer_padding_top;//内层外边距 单位px
    private int note_share_inner_layer_padding_left;
    private int note_share_inner_layer_padding_right;
    private int note_share_inner_layer_padding_bottom;



    /**
     * Color of the signature text at the bottom of the shared image, kept as a string.
     */
    private String label_text_color;//底部落款文字颜色
    /**
     * Both gravity fields take the CONTENT_GRAVITY_ values and default to left.
     */
    private int note_share_content_text_gravity = CONTENT_GRAVITY_LEFT;//cell中的note text对齐方式
    private int note_share_content_check_list_gravity =CONTENT_GRAVITY_LEFT;//cell中的check list对齐方式

    /**
     * Accessors for the outer share padding, in top, left, right, bottom order.
     */
    @JsonIgnore
    public int getNote_share_padding_top() {
        return note_share_padding_top;
    }

    @JsonIgnore
    public void setNote_share_padding_top(int note_share_padding_top) {
        this.note_share_padding_top = note_share_padding_top;
    }

    @JsonIgnore
    public int getNote_share_padding_left() {
        return note_share_padding_left;
    }

    @JsonIgnore
    public void setNote_share_padding_left(int note_share_padding_left) {
        this.note_share_padding_left = note_share_padding_left;
    }

    @JsonIgnore
    public int getNote_share_padding_right() {
        return note_share_padding_right;
    }

    @JsonIgnore
    public void setNote_share_padding_right(int note_share_padding_right) {
        this.note_share_padding_right = note_share_padding_right;
    }

    @JsonIgnore
    public int getNote_share_padding_bottom() {
        return note_share_padding_bottom;
    }

    @JsonIgnore
    public void setNote_share_padding_bottom(int note_share_padding_bottom) {
        this.note_share_padding_bottom = note_share_padding_bottom;
    }

    /**
     * Accessors for the inner-layer share padding, in the same side order.
     */
    @JsonIgnore
    public int getNote_share_inner_layer_padding_top() {
        return note_share_inner_layer_padding_top;
    }

    @JsonIgnore
    public void setNote_share_inner_layer_padding_top(int note_share_inner_layer_padding_top) {
        this.note_share_inner_layer_padding_top = note_share_inner_layer_padding_top;
    }

    @JsonIgnore
    public int getNote_share_inner_layer_padding_left() {
        return note_share_inner_layer_padding_left;
    }

    @JsonIgnore
    public void setNote_share_inner_layer_padding_left(int note_share_inner_layer_padding_left) {
        this.note_share_inner_layer_padding_left = note_share_inner_layer_padding_left;
    }

    @JsonIgnore
    public int getNote_share_inner_layer_padding_right() {
        return note_share_inner_layer_padding_right;
    }

    @JsonIgnore
    public void setNote_share_inner_layer_padding_right(int note_share_inner_layer_padding_right) {
        this.note_share_inner_layer_padding_right = note_share_inner_layer_padding_right;
    }

    @JsonIgnore
    public int getNote_share_inner_layer_padding_bottom() {
        return note_share_inner_layer_padding_bottom;
    }

    @JsonIgnore
    public void setNote_share_inner_layer_padding_bottom(int note_share_inner_layer_padding_bottom) {
        this.note_share_inner_layer_padding_bottom = note_share_inner_layer_padding_bottom;
    }




    /**
     * The share text and label colors are returned as stored, so they are null if the config left
     * them out.
     */
    @JsonIgnore
    public String getNote_share_text_color() {
        return note_share_text_color;
    }

    @JsonIgnore
    public void setNote_share_text_color(String note_share_text_color) {
        this.note_share_text_color = note_share_text_color;
    }

    @JsonIgnore
    public String getLabel_text_color() {
        return label_text_color;
    }

    @JsonIgnore
    public void setLabel_text_color(String label_text_color) {
        this.label_text_color = label_text_color;
    }



    /**
     * Label accessors: setLabel_location and setLabel_line_show store any int without checking it
     * against the constants above.
     */
    @JsonIgnore
    public int getNote_share_label_margin_top() {
        return note_share_label_margin_top;
    }

    @JsonIgnore
    public void setNote_share_label_margin_top(int note_share_label_margin_top) {
        this.note_share_label_margin_top = note_share_label_margin_top;
    }

    @JsonIgnore
    public int getLabel_location() {
        return label_location;
    }

    @JsonIgnore
    public void setLabel_location(int label_location) {
        this.label_location = label_location;
    }

    @JsonIgnore
    public int getLabel_line_show() {
        return label_line_show;
    }

    @JsonIgnore
    public void setLabel_line_show(int label_line_show) {
        this.label_line_show = label_line_show;
    }

    /**
     * Accessors for the note text view padding, in top, left, right, bottom order.
     */
    @JsonIgnore
    public int getNote_text_padding_top() {
        return note_text_padding_top;
    }

    @JsonIgnore
    public void setNote_text_padding_top(int note_text_padding_top) {
        this.note_text_padding_top = note_text_padding_top;
    }

    @JsonIgnore
    public int getNote_text_padding_left() {
        return note_text_padding_left;
    }

    @JsonIgnore
    public void setNote_text_padding_left(int note_text_padding_left) {
        this.note_text_padding_left = note_text_padding_left;
    }

    @JsonIgnore
    public int getNote_text_padding_right() {
        return note_text_padding_right;
    }

    @JsonIgnore
    public void setNote_text_padding_right(int note_text_padding_right) {
        this.note_text_padding_right = note_text_padding_right;
    }

    @JsonIgnore
    public int getNote_text_padding_bottom() {
        return note_text_padding_bottom;
    }

    @JsonIgnore
    public void setNote_text_padding_bottom(int note_text_padding_bottom) {
        this.note_text_padding_bottom = note_text_padding_bottom;
    }

    /**
     * Accessors for the note text view margin, in the same side order.
     */
    @JsonIgnore
    public int getNote_text_margin_top() {
        return note_text_margin_top;
    }

    @JsonIgnore
    public void setNote_text_margin_top(int note_text_margin_top) {
        this.note_text_margin_top = note_text_margin_top;
    }

    @JsonIgnore
    public int getNote_text_margin_left() {
        return note_text_margin_left;
    }

    @JsonIgnore
    public void setNote_text_margin_left(int note_text_margin_left) {
        this.note_text_margin_left = note_text_margin_left;
    }

    @JsonIgnore
    public int getNote_text_margin_right() {
        return note_text_margin_right;
    }

    @JsonIgnore
    public void setNote_text_margin_right(int note_text_margin_right) {
        this.note_text_margin_right = note_text_margin_right;
    }

    @JsonIgnore
    public int getNote_text_margin_bottom() {
        return note_text_margin_bottom;
    }

    @JsonIgnore
    public void setNote_text_margin_bottom(int note_text_margin_bottom) {
        this.note_text_margin_bottom = note_text_margin_bottom;
    }

    @JsonIgnore
    public String getNote_text_color() {
        return note_text_color;
    }

    @JsonIgnore
    public void setNote_text_color(String note_text_color) {
        this.note_text_color = note_text_color;
    }

    @JsonIgnore
    public String getNote_skin_name() {
        return note_skin_name;
    }

    @JsonIgnore
    public void setNote_skin_name(String note_skin_name) {
        this.note_skin_name = note_skin_name;
    }

    @JsonIgnore
    public int getNote_skin_version_code() {
        return note_skin_version_code;
    }

    @JsonIgnore
    public void setNote_skin_version_code(int note_skin_version_code) {
        this.note_skin_version_code = note_skin_version_code;
    }


    /**
     * Turns the int flag into a boolean: 1 gives true, and anything else gives false.
     */
    @JsonIgnore
    public boolean getNote_skin_free(){
        return note_skin_free == 1;
    }

    @JsonIgnore
    public void setNote_skin_free(int note_skin_free) {
        this.note_skin_free = note_skin_free;
    }

    /**
     * Returns one of the CONTENT_GRAVITY_ constants unless a setter stored some other int; the
     * same holds for the check-list gravity below.
     */
    public int getNote_share_content_text_gravity() {
        return note_share_content_text_gravity;
    }

    public void setNote_share_content_text_gravity(int note_share_content_text_gravity) {
        this.note_share_content_text_gravity = note_share_content_text_gravity;
    }

    public int getNote_share_content_check_list_gravity() {
        return note_share_content_check_list_gravity;
    }

    public void setNote_share_content_check_list_gravity(int note_share_content_check_list_gravity) {
        this.note_share_content_check_list_gravity = note_share_content_check_list_gravity;
    }

    @JsonIgnore
    @Override
    public String toString() {
        // The text lists only note text spacing, text color, skin name and version, and leaves out
        // the share-layout, label and free fields.
        return "SkinConfigEntity{" +
                "note_text_padding_top=" + note_text_padding_top +
                ", note_text_padding_left=" + note_text_padding_left +
                ", note_text_padding_right=" + note_text_padding_right +
                ", note_text_padding_bottom=" + note_text_padding_bottom +
                ", note_text_margin_top=" + note_text_margin_top +
                ", note_text_margin_left=" + note_text_margin_left +
                ", note_text_margin_right=" + note_text_margin_right +
                ", note_text_margin_bottom=" + note_text_margin_bottom +
                ", note_text_color='" + note_text_color + '\'' +
                ", note_skin_name='" + note_skin_name + '\'' +
                ", note_skin_version_code=" + note_skin_version_code +
                '}';
    }
}
