/*
 * Adapts a Note's four sort fields to one sort value, chosen by two flags: whether the note is
 * pinned and whether the list is shown under a label. setSort, getSort and getSortColumn each pick
 * the same one of the four fields from those flags, so the value written, the value read and the
 * column named always agree. The static helpers fetch the current maximum for the chosen field
 * from the Controller singleton. NoteComparator orders notes pinned first, then by that same field
 * in descending order.
 */
package minovex.daily.note.bean;

import java.util.Comparator;

import minovex.daily.note.db.Controller;
import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Note;

public class NoteSortWrapper {

    private Note note;
    private boolean showAtLabel;
    /**
     * Bases added to the position in setSort; with the two-argument constructor both stay 0, so
     * setSort then stores the raw position.
     */
    private int maxSort;
    private int maxPinSort;

    public NoteSortWrapper(Note note, boolean showAtLabel, int maxSort, int maxPinSort) {
        this.note = note;
        this.showAtLabel = showAtLabel;
        this.maxPinSort = maxPinSort;
        this.maxSort = maxSort;
    }

    public NoteSortWrapper(Note note, boolean showAtLabel) {
        this.note = note;
        this.showAtLabel = showAtLabel;
    }

    /**
     * Offsets the given position by the base for the field it writes; for example, with maxSort 10
     * and sort 3 an unpinned note gets 13.
     */
    public void setSort(int sort) {
        if (note.isPinned()) {
            setPinSort(maxPinSort + sort);
        } else {
            int tempSort = maxSort + sort;
            if (showAtLabel) {
                note.setLabelSort(tempSort);
            } else {
                note.setSort(tempSort);
            }
        }
    }

    private void setPinSort(int sort) {
        if (showAtLabel) {
            note.setLabelPinSort(sort);
        } else {
            note.setPinnedSort(sort);
        }
    }

    public int getSort() {
        return note.isPinned() ? getPinSort() : showAtLabel ? note.getLabelSort() : note.getSort();
    }

    private int getPinSort() {
        return showAtLabel ? note.getLabelPinSort() : note.getPinnedSort();
    }

    /**
     * The nested ternary makes the same pinned/label choice as getSort, so this column name
     * matches the field getSort reads.
     */
    public String getSortColumn() {
        return note.isPinned() ? showAtLabel ? "_label_pinned_sort" :
               "_pinned_sort" : showAtLabel ? "_label_sort" :
               "_sort";

    }

    public boolean isPinned() {
        return note.isPinned();
    }

    /**
     * labelId is consulted only when showAtLabel is true; otherwise the global maximum is
     * returned.
     */
    public static int getMaxPinSort(boolean showAtLabel, long labelId) {
        if (showAtLabel) {
            return Controller.getInstance().getMaxLabelPinSort(labelId);
        } else {
            return Controller.getInstance().getMaxPinSort();
        }
    }

    public static int getMaxSort(boolean showAtLabel, long labelId) {
        if (showAtLabel) {
            return Controller.getInstance().getMaxLabelSort(labelId);
        } else {
            return Controller.getInstance().getMaxSort();
        }
    }

    public static class NoteComparator<T extends DatabaseModel> implements Comparator<T> {
        boolean isShowLabel;

        public NoteComparator(boolean isShowLabel) {
            this.isShowLabel = isShowLabel;
        }

        /**
         * A model that is not a Note lands in the catch and compares as equal to the other.
         */
        @Override
        public int compare(T m1, T m2) {
            Note note1;
            Note note2;
            try {
                note1 = (Note) m1;
                note2 = (Note) m2;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            // When both are pinned the larger pin sort comes first; for example, 8 sorts before 5
            // because note2 minus note1 is negative when note1 holds the larger value.
            if (note1.isPinned() && note2.isPinned()) {
                return isShowLabel ? note2.getLabelPinSort() - note1.getLabelPinSort() : note2.
                    getPinnedSort() - note1.getPinnedSort();
            }

            // A pinned note precedes any unpinned one, whatever their sort values.
            if (note1.isPinned()) {
                return -1;
            }

            if (note2.isPinned()) {
                return 1;
            }

            // Neither is pinned: descending by label sort or global sort, as chosen by the flag.
            return isShowLabel ? note2.getLabelSort() - note1.getLabelSort() :
                   note2.getSort() - note1.getSort();
        }
    }
}
