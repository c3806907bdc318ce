// Stand-in for the ChartBoost SDK, which no registry serves: AdsManager subclasses it with no methods.
package com.chartboost.sdk;

public abstract class ChartBoostDelegate {
}
