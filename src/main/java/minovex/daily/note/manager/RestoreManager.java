/*
 * Process-wide holder of labels queued for restoring: callers add labels one at a time and later
 * take them all at once.
 */
package minovex.daily.note.manager;

import java.util.ArrayList;
import java.util.List;

import minovex.daily.note.model.Label;

public class RestoreManager {

    static RestoreManager instance = new RestoreManager();

    public static RestoreManager get(){
        return instance;
    }

    List<Label> restoreLabel = new ArrayList<>(0);

    /**
     * Returns a copy and empties the queue, so a second call right after gets an empty list.
     */
    public List<Label> popAllRestoreLabel() {
        List<Label> restoreLabel = new ArrayList<>();
        restoreLabel.addAll(this.restoreLabel);
        this.restoreLabel.clear();
        return restoreLabel;
    }

    public void addLabel(Label label) {
        this.restoreLabel.add(label);
    }
}
