/*
 * Shows a rating dialog: a layout with a star widget, inside a MaterialDialog. Picking 1 to 4
 * stars opens RateUsActivity with the star count. Picking 5 stars sets a "clicked" preference,
 * shows a toast and opens the market page for this package. After any pick, the fragment writes 3
 * to a preference, dismisses itself and calls RateUsManager.makeRate(true). The root view is
 * inflated once and reused whenever the dialog is recreated, while mMaterialDialog is rebuilt on
 * each onCreateDialog and cleared in onDismiss.
 */
package minovex.daily.note.fragment.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.socks.library.KLog;

import minovex.common.rate.RateUsManager;
import minovex.common.storage.Preferences;
import minovex.common.utils.Util;
import com.minovex.library.base.V;
import minovex.common.widget.StarView;
import minovex.daily.note.activity.RateUsActivity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Use the {@link RateUsDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RateUsDialogFragment extends DialogFragment {

    /**
     * Bundle keys under which newInstance stores the two strings that onCreate reads back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private StarView starView;
    private View mRootView;
    private MaterialDialog mMaterialDialog;


    private String mParam1;
    private String mParam2;

    public RateUsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RateUsDialogFragment.
     */
    public static RateUsDialogFragment newInstance(String param1, String param2) {
        RateUsDialogFragment fragment = new RateUsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout and its listeners are built only on the first call; later calls reuse the
        // same view and its listeners.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_rate_us, null);
            starView = V.get(mRootView, R.id.starView);
            starView.setOnItemSelectedListener(new StarView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(int count) {

                    // Every selection writes 3 under this key before branching, whatever the star
                    // count.
                    Preferences.setInt("key_rate_show_count", 3);
                    Context context = mRootView.getContext();
                    // For example, picking 3 stars starts RateUsActivity with extra rate_us_star =
                    // 3, while picking 5 stars goes to the store instead.
                    switch (count) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            Intent intent = new Intent(context, RateUsActivity.class);
                            intent.putExtra("rate_us_star", count);
                            context.startActivity(intent);
                            break;
                        case 5:
                            // Only the 5-star path records that the user went on to rate.
                            Preferences.setBoolean("key_rate_us_clicked", true);
                            Toast.makeText(context, R.string.slide_up_and_leave_your_comments, Toast.LENGTH_SHORT).show();
                            Util.searchMarket(context, "market://details?id=" + context.getPackageName(), true);
                            break;
                        default:
                            break;
                    }
                    // Dismissal and makeRate(true) follow every selection, including counts
                    // outside 1 to 5 that fall to the default branch.
                    dismiss();
                    RateUsManager.makeRate(true);
                }
            });
            starView.setPlaying(true);
            View viewById = V.get(mRootView, R.id.close);
            // The close view is optional in the layout; if it is absent, no close handler is
            // attached.
            if (viewById != null) {
                viewById.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is read at click time, so the click dismisses whichever dialog
                        // the latest onCreateDialog built.
                        mMaterialDialog.dismiss();
                    }
                });
            }
        }

        // Counts dialog creations; for example, a stored 2 becomes 3.
        int showTimes = Preferences.getInt("key_rate_us_show_times", 0);
        Preferences.setInt("key_rate_us_show_times", showTimes + 1);

        KLog.i("dlg", "onCreateDialog" + mMaterialDialog);
        // A new MaterialDialog is built on each call around the reused root view; false means the
        // view is not wrapped in a scroll view.
        mMaterialDialog = new MaterialDialog
                .Builder(getContext())
                .customView(mRootView, false)
                .build();
        return mMaterialDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KLog.i("dlg", "onDismiss");
        dialog.dismiss();
        // Cleared after dismissal; the next onCreateDialog assigns a new dialog here.
        mMaterialDialog = null;
    }
}
