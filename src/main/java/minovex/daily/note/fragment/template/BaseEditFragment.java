/*
 * Abstract base for presenter-driven editor screens; most IEditorFunction methods are forwarded to
 * the presenter P. The view comes from getRootView if a subclass returns one, otherwise from
 * inflating getLayout(). onViewCreated then runs init(view) before passing the fragment arguments
 * to the presenter. Many setters do nothing and many getters return fixed defaults, so subclasses
 * override only what they support; setReminder and deleteReminder stay abstract. Alarms are
 * created or cancelled by starting AlarmService with an action string and the note id.
 */
package minovex.daily.note.fragment.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import minovex.daily.note.common.mvp.view.impl.MvpBaseFragment;
import minovex.daily.note.editorinterface.IEditorFunction;
import minovex.daily.note.editorinterface.ISave;
import minovex.daily.note.model.Label;
import minovex.daily.note.presenter.template.BaseEditPresenter;
import minovex.daily.note.service.AlarmService;
import minovex.daily.note.ui.IUIEditor;
import minovex.daily.note.widget.Reminder;

public abstract class BaseEditFragment<P extends BaseEditPresenter> extends MvpBaseFragment<P> implements IEditorFunction {

    /**
     * Editor UI handed in through setUIEditor and kept for subclasses.
     */
    protected IUIEditor uiEditor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by super is discarded; the result comes from getRootView or getLayout
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View view= getRootView(inflater,container,savedInstanceState);

        // A non-null getRootView result takes precedence; getLayout is used only when it returns
        // null.
        if (view!=null){
            return view;
        }

        // getLayout returns 0 by default, so a subclass that overrides neither method asks the
        // inflater for resource id 0.
        int layout = getLayout();
        return inflater.inflate(layout, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        // init runs first, so views prepared there exist when the presenter starts from the
        // arguments, which may be null.
        init(view);
        //noinspection unchecked
        getPresenter().init(arguments);
    }

    public View getRootView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }



    public void init(View view){

    }

    /**
     * Sends the id under "_id" with action CREATE; getActivity() must be non-null, so the fragment
     * has to be attached.
     */
    public void createAlarm(long id) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("_id", id);
        intent.setAction("CREATE");
        this.getActivity().startService(intent);
    }

    /**
     * Uses the same extra as createAlarm but the CANCEL action, so the service can tell the two
     * requests apart.
     */
    public void cancelAlarm(long id) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("_id", id);
        intent.setAction("CANCEL");
        this.getActivity().startService(intent);
    }

    public int getLayout() {
        return 0;
    }


    public void setUIEditor(IUIEditor editor) {
        this.uiEditor = editor;
    }


    public void toggleTrash() {
        getPresenter().toggleTrash();
    }

    @Override
    public void setPinned(boolean pin) {
        getPresenter().setPinned(pin);
    }

    @Override
    public boolean isPinned() {
        return getPresenter().isPinned();
    }

    /**
     * Defaults here: not archived, not trashed and not locked, created at 0, and the matching
     * setters ignore their arguments.
     */
    public boolean isArchived() {
        return false;
    }

    public void setArchived(boolean isArchived) {
    }

    public boolean isTrashed() {
        return false;
    }


    @Override
    public long getEditorId() {
        return getPresenter().getEditorId();
    }

    public void setEditorId(long id) {
    }

    @Override
    public int getType() {
        return getPresenter().getType();
    }

    public void setType(int type) {
    }


    /**
     * Does nothing here, so the listener is not called unless a subclass overrides save.
     */
    @Override
    public void save(ISave.SaveListener mListener) {

    }

    @Override
    public String getTitle() {
        return getPresenter().getTitle();
    }

    @Override
    public void setTitle(String title) {
       getPresenter().setTitle(title);
    }

    public long getCreatedAt() {
        return 0;
    }

    public void setCreatedAt(long createdAt) {
    }

    /**
     * Color is fixed at 0 and setColor ignores its argument.
     */
    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public void setColor(int color) {
        //do nothing.
    }

    @Override
    public long getParentId() {
        return getPresenter().getParentId();
    }

    public void setParentId(long parentId) {
    }


    @Override
    public Label getLabel() {
        return null;
    }

    @Override
    public void setLabel(Label label) {
        //do nothing.
    }

    /**
     * Redeclared abstract, so every concrete editor must supply its own reminder handling.
     */
    @Override
    public abstract void setReminder(Reminder reminder);

    public void setBody(String body) {
    }


    @Override
    public String getBody(){
      return  getPresenter().getBody();
    }

    public boolean isLocked() {
        return false;
    }

    public void setLocked(boolean isLocked) {
    }

    @Override
    public void check(boolean check) {
        getPresenter().check(check);
    }

    @Override
    public boolean checked() {
        return getPresenter().checked();
    }

    @Override
    public String getTheme() {
        return null;
    }

    public void setTheme(String theme) {
    }

    public abstract void deleteReminder();


    /**
     * By default the editor reports content as neither changed nor empty.
     */
    @Override
    public boolean isContentChanged() {
        return false;
    }

    @Override
    public boolean isContentEmpty() {
        return false;
    }

    @Override
    public Reminder getReminder() {
        return getPresenter().getReminder();
    }

    @Override
    public void deleteLabel() {

    }
}
