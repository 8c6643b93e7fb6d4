/*
 * Empty marker type that presenters use as the upper bound for their model.
 */
package minovex.daily.note.common.mvp.model;

public interface MvpModel {
}
