/*
 * Single callback contract: a config pulls its values from each new source passed to
 * setAbTestData.
 */
package com.minovex.library.ads.abtest;

/**
 * A configuration whose values come from an A/B test source (e.g. remote config). It is
 * registered with ABTestConfigManager and refreshed whenever the source changes.
 */
public interface IABTestConfig {

    void setAbTestData(ConfigSource configSource);
}
