// Stand-in for tomergoldst tooltips' ToolTipsManager: adds bubble TextViews next to anchors in a parent ViewGroup, keyed by anchor id.
package com.tomergoldst.tooltips;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ToolTipsManager {
    private final Map<Integer, View> tipsMap = new HashMap<>();

    public View show(ToolTip toolTip) {
        if (tipsMap.containsKey(toolTip.anchorView.getId())) {
            return null;
        }
        final TextView tipView = new TextView(toolTip.context);
        float density = toolTip.context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        tipView.setPadding(pad, pad / 2, pad, pad / 2);
        tipView.setText(toolTip.message);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(toolTip.backgroundColor);
        bg.setCornerRadius(6 * density);
        tipView.setBackground(bg);
        tipView.setVisibility(View.INVISIBLE);
        tipView.setOnClickListener(v -> dismiss(tipView));
        toolTip.rootView.addView(tipView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tipView.setTag(toolTip.anchorView.getId());
        tipsMap.put(toolTip.anchorView.getId(), tipView);
        tipView.post(() -> place(tipView, toolTip));
        return tipView;
    }

    private void place(View tipView, ToolTip toolTip) {
        int[] rootLoc = new int[2];
        int[] anchorLoc = new int[2];
        toolTip.rootView.getLocationOnScreen(rootLoc);
        toolTip.anchorView.getLocationOnScreen(anchorLoc);
        int anchorX = anchorLoc[0] - rootLoc[0];
        int anchorY = anchorLoc[1] - rootLoc[1];
        int anchorW = toolTip.anchorView.getWidth();
        int anchorH = toolTip.anchorView.getHeight();
        int tipW = tipView.getWidth();
        int tipH = tipView.getHeight();
        float x;
        float y;
        switch (toolTip.position) {
            case ToolTip.POSITION_ABOVE:
            case ToolTip.POSITION_BELOW:
                if (toolTip.gravity == ToolTip.GRAVITY_LEFT) {
                    x = anchorX;
                } else if (toolTip.gravity == ToolTip.GRAVITY_RIGHT) {
                    x = anchorX + anchorW - tipW;
                } else {
                    x = anchorX + (anchorW - tipW) / 2f;
                }
                y = toolTip.position == ToolTip.POSITION_ABOVE ? anchorY - tipH : anchorY + anchorH;
                break;
            case ToolTip.POSITION_LEFT_TO:
                x = anchorX - tipW;
                y = anchorY + (anchorH - tipH) / 2f;
                break;
            default:
                x = anchorX + anchorW;
                y = anchorY + (anchorH - tipH) / 2f;
                break;
        }
        x += toolTip.offsetX;
        y += toolTip.offsetY;
        int maxX = toolTip.rootView.getWidth() - tipW;
        x = Math.max(0, Math.min(x, Math.max(0, maxX)));
        tipView.setX(x);
        tipView.setY(y);
        tipView.setVisibility(View.VISIBLE);
    }

    public View find(Integer key) {
        return tipsMap.get(key);
    }

    public boolean findAndDismiss(View anchorView) {
        View tipView = find(anchorView.getId());
        return tipView != null && dismiss(tipView);
    }

    private boolean dismiss(View tipView) {
        tipsMap.remove(tipView.getTag());
        if (tipView.getParent() == null) {
            return false;
        }
        ((ViewGroup) tipView.getParent()).removeView(tipView);
        return true;
    }
}
