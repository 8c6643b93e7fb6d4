/*
 * Data binding class that looks up the layout's views once, in the constructor, and exposes them
 * as final fields. The static block fills sViewsWithIds before any instance exists, and each id's
 * number there is the index its view gets in the array mapBindings returns. The dirty flag only
 * records whether a rebind is pending; executeBindings clears it and touches no view.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Binding for the lock screen paper picker: a toolbar over the list of papers. No variables are
 * bound.
 */
public class ActivitySelectLockScreenPaperBinding extends ViewDataBinding {
   @NonNull
   private final LinearLayout mboundView0;
   @NonNull
   public final RecyclerView recyclerView;
   @NonNull
   public final Toolbar toolbar;
   /**
    * Starts with every bit set, so a fresh binding reports pending bindings; invalidateAll sets it
    * to 1 and executeBindings sets it to 0.
    */
   private long mDirtyFlags = -1L;
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();

   public ActivitySelectLockScreenPaperBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // 3 slots: the root plus the two ids registered below.
      Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
      this.mboundView0 = (LinearLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.recyclerView = (RecyclerView)bindings[2];
      this.toolbar = (Toolbar)bindings[1];
      this.setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
      // Written under the same lock that hasPendingBindings and executeBindings use, so a reader
      // never sees a half-done update.
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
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
         this.mDirtyFlags = 0L;
      }
   }

   static {
      // The toolbar id comes from the com.minovex.adlayout R class, not the app's R; slot 1 must
      // match the Toolbar cast and slot 2 the RecyclerView cast in the constructor.
      sViewsWithIds.put(com.minovex.adlayout.R.id.toolbar, 1);
      sViewsWithIds.put(R.id.recyclerView, 2);
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      // No variable id is accepted, so every call reports false.
      return false;
   }
}
