/*
 * Holds one page of the theme store, with its reported total and its list of Skin entries; merge
 * appends the entries of later pages.
 */
package minovex.daily.note.model.skin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkinStore {

    private int total;
    private List<Skin> themeList;

    @JsonIgnore
    public int getTotal() {
        return total;
    }

    public List<Skin> getThemeList() {
        return themeList;
    }

    public void merge(SkinStore skinStore) {
        // A null store, or one without a list, leaves this store unchanged. Otherwise entries are
        // appended in order, duplicates are kept, and total is not updated. This store's own
        // themeList must be non-null.
        if (skinStore == null || skinStore.getThemeList() == null) {
            return;
        }
        themeList.addAll(skinStore.getThemeList());
    }
}
