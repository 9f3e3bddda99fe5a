/*
 * Part of the stand-in site (see SiteServer): the site's content, which the real site keeps in its
 * own store, read here from the stand-in's data folder.
 */
package com.zalverel.stubs.site;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in site's content, read once from its data folder: posts (kept newest first), categories,
 * pages, users (registration adds to them in memory), products, cart, the raw config and the images.
 */
final class SiteData {

    static final class Post {
        int id;
        String slug;
        String title;
        String excerpt;
        String date;
        List<Integer> categories;
        String body;
        String image;
        List<Comment> comments;
    }

    static final class Comment {
        String author;
        String text;
    }

    static final class Category {
        int id;
        String slug;
        String name;
        String description;
    }

    static final class Page {
        int id;
        String slug;
        String title;
        String body;
        boolean membersOnly;
    }

    static final class User {
        String username;
        String password;
        String name;
    }

    static final class Product {
        String productId;
        String title;
        String description;
        String price;
    }

    static final class CartItem {
        String name;
        int quantity;
        String price;
    }

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    final List<Post> posts;
    final List<Category> categories;
    final List<Page> pages;
    final Map<String, User> users = new ConcurrentHashMap<>();
    final List<Product> products;
    final List<CartItem> cart;
    /** config.json as written, or null when the file was absent at start. */
    final String config;
    final Map<String, byte[]> images = new HashMap<>();

    SiteData(File dir) throws IOException {
        if (!dir.isDirectory()) {
            throw new FileNotFoundException("No data folder: " + dir.getAbsolutePath());
        }
        posts = new ArrayList<>(read(dir, "posts.json", new TypeToken<List<Post>>() {}.getType()));
        for (Post post : posts) {
            if (post.categories == null) post.categories = new ArrayList<>();
            if (post.comments == null) post.comments = new ArrayList<>();
        }
        posts.sort(Comparator.comparing((Post p) -> p.date).thenComparingInt(p -> p.id).reversed());
        categories = read(dir, "categories.json", new TypeToken<List<Category>>() {}.getType());
        pages = read(dir, "pages.json", new TypeToken<List<Page>>() {}.getType());
        List<User> userList = read(dir, "users.json", new TypeToken<List<User>>() {}.getType());
        for (User user : userList) {
            users.put(user.username, user);
        }
        products = read(dir, "products.json", new TypeToken<List<Product>>() {}.getType());
        cart = read(dir, "cart.json", new TypeToken<List<CartItem>>() {}.getType());

        File configFile = new File(dir, "config.json");
        config = configFile.isFile()
                ? new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8) : null;

        File[] imageFiles = new File(dir, "images").listFiles((d, name) -> name.endsWith(".png"));
        if (imageFiles != null) {
            for (File file : imageFiles) {
                images.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    private static <T> List<T> read(File dir, String name, Type type) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        List<T> list = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
        return list == null ? Collections.emptyList() : list;
    }

    /** Ids in a comma-separated list; anything that is not a number is skipped. */
    static Set<Integer> parseIds(String text) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (text == null) return ids;
        for (String part : text.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return ids;
    }

    /**
     * Posts newest first, limited to those in any of the given categories (no limit when the set is
     * empty) and, when search is not blank, to those whose title or text contains it, ignoring case.
     */
    List<Post> filter(Set<Integer> categoryIds, String search) {
        String needle = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<Post> result = new ArrayList<>();
        for (Post post : posts) {
            if (!categoryIds.isEmpty() && Collections.disjoint(categoryIds, post.categories)) continue;
            if (!needle.isEmpty()
                    && !post.title.toLowerCase(Locale.ROOT).contains(needle)
                    && !plainText(post.body).toLowerCase(Locale.ROOT).contains(needle)) continue;
            result.add(post);
        }
        return result;
    }

    static String plainText(String html) {
        if (html == null) return "";
        return html.replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    Post post(int id) {
        for (Post post : posts) if (post.id == id) return post;
        return null;
    }

    Post postBySlug(String date, String slug) {
        for (Post post : posts) if (post.slug.equals(slug) && post.date.startsWith(date)) return post;
        return null;
    }

    Category category(int id) {
        for (Category category : categories) if (category.id == id) return category;
        return null;
    }

    Category categoryBySlug(String slug) {
        for (Category category : categories) if (category.slug.equals(slug)) return category;
        return null;
    }

    Page page(int id) {
        for (Page page : pages) if (page.id == id) return page;
        return null;
    }

    Page pageBySlug(String slug) {
        for (Page page : pages) if (page.slug.equals(slug)) return page;
        return null;
    }

    /** Width and height from a PNG's header, or null when there is no such image. */
    int[] imageSize(String name) {
        byte[] png = name == null ? null : images.get(name);
        if (png == null || png.length < 24) return null;
        return new int[] {readInt(png, 16), readInt(png, 20)};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}
