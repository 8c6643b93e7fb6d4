/*
 * Abstract empty base that concrete models can extend; it declares no members.
 */
package minovex.daily.note.common.mvp.model.impl;

import minovex.daily.note.common.mvp.model.MvpModel;

public abstract class MvpBaseModel implements MvpModel {
}
