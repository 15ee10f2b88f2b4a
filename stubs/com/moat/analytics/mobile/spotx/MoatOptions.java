// Stand-in for the Moat analytics SDK (an ad analytics service, not rebuilt here).
package com.moat.analytics.mobile.spotx;

public class MoatOptions {
}
