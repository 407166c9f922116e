/*
 * Checks that page labels from the config become options-menu items whose emoji is picked from the
 * label's words, and that choosing one loads its URL. It also checks the sizes and precedence of
 * the emoji tables. Finally it checks NavItem equality: items with the same icon and label are
 * equal even when the icon came from different words.
 */
package com.dorletec.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import app.core.EmojiIcons;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.HashSet;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class NavigationTest extends AppTestSupport {
    @Test
    public void menuShowsEachPageWithTheIconItsWordsPickAndOpensIt() throws Exception {
        // restart replaces the shipped pages with these four. Each label holds a word that picks
        // its icon, and Our story gets the page icon.
        restart("{\"pages\": [{\"label\": \"Shop\", \"url\": \"https://shop.example.com/\"},"
            + " {\"label\": \"Contact us\", \"url\": \"https://www.example.com/contact\"},"
            + " {\"label\": \"Careers\", \"url\": \"https://www.example.com/careers\"},"
            + " {\"label\": \"Our story\", \"url\": \"https://www.example.com/story\"}]}");
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(4, menu.size());
        assertEquals("🛒 Shop", menu.getItem(0).getTitle().toString());
        assertEquals("✉️ Contact us", menu.getItem(1).getTitle().toString());
        assertEquals("💼 Careers", menu.getItem(2).getTitle().toString());
        assertEquals("📄 Our story", menu.getItem(3).getTitle().toString());
        // clickMenuItem takes an item id. Careers, third in order, must carry id 2 for this to
        // load its URL.
        assertTrue(shadowOf(activity).clickMenuItem(2));
        assertEquals("https://www.example.com/careers", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void iconsFollowTheTablesAndItemsCompareByIconIdentity() {
        // The set and list sizes agree, so no icon appears twice in allIcons.
        assertEquals(31, new HashSet<>(EmojiIcons.allIcons).size());
        assertEquals(31, EmojiIcons.allIcons.size());
        assertEquals(21, EmojiIcons.iconByKeywords.size());
        assertEquals(55, EmojiIcons.iconByKeyword.size());
        // "job" is only in the single-keyword table, "hiring" only in a group.
        assertSame(NavIcons.forLabel("Job board"), NavIcons.forLabel("We are hiring"));
        // The single-keyword table wins over the groups: "rate" there is a star, "app" only in a group.
        assertEquals("⭐", NavIcons.forLabel("Rate our app").emoji);
        assertEquals("⬇️", NavIcons.forLabel("Get the app").emoji);

        // All three items share one open function, so only icon and label differ. Home and house
        // pick the same icon, so those items are equal and hash alike, while Shop's icon makes a
        // different item.
        Function0<Unit> open = () -> Unit.INSTANCE;
        NavItem home = new NavItem(NavIcons.forLabel("Home"), "Home", open);
        assertEquals(home, new NavItem(NavIcons.forLabel("house"), "Home", open));
        assertEquals(home.hashCode(), new NavItem(NavIcons.forLabel("house"), "Home", open).hashCode());
        assertNotEquals(home, new NavItem(NavIcons.forLabel("Shop"), "Home", open));
    }
}
