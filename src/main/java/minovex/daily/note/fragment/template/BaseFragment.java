/*
 * Copies a start path and a note edit status from a host activity that implements
 * IntentDataTransfer, then exposes them again through the same interface. onButtonPressed forwards
 * URIs to the host only if the host implements OnFragmentInteractionListener. On detach, the
 * fragment clears that listener and uses reflection to set the support Fragment's private
 * mChildFragmentManager field to null. If the reflection fails, the error goes to Bugly's
 * CrashReport instead of being thrown.
 */
package minovex.daily.note.fragment.template;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;

import minovex.daily.note.activity.BaseToolbarActivity;
import minovex.daily.note.analytics.IntentDataTransfer;

public class BaseFragment extends Fragment implements IntentDataTransfer {

    private OnFragmentInteractionListener mListener;

    private String startPath;

    private String noteEditStatus;

    public BaseFragment() {
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only if the host implements the interface; otherwise onButtonPressed
        // does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Both values are copied once at creation, so later changes on the activity are seen only
        // if the setters are called again.
        if (activity instanceof IntentDataTransfer) {
            setStartPath(((IntentDataTransfer) activity).getStartPath());
            setNoteEditStatus(((IntentDataTransfer) activity).getNoteEditStatus());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        try {
            // Looks the field up by name; if the support library has no such field, the
            // NoSuchFieldException is reported below rather than rethrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            CrashReport.postCatchedException(new Throwable("Horoscope reporter(NoSuchFieldException) : " + e.toString()));
        } catch (IllegalAccessException e) {
            CrashReport.postCatchedException(new Throwable("Horoscope reporter(IllegalAccessException) : " + e.toString()));
        }

    }

    public void resetToolbarTitle(String title) {
        // The cast assumes a BaseToolbarActivity host; the null check only covers a detached
        // fragment.
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        if (activity != null) activity.setToolBarTitle(title);
    }

    /**
     * UI改变通知接口
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    @Override
    public String getStartPath() {
        return this.startPath;
    }

    public String getFragmentTitle() {
        return "";
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }

    /**
     * Returns the same value as getStartPath.
     */
    public String getActivityStartPath() {
        return startPath;
    }

    public String getClassName() {
        return "";
    }

    public void setNoteEditStatus(String status) {
        this.noteEditStatus = status;
    }

    @Override
    public String getNoteEditStatus() {
        return noteEditStatus;
    }
}
