// Stand-in for the maker's ad library: Retrofit interface of the ad config server. The app calls
// none of its requests, and the stand-in has no ad server.
package com.minovex.library.ads.network.api;

public interface AdConfigApi {
}
