/*
 * A page holder for a ConvenientBanner pager. createView inflates one splash layout containing all
 * four page panels, and UpdateUI then shows only the panel that matches the position. The last
 * panel's begin button reports the phone-permission checkbox state to the ClickListener.
 * createView must run before UpdateUI, which uses the panels it found.
 */
package minovex.daily.note.view;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bigkoo.convenientbanner.holder.Holder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import pub.devrel.easypermissions.EasyPermissions;

public class LocalImageHolderView implements Holder<Integer> {

    private ViewGroup rootView, splash1Layout, splash2Layout, splash3Layout, splash5Layout, guideInfoLL;
    private CheckBox checkCallPhone;
    ClickListener clickListener;

    @Override
    public View createView(Context context) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_splash, null);

        splash1Layout = rootView.findViewById(R.id.item_splash1);
        splash2Layout = rootView.findViewById(R.id.item_splash2);
        splash3Layout = rootView.findViewById(R.id.item_splash3);
        splash5Layout = rootView.findViewById(R.id.item_splash5);

        // The checkbox is looked up after this listener is set, but it is read only at click time;
        // if the layout has no checkbox, the click reports true.
        splash5Layout.findViewById(R.id.splash_btn_begin).setOnClickListener(v -> {
            if (clickListener == null) {
                return;
            }
            if (checkCallPhone == null) {
                clickListener.onClick(true);
            } else {
                clickListener.onClick(checkCallPhone.isChecked());
            }
        });

        checkCallPhone = splash5Layout.findViewById(R.id.checkCallPhone);
        guideInfoLL = splash5Layout.findViewById(R.id.guideInfoLL);

        return rootView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        // Every panel is hidden first, so a position outside 0 to 3 shows nothing.
        splash1Layout.setVisibility(View.GONE);
        splash2Layout.setVisibility(View.GONE);
        splash3Layout.setVisibility(View.GONE);
        splash5Layout.setVisibility(View.GONE);
        if (position == 0) {
            splash1Layout.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            splash2Layout.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            splash3Layout.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            // If READ_PHONE_STATE is already granted, the guide block is hidden; nothing here
            // makes it visible again for this view.
            if (EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                guideInfoLL.setVisibility(View.GONE);
            }
            splash5Layout.setVisibility(View.VISIBLE);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(boolean checked);
    }
}
