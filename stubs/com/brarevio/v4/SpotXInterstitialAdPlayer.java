// Stand-in for the SpotX ad SDK's player side (an ad service, not rebuilt here).
package com.brarevio.v4;

public class SpotXInterstitialAdPlayer extends SpotXAdPlayer {
}
