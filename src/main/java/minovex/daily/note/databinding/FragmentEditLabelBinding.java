/*
 * Binding that exposes the one list view of its layout, looked up once in the constructor through
 * the id registered in the static block. invalidateAll and the constructor set the dirty flag and
 * request a rebind, and executeBindings only resets the flag, so the list's adapter and contents
 * are left to the fragment using the binding.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Binding for the label editor fragment: the label list under a LinearLayout root. No variables
 * are bound.
 */
public class FragmentEditLabelBinding extends ViewDataBinding {
   @NonNull
   public final RecyclerView recyclerView;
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
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();

   public FragmentEditLabelBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // 2 slots: the root plus the id registered below. Each index must match its cast.
      Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
      this.mboundView0 = (LinearLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.recyclerView = (RecyclerView)bindings[1];
      this.setRootTag(root);
      this.invalidateAll();
   }

   /**
    * Schedules a rebind that only resets the dirty flag, since nothing is bound.
    */
   public void invalidateAll() {
      synchronized(this) {
         // Set under the lock so that hasPendingBindings, which reads under the same lock, sees it
         // before the rebind runs.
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
         long dirtyFlags = this.mDirtyFlags;
         // The local copy is not used further; resetting the field is the whole effect.
         this.mDirtyFlags = 0L;
      }
   }

   static {
      // Slot 1 must match the RecyclerView cast in the constructor; changing one index alone
      // breaks the cast.
      sViewsWithIds.put(R.id.recyclerView, 1);
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      // No variable id is accepted, so every call reports false.
      return false;
   }
}
