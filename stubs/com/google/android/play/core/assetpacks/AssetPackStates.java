/* Stand-in for Play Asset Delivery's answer for several packs (see AssetPackManager). */
package com.google.android.play.core.assetpacks;

import java.util.Map;

public abstract class AssetPackStates {
    public abstract Map<String, AssetPackState> packStates();
}
