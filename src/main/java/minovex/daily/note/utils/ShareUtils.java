/*
 * Builds plain-text share bodies for notes and checklists and passes them to the system share
 * chooser. Both kinds of text end with the footer from getEndURL. Checklist content is first
 * parsed by CheckListModel into items, then rendered one item per line with a status mark.
 */
package minovex.daily.note.utils;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import com.minovex.library.base.TextUtil;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.model.CheckListModel;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ShareUtils {

    public static String SHARE_TYPE = "text/plain";
    public static String newLine = "\n";
    public static String endURL = "https://goo.gl/ScG4Hc";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The chooser is titled
     * with the send string.
     */
    public static void share(Context context, String subject, String body) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.send)));
    }

    /**
     * Empty or null content becomes an empty string, so the body never starts with "null". The
     * footer then follows after two line breaks: one added here and one from getEndURL.
     */
    public static String noteShareBodyConvert(String content) {
        if (TextUtil.isEmpty(content)) {
            content = "";
        }
        return content + newLine + getEndURL();
    }

    /**
     * No newline is added here because every item line already ends with one, so the footer still
     * sits after a blank line.
     */
    public static String checkListShareBodyConvert(String content) {
        return checkListShareBody(content) + getEndURL();
    }

    /**
     * Each item becomes a line such as "✓ Milk" or "❏ Eggs" followed by a newline. A null or empty
     * name leaves only the mark and a space.
     */
    public static String checkListShareBody(String content) {
        List<CheckItemBean> list = CheckListModel.bodyConvertCheckList(content);
        StringBuilder stringBuilder = new StringBuilder();
        for (CheckItemBean checkItemBean : list) {
            if (checkItemBean.isCheck()) {
                // check mark, U+2713
                stringBuilder.append("\u2713");
            } else {
                // square, U+274F
                stringBuilder.append("\u274F");
            }
            String name = TextUtil.isEmpty(checkItemBean.getName()) ? "" : checkItemBean.getName();
            stringBuilder.append(" " + name);
            stringBuilder.append(newLine);
        }
        return stringBuilder.toString();
    }

    /**
     * Starts with a newline so the footer sits on its own line below the body.
     */
    public static String getEndURL() {
        return newLine + "From Chroma Note: " + endURL;
    }
}
