// Stand-in for the AdMob SDK 6.x (GoogleAdMobAdsSdk), which no package registry serves.
package com.google.ads;

public interface Ad {
}
