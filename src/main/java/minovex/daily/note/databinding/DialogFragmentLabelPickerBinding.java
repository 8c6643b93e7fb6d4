/*
 * Gives typed access to the views of a label picker dialog: a title, a list, and a bottom action
 * row with remove, cancel and save texts. The constructor maps the tree into a 7-slot array using
 * the static id table, with the root LinearLayout at 0, and casts each slot; the root stays
 * private. No variables are bound, so the dirty flag is set and cleared without any view updates.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.login.R;

public class DialogFragmentLabelPickerBinding extends ViewDataBinding {
   @NonNull
   public final RelativeLayout bottomAction;
   @NonNull
   public final AppCompatTextView cancel;
   @NonNull
   private final LinearLayout mboundView0;
   @NonNull
   public final RecyclerView recyclerView;
   @NonNull
   public final AppCompatTextView removeLabel;
   @NonNull
   public final AppCompatTextView save;
   @NonNull
   public final AppCompatTextView title;
   private long mDirtyFlags = -1L;
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();

   public DialogFragmentLabelPickerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // Seven slots: the root at 0, then title at 1, recyclerView at 2, bottomAction at 3, and its
      // three texts at 4 to 6.
      Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
      this.bottomAction = (RelativeLayout)bindings[3];
      this.cancel = (AppCompatTextView)bindings[5];
      this.mboundView0 = (LinearLayout)bindings[0];
      // The root is kept as the private mboundView0, and its tag is cleared after mapping.
      this.mboundView0.setTag(null);
      this.recyclerView = (RecyclerView)bindings[2];
      this.removeLabel = (AppCompatTextView)bindings[4];
      this.save = (AppCompatTextView)bindings[6];
      this.title = (AppCompatTextView)bindings[1];
      this.setRootTag(root);
      this.invalidateAll();
   }

   public void invalidateAll() {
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
      // Filled once at class load; the slot numbers here must match the indexes the constructor
      // reads.
      sViewsWithIds.put(R.id.title, 1);
      sViewsWithIds.put(com.minovex.adlayout.R.id.recyclerView, 2);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.bottomAction, 3);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.remove_label, 4);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.cancel, 5);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.save, 6);
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      return false;
   }
}
