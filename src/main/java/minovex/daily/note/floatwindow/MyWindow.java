/*
 * Layout for a floating note bubble that can be dragged up and down and tapped to expand into a
 * full-screen, dimmed panel with shortcut buttons. The owner must call setWindowManager,
 * setWindowLayoutParams and setWindowRootView, and call init once the children exist, because the
 * touch, expand and collapse code uses all three. Expanding rewrites the shared
 * FloatWindowService.WindowLayoutParams to cover the screen and makes the window focusable.
 * Collapsing animates back, restores the first geometry kept in those params, and can stop the
 * service. isShowAll records which state the window is in and decides how touches are handled.
 */
package minovex.daily.note.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.DpPxUtil;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.SettingsActivity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class MyWindow extends LinearLayout
{

    /**
     * Raw screen coordinates of the latest touch, refreshed on every event while collapsed.
     */
    private float x;
    private float y;
    private WindowManager mWindowManager;
    private FloatWindowService.WindowLayoutParams mLayoutParams;
    private View mWindowRootView;
    /**
     * Touch point inside the view at ACTION_DOWN; subtracting it from the raw y while dragging
     * keeps the bubble from jumping to the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Raw down position and time, compared at ACTION_UP to tell a tap from a drag.
     */
    private float mDownX;
    private float mDownY;

    private long downTime;
    /**
     * Default in pixels, replaced in init by the system status_bar_height dimension when that
     * resource exists.
     */
    int statusBarHeight = 25;
    int width;


    public MyWindow(Context context)
    {
        super(context);
    }

    public MyWindow(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setWindowManager(WindowManager windowManager)
    {
        mWindowManager = windowManager;


        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        // Screen width in pixels, measured once when the window manager is set.
        width = metrics.widthPixels;


    }

    public void setWindowLayoutParams(FloatWindowService.WindowLayoutParams windowLayoutParams)
    {
        mLayoutParams = windowLayoutParams;
    }

    public void setWindowRootView(View view)
    {
        mWindowRootView = view;
    }

    public void init()
    {

        try
        {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            // getIdentifier returns 0 when the resource is missing, in which case the default
            // stays.
            if (resourceId > 0)
            {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Each shortcut first collapses with isClose true, which stops the service once the
        // collapse animation ends; if the panel is already collapsed, the hide call does nothing.
        findViewById(R.id.addCheckList).setOnClickListener(view -> {

            hide(true);
            Intent intent = new Intent(getContext(), NoteActivity.class);
            intent.putExtra("start_from", "_float_window_" + "_create_checklist_float_");
            intent.putExtra("_type", 4);
            // -1 is the value CheckListDao treats as an unsaved id.
            intent.putExtra("_id", -1);
            intent.putExtra("_parent", -1);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);


        });


        findViewById(R.id.addNote).setOnClickListener(view -> {

            hide(true);
            Intent intent = new Intent(getContext(), NoteActivity.class);
            intent.putExtra("start_from", "_float_window_" + "_create_note_float_");
            intent.putExtra("_type", 1);
            intent.putExtra("_id", -1);
            intent.putExtra("_parent", -1);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getContext().startActivity(intent);


        });


        findViewById(R.id.noteLogoClick).setOnClickListener(view -> {
            hide(true);
            Intent intent = new Intent(getContext(), NoteMainActivity.class);
            intent.putExtra("start_from", "_float_window_" + "_note_logo_click_");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);


        });

        findViewById(R.id.toSettings).setOnClickListener(view -> {

            hide(true);
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            intent.putExtra("start_from", "_float_window_" + "_to_setting_activity_");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            getContext().startActivity(intent);


        });

        findViewById(R.id.back).setOnClickListener(view -> {
            // Back collapses the panel without stopping the service.
            hide();

        });

    }
    /**
     * False while shown as the bubble; set true in showAll and back to false only when the
     * collapse animation ends.
     */
    private boolean isShowAll = false;

    public boolean isShowAll()
    {
        return isShowAll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // When expanded, normal view handling applies so the panel's buttons receive their clicks.
        if (isShowAll)
        {
            return super.onTouchEvent(motionEvent);
        }
        x = motionEvent.getRawX();
        y = motionEvent.getRawY();

        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:

                mTouchStartX = motionEvent.getX();
                mTouchStartY = motionEvent.getY();
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                downTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging moves only y; x keeps its current value, so the bubble stays at its
                // edge.
                updateWindowLocation();
                break;
            case MotionEvent.ACTION_UP:

                // Example: a down at (1000, 500) and an up at (1020, 530) 150 ms later is within
                // 50 px and 200 ms, so it counts as a tap and expands the panel.
                float dx = x - mDownX;
                float dy = y - mDownY;

                // A short tap without movement toggles the expanded window
                if (Math.abs(dx) < 50 && Math.abs(dy) < 50 && System.currentTimeMillis() - downTime < 200)
                {
                    if (isShowAll)
                    {
                        hide();
                    } else
                    {
                        showAll();
                    }
                    // A tap returns false; a drag or a slow press falls through to default and
                    // returns true.
                    return false;
                }
            default:
                break;

        }
        return true;
    }


    /**
     * Collapses without closing; the public overload lets callers ask for the service to stop too.
     */
    private void hide()
    {
        setHideTranslation(false);
    }

    public void hide(boolean isClose)
    {
        setHideTranslation(isClose);
    }

    private void setHideTranslation(boolean isClose)
    {
        // Nothing to collapse while the bubble is already showing.
        if (!isShowAll())
        {
            return;
        }

        // The list slides out and fades over 200 ms while this view moves back to the bubble spot.
        View recyclerView = mWindowRootView.findViewById(com.minovex.adlayout.R.id.recyclerView);

        Animation move = AnimationUtils.loadAnimation(getContext(), R.anim.content_left2right_out);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(move);


        recyclerView.startAnimation(animationSet);


        int[] location = new int[2];
        this.getLocationOnScreen(location);

        int screenX = location[0];
        int screenY = location[1];


        // Offsets from the view's current screen position to the collapsed spot; e.g. from (0,
        // 309) with firstX 960 and firstY 309, the view slides 960 px right and 0 px down.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, mLayoutParams.firstX - screenX, 0, mLayoutParams.firstY - screenY);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The bit set by hideAnim, the first size and position, and the non-focusable flag
                // all take effect in the single updateViewLayout call below.
                mLayoutParams.hideAnim();
                isShowAll = false;
                mLayoutParams.width = mLayoutParams.firstWidth;
                mLayoutParams.height = mLayoutParams.firstHeight;
                mLayoutParams.x = mLayoutParams.firstX;
                mLayoutParams.y = mLayoutParams.firstY;
                mLayoutParams.clearFocusable();


                mWindowManager.updateViewLayout(mWindowRootView, mLayoutParams);
                if (isClose)
                {
                    // The service stops only after the window has shrunk back, so the collapse
                    // animation finishes before onDestroy removes the window.
                    FloatWindowService.stopService(getContext());
                }

                // These run after isShowAll has become false, so initNoteClick hides the logo.
                removeMargin();
                initNoteClick();

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        // The dim background is cleared at once rather than animated.
        mWindowRootView.setBackgroundColor(Color.parseColor("#00000000"));

        translateAnimation.setDuration(200);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0f);
        alphaAnimation1.setDuration(200);
        alphaAnimation1.setFillBefore(false);
        AnimationSet animationSet1 = new AnimationSet(false);
        animationSet1.addAnimation(translateAnimation);
        animationSet1.addAnimation(alphaAnimation1);

        startAnimation(animationSet1);
    }


    /**
     * Shows the logo button only while expanded; called after each change of state.
     */
    private void initNoteClick()
    {
        View noteLogoClick = findViewById(R.id.noteLogoClick);
        if (isShowAll)
        {
            noteLogoClick.setVisibility(VISIBLE);
        } else
        {
            noteLogoClick.setVisibility(GONE);
        }

    }

    /**
     * Margin and dim come first, then the same params are stretched to cover the screen from (0,
     * 0) and made focusable in one update.
     */
    private void showAll()
    {

        AnalyzeUtil.sendEventNew("floating_window_show");
        // The 103 dp top margin matches the bubble's starting y from WindowLayoutParams.init.
        addMargin();
        mWindowRootView.setBackgroundColor(this.getResources().getColor(R.color.black_alpha_73));
        mLayoutParams.addAnim();
        isShowAll = true;

        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
        mLayoutParams.width = mLayoutParams.screenWidth;
        mLayoutParams.height = mLayoutParams.screenHeight;
        mLayoutParams.addFocusabel();
        mWindowManager.updateViewLayout(mWindowRootView, mLayoutParams);
        initNoteClick();
    }


    public void addMargin()
    {
        // The cast requires this view's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = DpPxUtil.dp2px(getContext(), 103);
        setLayoutParams(layoutParams);

    }

    public void removeMargin()
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = 0;
        setLayoutParams(layoutParams);
    }

    private void updateWindowLocation()
    {
        // Ignored while expanded, when the window fills the screen.
        if (isShowAll)
        {
            return;
        }
        // Example: with the finger 20 px into the view at raw y 800, the window moves to y 780.
        mLayoutParams.y = (int) (y - mTouchStartY);
        mWindowManager.updateViewLayout(mWindowRootView, mLayoutParams);

    }

}
