/*
 * Event carrying a set of label ids and a fromLabelPager id, which is reachable both as a public
 * field and through accessors.
 */
package minovex.daily.note.eventbus;

import java.util.HashSet;
import java.util.Set;

public class NoteChangerEvent
{
    public Set<Long> label = new HashSet<Long>();

    public long getFromLabelPager() {
        return fromLabelPager;
    }

    public void setFromLabelPager(long fromLabelPager) {
        this.fromLabelPager = fromLabelPager;
    }

    public long fromLabelPager;

    /**
     * Adding an id already present leaves the set unchanged.
     */
    public void addLabel(Long labelId){
        label.add(labelId);
    }
}
