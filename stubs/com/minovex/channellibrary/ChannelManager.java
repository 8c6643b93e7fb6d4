// Stand-in for the maker's install-attribution library. There is no install referrer service,
// so the listener is never told a source.
package com.minovex.channellibrary;

import android.content.Context;

public class ChannelManager {
    private static final ChannelManager sInstance = new ChannelManager();

    public static ChannelManager getInstance() {
        return sInstance;
    }

    public void init(Context context, InstallFromListener listener) {
    }
}
