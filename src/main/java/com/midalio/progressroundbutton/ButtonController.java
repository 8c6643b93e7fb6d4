/*
 * Interface that a round progress button queries for lighter and pressed colors, and for whether
 * gradient and press effects are enabled.
 */
package com.midalio.progressroundbutton;

/**
 * 类描述:控制ProgressRoundButton啊
 */

public interface ButtonController {
    int getLighterColor(int color);

    int getPressedColor(int color);

    boolean enableGradient();

    boolean enablePress();
}
