// Stand-in for the mobile ads SDK's reward (an ad service, not rebuilt here): the game only
// receives it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
