/*
 * Maps ad placement names to layout resource ids for each A/B test layout type, with a default
 * layout per placement as fallback. The subclass fills both maps once in init, which the
 * constructor calls. Callers then set the layout type and ask getLayoutRes for a placement.
 */
package com.minovex.library.ads.abtest;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Description:
 * 对于ab测试的广告位，根据不同的类型，设置不同的layout
 */

public abstract class AbsABTestADConfig implements IABTestConfig {
    /**
     * The current test type; getLayoutRes uses it as the key into each placement's per-type map.
     */
    private Object layoutType;
    private Map<String, Map<Object, Integer>> abTestLayout = new ArrayMap<>();
    private Map<String, Integer> defaultAdLayout = new ArrayMap<>();

    /**
     * init runs inside this constructor, before the subclass's own field initializers, so a
     * subclass's init should use only its two arguments.
     */
    public AbsABTestADConfig() {
        init(abTestLayout, defaultAdLayout);
    }

    protected abstract void init(Map<String, Map<Object, Integer>> abTestLayout, Map<String, Integer> defaultAdLayout);

    public Object getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(Object layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * An unknown placement gives 0. For a known one, a missing or zero entry for the current type
     * falls back to the default map; for example, type B mapped to 0 returns defaultAdLayout's
     * entry for that name.
     */
    public int getLayoutRes(String name) {
        Map<Object, Integer> map = abTestLayout.get(name);
        if (map == null) {
            return 0;
        }

        Integer layoutRes = map.get(getLayoutType());
        if (layoutRes == null || layoutRes == 0) {
            return defaultAdLayout.get(name);
        }
        return layoutRes;
    }

    @Override
    public String toString() {
        return "AbsABTestADConfig{" +
                "layoutType=" + layoutType +
                ", abTestLayout=" + abTestLayout +
                ", defaultAdLayout=" + defaultAdLayout +
                '}';
    }
}
