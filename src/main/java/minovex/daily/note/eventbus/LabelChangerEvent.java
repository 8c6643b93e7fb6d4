/*
 * Event object whose action code is fixed at construction; label, from and to are optional extras
 * filled through setters, so any not set stay null or 0. A swap, for example, is new
 * LabelChangerEvent(4) followed by setFrom and setTo, and its label stays null.
 */
package minovex.daily.note.eventbus;

import minovex.daily.note.model.Label;

/**
 * A change of the labels. Actions: 1 delete, 2 add, 3 update (each with its label), 4 swap (from
 * and to positions), 5 restore (the restored labels are queued in RestoreManager).
 */
public class LabelChangerEvent {

    private int action;
    private Label label;
    private int from;
    private int to;

    public LabelChangerEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
