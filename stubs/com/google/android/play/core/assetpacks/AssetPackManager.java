/*
 * Stand-in for Play Asset Delivery (com.google.android.play.core.assetpacks), which no registry
 * here serves: only the members that the app calls. The manager made by AssetPackManagerFactory
 * keeps each pack's state and tells its listeners of each change.
 */
package com.google.android.play.core.assetpacks;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface AssetPackManager {
    Task<AssetPackStates> fetch(List<String> packNames);

    AssetPackStates cancel(List<String> packNames);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    void registerListener(AssetPackStateUpdateListener listener);
}
