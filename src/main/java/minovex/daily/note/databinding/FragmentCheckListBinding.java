/*
 * Gives typed access to the views of a checklist fragment: a container with a reminder tip (icon
 * and time), the creation time text, a pin icon and the item list. The constructor maps the tree
 * into an 8-slot array, with the root RelativeLayout at 0 and seven ids from the static table at 1
 * to 7, then casts each slot into a public field. The binding holds no variables; its only state
 * is the dirty flag.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.adlayout.R;

public class FragmentCheckListBinding extends ViewDataBinding {
   @NonNull
   public final RelativeLayout container;
   @NonNull
   public final TextView createAtTimeTv;
   @NonNull
   public final ImageView pinIcon;
   @NonNull
   public final RecyclerView recyclerView;
   @NonNull
   public final ImageView remindIcon;
   @NonNull
   public final TextView remindTime;
   @NonNull
   public final LinearLayout reminderTip;
   @NonNull
   public final RelativeLayout rootRL;
   /**
    * All bits are set at first; invalidateAll sets 1 and executeBindings sets 0, and
    * hasPendingBindings stays true until that reset.
    */
   private long mDirtyFlags = -1L;
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();

   public FragmentCheckListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
      this.container = (RelativeLayout)bindings[1];
      this.createAtTimeTv = (TextView)bindings[5];
      this.pinIcon = (ImageView)bindings[6];
      this.recyclerView = (RecyclerView)bindings[7];
      this.remindIcon = (ImageView)bindings[3];
      this.remindTime = (TextView)bindings[4];
      this.reminderTip = (LinearLayout)bindings[2];
      // Unlike the other fields, the root comes from slot 0 rather than the id table, and its tag
      // is cleared after mapping.
      this.rootRL = (RelativeLayout)bindings[0];
      this.rootRL.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   /**
    * Sets the flag under the same lock that hasPendingBindings and executeBindings use, then
    * requests a rebind.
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
         return this.mDirtyFlags != 0L;
      }
   }

   /**
    * Always false, because no observable field is tracked.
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
      sViewsWithIds.put(R.id.container, 1);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.reminder_tip, 2);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.remind_icon, 3);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.remind_time, 4);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.createAtTimeTv, 5);
      sViewsWithIds.put(notebook.notepad.color.note.todo.list.memo.post.it.R.id.pinIcon, 6);
      sViewsWithIds.put(com.minovex.adlayout.R.id.recyclerView, 7);
   }

   /**
    * No variables are declared, so every id is refused.
    */
   @Override
   public boolean setVariable(int variableId, Object variable) {
      return false;
   }
}
