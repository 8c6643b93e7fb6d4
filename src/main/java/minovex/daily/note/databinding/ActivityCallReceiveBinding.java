/*
 * Holds typed references to the views of a call-receive screen layout, so callers use fields
 * instead of looking views up. The static id table is filled when the class loads. The constructor
 * has ViewDataBinding map the view tree into a 16-slot array using that table, then casts each
 * slot into its field. The layout binds no variables, so the dirty-flag methods only record and
 * clear the rebind request.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ActivityCallReceiveBinding extends ViewDataBinding {
   @NonNull
   public final RelativeLayout adContent;
   @NonNull
   public final AppBarLayout appBarLayout;
   @NonNull
   public final ImageView callPhoneIv;
   @NonNull
   public final CollapsingToolbarLayout collapsingToolbar;
   @NonNull
   public final DrawerLayout drawerLayout;
   @NonNull
   public final EditText editNote;
   @NonNull
   public final ImageView icSave;
   @NonNull
   public final ImageView phoneHeadIv;
   @NonNull
   public final TextView phoneNumberTv;
   @NonNull
   public final ProgressBar pregressBar;
   @NonNull
   public final ImageView promoterBackground;
   @NonNull
   public final ConstraintLayout promoterContainer;
   @NonNull
   public final ImageView sendMessageIv;
   @NonNull
   public final ImageView shadowBottom;
   @NonNull
   public final ImageView shadowTop;
   @NonNull
   public final Toolbar toolbar;
   /**
    * Starts with all bits set; invalidateAll sets it to 1 and executeBindings resets it to 0, so
    * hasPendingBindings reports whether a rebind is still queued.
    */
   private long mDirtyFlags = -1L;
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   /**
    * Maps each view id to its slot in the bindings array; slot 0 is reserved for the layout root.
    */
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();

   public ActivityCallReceiveBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // The 16 slots are the root at 0 plus the 15 ids in the static table, numbered 1 to 15; each
      // cast below must match the view type at that slot, or it throws ClassCastException.
      Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
      this.adContent = (RelativeLayout)bindings[12];
      this.appBarLayout = (AppBarLayout)bindings[1];
      this.callPhoneIv = (ImageView)bindings[7];
      this.collapsingToolbar = (CollapsingToolbarLayout)bindings[2];
      this.drawerLayout = (DrawerLayout)bindings[0];
      // Clears the root's tag once mapping is done; setRootTag then stores this binding on the
      // root view.
      this.drawerLayout.setTag(null);
      this.editNote = (EditText)bindings[10];
      this.icSave = (ImageView)bindings[11];
      this.phoneHeadIv = (ImageView)bindings[3];
      this.phoneNumberTv = (TextView)bindings[6];
      this.pregressBar = (ProgressBar)bindings[13];
      this.promoterBackground = (ImageView)bindings[15];
      this.promoterContainer = (ConstraintLayout)bindings[14];
      this.sendMessageIv = (ImageView)bindings[8];
      this.shadowBottom = (ImageView)bindings[5];
      this.shadowTop = (ImageView)bindings[4];
      this.toolbar = (Toolbar)bindings[9];
      this.setRootTag(root);
      // Marks the binding dirty and requests a rebind once every field is set.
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
    * No observable fields are tracked, so a field change never triggers a rebind.
    */
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         // Takes and clears the flags under the lock; with no bound variables there is nothing
         // further to apply.
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
   }

   static {
      sViewsWithIds.put(R.id.appBarLayout, 1);
      sViewsWithIds.put(R.id.collapsingToolbar, 2);
      sViewsWithIds.put(R.id.phoneHeadIv, 3);
      sViewsWithIds.put(R.id.shadowTop, 4);
      sViewsWithIds.put(R.id.shadowBottom, 5);
      sViewsWithIds.put(R.id.phoneNumberTv, 6);
      sViewsWithIds.put(R.id.callPhoneIv, 7);
      sViewsWithIds.put(R.id.sendMessageIv, 8);
      sViewsWithIds.put(com.minovex.adlayout.R.id.toolbar, 9);
      sViewsWithIds.put(R.id.editNote, 10);
      sViewsWithIds.put(R.id.icSave, 11);
      sViewsWithIds.put(R.id.adContent, 12);
      sViewsWithIds.put(R.id.pregressBar, 13);
      sViewsWithIds.put(R.id.promoterContainer, 14);
      sViewsWithIds.put(R.id.promoterBackground, 15);
   }

   /**
    * The layout declares no variables, so every variable id is rejected with false.
    */
   @Override
   public boolean setVariable(int variableId, Object variable) {
      return false;
   }
}
