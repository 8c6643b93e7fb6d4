/*
 * Maps a note's color theme number to two color resource ids, one for the note's display
 * background and one for its selected background, and wraps them in the immutable NoteColor
 * holder. Callers pass the stored theme number to getNoteColor and read the fields of the returned
 * object. Nothing is cached, so each call builds a new holder.
 */
package minovex.daily.note.common.constants;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NoteColorTheme {
    public static class NoteColor {
        /**
         * primaryColor 首页展示的背景颜色
         * textBgColor 选中时的背景颜色
         */
        public final int primaryColor, textBgColor, lightColor;

        public NoteColor(int primaryColor, int textBgColor, int lightColor) {
            this.primaryColor = primaryColor;
            this.textBgColor = textBgColor;
            this.lightColor = lightColor;
        }
    }


    /**
     * Theme numbers do not match the resource suffixes: for example, theme 0 gives
     * note_show_background_6 and note_selected_background_6, and theme 5 gives the _0 pair.
     */
    public static NoteColor getNoteColor(int colorTheme) {
        int primaryColor, textBgColor, lightColor;
        switch (colorTheme) {
            case 0:
                primaryColor = R.color.note_show_background_6;
                textBgColor = R.color.note_selected_background_6;
                lightColor = 0;
                break;
            case 1:
                primaryColor = R.color.note_show_background_1;
                textBgColor = R.color.note_selected_background_1;
                lightColor = 0;
                break;
            case 2:
                primaryColor = R.color.note_show_background_8;
                textBgColor = R.color.note_selected_background_8;
                lightColor = 0;
                break;
            // Any number outside 0 to 9, such as -1 or 10, lands here with theme 7 and gets the _7
            // pair; placing default in the middle does not change matching, because every branch
            // ends in break.
            case 7:
            default:
                primaryColor = R.color.note_show_background_7;
                textBgColor = R.color.note_selected_background_7;
                lightColor = 0;
                break;
            case 3:
                primaryColor = R.color.note_show_background_4;
                textBgColor = R.color.note_selected_background_4;
                lightColor = 0;
                break;
            case 4:
                primaryColor = R.color.note_show_background_3;
                textBgColor = R.color.note_selected_background_3;
                lightColor = 0;
                break;
            case 5:
                primaryColor = R.color.note_show_background_0;
                textBgColor = R.color.note_selected_background_0;
                lightColor = 0;
                break;
            case 6:
                primaryColor = R.color.note_show_background_5;
                textBgColor = R.color.note_selected_background_5;
                lightColor = 0;
                break;
            case 8:
                primaryColor = R.color.note_show_background_2;
                textBgColor = R.color.note_selected_background_2;
                lightColor = 0;
                break;
            case 9:
                primaryColor = R.color.note_show_background_9;
                textBgColor = R.color.note_selected_background_9;
                lightColor = 0;
                break;
        }
        return new NoteColor(primaryColor, textBgColor, lightColor);
    }
}
