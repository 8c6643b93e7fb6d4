/*
 * Gives typed access to the views of a share-as-image screen: a toolbar, a content area with a
 * checklist title and text, and a label row. The static table assigns each id a slot from 1 to 9.
 * The constructor maps the tree into a 10-slot array with the DrawerLayout root at 0, then casts
 * each slot into its field. The dirty flag is the only state, and no variables are bound.
 */
package minovex.daily.note.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ActivityShareImgBinding extends ViewDataBinding {
   @NonNull
   public final LinearLayout contentLL;
   @NonNull
   public final DrawerLayout drawerLayout;
   @NonNull
   public final ImageView fabMoreImg;
   @NonNull
   public final View labelLine;
   @NonNull
   public final RelativeLayout labelRootRl;
   @NonNull
   public final TextView labelTv;
   @NonNull
   public final TextView shareCheckListTitleTv;
   @NonNull
   public final RelativeLayout shareContentRl;
   @NonNull
   public final Toolbar shareImgToolBar;
   @NonNull
   public final TextView shareTextTv;
   /**
    * The value -1 marks everything dirty until the constructor's invalidateAll narrows it to 1;
    * executeBindings then clears it to 0.
    */
   private long mDirtyFlags = -1L;
   @Nullable
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();

   public ActivityShareImgBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      // The 10 slots are the root at 0 plus the nine ids; labelLine at 7 is kept as a plain View,
      // so any view type fits that slot.
      Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
      this.contentLL = (LinearLayout)bindings[2];
      this.drawerLayout = (DrawerLayout)bindings[0];
      // Clears the root's tag after mapping, before setRootTag stores this binding on the root.
      this.drawerLayout.setTag(null);
      this.fabMoreImg = (ImageView)bindings[9];
      this.labelLine = (View)bindings[7];
      this.labelRootRl = (RelativeLayout)bindings[5];
      this.labelTv = (TextView)bindings[6];
      this.shareCheckListTitleTv = (TextView)bindings[3];
      this.shareContentRl = (RelativeLayout)bindings[1];
      this.shareImgToolBar = (Toolbar)bindings[8];
      this.shareTextTv = (TextView)bindings[4];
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
      // True while the dirty flag is nonzero, meaning a rebind was requested but executeBindings
      // has not yet run.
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
      // Runs at class load, so the table is full before any constructor passes it to mapBindings.
      sViewsWithIds.put(R.id.shareContentRl, 1);
      sViewsWithIds.put(R.id.contentLL, 2);
      sViewsWithIds.put(R.id.shareCheckListTitleTv, 3);
      sViewsWithIds.put(R.id.shareTextTv, 4);
      sViewsWithIds.put(R.id.labelRootRl, 5);
      sViewsWithIds.put(R.id.labelTv, 6);
      sViewsWithIds.put(R.id.labelLine, 7);
      sViewsWithIds.put(R.id.shareImgToolBar, 8);
      sViewsWithIds.put(R.id.fab_more_img, 9);
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      return false;
   }
}
