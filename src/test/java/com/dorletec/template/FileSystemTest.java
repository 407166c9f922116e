/*
 * Tests the file-system bridge behind the page's file pickers and handles. Each test writes a.txt
 * and b.txt into a temp folder, names that folder in a system property and creates
 * FolderDocumentsProvider under a test authority. Document URIs built by document() therefore
 * reach real files the test can read back. pick asks the bridge for a picker, answers the started
 * activity as a person would and returns the detail of the latest FS_EVENT sent to the page. Later
 * calls go through the returned handle URIs: reading through a served URL, writing through stream
 * tokens, and listing and changing directories.
 */
package com.dorletec.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.webkit.WebResourceRequest;

import com.android.documents.FolderDocumentsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FileSystemTest extends AppTestSupport {
    /**
     * This must be the authority the provider is created with below and the one that document()
     * puts in its URIs.
     */
    private static final String AUTHORITY = "com.dorletec.test.documents";
    private File folder;

    @Before
    public void documents() throws Exception {
        folder = Files.createTempDirectory("documents").toFile();
        Files.writeString(new File(folder, "a.txt").toPath(), "hello");
        Files.writeString(new File(folder, "b.txt").toPath(), "second file");
        // The provider finds its folder through this property, which noDocuments clears after each
        // test.
        System.setProperty(FolderDocumentsProvider.FOLDER_PROPERTY, folder.getPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
    }

    @After
    public void noDocuments() {
        System.clearProperty(FolderDocumentsProvider.FOLDER_PROPERTY);
    }

    private static Uri document(String path) {
        // Document ids are root/ followed by the path inside the folder, so document("notes.txt")
        // names folder/notes.txt, as the save test reads back.
        return DocumentsContract.buildDocumentUri(AUTHORITY, "root/" + path);
    }

    /** Picks with the bridge and answers the picker as the person would; returns the event's detail. */
    private JSONObject pick(String kind, String spec, Intent answer) throws Exception {
        // __fsPick only starts the picker and answers ok at once; the handles arrive later in an
        // event.
        assertTrue(new JSONObject(bridge.__fsPick("req-" + kind, kind, spec)).getBoolean("ok"));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (answer != null) {
            // Adds the read, write and persistable grant flags a picker result carries. Documents
            // reached without a pick answer NotFoundError, as ungrantedDocumentsAreNotFound shows.
            answer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        // A null answer is sent as RESULT_CANCELED, which the page receives as error cancelled.
        shadowOf(activity).receiveResult(picker, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        List<JSONObject> events = events(WebViewActivity.FS_EVENT);
        // events returns every FS_EVENT since launch, so the last one belongs to this pick.
        JSONObject detail = events.get(events.size() - 1);
        assertEquals("req-" + kind, detail.getString("requestId"));
        // The pending picker must be released once it is answered, or the next pick would be
        // refused with NotAllowedError.
        assertNull(activity.fileSystem.pendingPicker);
        return detail;
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(folder, name).toPath());
    }

    @Test
    public void openTwoFilesAndReadOneThroughTheServedUrl() throws Exception {
        Intent answer = new Intent();
        // A multiple pick returns its documents in ClipData. These two items give two handles in
        // the same order, a.txt first.
        ClipData clip = ClipData.newRawUri("", document("a.txt"));
        clip.addItem(new ClipData.Item(document("b.txt")));
        answer.setClipData(clip);
        JSONArray handles = pick("open", "{\"multiple\": true}", answer).getJSONArray("handles");
        assertEquals(2, handles.length());
        assertEquals("a.txt", handles.getJSONObject(0).getString("name"));
        assertEquals("file", handles.getJSONObject(1).getString("kind"));

        JSONObject file = new JSONObject(bridge.__fsFile(handles.getJSONObject(0).getString("uri")));
        assertEquals("a.txt", file.getString("name"));
        // The returned url is a path, so it is prefixed with the site's origin the way the page
        // would request it. The WebView client's shouldInterceptRequest then serves the file's
        // bytes.
        Uri url = Uri.parse("https://www.example.com" + file.getString("url"));
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        byte[] served = shadowOf(activity.webView).getWebViewClient()
            .shouldInterceptRequest(activity.webView, request).getData().readAllBytes();
        assertEquals("hello", new String(served, StandardCharsets.UTF_8));
        // Destroying the activity must empty the cache of files served by URL.
        controller.pause().stop().destroy();
        assertTrue(activity.fileSystem.cachedFiles.isEmpty());
    }

    @Test
    public void cancelledPickerAndASecondPickWhilePending() throws Exception {
        assertEquals("cancelled", pick("open", "{}", null).getString("error"));
        // This pick is left unanswered, so pendingPicker stays set and the next pick is refused
        // with NotAllowedError instead of replacing it.
        bridge.__fsPick("first", "directory", "{}");
        JSONObject second = new JSONObject(bridge.__fsPick("second", "open", "{}"));
        assertEquals("NotAllowedError", second.getString("error"));
    }

    @Test
    public void ungrantedDocumentsAreNotFound() throws Exception {
        // No pick granted these URIs in this test. Reading, opening for writing and listing all
        // answer NotFoundError even though the files exist.
        assertEquals("NotFoundError", new JSONObject(bridge.__fsFile(document("a.txt").toString())).getString("error"));
        assertEquals("NotFoundError", new JSONObject(bridge.__fsWritableOpen(document("a.txt").toString(), true)).getString("error"));
        String tree = DocumentsContract.buildDocumentUriUsingTree(
            DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root"), "root").toString();
        assertEquals("NotFoundError", new JSONObject(bridge.__fsList(tree)).getString("error"));
    }

    @Test
    public void saveThenWriteSeekTruncateCloseAndAbort() throws Exception {
        // notes.txt already holds old notes, so the save pick targets an existing file.
        Files.writeString(new File(folder, "notes.txt").toPath(), "old notes");
        String uri = pick("save", "{\"suggestedName\": \"notes.txt\"}",
            new Intent().setData(document("notes.txt"))).getJSONArray("handles").getJSONObject(0).getString("uri");

        String token = new JSONObject(bridge.__fsWritableOpen(uri, false)).getString("token");
        assertTrue(new JSONObject(bridge.__fsWritableWrite(token, 0, b64("hello world"))).getBoolean("ok"));
        // Writing at position 6 overwrites from there, so hello world becomes hello WORLD!!, 13
        // characters. Truncating to 9 then leaves hello WOR.
        bridge.__fsWritableWrite(token, 6, b64("WORLD!!"));
        bridge.__fsWritableTruncate(token, 9);
        // Nothing reaches the file before close.
        assertEquals("old notes", read("notes.txt"));
        assertTrue(new JSONObject(bridge.__fsWritableClose(token)).getBoolean("ok"));
        assertEquals("hello WOR", read("notes.txt"));
        // Closing commits the writes and ends the token, so a second close gives
        // InvalidStateError.
        assertEquals("InvalidStateError", new JSONObject(bridge.__fsWritableClose(token)).getString("error"));

        // Opening with true keeps the existing contents, so writing LD at position 9 extends hello
        // WOR to hello WORLD.
        token = new JSONObject(bridge.__fsWritableOpen(uri, true)).getString("token");
        bridge.__fsWritableWrite(token, 9, b64("LD"));
        // Abort drops the pending LD and leaves the file as the last close made it.
        bridge.__fsWritableAbort(token);
        assertEquals("hello WOR", read("notes.txt"));
        token = new JSONObject(bridge.__fsWritableOpen(uri, true)).getString("token");
        bridge.__fsWritableWrite(token, 9, b64("LD"));
        bridge.__fsWritableClose(token);
        assertEquals("hello WORLD", read("notes.txt"));

        // Once the file is read-only, a new open for writing answers NoModificationAllowedError.
        Files.setPosixFilePermissions(new File(folder, "notes.txt").toPath(), PosixFilePermissions.fromString("r--r--r--"));
        activity.fileSystem.clear();
        assertEquals("NoModificationAllowedError", new JSONObject(bridge.__fsWritableOpen(uri, false)).getString("error"));
    }

    @Test
    public void directoryListCreateGetAndRemove() throws Exception {
        // A tree URI grants the whole folder, so the handle is a directory whose uri can be listed
        // and changed.
        JSONObject dir = pick("directory", "{}", new Intent().setData(
            DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root"))).getJSONArray("handles").getJSONObject(0);
        assertEquals("directory", dir.getString("kind"));
        String root = dir.getString("uri");

        // Listing the root gives the two files, with b.txt second.
        JSONArray entries = new JSONObject(bridge.__fsList(root)).getJSONArray("entries");
        assertEquals(2, entries.length());
        assertEquals("b.txt", entries.getJSONObject(1).getString("name"));

        // With true the child is created when missing. The new file comes back writable and
        // appears in the folder at once.
        JSONObject created = new JSONObject(bridge.__fsChild(root, "new.txt", "file", true));
        assertTrue(created.getBoolean("ok") && created.getBoolean("canWrite"));
        assertTrue(new File(folder, "new.txt").isFile());
        String sub = new JSONObject(bridge.__fsChild(root, "sub", "directory", true)).getString("uri");
        assertTrue(new File(folder, "sub").isDirectory());
        // A subdirectory's uri works as a parent in turn, here creating sub/inner.txt.
        bridge.__fsChild(sub, "inner.txt", "file", true);
        assertTrue(new File(folder, "sub/inner.txt").isFile());

        // With false an existing child is found by name. A file asked for as a directory gives
        // TypeMismatchError, and a missing name gives NotFoundError instead of being created.
        assertEquals("a.txt", new JSONObject(bridge.__fsChild(root, "a.txt", "file", false)).getString("name"));
        assertEquals("TypeMismatchError", new JSONObject(bridge.__fsChild(root, "a.txt", "directory", false)).getString("error"));
        assertEquals("NotFoundError", new JSONObject(bridge.__fsChild(root, "none.txt", "file", false)).getString("error"));

        assertTrue(new JSONObject(bridge.__fsRemove(root, "new.txt", false)).getBoolean("ok"));
        assertFalse(new File(folder, "new.txt").exists());
        // Removing a non-empty directory without the recursive flag fails with
        // InvalidModificationError and leaves its contents. With true it goes together with
        // everything inside.
        assertEquals("InvalidModificationError", new JSONObject(bridge.__fsRemove(root, "sub", false)).getString("error"));
        assertTrue(new File(folder, "sub/inner.txt").exists());
        assertTrue(new JSONObject(bridge.__fsRemove(root, "sub", true)).getBoolean("ok"));
        assertFalse(new File(folder, "sub").exists());
        // Only a.txt and b.txt remain, since new.txt and sub are both gone.
        assertEquals(2, new JSONObject(bridge.__fsList(root)).getJSONArray("entries").length());
    }
}
