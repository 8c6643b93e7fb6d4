/*
 * Vertical LinearLayout that builds the exit screen from the view_exit layout, keeps references to
 * the planet, star, eye, text and read-time views inside it, and starts with the exit-app text
 * hidden.
 */
package minovex.daily.note.exit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.library.base.V;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class ExitView extends LinearLayout
{

    private TextView exitApp;
    private RelativeLayout exitBackground;
    private ImageView mPlanetView1;
    private ImageView mPlanetView2;
    private ImageView mPlanetView3;
    private ImageView mPlanetView4;
    private ImageView mPlanetView5;
    private ImageView mStarView;
    private View mStarViewContainer;
    private View mTextContainer;
    private ImageView mEyeView;
    private TextView mReadTimeTv;


    /**
     * This is the only constructor, and it runs init, so every instance has its children in place
     * once built.
     */
    public ExitView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init()
    {
        setOrientation(VERTICAL);
        // Inflated with attachToRoot false and then added, so the layout root becomes this view's
        // single child while still getting layout params generated from this view.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_exit, this, false);
        addView(root);
        mReadTimeTv = V.get(this, R.id.readTimeTv);
        // This id comes from another module's R class rather than the app's own.
        mTextContainer = V.get(this, com.minovex.adlayout.R.id.textContainer);
        exitBackground = V.get(this, R.id.exitBackground);
        mStarViewContainer = V.get(this, R.id.star_image_container);
        mEyeView = V.get(this, R.id.exit_eye_view);
        mPlanetView1 = V.get(this, R.id.exit_planet_view_1);
        mPlanetView2 = V.get(this, R.id.exit_planet_view_2);
        mPlanetView3 = V.get(this, R.id.exit_planet_view_3);
        mPlanetView4 = V.get(this, R.id.exit_planet_view_4);
        mPlanetView5 = V.get(this, R.id.exit_planet_view_5);
        mStarView = V.get(this, R.id.exit_star_view);
        exitApp = V.get(this, R.id.exitApp);
        // The exit-app text starts hidden, and nothing in this class shows it again.
        exitApp.setVisibility(GONE);
    }


}
