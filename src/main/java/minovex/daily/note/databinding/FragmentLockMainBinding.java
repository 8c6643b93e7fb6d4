/*
 * Gives typed access to the views of a lock-screen layout that holds a time and date display, a
 * note editor with a save icon, an unlock view, an ad container and a guide panel with yes and no
 * buttons. The constructor has the base class walk the root view and fill a 19-slot array: slot 0
 * is the root and slots 1 to 18 come from the id table. It then caches each view in a final field,
 * tags the root and marks the binding dirty so a rebind is scheduled. The binding has no variables
 * or observed fields, so rebinding only clears the dirty flags and never changes view content.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import minovex.daily.note.view.TouchUnLockView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class FragmentLockMainBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each layout id to its slot in the array filled by mapBindings; slot 0 is kept for the
   * root, so the ids take 1 to 18.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.relel_container, 1);
    sViewsWithIds.put(R.id.relel_LockTitle, 2);
    sViewsWithIds.put(R.id.icon, 3);
    sViewsWithIds.put(R.id.settings, 4);
    sViewsWithIds.put(R.id.linel_LockTime, 5);
    sViewsWithIds.put(R.id.txtv_LockTime, 6);
    sViewsWithIds.put(R.id.txtv_LockDate, 7);
    sViewsWithIds.put(R.id.addEventIv, 8);
    sViewsWithIds.put(R.id.editAreaLL, 9);
    sViewsWithIds.put(R.id.editNote, 10);
    sViewsWithIds.put(R.id.icSave, 11);
    sViewsWithIds.put(R.id.tulv_UnlockView, 12);
    sViewsWithIds.put(R.id.adContainer, 13);
    sViewsWithIds.put(R.id.guide_lock_ll, 14);
    sViewsWithIds.put(R.id.title, 15);
    sViewsWithIds.put(R.id.contentMsg, 16);
    sViewsWithIds.put(R.id.yesBtn, 17);
    sViewsWithIds.put(R.id.noBtn, 18);
  }
  // views
  @NonNull
  public final RelativeLayout adContainer;
  @NonNull
  public final ImageView addEventIv;
  @NonNull
  public final TextView contentMsg;
  @NonNull
  public final LinearLayout editAreaLL;
  @NonNull
  public final EditText editNote;
  @NonNull
  public final LinearLayout guideLockLl;
  @NonNull
  public final ImageView icSave;
  @NonNull
  public final ImageView icon;
  @NonNull
  public final LinearLayout linelLockTime;
  @NonNull
  public final RelativeLayout mSlideContainer;
  @NonNull
  public final Button noBtn;
  @NonNull
  public final RelativeLayout relelContainer;
  @NonNull
  public final RelativeLayout relelLockTitle;
  @NonNull
  public final ImageView settings;
  @NonNull
  public final TextView title;
  @NonNull
  public final TouchUnLockView tulvUnlockView;
  @NonNull
  public final TextView txtvLockDate;
  @NonNull
  public final TextView txtvLockTime;
  @NonNull
  public final Button yesBtn;

  public FragmentLockMainBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // The count of 19 covers the root plus the 18 table entries, so adding a view needs a new
    // table entry and a larger count.
    final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
    this.adContainer = (RelativeLayout) bindings[13];
    this.addEventIv = (ImageView) bindings[8];
    this.contentMsg = (TextView) bindings[16];
    this.editAreaLL = (LinearLayout) bindings[9];
    this.editNote = (EditText) bindings[10];
    this.guideLockLl = (LinearLayout) bindings[14];
    this.icSave = (ImageView) bindings[11];
    this.icon = (ImageView) bindings[3];
    this.linelLockTime = (LinearLayout) bindings[5];
    this.mSlideContainer = (RelativeLayout) bindings[0];
    // Clears the root's own tag before setRootTag attaches this binding to the root view.
    this.mSlideContainer.setTag(null);
    this.noBtn = (Button) bindings[18];
    this.relelContainer = (RelativeLayout) bindings[1];
    this.relelLockTitle = (RelativeLayout) bindings[2];
    this.settings = (ImageView) bindings[4];
    this.title = (TextView) bindings[15];
    this.tulvUnlockView = (TouchUnLockView) bindings[12];
    this.txtvLockDate = (TextView) bindings[7];
    this.txtvLockTime = (TextView) bindings[6];
    this.yesBtn = (Button) bindings[17];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any nonzero value counts as pending; 1 is the single dirty bit this binding uses.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // The flags are read and reset in one locked step, so an invalidateAll that runs after
        // this point sets them again for the next pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returning false tells the caller that no variable id is accepted by this binding.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning false means no field change ever triggers a rebind.
    return false;
  }
}
