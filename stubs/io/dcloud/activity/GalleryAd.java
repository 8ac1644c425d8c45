// Stand-in for the DCloud shell SDK's gallery ad model (the SDK is not served anywhere
// reachable): plain, GalleryAdDetailActivity only holds a field of this type.
package io.dcloud.activity;

public class GalleryAd {
}
