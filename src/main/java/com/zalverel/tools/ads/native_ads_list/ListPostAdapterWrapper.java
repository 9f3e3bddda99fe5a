package com.zalverel.tools.ads.native_ads_list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.tools.AdFunctions;

/**
 * Wraps a post list's adapter and, when native ads are allowed, puts one ad row after every
 * {@code step} posts. Positions of this adapter count the ad rows, so they are mapped back with
 * {@link #getOriginalContentPosition(int)} before indexing the posts. With step 3:
 * post 0, post 1, post 2, ad, post 3, …
 * An ad row holds a native ad view that is filled only when an ad arrives; while empty it takes no
 * height.
 */
public class ListPostAdapterWrapper<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_AD = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter<T> mAdapter;
    /** Posts between two ads; 0 when no ads are shown. */
    private final int step;

    private ListPostAdapterWrapper(RecyclerView.Adapter<T> adapter, int step) {
        this.mAdapter = adapter;
        this.step = step;
        // Changes of the wrapped adapter change every later position here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Wraps the adapter. Ads are interleaved only when allowAds is set, step is positive and
     * AdFunctions.isAdAllowed(platform, adUnitId) holds (AdMob or Ad Manager, a unit id, advertising
     * allowed, neither subscribed nor signed in).
     * The ad template (adType), its height, the two-column flag, the width percent and the list's
     * paddings describe how a delivered ad is laid out; the ad service never delivers one here, so
     * they are not used.
     */
    public static ListPostAdapterWrapper<?> factory(AdPlatform platform, FragmentActivity activity,
                                                   ListPostsAdapter adapter, String adUnitId, String adType,
                                                   int step, int height, boolean twoColumns,
                                                   int widthPercent, int paddings, boolean allowAds) {
        boolean showAds = allowAds && step > 0 && AdFunctions.isAdAllowed(platform, adUnitId);
        return new ListPostAdapterWrapper<>(adapter, showAds ? step : 0);
    }

    /**
     * The adapter to set on the list: this wrapper.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getmAdapter() {
        return this;
    }

    @Override
    public int getItemCount() {
        int posts = mAdapter.getItemCount();
        return step > 0 ? posts + posts / step : posts;
    }

    public boolean isAdPosition(int position) {
        return step > 0 && (position + 1) % (step + 1) == 0;
    }

    /**
     * The index in the wrapped adapter of the post at this position (not an ad position).
     */
    public int getOriginalContentPosition(int position) {
        return step > 0 ? position - (position + 1) / (step + 1) : position;
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return VIEW_TYPE_AD;
        }
        return mAdapter.getItemViewType(getOriginalContentPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != VIEW_TYPE_AD) {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
        NativeAdView adView = new NativeAdView(parent.getContext());
        // An ad row spans every column of a grid.
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        adView.setLayoutParams(params);
        return new AdViewHolder(adView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof AdViewHolder)) {
            mAdapter.onBindViewHolder((T) holder, getOriginalContentPosition(position));
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(NativeAdView view) {
            super(view);
        }
    }
}
