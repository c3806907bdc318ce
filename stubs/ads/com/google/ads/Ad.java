// Stand-in for the old AdMob SDK, which no registry serves: no ad service, just what AdsManager calls.
package com.google.ads;

public interface Ad {
}
