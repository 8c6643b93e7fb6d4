// Stand-in for the maker's ad library: a view whose shine animation can be stopped.
package com.minovex.library.ads;

public interface IStopShine {

    void stopShine();
}
