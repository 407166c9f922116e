/*
 * Builds three fixed keyword-to-emoji tables once, when the class loads, in the static
 * initializer: a single-keyword map, an ordered list of keyword sets that each share one icon, and
 * a list of every distinct icon. The map and the sets overlap but are not the same vocabulary. For
 * example, "web" and "message" exist only in the map, while "main", "orders" and "messages" exist
 * only in the sets. No lookup code is present here, so callers decide how the tables are searched
 * and which one wins.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

public final class EmojiIcons {

    // Icon for each single keyword
    public static final Map<String, String> iconByKeyword = MapsKt.mapOf(new Pair<>("url", "🔗"), new Pair<>("web", "🔗"), new Pair<>("website", "🔗"), new Pair<>("external", "🔗"), new Pair<>("page", "📄"), new Pair<>("document", "📄"), new Pair<>("doc", "📄"), new Pair<>("file", "📄"), new Pair<>("home", "🏠"), new Pair<>("house", "🏠"), new Pair<>("store", "🛒"), new Pair<>("shop", "🛒"), new Pair<>("cart", "🛒"), new Pair<>("info", "ℹ️"), new Pair<>("about", "ℹ️"), new Pair<>("contact", "✉️"), new Pair<>("mail", "✉️"), new Pair<>("email", "✉️"), new Pair<>("phone", "📞"), new Pair<>("call", "📞"), new Pair<>("privacy", "🔒"), new Pair<>("lock", "🔒"), new Pair<>("legal", "🔒"), new Pair<>("help", "❓"), new Pair<>("support", "❓"), new Pair<>("faq", "❓"), new Pair<>("settings", "⚙️"), new Pair<>("config", "⚙️"), new Pair<>("profile", "👤"), new Pair<>("account", "👤"), new Pair<>("user", "👤"), new Pair<>("search", "🔍"), new Pair<>("star", "⭐"), new Pair<>("rate", "⭐"), new Pair<>("favorite", "⭐"), new Pair<>("chat", "💬"), new Pair<>("message", "💬"), new Pair<>("calendar", "📅"), new Pair<>("event", "📅"), new Pair<>("gallery", "🖼️"), new Pair<>("photo", "🖼️"), new Pair<>("image", "🖼️"), new Pair<>("video", "▶️"), new Pair<>("play", "▶️"), new Pair<>("map", "📍"), new Pair<>("location", "📍"), new Pair<>("news", "📰"), new Pair<>("blog", "📰"), new Pair<>("price", "💳"), new Pair<>("payment", "💳"), new Pair<>("job", "💼"), new Pair<>("career", "💼"), new Pair<>("download", "⬇️"), new Pair<>("menu", "📋"), new Pair<>("list", "📋"));

    // Icon shared by a group of keywords
    public static final List<Pair<Set<String>, String>> iconByKeywords;

    // All distinct icons, including ones without keywords
    public static final List<String> allIcons;

    static {
        // The sets include plurals and synonyms that the single-keyword map lacks, such as "buy",
        // "order" and "products" for the shopping icon.
        Set<String> storeWords = SetsKt.setOf("store", "shop", "market", "cart", "buy", "order", "orders", "product", "products");
        Set<String> homeWords = SetsKt.setOf("home", "main");
        Set<String> aboutWords = SetsKt.setOf("about", "info");
        Set<String> contactWords = SetsKt.setOf("contact", "mail", "email");
        Set<String> callWords = SetsKt.setOf("call", "phone");
        Set<String> legalWords = SetsKt.setOf("privacy", "policy", "terms", "legal", "disclaimer");
        Set<String> helpWords = SetsKt.setOf("help", "support", "faq", "questions");
        Set<String> settingsWords = SetsKt.setOf("settings", "config", "preferences");
        Set<String> accountWords = SetsKt.setOf("profile", "account", "members", "login");
        Set<String> searchWords = SetsKt.setOf("search", "find");
        Set<String> reviewWords = SetsKt.setOf("review", "reviews", "rate", "rating", "feedback");
        Set<String> chatWords = SetsKt.setOf("chat", "messages", "forum", "community");
        Set<String> calendarWords = SetsKt.setOf("calendar", "event", "events", "schedule", "booking");
        Set<String> galleryWords = SetsKt.setOf("gallery", "photo", "photos", "images", "pictures");
        Set<String> videoWords = SetsKt.setOf("video", "videos", "watch", "tv", "live");
        Set<String> mapWords = SetsKt.setOf("map", "location", "locations", "branches", "address", "directions");
        Set<String> blogWords = SetsKt.setOf("blog", "news", "articles", "posts", "updates");
        Set<String> priceWords = SetsKt.setOf("price", "pricing", "plans", "payment", "billing");
        Set<String> jobWords = SetsKt.setOf("jobs", "careers", "hiring");
        Set<String> downloadWords = SetsKt.setOf("download", "downloads", "app");
        Set<String> menuWords = SetsKt.setOf("menu", "list", "catalog");
        // List order follows the declarations above. Checked word by word, no keyword appears in
        // more than one set, so a first-match search over this list yields the same icon as any
        // other search order.
        iconByKeywords = CollectionsKt.listOf(new Pair<>(storeWords, "🛒"), new Pair<>(homeWords, "🏠"), new Pair<>(aboutWords, "ℹ️"), new Pair<>(contactWords, "✉️"), new Pair<>(callWords, "📞"), new Pair<>(legalWords, "🔒"), new Pair<>(helpWords, "❓"), new Pair<>(settingsWords, "⚙️"), new Pair<>(accountWords, "👤"), new Pair<>(searchWords, "🔍"), new Pair<>(reviewWords, "⭐"), new Pair<>(chatWords, "💬"), new Pair<>(calendarWords, "📅"), new Pair<>(galleryWords, "🖼️"), new Pair<>(videoWords, "▶️"), new Pair<>(mapWords, "📍"), new Pair<>(blogWords, "📰"), new Pair<>(priceWords, "💳"), new Pair<>(jobWords, "💼"), new Pair<>(downloadWords, "⬇️"), new Pair<>(menuWords, "📋"));
        // collectionSizeOrDefault returns the real size for a collection and 10 only for
        // non-collections, so the capacity here is exactly 21, one slot per group.
        ArrayList<String> groupIcons = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iconByKeywords, 10));
        Iterator<Pair<Set<String>, String>> it = iconByKeywords.iterator();
        while (it.hasNext()) {
            // Only the icon half of each pair is kept, in group order, so repeated icons would
            // survive until the distinct call below.
            groupIcons.add(it.next().getSecond());
        }
        // The ten extra icons come first, then the 21 group icons. distinct keeps the first
        // occurrence of each. None of the ten matches a group icon, so nothing is dropped and the
        // list holds 31 entries. The link and page icons appear only in the single-keyword map and
        // in this extra block; the others in the block have no keyword anywhere.
        allIcons = CollectionsKt.distinct(CollectionsKt.plus(CollectionsKt.listOf("🔗", "📄", "🎁", "🍽️", "🚚", "🏷️", "📚", "🎓", "🎉", "🔔"), groupIcons));
    }

}
