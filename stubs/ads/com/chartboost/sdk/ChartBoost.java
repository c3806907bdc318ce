// Stand-in for the ChartBoost SDK, which no registry serves: keeps its settings and shows nothing.
package com.chartboost.sdk;

import android.content.Context;

public class ChartBoost {
	private static ChartBoost sharedChartBoost;
	private String appId, appSignature;
	private ChartBoostDelegate delegate;

	public static ChartBoost getSharedChartBoost(Context context) {
		if (sharedChartBoost == null)
			sharedChartBoost = new ChartBoost();
		return sharedChartBoost;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public void install() {
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		this.delegate = delegate;
	}

	public void showInterstitial() {
	}
}
