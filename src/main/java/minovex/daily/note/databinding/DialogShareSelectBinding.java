/*
 * Binding that exposes two TextViews looked up by id once, in the constructor. The static block
 * maps each id to its slot before any instance exists, and the constructor reads those slots into
 * the public fields. A rebind is requested at construction and by invalidateAll, but
 * executeBindings only clears the dirty flag, so the texts are left to the code using the binding.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Binding for the share choice dialog: text and image rows under a LinearLayout root. No
 * variables are bound.
 */
public class DialogShareSelectBinding extends ViewDataBinding {
   @NonNull
   public final TextView shareImage;
   @NonNull
   public final TextView shareTxt;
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

   public DialogShareSelectBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // 3 slots: the root plus the 2 ids registered below. Each index must match its cast.
      Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
      this.mboundView0 = (LinearLayout)bindings[0];
      this.mboundView0.setTag(null);
      this.shareImage = (TextView)bindings[1];
      this.shareTxt = (TextView)bindings[2];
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
         long dirtyFlags = this.mDirtyFlags;
         // The local copy is not used further; resetting the field is the whole effect.
         this.mDirtyFlags = 0L;
      }
   }

   static {
      // shareImage gets slot 1 and shareTxt slot 2. Swapping these numbers would still cast, since
      // both views are TextViews, but each field would then hold the other's view.
      sViewsWithIds.put(R.id.shareImage, 1);
      sViewsWithIds.put(R.id.shareTxt, 2);
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      // No variable id is accepted, so every call reports false.
      return false;
   }
}
