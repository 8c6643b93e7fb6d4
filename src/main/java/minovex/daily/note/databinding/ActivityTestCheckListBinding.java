/*
 * Minimal binding that keeps only the root: the constructor maps a single slot, tags the root and
 * schedules a rebind. hasPendingBindings reads the dirty flag under the same lock that
 * invalidateAll and executeBindings use, so it reports true from construction until the first
 * executeBindings. onFieldChange and setVariable always return false.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Binding for the test checklist screen. The fragment goes into its container by id, so no
 * views are kept and no variables are bound.
 */
public class ActivityTestCheckListBinding extends ViewDataBinding {
   /**
    * The root holds slot 0 and stays private.
    */
   @NonNull
   private final LinearLayout mboundView0;
   /**
    * All bits set at start means pending. invalidateAll sets it to 1 and executeBindings clears
    * it.
    */
   private long mDirtyFlags = -1L;
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = null;

   public ActivityTestCheckListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // One slot: index 0 is the root LinearLayout; no ids are registered.
      Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
      this.mboundView0 = (LinearLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   /**
    * Schedules a rebind that only resets the dirty flag, since nothing is bound.
    */
   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         // True from construction and after each invalidateAll, false once executeBindings has
         // run.
         return this.mDirtyFlags != 0L;
      }
   }

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         // The flags are read and reset under the lock; with nothing bound, no step follows.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      // No variable id is accepted, so a caller that sets one gets false.
      return false;
   }
}
