/*
 * Stand-in for Play Asset Delivery's factory (see AssetPackManager). One manager serves the
 * process: a pack is not installed until fetched, completed once fetched (there is nothing to
 * transfer here) and cancelled once cancelled.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AssetPackManagerFactory {
    private static AssetPackManager instance;

    private AssetPackManagerFactory() {
    }

    public static synchronized AssetPackManager getInstance(Context context) {
        if (instance == null) {
            instance = new PackManager();
        }
        return instance;
    }

    private static final class PackManager implements AssetPackManager {
        private final Map<String, Integer> statuses = new HashMap<>();
        private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();

        @Override
        public Task<AssetPackStates> fetch(List<String> packNames) {
            // A fetch here marks each pack COMPLETED at once and tells the listeners, with nothing
            // downloaded. Play Asset Delivery reports pending and downloading states while the
            // pack arrives.
            return Tasks.forResult(change(packNames, AssetPackStatus.COMPLETED));
        }

        @Override
        public AssetPackStates cancel(List<String> packNames) {
            return change(packNames, AssetPackStatus.CANCELED);
        }

        @Override
        public Task<AssetPackStates> getPackStates(List<String> packNames) {
            return Tasks.forResult(states(packNames));
        }

        @Override
        public void registerListener(AssetPackStateUpdateListener listener) {
            listeners.add(listener);
        }

        private AssetPackStates change(List<String> packNames, int status) {
            for (String name : packNames) {
                statuses.put(name, status);
                for (AssetPackStateUpdateListener listener : listeners) {
                    listener.onStateUpdate(state(name));
                }
            }
            return states(packNames);
        }

        private AssetPackState state(String name) {
            return new PackState(statuses.getOrDefault(name, AssetPackStatus.NOT_INSTALLED));
        }

        private AssetPackStates states(List<String> packNames) {
            final Map<String, AssetPackState> map = new HashMap<>();
            for (String name : packNames) {
                map.put(name, state(name));
            }
            return new AssetPackStates() {
                @Override
                public Map<String, AssetPackState> packStates() {
                    return map;
                }
            };
        }
    }

    private static final class PackState extends AssetPackState {
        private final int status;

        PackState(int status) {
            this.status = status;
        }

        @Override
        public int status() {
            return status;
        }

        @Override
        public int errorCode() {
            return AssetPackErrorCode.NO_ERROR;
        }

        @Override
        public long bytesDownloaded() {
            // This is fixed at 0 here, even for a completed pack; the real state gives the bytes
            // actually downloaded.
            return 0;
        }

        @Override
        public long totalBytesToDownload() {
            return 0;
        }

        @Override
        public int transferProgressPercentage() {
            return status == AssetPackStatus.COMPLETED ? 100 : 0;
        }
    }
}
