package com.minovex.library.ads.abtest;

/**
 * A/B test config of a native ad whose layout (and with it the action button) varies by test
 * group: the group chosen by the source becomes the layout type.
 */
public abstract class ABTestUpdateBtnConfig extends AbsABTestADConfig {
}
