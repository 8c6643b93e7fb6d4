/*
 * Abstracts where configuration values come from, reading typed values by parameter name.
 */
package com.minovex.library.ads.abtest;

/*
 **功能描述 : 因为配置信息来源可能不同，所以做一个source 的抽象.
 */

public interface ConfigSource {


    int getInt(String param);

    boolean getBoolean(String param);

    String getString(String param);

}
