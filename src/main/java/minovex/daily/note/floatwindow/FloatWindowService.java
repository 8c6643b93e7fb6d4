/*
 * Started service that puts a small floating window over other apps and removes it again. A start
 * with no hide or close action removes any current window, builds fresh WindowLayoutParams from
 * the display size, creates a FloatWindowManager holding those params and the WindowManager, and
 * adds the manager's root view. Hide and close intents are passed to that manager and do nothing
 * before the first show. isFloatWindowShowing and mNotificationView are shared by show and remove,
 * and removeView runs again when the service is destroyed.
 */
package minovex.daily.note.floatwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.DpPxUtil;
import minovex.daily.note.manager.FloatWindowManager;

public class FloatWindowService extends Service
{

    /**
     * Obtained in onCreate, which runs before any onStartCommand, so the later methods use it
     * without a null check.
     */
    private WindowManager mWindowManager;
    private View mNotificationView;
    /**
     * Set by showFloatWindow and reset by removeView; keeps a second view from being added.
     */
    private boolean isFloatWindowShowing = false;
    /**
     * Replaced on every show and null until the first one, which is what the hide and close
     * branches test.
     */
    FloatWindowManager floatWindowManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        Log.d(getClass().getSimpleName(), "onStartCommand");
        // This superclass result is what every path returns, including the early returns.
        int result = super.onStartCommand(intent, flags, startId);
        // With no intent, nothing is shown or hidden.
        if (null == intent)
        {
            return result;
        }
        // action_hide passes false to hideFloatWindow, while action_close calls the form with no
        // argument.
        if ("action_hide".equals(intent.getAction()))
        {
            if (null == floatWindowManager)
            {
                return result;
            }
            floatWindowManager.hideFloatWindow(false);
        } else if ("action_close".equals(intent.getAction()))
        {
            if (null == floatWindowManager)
            {
                return result;
            }
            floatWindowManager.hideFloatWindow();
        } else
        {
            // Any other action, including none, rebuilds the window; removeView clears the showing
            // flag first, so showFloatWindow does not take its early return here.
            removeView();
            showFloatWindow();
            AnalyzeUtil.sendEventNew("floating_window_show");
        }

        return result;
    }


    private void showFloatWindow()
    {

        // Extra guard so that a second direct call cannot add the view twice.
        if (isFloatWindowShowing)
        {
            Log.d(getClass().getSimpleName(), "Float window is showing");
            return;
        }

        WindowLayoutParams windowLayoutParams = getWindowLayoutParams();
        mNotificationView = getFloatWindowView(windowLayoutParams);
        mWindowManager.addView(mNotificationView, windowLayoutParams);
        isFloatWindowShowing = true;

    }

    private View getFloatWindowView(final WindowLayoutParams windowLayoutParams)
    {
        // The new manager replaces the previous one, so later hide and close intents reach only
        // the newest window.
        floatWindowManager = new FloatWindowManager(getApplicationContext());
        floatWindowManager.setWindowLayoutParams(windowLayoutParams);
        floatWindowManager.setWindowManager(mWindowManager);
        // init runs only after both the params and the window manager have been handed over.
        floatWindowManager.init();
        return floatWindowManager.getRootView();
    }


    private WindowLayoutParams getWindowLayoutParams()
    {
        // The screen size must be filled in before init, because init places the window at x =
        // screenWidth - width.
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        WindowLayoutParams layoutParams = new WindowLayoutParams(this);
        layoutParams.screenHeight = metrics.heightPixels;
        layoutParams.screenWidth = metrics.widthPixels;
        layoutParams.init();

        return layoutParams;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is used only through start and stop.
        return null;
    }

    private void removeView()
    {
        Log.d(getClass().getSimpleName(), "removeView");
        // Only a view still attached to a parent is removed, so a call with no window, or a second
        // call, removes nothing and just clears the flag.
        if (mNotificationView != null && mNotificationView.getParent() != null)
        {
            mWindowManager.removeView(mNotificationView);
        }
        isFloatWindowShowing = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removing the view here means the overlay goes away when the service stops.
        removeView();
        Log.d(getClass().getSimpleName(), "onDestroy");
    }

    /**
     * Stopping the service leads Android to call onDestroy, which removes the window.
     */
    public static void stopService(Context context)
    {
        Intent intent = new Intent(context, FloatWindowService.class);
        context.stopService(intent);

    }

    /**
     * Window params that also remember the screen size and the collapsed bubble's position and
     * size, so MyWindow can stretch the window to full screen and later put the bubble back.
     */
    public static class WindowLayoutParams extends WindowManager.LayoutParams
    {
        // 屏幕宽度
        public int screenWidth;
        // 屏幕高度
        public int screenHeight;
        /**
         * The collapsed geometry set in init; MyWindow copies x, y, width and height back from
         * these when it collapses.
         */
        public int firstX;
        public int firstY;
        public int firstWidth;
        public int firstHeight;
        /**
         * Used by init for its dp to pixel conversions.
         */
        public Context context;

        public WindowLayoutParams(Context context)
        {
            this.context = context;
        }

        // Toggles the hidden "privateFlags" bit 0x40 through reflection
        public void addAnim()
        {
            try
            {
                Field privateFlags = getClass().getField("privateFlags");
                int value = (int) privateFlags.get(this);
                privateFlags.set(this, value & ~0x40);

            } catch (Exception e)
            {
            }


        }

        /**
         * Sets the bit that addAnim clears; if privateFlags cannot be found or written, the
         * exception is swallowed and the params stay as they were.
         */
        public void hideAnim()
        {
            try
            {
                Field privateFlags = getClass().getField("privateFlags");
                int value = (int) privateFlags.get(this);
                privateFlags.set(this, value | 0x40);

            } catch (Exception e)
            {
            }

        }

        /**
         * Clearing FLAG_NOT_FOCUSABLE lets the expanded window take focus; clearFocusable sets the
         * flag again for the collapsed bubble.
         */
        public void addFocusabel()
        {
            flags = flags & ~FLAG_NOT_FOCUSABLE;

        }

        public void clearFocusable()
        {
            flags |= FLAG_NOT_FOCUSABLE;
        }

        /**
         * screenWidth and screenHeight must already be set, since x is derived from screenWidth.
         */
        public void init()
        {
            // RGBA_8888 gives the window an alpha channel, so the dimmed, see-through background
            // MyWindow sets can show.
            format = PixelFormat.RGBA_8888;
            flags = FLAG_TRANSLUCENT_STATUS
                    | FLAG_LAYOUT_NO_LIMITS
                    | FLAG_NOT_FOCUSABLE;

            // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner.
            gravity = Gravity.TOP | Gravity.LEFT;
            firstWidth = DpPxUtil.dp2px(context, 40f);
            firstHeight = DpPxUtil.dp2px(context, 40f);

            width = firstWidth;
            height = firstHeight;
            // The bubble starts 40 dp square against the right edge; e.g. on a 1080 px wide screen
            // where 40 dp is 120 px, x = 1080 - 120 = 960, and y sits 103 dp down.
            x = firstX = screenWidth - width;
            y = firstY = DpPxUtil.dp2px(context, 103);
            // No window animation style is set, so only the view animations in MyWindow run.
            windowAnimations = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            {
                type = TYPE_SYSTEM_ALERT;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            {
                type = TYPE_TOAST;
            } else
            {
                type = TYPE_SYSTEM_ALERT;
            }
        }

    }
}
