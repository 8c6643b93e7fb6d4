// Stand-in for the maker's install-attribution library: where an install came from.
package com.minovex.channellibrary;

public interface InstallFromListener {

    void onGetNotSetInstallSource(String source, String p1, String p2);

    void onGetFbInstallSource(String source, String p1, String p2);

    void onGetUtmSourceInstallSource(String source, String p1, String p2);

    void onGetFbOtherInstallSource(String source, String p1, String p2);

    void onGoogleAdInstall(String source, String p1, String p2);
}
