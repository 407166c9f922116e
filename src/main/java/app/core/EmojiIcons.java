package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static lookup tables from page keywords to emoji icons.
 */
public final class EmojiIcons {

    // Icon for each single keyword
    public static final Object iconByKeyword = p21.A(new ad1("url", "🔗"), new ad1("web", "🔗"), new ad1("website", "🔗"), new ad1("external", "🔗"), new ad1("page", "📄"), new ad1("document", "📄"), new ad1("doc", "📄"), new ad1("file", "📄"), new ad1("home", "🏠"), new ad1("house", "🏠"), new ad1("store", "🛒"), new ad1("shop", "🛒"), new ad1("cart", "🛒"), new ad1("info", "ℹ️"), new ad1("about", "ℹ️"), new ad1("contact", "✉️"), new ad1("mail", "✉️"), new ad1("email", "✉️"), new ad1("phone", "📞"), new ad1("call", "📞"), new ad1("privacy", "🔒"), new ad1("lock", "🔒"), new ad1("legal", "🔒"), new ad1("help", "❓"), new ad1("support", "❓"), new ad1("faq", "❓"), new ad1("settings", "⚙️"), new ad1("config", "⚙️"), new ad1("profile", "👤"), new ad1("account", "👤"), new ad1("user", "👤"), new ad1("search", "🔍"), new ad1("star", "⭐"), new ad1("rate", "⭐"), new ad1("favorite", "⭐"), new ad1("chat", "💬"), new ad1("message", "💬"), new ad1("calendar", "📅"), new ad1("event", "📅"), new ad1("gallery", "🖼️"), new ad1("photo", "🖼️"), new ad1("image", "🖼️"), new ad1("video", "▶️"), new ad1("play", "▶️"), new ad1("map", "📍"), new ad1("location", "📍"), new ad1("news", "📰"), new ad1("blog", "📰"), new ad1("price", "💳"), new ad1("payment", "💳"), new ad1("job", "💼"), new ad1("career", "💼"), new ad1("download", "⬇️"), new ad1("menu", "📋"), new ad1("list", "📋"));

    // Icon shared by a group of keywords
    public static final List<ad1<Set<String>, String>> iconByKeywords;

    // All distinct icons, including ones without keywords
    public static final List<String> allIcons;

    static {
        // The single-keyword table has singular forms such as "job" and "career", and these groups
        // have plurals such as "jobs" and "careers". A word can therefore match one table but not
        // the other.
        Set<String> storeWords = i9.N("store", "shop", "market", "cart", "buy", "order", "orders", "product", "products");
        Set<String> homeWords = i9.N("home", "main");
        Set<String> aboutWords = i9.N("about", "info");
        Set<String> contactWords = i9.N("contact", "mail", "email");
        Set<String> callWords = i9.N("call", "phone");
        Set<String> legalWords = i9.N("privacy", "policy", "terms", "legal", "disclaimer");
        Set<String> helpWords = i9.N("help", "support", "faq", "questions");
        Set<String> settingsWords = i9.N("settings", "config", "preferences");
        Set<String> accountWords = i9.N("profile", "account", "members", "login");
        Set<String> searchWords = i9.N("search", "find");
        Set<String> reviewWords = i9.N("review", "reviews", "rate", "rating", "feedback");
        Set<String> chatWords = i9.N("chat", "messages", "forum", "community");
        Set<String> calendarWords = i9.N("calendar", "event", "events", "schedule", "booking");
        Set<String> galleryWords = i9.N("gallery", "photo", "photos", "images", "pictures");
        Set<String> videoWords = i9.N("video", "videos", "watch", "tv", "live");
        Set<String> mapWords = i9.N("map", "location", "locations", "branches", "address", "directions");
        Set<String> blogWords = i9.N("blog", "news", "articles", "posts", "updates");
        Set<String> priceWords = i9.N("price", "pricing", "plans", "payment", "billing");
        Set<String> jobWords = i9.N("jobs", "careers", "hiring");
        Set<String> downloadWords = i9.N("download", "downloads", "app");
        Set<String> menuWords = i9.N("menu", "list", "catalog");
        // Each entry pairs one keyword set with one icon, and the list keeps the order written
        // here. The 21 group icons are all different from each other.
        iconByKeywords = xn.I(new ad1(storeWords, "🛒"), new ad1(homeWords, "🏠"), new ad1(aboutWords, "ℹ️"), new ad1(contactWords, "✉️"), new ad1(callWords, "📞"), new ad1(legalWords, "🔒"), new ad1(helpWords, "❓"), new ad1(settingsWords, "⚙️"), new ad1(accountWords, "👤"), new ad1(searchWords, "🔍"), new ad1(reviewWords, "⭐"), new ad1(chatWords, "💬"), new ad1(calendarWords, "📅"), new ad1(galleryWords, "🖼️"), new ad1(videoWords, "▶️"), new ad1(mapWords, "📍"), new ad1(blogWords, "📰"), new ad1(priceWords, "💳"), new ad1(jobWords, "💼"), new ad1(downloadWords, "⬇️"), new ad1(menuWords, "📋"));
        ArrayList arrayList = new ArrayList(yn.M(iconByKeywords));
        Iterator<ad1<Set<String>, String>> it = iconByKeywords.iterator();
        while (it.hasNext()) {
            // Collects each group's icon, in group order.
            arrayList.add((String) it.next().q);
        }
        // None of these ten icons belongs to a group. 🔗 and 📄 can only be reached through the
        // single-keyword table, and the other eight through neither table. Together with the 21
        // group icons this gives 31 different icons as written.
        allIcons = co.P(co.c0(xn.I("🔗", "📄", "🎁", "🍽️", "🚚", "🏷️", "📚", "🎓", "🎉", "🔔"), arrayList));
    }

}
