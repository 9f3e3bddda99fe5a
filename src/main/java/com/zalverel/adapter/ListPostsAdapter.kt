package com.zalverel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.hebbarskitchen.android.R
import com.zalverel.models.PostListItem

import org.apache.commons.text.StringEscapeUtils

/**
 * Rows of a native post list. The list is the caller's own and is read live, so the caller
 * notifies after changing it. Typed on the base ViewHolder so an ads wrapper can delegate to it
 * without casts.
 */
class ListPostsAdapter(
    context: Context?,
    private val posts: MutableList<PostListItem>,
    private val glide: RequestManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null when no context was given; rows then inflate from the list's own context.
     */
    private val inflater: LayoutInflater? = context?.let { LayoutInflater.from(it) }

    class PostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.post_image)
        val title: TextView = view.findViewById(R.id.post_title)
        val date: TextView = view.findViewById(R.id.post_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = inflater ?: LayoutInflater.from(parent.context)
        return PostViewHolder(layoutInflater.inflate(R.layout.item_post, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder as PostViewHolder
        val item = posts[position]

        row.title.text = StringEscapeUtils.unescapeXml(item.title)
        row.date.text = item.date

        val image = item.image
        if (image.isNullOrEmpty()) {
            // A recycled row may still show or be loading another post's picture.
            Glide.clear(row.image)
            row.image.setImageDrawable(null)
            row.image.visibility = View.GONE
        } else {
            row.image.visibility = View.VISIBLE
            glide.load(image).into(row.image)
        }
    }

    override fun getItemCount(): Int = posts.size
}
