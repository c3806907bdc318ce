// Stand-in for the ChartBoost SDK, which no registry serves: takes its settings and shows nothing.
package com.chartboost.sdk;

import android.content.Context;

public class ChartBoost {
	private static ChartBoost sharedChartBoost;

	public static ChartBoost getSharedChartBoost(Context context) {
		if (sharedChartBoost == null)
			sharedChartBoost = new ChartBoost();
		return sharedChartBoost;
	}

	public void setAppId(String appId) {
	}

	public void setAppSignature(String appSignature) {
	}

	public void install() {
	}

	public void setDelegate(ChartBoostDelegate delegate) {
	}

	public void showInterstitial() {
	}
}
