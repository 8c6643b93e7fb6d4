/*
 * Declares two string getters: a start path and a note edit status.
 */
package minovex.daily.note.analytics;

public interface IntentDataTransfer {
    String getStartPath();
    String getNoteEditStatus();
}
