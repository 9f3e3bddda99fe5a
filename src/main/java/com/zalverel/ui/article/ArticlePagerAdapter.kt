package com.zalverel.ui.article

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.zalverel.ui.articledetails.ArticleDetailsFragment
import com.zalverel.ui.articledetails.ArticleDetailsOptions

/**
 * One ArticleDetailsFragment per post id. Item ids are the post ids, so a page keeps its fragment
 * when ids are added in front of it.
 */
class ArticlePagerAdapter(
    private val categories: String,
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private var postIds: List<Int> = emptyList()

    private var viewPager: ViewPager2? = null

    /**
     * The post on the shown page; null until the pager first reports a page.
     */
    private var shownPostId: Int? = null

    override fun getItemCount(): Int = postIds.size

    override fun getItemId(position: Int): Long = postIds[position].toLong()

    override fun containsItem(itemId: Long): Boolean = postIds.any { it.toLong() == itemId }

    override fun createFragment(position: Int): Fragment =
        ArticleDetailsFragment.newInstance(ArticleDetailsOptions(postIds[position], categories))

    /**
     * Takes a copy of the view model's list, which keeps growing in place: newer posts are added
     * at the front, older ones at the end. Those additions are reported as insertions, so the
     * pager keeps the shown post on screen and moves its current item along with it.
     */
    fun addPostIds(ids: List<Int>) {
        val old = postIds
        val new = ids.distinct()
        postIds = new

        val front = if (old.isEmpty()) -1 else new.indexOf(old.first())
        if (front >= 0 && front + old.size <= new.size && new.subList(front, front + old.size) == old) {
            if (front > 0) notifyItemRangeInserted(0, front)
            val back = new.size - front - old.size
            if (back > 0) notifyItemRangeInserted(front + old.size, back)
        } else {
            notifyDataSetChanged()
        }
        // The pager may not have laid out the insertions yet (or may still be going to the first
        // page it was sent to): send it to the shown post's new position, or it shows another
        // post. A page the user is dragging is left alone.
        val pager = viewPager ?: return
        val shown = shownPostId?.let { new.indexOf(it) } ?: return
        if (shown >= 0 && shown != pager.currentItem && pager.scrollState != ViewPager2.SCROLL_STATE_DRAGGING) {
            pager.setCurrentItem(shown, false)
        }
    }

    /**
     * 0 when the position is outside the list (the pager reports page 0 before any id arrives).
     */
    fun getPostByPosition(position: Int): Int = postIds.getOrElse(position) { 0 }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        viewPager = recyclerView.parent as? ViewPager2
        viewPager?.registerOnPageChangeCallback(pageChangeCallback)
        fragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager = null
        fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            shownPostId = postIds.getOrNull(position) ?: return
            fragmentManager.fragments.forEach { updateVisibleHint(it) }
        }
    }

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
            updateVisibleHint(f)
        }
    }

    /**
     * ViewPager2 never calls setUserVisibleHint, while ArticleDetailsFragment counts a post as
     * opened only with the hint on and fetches it again when the hint turns on. So neighbours
     * loaded in advance get the hint off once started (their own fetch runs later), and the page
     * that is swiped to gets it back on.
     */
    @Suppress("DEPRECATION")
    private fun updateVisibleHint(fragment: Fragment) {
        if (fragment !is ArticleDetailsFragment ||
            !fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        ) return
        val shownId = shownPostId ?: viewPager?.let { postIds.getOrNull(it.currentItem) }
        val shown = fragment.options.postId == shownId
        if (fragment.userVisibleHint != shown) {
            fragment.userVisibleHint = shown
        }
    }
}
