/*
 * Gives typed access to the buttons of a debug screen layout, while its root LinearLayout stays
 * private. The constructor maps the views into a 6-slot array, with the root at 0 plus five ids
 * from the static table, and casts each slot. No variables are bound, so binding only clears the
 * dirty flag.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ActivityDebugBinding extends ViewDataBinding {
   @NonNull
   public final Button addCheckList;
   @NonNull
   public final Button addNote;
   @NonNull
   public final Button deleteNote;
   @NonNull
   private final LinearLayout mboundView0;
   @NonNull
   public final Button preRequest;
   @NonNull
   public final Button showAd;
   private long mDirtyFlags = -1L;
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();

   public ActivityDebugBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // The root goes to slot 0 and the ids put in the static block fill slots 1 to 5; for
      // example, addNote is at 1 and showAd is at 5.
      Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
      this.addCheckList = (Button)bindings[2];
      this.addNote = (Button)bindings[1];
      this.deleteNote = (Button)bindings[3];
      this.mboundView0 = (LinearLayout)bindings[0];
      // The root is kept only as the private mboundView0, and its tag is cleared after mapping.
      this.mboundView0.setTag(null);
      this.preRequest = (Button)bindings[4];
      this.showAd = (Button)bindings[5];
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

   /**
    * Returns false because no observable field is tracked.
    */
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
      sViewsWithIds.put(R.id.addNote, 1);
      sViewsWithIds.put(R.id.addCheckList, 2);
      sViewsWithIds.put(R.id.deleteNote, 3);
      sViewsWithIds.put(R.id.preRequest, 4);
      sViewsWithIds.put(R.id.showAd, 5);
   }

   /**
    * This layout declares no variables, so any id is refused.
    */
   @Override
   public boolean setVariable(int variableId, Object variable) {
      return false;
   }
}
