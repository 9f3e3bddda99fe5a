/*
 * Shows a list of posts in a RecyclerView, filled either page by page from a category or search
 * endpoint or from the stored favorites, with native ads placed between the rows by a wrapping
 * adapter. recyclerViewInit builds the adapter, layout, swipe-to-refresh and tap handling, then
 * refreshAdsAdapter wraps the adapter and sets it on the list. Loading starts right away unless
 * the fragment is the first pager tab, which leaves it to onUserVisibleHint. Each load runs on a
 * thread pool and reports back through a callback that appends to the shared posts list, notifies
 * the wrapper and releases the canOpen lock. The first successful load after creation or a refresh
 * registers a scroll listener that appends further pages.
 */
package com.zalverel.ui.endpoint

import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.zalverel.adapter.ListPostsAdapter
import com.zalverel.android.hebbarskitchen.R
import com.zalverel.application.AppResources
import com.zalverel.config.AdSettings
import com.zalverel.config.PostSettings
import com.zalverel.config.base.IThemeSettings
import com.zalverel.config.type.ListFormat
import com.zalverel.config.type.NavigationType
import com.zalverel.listener.ListPostRecyclerScrollListener
import com.zalverel.models.PostListItem
import com.zalverel.tasks.PostsLoaderCallback
import com.zalverel.tasks.PostsLoaderTask
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.UiLocker
import com.zalverel.tools.ads.native_ads_list.ListPostAdapterWrapper
import com.zalverel.ui.article.ArticleActivity
import com.zalverel.ui.article.ArticleOptions
import com.zalverel.utils.SettingsUtils
import com.zalverel.views.CustomStaggeredGridLayoutManager
import com.zalverel.views.ListPostItemTouchListener

class NativeEndpointFragment : EndpointFragmentAbstract(), UiLocker {
    private var endpoint: String? = null
    /**
     * The list backing the adapter; loads, pages and favorites refreshes all change this one
     * instance in place, so the adapter built in recyclerViewInit keeps seeing them. Builder.build
     * may replace it before the fragment is created.
     */
    private var posts: MutableList<PostListItem> = ArrayList()

    private var adapter: ListPostsAdapter? = null
    private var recyclerTouchListener: ListPostItemTouchListener? = null
    private var gridLayoutManager: StaggeredGridLayoutManager? = null
    /**
     * lockUI sets this to false while posts load, and taps on posts open nothing until unlockUI
     * sets it back.
     */
    private var canOpen = true
    private var scrollListener: ListPostRecyclerScrollListener? = null
    /**
     * Stays true until the first successful load after creation or refreshPosts, which then
     * registers the paging scroll listener.
     */
    private var firstLoading: Boolean = true
    /**
     * Owns the adapter actually set on the RecyclerView; data changes are notified through it, and
     * it maps list positions, ad rows included, to indices in posts.
     */
    private var adapterWrapper: ListPostAdapterWrapper<*>? = null
    private val mRefreshListener: SwipeRefreshLayout.OnRefreshListener =
        SwipeRefreshLayout.OnRefreshListener { refreshPosts() }

    /**
     * recyclerViewInit has to run before postsViewInit, because every load path dereferences
     * adapterWrapper, which only exists once recyclerViewInit ends.
     */
    override fun onFragmentCreated(theme: IThemeSettings) {
        super.onFragmentCreated(theme)
        endpoint = options.endpoint

        requireView().findViewById<RelativeLayout>(R.id.nativeLayout).visibility = View.VISIBLE

        loadingError.type = options.type
        loadingError.setAction { refreshPosts() }

        recyclerViewInit()

        // The first pager tab does not load here; it only records that the tab has started.
        if (!_firstPagerTab) {
            postsViewInit()
        } else {
            _hasTabStarted = true
        }
    }

    /**
     * Replaces the list with the favorites from the database, or leaves it empty and shows the
     * error view when none are available; both branches notify the wrapper so the cleared rows
     * disappear.
     */
    override fun onFavoritesUpdated() {
        posts.clear()

        if (DatabaseFunctions.isFavoritesAvailable()) {
            val favorites = DatabaseFunctions.getFavorites(context)
            posts.addAll(favorites)
            adapterWrapper!!.notifyDataSetChanged()
            loadingError.hide()
        } else {
            adapterWrapper!!.notifyDataSetChanged()
            loadingError.show()
        }

        hideLoading()
    }

    override fun onSearchQueryUpdated(query: String) {
        // A new query loads like a refresh of its own endpoint: the list empties and its first
        // load registers its own paging listener.
        endpoint = SettingsUtils.getSearchUrl() + Uri.encode(query)
        refreshPosts()
    }

    override fun onUserVisibleHint() {
        postsViewInit()
    }

    override fun onThemeChanged(theme: IThemeSettings, configuration: Configuration) {

    }

    override fun lockUI() {
        canOpen = false
    }

    /**
     * Besides allowing taps again, stops the pull-to-refresh spinner.
     */
    override fun unlockUI() {
        canOpen = true
        // A page may finish loading after the view is gone.
        val swipeRefreshLayout =
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setRefreshing(false)
    }

    private fun postsViewInit() {
        // Category and search lists load from the endpoint; any other type reads favorites from
        // the database.
        if (options.type === NavigationType.CATEGORY || options.type === NavigationType.SEARCH) {
            loadPosts()
        } else {
            onFavoritesUpdated()
        }
    }

    private fun recyclerViewInit() {
        // Dual layouts get two grid columns, all others one.
        val isDual: Boolean = AppResources.getBoolean(com.hebbarskitchen.android.R.bool.is_dual)

        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(
            requireContext(),
            com.hebbarskitchen.android.R.drawable.post_items_divider
        )
        itemDecoration.setDrawable(drawable!!)

        adapter = ListPostsAdapter(context, posts, Glide.with(context!!))

        gridLayoutManager = CustomStaggeredGridLayoutManager(if (isDual) 2 else 1, StaggeredGridLayoutManager.VERTICAL)

        // Favorites come from the database, so pull-to-refresh is switched off for them.
        if (options.type === NavigationType.FAVORITES) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setEnabled(false)
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setOnRefreshListener(mRefreshListener)
        }

        requireView().findViewById<RecyclerView>(R.id.nativeList).addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(R.id.nativeList)
            .setLayoutManager(gridLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.nativeList).setItemViewCacheSize(5)

        // The touch listener is created once per fragment instance, though it is added to the
        // RecyclerView again on every call.
        if (recyclerTouchListener == null) {
            recyclerTouchListener = ListPostItemTouchListener(activity)
            recyclerTouchListener!!.setPostSelectedListener listener@{ position: Int ->
                if (adapterWrapper!!.itemCount <= position) {
                    return@listener false
                }

                if (!adapterWrapper!!.isAdPosition(position)) {
                    if (!canOpen) return@listener false

                    // Wrapper positions count ad rows, so the tapped position is mapped back to an
                    // index in posts before the post is read.
                    val contentPosition: Int = adapterWrapper!!.getOriginalContentPosition(position)

                    val postRequestOptions =
                        ArticleOptions(posts.get(contentPosition).id, "")

                    ArticleActivity.startActivity(requireContext(), postRequestOptions)

                    return@listener true
                }
                // Taps on ad rows return false and open no article.
                false
            }
        }

        requireView().findViewById<RecyclerView>(R.id.nativeList)
            .addOnItemTouchListener(recyclerTouchListener!!)

        // Must run last: it wraps the adapter created above and sets the wrapper on the list.
        refreshAdsAdapter(true)
    }

    private fun loadPosts() {
        // Released by unlockUI whichever way loading ends. A load that ends after the view is
        // gone (the screen was left) changes nothing.
        lockUI()
        val postsLoaderTask = PostsLoaderTask(
            object : PostsLoaderCallback {
                override fun onLoadSuccessful(loadedPosts: MutableList<out PostListItem>) {
                    // Same guard in each callback: results that arrive after the view is gone are
                    // dropped.
                    if (view == null) return
                    posts.addAll(loadedPosts)

                    // Drops cached row views so every row is bound afresh after the append.
                    requireView().findViewById<RecyclerView>(R.id.nativeList).recycledViewPool
                        .clear()
                    adapterWrapper!!.notifyDataSetChanged()

                    unlockUI()
                    hideLoading()
                    loadingError.hide()

                    if (firstLoading) {
                        addScrollListener(posts.size)
                        firstLoading = false
                    }
                }

                override fun onNoPosts() {
                    if (view == null) return
                    unlockUI()
                    hideLoading()
                    loadingError.show()
                }

                override fun onLoadFailed() {
                    if (view == null) return
                    unlockUI()
                    hideLoading()
                    loadingError.show()
                }
            },
            endpoint
        )

        postsLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Removes any earlier listener first, so repeated refreshes never leave several listeners
     * paging the list. The new one is seeded with the current item count (for example 10 after a
     * first page of 10 posts) and the current endpoint, and gets this fragment as its UiLocker.
     */
    private fun addScrollListener(totalItems: Int) {
        scrollListener?.let {
            requireView().findViewById<RecyclerView>(R.id.nativeList)
                .removeOnScrollListener(it)
        }

        scrollListener = ListPostRecyclerScrollListener(
            totalItems,
            gridLayoutManager,
            endpoint,
            requireView().findViewById<ProgressBar>(R.id.loadingMore),
            this
        ) { newPosts ->
            posts.addAll(newPosts)

            // A later page can arrive after the view is destroyed, so the view lookup is null-safe
            // here.
            view?.findViewById<RecyclerView>(R.id.nativeList)?.recycledViewPool?.clear()
            adapterWrapper!!.notifyDataSetChanged()
        }

        requireView().findViewById<RecyclerView>(R.id.nativeList)
            .addOnScrollListener(scrollListener!!)
    }

    /**
     * Resetting firstLoading makes the next successful load register a fresh scroll listener for
     * the current endpoint. Clearing and notifying before loading removes the old rows at once.
     */
    private fun refreshPosts() {
        firstLoading = true
        loadingError.hide()
        showLoading()
        lockUI()
        posts.clear()
        adapterWrapper!!.notifyDataSetChanged()
        loadPosts()
    }

    /**
     * Builds the ad wrapper for the current layout: two columns on dual layouts, or in landscape
     * with the extended list format (for example a single-pane landscape screen with EXTENDED gets
     * two columns, with any other format one). The wrapper is also given the list's combined
     * horizontal padding and the ad settings.
     */
    private fun refreshAdsAdapter(allowAds: Boolean) {
        val isDual: Boolean = AppResources.getBoolean(com.hebbarskitchen.android.R.bool.is_dual)
        val isLandscape: Boolean =
            AppResources.getBoolean(com.hebbarskitchen.android.R.bool.is_landscape)

        // Two columns on dual layouts, or in landscape with the extended list format
        var actualIsTwoColumn = false
        if (isDual) {
            actualIsTwoColumn = true
        } else {
            if (isLandscape && PostSettings.instance()
                    .format === ListFormat.EXTENDED
            ) {
                actualIsTwoColumn = true
            } else {
                actualIsTwoColumn = false
            }
        }

        val platform = AdSettings.instance().platform
        val id = AdSettings.instance().nativeAdUnitId
        val type = AdSettings.instance().nativeAdType
        val step = AdSettings.instance().nativeAdInterval
        val height = AdSettings.instance().nativeAdArticleHeight
        val paddings =
            requireView().findViewById<RecyclerView>(R.id.nativeList).paddingLeft + requireView().findViewById<RecyclerView>(
                R.id.nativeList
            ).paddingRight

        adapterWrapper = ListPostAdapterWrapper.factory(
            platform,
            activity,
            adapter,
            id,
            type,
            step,
            height,
            actualIsTwoColumn,
            100,
            paddings,
            allowAds
        )
        if (requireView().findViewById<RecyclerView>(R.id.nativeList) != null) {
            requireView().findViewById<RecyclerView>(R.id.nativeList).setAdapter(adapterWrapper!!.getmAdapter())
        }
    }


    /**
     * Defaults to a category list at the posts URL, with an empty post list, not as the first
     * pager tab.
     */
    class Builder {
        private var mType: NavigationType = NavigationType.CATEGORY
        private var mEndpoint: String? = SettingsUtils.getPostsUrl()
        private var mPosts: MutableList<PostListItem> = ArrayList()
        private var mFirstPagerTab = false


        fun setType(type: NavigationType): Builder {
            mType = type
            return this
        }

        /**
         * A null argument keeps the default endpoint.
         */
        fun setEndpoint(endpoint: String?): Builder {
            if (endpoint != null) mEndpoint = endpoint
            return this
        }

        /**
         * A null argument keeps the current list.
         */
        fun setPosts(posts: MutableList<PostListItem>?): Builder {
            if (posts != null) {
                mPosts = posts
            }
            return this
        }

        fun setFirstPagerTab(firstPagerTab: Boolean): Builder {
            mFirstPagerTab = firstPagerTab
            return this
        }

        /**
         * Options, posts and the first-tab flag are set before the fragment is attached, so
         * onFragmentCreated finds them ready.
         */
        fun build(): NativeEndpointFragment {
            val fragment = NativeEndpointFragment()
            fragment.options = EndpointOptions(mEndpoint!!, mType)
            fragment.posts = mPosts
            fragment._firstPagerTab = mFirstPagerTab
            return fragment
        }
    }
}
