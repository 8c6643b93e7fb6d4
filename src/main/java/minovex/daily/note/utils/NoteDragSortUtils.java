/*
 * Takes a move between two list positions and returns null without touching the list.
 */
package minovex.daily.note.utils;

import java.util.List;

import minovex.daily.note.model.DatabaseModel;

public class NoteDragSortUtils {

    public static <T extends DatabaseModel> T onItemDragEnd(int fromPosition, int toPosition, List<T> datas) {
        return null;
    }

}
