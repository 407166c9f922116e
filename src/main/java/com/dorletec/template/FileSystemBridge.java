/*
 * Lets a WebView page browse and edit the user's documents through Android's document pickers and
 * content providers. startPicker launches a picker, and pickerResult turns its answer into JSON
 * handles and records the grants. Every later call checks those grants through parseAuthorizedUri
 * and isGranted. Reads are copied into cache files, which serve hands back under SERVE_PREFIX.
 * Writes go to a staged cache copy that openWritable creates and changeWritable patches;
 * closeWritable copies it over the document only when committing. Directory calls list, look up,
 * create or delete children through tree-scoped document URIs, and clear deletes every staged
 * file.
 */
package com.dorletec.template;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.hv0;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * The Android side of the File System Access API.
 * <p>
 * {@link #BRIDGE_SCRIPT} is the page-side polyfill of {@code showOpenFilePicker},
 * {@code showSaveFilePicker} and {@code showDirectoryPicker}; it calls the {@code __fs*} functions
 * on {@code window.DorleTec}. This class opens the system document pickers, tracks which documents
 * were granted, and reads document metadata from the providers.
 */
public final class FileSystemBridge {
  /** Metadata for one document, read from the provider in a single query. */
  public static final class Metadata {
    /**
     * Display name. It is never null here: queryMetadata substitutes a segment of the URI,
     * queryOpenableMetadata substitutes a blank, and listChildren skips rows without a name.
     */
    public final String name;
    /**
     * Provider MIME type, defaulting to application/octet-stream. Every directory check in this
     * class compares this field with the directory MIME type.
     */
    public final String mimeType;
    /**
     * Byte size, or 0 when the provider gives none. Listings always leave it 0 because they do not
     * project the size column.
     */
    public final long size;
    /**
     * Provider timestamp as read, or 0 when it is absent. The script treats 0 as falsy, so the
     * page's File then takes the current time instead.
     */
    public final long lastModified;
    /**
     * COLUMN_FLAGS bits as the provider reports them. canWrite tests FLAG_SUPPORTS_WRITE or
     * FLAG_DIR_SUPPORTS_CREATE among them.
     */
    public final int flags;

    public Metadata(String name, String mimeType, long size, long lastModified, int flags) {
      this.name = name;
      this.mimeType = mimeType;
      this.size = size;
      this.lastModified = lastModified;
      this.flags = flags;
    }
  }

  public static final class Entry {
    public final Uri uri;
    public final String documentId;

    public Entry(Uri uri, String name, String documentId) {
      this.uri = uri;
      this.documentId = documentId;
    }
  }

  /**
   * A cache-directory file standing in for a document: either readFile's copy waiting to be
   * served, or a writable's copy waiting to be committed or dropped.
   */
  public static final class CachedFile {
    public final Uri uri;
    public final File file;
    /**
     * Length of the staged file when it was created; later writes through changeWritable do not
     * update this field.
     */
    public final long size;

    public CachedFile(Uri uri, File file, long size) {
      this.uri = uri;
      this.file = file;
      this.size = size;
    }
  }

  /**
   * Supplies the ContentResolver for every provider call and the cache directory that holds staged
   * files.
   */
  public final Activity activity;
  /**
   * Receives each picker intent through invoke in startPicker; an exception thrown there is
   * reported to the page as NotAllowedError.
   */
  public final hv0 launcher;
  public final CoroutineScope scope;
  /**
   * Exact URI strings of documents returned by the open and save pickers. A file URI passes
   * isGranted only by string equality with one of these.
   */
  public final ConcurrentHashMap.KeySetView<String, Boolean> grantedUris =
      ConcurrentHashMap.newKeySet();
  /**
   * Keys of the form authority|treeDocumentId for trees returned by the directory picker, e.g.
   * com.android.externalstorage.documents|primary:Download. Any URI built on such a tree matches
   * its key.
   */
  public final ConcurrentHashMap.KeySetView<String, Boolean> grantedDocumentKeys =
      ConcurrentHashMap.newKeySet();

  public final LruCache metadataCache = new LruCache(16, 0.75f, true);
  /**
   * Read copies keyed by random UUID token. readFile fills this map and serve looks entries up in
   * it; entries stay until clear removes them.
   */
  public final ConcurrentHashMap<String, CachedFile> cachedFiles = new ConcurrentHashMap<>();

  // The request id and kind of the picker being opened; null while no picker is pending.
  public volatile Pair<String, String> pendingPicker;

  public FileSystemBridge(Activity activity, hv0 launcher, CoroutineScope scope) {
    this.activity = activity;
    this.launcher = launcher;
    this.scope = scope;
  }

  /** Well-known {@code startIn} names mapped to document ids on the primary shared volume. */
  public static final Map<String, String> ROOT_ALIASES = MapsKt.mapOf(
      new Pair<>("documents", "primary:Documents"),
      new Pair<>("downloads", "primary:Download"),
      new Pair<>("music", "primary:Music"),
      new Pair<>("pictures", "primary:Pictures"),
      new Pair<>("videos", "primary:Movies"),
      new Pair<>("desktop", "primary:Download")
  );

  /** Delete the staged files and drop the caches behind them. */
  public final void clear() {
    // The files are deleted before the map is emptied, because afterwards nothing would point at
    // them.
    for (CachedFile cached : cachedFiles.values()) {
      cached.file.delete();
    }
    cachedFiles.clear();
    // Open writables are dropped without committing: their staged files are deleted, and later
    // change or close calls with their tokens get InvalidStateError.
    for (CachedFile writable : writables.values()) {
      writable.file.delete();
    }
    writables.clear();
    synchronized (metadataCache) {
      metadataCache.clear();
    }
  }

  // ── Interface: picker ────────────────────────────────────────────────────────────────────

  /** Open a system picker. {@code kind} is {@code open}, {@code save} or {@code directory}. */
  public final String startPicker(String requestId, String kind, String optionsJson)
      throws JSONException {
    // Only one picker may be outstanding, because pickerResult matches the answer to the single
    // pendingPicker. The script keeps its own busy flag for the same rule.
    if (pendingPicker != null) {
      return Responses.errorJson("NotAllowedError", "File picker already active.");
    }
    JSONObject options;
    // Malformed options JSON is treated as an empty object rather than failing, so every option
    // falls back to its default.
    try {
      options = new JSONObject(optionsJson);
    } catch (Throwable t) {
      options = new JSONObject();
    }
    // Each types entry has the shape the script's acceptList produces, {mime, extensions}, with
    // extensions such as .png including the dot.
    JSONArray types = options.optJSONArray("types");

    Intent intent;
    switch (kind) {
      case "open" -> {
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        List<String> mimes = CollectionsKt.emptyList();
        if (types != null) {
          // Insertion order is kept and duplicates dropped. For example, {mime: image/png,
          // extensions: [.PNG, .jpg]} yields image/png, then image/jpeg; .PNG maps to image/png
          // again and adds nothing.
          LinkedHashSet<String> offered = new LinkedHashSet<>();
          for (int i = 0, n = types.length(); i < n; i++) {
            JSONObject type = types.optJSONObject(i);
            if (type == null) continue;
            String first = type.optString("mime");
            if (!StringsKt.isBlank(first)) offered.add(first);
            JSONArray extensions = type.optJSONArray("extensions");
            if (extensions != null) {
              for (int j = 0, m = extensions.length(); j < m; j++) {
                // One leading dot is stripped and the rest lowercased, so .PNG looks up png.
                // Extensions that MimeTypeMap does not know contribute nothing.
                String ext = StringsKt.removePrefix(extensions.optString(j), ".").toLowerCase(Locale.ROOT);
                String byExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (byExt != null) offered.add(byExt);
              }
            }
          }
          // A wildcard among the offered types leaves the picker unrestricted.
          if (!offered.contains("*/*")) mimes = CollectionsKt.toList(offered);
        }
        intent.setType(mimes.size() == 1 ? mimes.get(0) : "*/*");
        // If more than one type was offered, state the full set. With no type given at all this
        // is unset and the picker shows everything.
        if (mimes.size() > 1) {
          intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
        }
        // optBoolean gives false when multiple is absent, so single selection is the default. A
        // multiple selection comes back as ClipData in pickerResult.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.optBoolean("multiple"));
        // Read and write grants are requested together, so the same picked file can later be both
        // read by readFile and committed by closeWritable.
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
      case "save" -> {
        intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A missing suggestedName comes back blank from optString, so both isBlank checks below
        // skip it.
        String suggestedName = options.optString("suggestedName");
        String mime = null;
        if (types != null) {
          // CREATE_DOCUMENT takes exactly one type. The first concrete offered type sets it
          // outright; otherwise the suggested name's extension picks it.
          for (int i = 0, n = types.length(); i < n; i++) {
            JSONObject type = types.optJSONObject(i);
            String first = type != null ? type.optString("mime") : null;
            if (first == null) first = "";
            if (!StringsKt.isBlank(first) && !StringsKt.contains(first, '*', false)) {
              mime = first;
              break;
            }
          }
        }
        // Without a concrete type the extension decides: report.pdf gives application/pdf, while a
        // blank name or an unknown extension gives application/octet-stream.
        if (mime == null) {
          mime = StringsKt.isBlank(suggestedName) ? "application/octet-stream"
              : Responses.mimeTypeOf(suggestedName);
        }
        intent.setType(mime);
        if (!StringsKt.isBlank(suggestedName)) {
          intent.putExtra(Intent.EXTRA_TITLE, suggestedName);
        }
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }
      case "directory" -> {
        // Tree picks also request prefix permission, so the grant covers documents beneath the
        // chosen directory, not just the directory itself.
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
      }
      default -> {
        // An unknown kind returns before pendingPicker is set, so it never blocks a later picker.
        return Responses.errorJson("TypeError", "unknown picker '" + kind + "'");
      }
    }

    String startIn = options.optString("startIn");
    Uri startUri = null;
    if (!StringsKt.isBlank(startIn)) {
      // Known names such as downloads become a document URI on the external storage provider;
      // desktop shares the Download folder.
      String aliased = ROOT_ALIASES.get(startIn);
      if (aliased != null) {
        startUri = android.provider.DocumentsContract.buildDocumentUri(
            "com.android.externalstorage.documents", aliased);
      } else {
        Object parsed;
        try {
          // Any other startIn is parsed as a URI and used only if it was already granted.
          // Otherwise no initial location is passed and the picker opens where it chooses.
          parsed = Uri.parse(startIn);
        } catch (Throwable t) {
          parsed = null;
        }
        Uri uri = (Uri) parsed;
        if (uri != null && isGranted(uri)) {
          startUri = uri;
        }
      }
    }
    // EXTRA_INITIAL_URI is only added from Android 8.0 (API 26) on; below that, startIn has no
    // effect.
    if (startUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, startUri);
    }

    // Set before launching, so an answer that arrives right away finds it. The request id goes
    // back in pickerResult's detail, where the page's listener matches it.
    pendingPicker = new Pair<>(requestId, kind);
    try {
      launcher.invoke(intent);
      return new JSONObject().put("ok", true).toString();
    } catch (Exception e) {
      // Cleared again so that one failed launch does not leave every later picker rejected as
      // already active.
      pendingPicker = null;
      Log.w("FileSystemAccess", "picker could not open: " + e.getMessage());
      return Responses.errorJson("NotAllowedError", "This device has no document picker.");
    }
  }

  // ── Interface: the picker's answer, files, writables and directories ──────────────────────

  /** Staged copies that a writable's writes go to until it is closed, by token. */
  public final ConcurrentHashMap<String, CachedFile> writables = new ConcurrentHashMap<>();

  /** Path under the page's origin where the WebView's client serves staged files. */
  public static final String SERVE_PREFIX = "/__appmint_fs/";

  /**
   * Records the grants of the picker's answer and returns the detail of the page's "appmint:fs"
   * event: the handles, or "cancelled". Null when no picker was pending.
   */
  public final String pickerResult(Intent data) throws JSONException {
    // Read and cleared first, so a second answer for the same launch returns null instead of being
    // delivered twice.
    Pair<String, String> pending = pendingPicker;
    pendingPicker = null;
    if (pending == null) {
      return null;
    }
    JSONObject detail = new JSONObject().put("requestId", pending.getFirst());
    ArrayList<Uri> uris = new ArrayList<>();
    // A multiple selection arrives as ClipData and a single one through getData. When both are
    // absent the list stays empty and the result is reported as cancelled.
    if (data != null && data.getClipData() != null) {
      for (int i = 0; i < data.getClipData().getItemCount(); i++) {
        uris.add(data.getClipData().getItemAt(i).getUri());
      }
    } else if (data != null && data.getData() != null) {
      uris.add(data.getData());
    }
    boolean directory = "directory".equals(pending.getSecond());
    JSONArray handles = new JSONArray();
    try {
      for (Uri uri : uris) {
        // A persistable grant is taken only when the returned flags offer one, keeping just their
        // read and write bits. A failure is logged, and the pick still succeeds on its temporary
        // grant.
        if ((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
          try {
            activity.getContentResolver().takePersistableUriPermission(uri, data.getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
          } catch (RuntimeException e) {
            Log.w("FileSystemAccess", "no persistable grant for " + uri);
          }
        }
        Uri handle = uri;
        // A tree URI names the grant, not a document. It is therefore recorded by its tree id and
        // converted to the tree's root document URI, which metadataFor can query and listChildren
        // can extend.
        if (directory) {
          String tree = DocumentsContract.getTreeDocumentId(uri);
          grantedDocumentKeys.add(uri.getAuthority() + "|" + tree);
          handle = DocumentsContract.buildDocumentUriUsingTree(uri, tree);
        } else {
          // Files are recorded by their exact string, so later only this URI, and none of its
          // siblings, passes isGranted.
          grantedUris.add(uri.toString());
        }
        // describe throws IllegalStateException when metadata cannot be read. The catch below
        // turns that into a NotReadableError detail that still carries the request id.
        handles.put(describe(handle, directory ? "directory" : "file"));
      }
    } catch (RuntimeException e) {
      return detail.put("error", "NotReadableError").put("message", e.getMessage()).toString();
    }
    // An empty handle list, whether from cancelling or from an answer without URIs, is reported as
    // cancelled, which the script turns into AbortError.
    return (handles.length() == 0 ? detail.put("error", "cancelled") : detail.put("handles", handles))
        .toString();
  }

  /** A granted, existing document that is not a directory, or null. */
  private Metadata fileMetadata(Uri uri) {
    // Null for a null or ungranted URI, for unreadable metadata and for directories, so the file
    // operations report all three cases as NotFoundError.
    Metadata meta = uri == null ? null : metadataFor(uri);
    return meta == null || meta.mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR) ? null : meta;
  }

  /**
   * Streams the whole document into file, creating or overwriting it. Both streams are closed even
   * on failure, and the callers delete a partial file.
   */
  private void copy(Uri uri, File file) throws IOException {
    try (InputStream in = activity.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file)) {
      in.transferTo(out);
    }
  }

  /** Stages a granted file in the cache and answers the url the WebView serves it under. */
  public final String readFile(String value) throws JSONException {
    Uri uri = parseAuthorizedUri(value);
    Metadata meta = fileMetadata(uri);
    if (meta == null) {
      return Responses.errorJson("NotFoundError", null);
    }
    // The token names both the cache file and the served url, and it is the only key serve looks
    // up.
    String token = UUID.randomUUID().toString();
    File file = new File(activity.getCacheDir(), "fs-read-" + token);
    try {
      copy(uri, file);
    } catch (IOException | RuntimeException e) {
      file.delete();
      return Responses.errorJson("NotReadableError", null);
    }
    // The entry is stored only after the copy succeeded, so serve never finds a half-written file
    // under a token.
    cachedFiles.put(token, new CachedFile(uri, file, file.length()));
    // The url is SERVE_PREFIX followed by the token. The script fetches it against the page's
    // origin, and serve matches on the path alone. name, type and lastModified are sent back here
    // because the served response carries no document type.
    return new JSONObject().put("ok", true).put("url", SERVE_PREFIX + token).put("name", meta.name)
        .put("type", meta.mimeType).put("lastModified", meta.lastModified).toString();
  }

  /** The staged file behind a url of SERVE_PREFIX, or null for any other url. */
  public final WebResourceResponse serve(Uri url) {
    String path = url.getPath();
    // Any path outside the prefix returns null, so the WebView loads that request normally.
    if (path == null || !path.startsWith(SERVE_PREFIX)) {
      return null;
    }
    // Everything after the prefix is taken as the token. An unknown token, or a path with extra
    // segments, finds nothing and gets the 404 below.
    CachedFile cached = cachedFiles.get(path.substring(SERVE_PREFIX.length()));
    try {
      if (cached != null) {
        // The response type is always application/octet-stream; the script rebuilds the blob as a
        // File with the type readFile returned.
        return new WebResourceResponse("application/octet-stream", null, new FileInputStream(cached.file));
      }
    } catch (IOException e) {
      Log.w("FileSystemAccess", "staged file is gone: " + e.getMessage());
    }
    // The 404 makes the script's fetch response not ok, which the script reports as
    // NotReadableError.
    return new WebResourceResponse("text/plain", null, 404, "Not Found", null,
        new ByteArrayInputStream(new byte[0]));
  }

  /** Opens a writable on a staged copy, empty or, with keep, of the current content. */
  public final String openWritable(String value, boolean keep) throws JSONException {
    Uri uri = parseAuthorizedUri(value);
    Metadata meta = fileMetadata(uri);
    if (meta == null) {
      return Responses.errorJson("NotFoundError", null);
    }
    // Writability comes from the provider's flags and is checked before any staging, so a
    // read-only document fails without being copied.
    if (!canWrite(meta)) {
      return Responses.errorJson("NoModificationAllowedError", null);
    }
    String token = UUID.randomUUID().toString();
    File file = new File(activity.getCacheDir(), "fs-write-" + token);
    try {
      // keep mirrors the page's keepExistingData. With it the writable starts as the full current
      // content; without it, as an empty file that empties the document on commit unless something
      // is written.
      if (keep) {
        copy(uri, file);
      } else {
        file.createNewFile();
      }
    } catch (IOException | RuntimeException e) {
      file.delete();
      return Responses.errorJson("NotReadableError", null);
    }
    // From here on the token, not the URI, identifies this writable; several writables on one
    // document each get their own staged copy.
    writables.put(token, new CachedFile(uri, file, file.length()));
    return new JSONObject().put("ok", true).put("token", token).toString();
  }

  /** Writes the base64 bytes at position, or with data null sets the length to size. */
  public final String changeWritable(String token, long position, String base64, Long size)
      throws JSONException {
    // An unknown token, including one already closed or dropped by clear, is reported as
    // InvalidStateError.
    CachedFile writable = writables.get(token);
    if (writable == null) {
      return Responses.errorJson("InvalidStateError", null);
    }
    // The staged file is reopened for each call, so no file handle stays open between the page's
    // writes.
    try (RandomAccessFile file = new RandomAccessFile(writable.file, "rw")) {
      // A non-null size switches this call to truncation: setLength shrinks the file, or extends
      // it with bytes whose content is unspecified.
      if (size != null) {
        file.setLength(size);
      } else {
        // Writing past the current end grows the file. The script advances its own position after
        // each chunk, so its 768 KiB chunks land back to back; 786432 bytes become 1048576 base64
        // characters.
        file.seek(position);
        file.write(Base64.decode(base64, Base64.DEFAULT));
      }
    } catch (IOException | RuntimeException e) {
      // Bad base64 throws IllegalArgumentException and a file failure throws IOException; both
      // surface as InvalidStateError with the exception's message.
      return Responses.errorJson("InvalidStateError", e.getMessage());
    }
    return new JSONObject().put("ok", true).toString();
  }

  /** Ends a writable: on commit the staged copy replaces the document, else it is dropped. */
  public final String closeWritable(String token, boolean commit) throws JSONException {
    // Removing the entry first makes closing one-shot: a repeated close finds no token and reports
    // InvalidStateError.
    CachedFile writable = writables.remove(token);
    if (writable == null) {
      return Responses.errorJson("InvalidStateError", null);
    }
    try {
      if (commit) {
        try (InputStream in = new FileInputStream(writable.file);
            OutputStream out = activity.getContentResolver().openOutputStream(writable.uri, "wt")) {
          in.transferTo(out);
        }
      }
    } catch (IOException | RuntimeException e) {
      // A failed commit still deletes the staged copy in the finally block, so the page cannot
      // retry with the same token.
      return Responses.errorJson("NoModificationAllowedError", e.getMessage());
    } finally {
      // Runs for commit, discard and failure alike.
      writable.file.delete();
    }
    return new JSONObject().put("ok", true).toString();
  }

  /** The child called name of a granted directory, created when create is set. */
  public final String child(String dirUri, String name, String kind, boolean create)
      throws JSONException, IOException {
    // resolveDirectory supplies either a granted directory URI or the finished error JSON, which
    // is returned unchanged.
    Pair<Uri, String> dir = resolveDirectory(dirUri);
    if (dir.getFirst() == null) {
      return dir.getSecond();
    }
    boolean wantDirectory = "directory".equals(kind);
    // Names are matched exactly, and so case-sensitively, against a fresh listing; if a provider
    // lists duplicates, the first match wins.
    for (Pair<Uri, Metadata> entry : listChildren(dir.getFirst())) {
      if (entry.getSecond().name.equals(name)) {
        // An existing entry of the other kind is a TypeMismatchError even with create set; it is
        // never replaced.
        if (entry.getSecond().mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR) != wantDirectory) {
          return Responses.errorJson("TypeMismatchError", null);
        }
        // The handle is built from the listing's metadata, so no further query is made for an
        // existing child.
        return handleOf(entry.getFirst(), entry.getSecond()).put("ok", true).toString();
      }
    }
    if (!create) {
      return Responses.errorJson("NotFoundError", null);
    }
    // A new file's type comes from its extension, e.g. notes.txt gives text/plain. describe reads
    // the name back from the created document, and that name is what the page's path records.
    Uri created = DocumentsContract.createDocument(activity.getContentResolver(), dir.getFirst(),
        wantDirectory ? DocumentsContract.Document.MIME_TYPE_DIR : Responses.mimeTypeOf(name), name);
    // A null URI from createDocument is reported as NoModificationAllowedError; an exception it
    // throws propagates out of this method instead.
    if (created == null) {
      return Responses.errorJson("NoModificationAllowedError", null);
    }
    return describe(created, kind).put("ok", true).toString();
  }

  /** Removes the entry called name; a non-empty directory only when recursive. */
  public final String remove(String dirUri, String name, boolean recursive)
      throws JSONException, IOException {
    Pair<Uri, String> dir = resolveDirectory(dirUri);
    if (dir.getFirst() == null) {
      return dir.getSecond();
    }
    for (Pair<Uri, Metadata> entry : listChildren(dir.getFirst())) {
      if (entry.getSecond().name.equals(name)) {
        // A directory's emptiness is checked with a second listing. With recursive set, or for a
        // file, deleteDocument is called directly.
        if (!recursive && entry.getSecond().mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR)
            && !listChildren(entry.getFirst()).isEmpty()) {
          return Responses.errorJson("InvalidModificationError", null);
        }
        // false from deleteDocument is reported as NoModificationAllowedError; a thrown exception
        // propagates instead.
        if (!DocumentsContract.deleteDocument(activity.getContentResolver(), entry.getFirst())) {
          return Responses.errorJson("NoModificationAllowedError", null);
        }
        return new JSONObject().put("ok", true).toString();
      }
    }
    // Reached when no child carries the exact name.
    return Responses.errorJson("NotFoundError", null);
  }

  /** The handles of a granted directory's children. */
  public final String list(String dirUri) throws JSONException, IOException {
    Pair<Uri, String> dir = resolveDirectory(dirUri);
    if (dir.getFirst() == null) {
      return dir.getSecond();
    }
    // Each entry has describe's kind, name, uri and canWrite fields. The script wraps every entry
    // in a handle whose path extends the directory's path by the entry's name.
    JSONArray entries = new JSONArray();
    for (Pair<Uri, Metadata> entry : listChildren(dir.getFirst())) {
      entries.put(handleOf(entry.getFirst(), entry.getSecond()));
    }
    return new JSONObject().put("ok", true).put("entries", entries).toString();
  }

  /** A listed child's handle, in describe's shape, from the metadata the listing already read. */
  private static JSONObject handleOf(Uri uri, Metadata meta) throws JSONException {
    // Whether the entry is a directory is decided by MIME type, as everywhere else in this class.
    boolean directory = meta.mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR);
    return new JSONObject().put("kind", directory ? "directory" : "file").put("name", meta.name)
        .put("uri", uri.toString()).put("canWrite", canWrite(meta));
  }

  // ── provider helpers ─────────────────────────────────────────────────────────────────────

  public final JSONObject describe(Uri uri, String kind) throws JSONException {
    // Makes a fresh metadata query instead of reusing a listing. Picker results and just-created
    // documents need this, since nothing has read their metadata yet.
    Metadata meta = metadataFor(uri);
    if (meta == null) {
      // Thrown rather than returning null, so pickerResult's catch can report the unreadable pick.
      throw new IllegalStateException("no metadata for " + uri);
    }
    return new JSONObject()
        .put("kind", kind)
        .put("name", meta.name)
        .put("uri", uri.toString())
        .put("canWrite", canWrite(meta));
  }

  /**
   * Resolve a page-supplied URI to a granted directory. Yields the URI and no error, or no URI and
   * the error response to return.
   */
  public final Pair<Uri, String> resolveDirectory(String dirUri) throws JSONException {
    // Three failures are told apart: an unparsable or ungranted URI and unreadable metadata both
    // give NotFoundError, while an existing non-directory gives TypeMismatchError.
    Uri uri = parseAuthorizedUri(dirUri);
    if (uri == null) {
      String error = Responses.errorJson("NotFoundError", null);
      return new Pair<>(null, error);
    }
    Metadata meta = metadataFor(uri);
    if (meta == null) {
      String error = Responses.errorJson("NotFoundError", null);
      return new Pair<>(null, error);
    }
    // The literal is the value of DocumentsContract.Document.MIME_TYPE_DIR.
    if (!meta.mimeType.equals("vnd.android.document/directory")) {
      String error = Responses.errorJson("TypeMismatchError", null);
      return new Pair<>(null, error);
    }
    return new Pair<>(uri, null);
  }

  /** A granted {@code content://} URI parsed from the page's string, or null. */
  public final Uri parseAuthorizedUri(String value) {
    // Parsing is wrapped, so any exception from unusual input just yields null.
    Uri uri;
    try {
      uri = Uri.parse(value);
    } catch (Throwable t) {
      uri = null;
    }
    // Only content URIs are accepted; any other scheme gives null before the grant check runs.
    return uri != null && "content".equals(uri.getScheme()) && isGranted(uri) ? uri : null;
  }

  /**
   * Was this exact URI granted, or does its tree match a granted tree? The page-supplied URI is
   * only compared with recorded grants here, never dereferenced.
   */
  public final boolean isGranted(Uri uri) {
    // File grants match by exact string equality, so the same document spelled differently does
    // not match.
    if (grantedUris.contains(uri.toString())) {
      return true;
    }
    Object treeId;
    try {
      // getTreeDocumentId throws for a URI without a tree segment; that counts as no tree, and the
      // check fails.
      treeId = DocumentsContract.getTreeDocumentId(uri);
    } catch (Throwable t) {
      treeId = null;
    }
    String tree = (String) treeId;
    // A child built by buildDocumentUriUsingTree keeps the tree segment of its grant. A file two
    // levels below primary:Download therefore still yields tree id primary:Download and matches
    // the recorded key.
    return tree != null && grantedDocumentKeys.contains(uri.getAuthority() + "|" + tree);
  }

  /** The children of a tree-scoped directory, as pairs of their document URI and metadata. */
  public final ArrayList<Pair<Uri, Metadata>> listChildren(Uri parent) throws IOException {
    // The children URI uses parent's own document id within parent's tree, so listing works at any
    // depth below the granted root.
    Uri log = DocumentsContract.buildChildDocumentsUriUsingTree(
        parent, android.provider.DocumentsContract.getDocumentId(parent));
    ArrayList<Pair<Uri, Metadata>> children = new ArrayList<>();
    String[] projection = {
        DocumentsContract.Document.COLUMN_DOCUMENT_ID,
        DocumentsContract.Document.COLUMN_DISPLAY_NAME,
        DocumentsContract.Document.COLUMN_MIME_TYPE,
        DocumentsContract.Document.COLUMN_FLAGS,
    };
    try (Cursor cursor = activity.getContentResolver().query(log, projection, null, null, null)) {
      // A null cursor lists as empty rather than failing.
      if (cursor == null) {
        return children;
      }
      while (cursor.moveToNext()) {
        String documentId = cursor.getString(0);
        // Rows without an id or a display name are skipped: without an id no URI can be built, and
        // without a name the name-based lookups cannot find the row.
        if (documentId == null) continue;
        String displayName = cursor.getString(1);
        if (displayName == null) continue;
        String mime = cursor.getString(2) != null ? cursor.getString(2)
            : "application/octet-stream";
        // Missing flags count as 0, which canWrite reads as not writable.
        int flags = cursor.isNull(3) ? 0 : cursor.getInt(3);
        // Size and lastModified are 0 here because the projection leaves them out.
        Metadata meta = new Metadata(displayName, mime, 0, 0, flags);
        // Resolve the child through the tree that named the directory, so the URI handed back is
        // itself a tree-scoped document URI.
        Uri childUri = DocumentsContract.buildDocumentUriUsingTree(parent, documentId);
        children.add(new Pair<>(childUri, meta));
      }
    }
    return children;
  }

  /** Document metadata, falling back to OpenableColumns; null if neither query succeeds. */
  public final Metadata metadataFor(Uri uri) {
    // Any Throwable from a query, such as a SecurityException for a revoked grant, is caught and
    // leads on to the next step.
    Object found;
    try {
      found = queryMetadata(uri);
    } catch (Throwable t) {
      found = null;
    }
    Metadata meta = (Metadata) found;
    // The OpenableColumns query runs only when the document query returned null or threw.
    if (meta == null) {
      Object fallback;
      try {
        fallback = queryOpenableMetadata(uri);
      } catch (Throwable t) {
        fallback = null;
      }
      meta = (Metadata) fallback;
    }
    return meta;
  }

  /** A non-document provider only promises OpenableColumns; used as a fallback only. */
  public final Metadata queryOpenableMetadata(Uri uri) throws IOException {
    try (Cursor cursor = activity.getContentResolver().query(
        uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null,
        null)) {
      // No cursor, or a cursor with no row, means no metadata; metadataFor then tries nothing else
      // and returns null.
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }
      String displayName = cursor.isNull(0) ? "" : cursor.getString(0);
      // The MIME type comes from the resolver rather than the cursor, because OpenableColumns has
      // no type column.
      String reported = activity.getContentResolver().getType(uri);
      if (reported == null) reported = "application/octet-stream";
      long size = cursor.isNull(1) ? 0 : cursor.getLong(1);
      // Flags: FLAG_SUPPORTS_WRITE.
      return new Metadata(displayName, reported, size, 0, 2);
    }
  }

  /**
   * Reads name, type, size, timestamp and flags in one query. It returns null when there is no
   * row, and exceptions propagate to metadataFor.
   */
  public final Metadata queryMetadata(Uri uri) throws IOException {
    String[] projection = {
        DocumentsContract.Document.COLUMN_DISPLAY_NAME,
        DocumentsContract.Document.COLUMN_MIME_TYPE,
        DocumentsContract.Document.COLUMN_SIZE,
        DocumentsContract.Document.COLUMN_LAST_MODIFIED,
        DocumentsContract.Document.COLUMN_FLAGS,
    };
    try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }
      String displayName = cursor.isNull(0) ? null : cursor.getString(0);
      if (displayName == null) {
        // Fall back to the last segment of the URI.
        String segment = uri.getLastPathSegment();
        // For example, a last segment of primary:Download/a.txt gives a.txt; a segment without a
        // slash is used whole.
        displayName = segment != null ? StringsKt.substringAfterLast(segment, '/', segment) : "";
      }
      String mime = cursor.isNull(1) ? "application/octet-stream" : cursor.getString(1);
      long size = cursor.isNull(2) ? 0 : cursor.getLong(2);
      long lastModified = cursor.isNull(3) ? 0 : cursor.getLong(3);
      int flags = cursor.isNull(4) ? 0 : (int) cursor.getLong(4);
      return new Metadata(displayName, mime, size, lastModified, flags);
    }
  }

  /** The long in the given column, or null if the column is missing or null. */
  public static final Long longOrNull(Cursor cursor, int index) {
    // A negative index, which is what getColumnIndex returns for a missing column, yields null
    // without touching the cursor.
    if (index >= 0 && !cursor.isNull(index)) {
      return cursor.getLong(index);
    }
    return null;
  }

  /**
   * A directory counts as writable when children can be created in it, and a file when its content
   * can be written. The script denies readwrite permission to handles for which this is false.
   */
  public static boolean canWrite(Metadata meta) {
    return meta.mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR)
        ? (meta.flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0
        : (meta.flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0;
  }

  // ── The injected side ────────────────────────────────────────────────────────────────────

  /**
   * The page-side polyfill. ES5 syntax apart from the {@code FileSystemWritableFileStream} class
   * body.
   */
  public static final String BRIDGE_SCRIPT =
      "(function() {\n"
          + "  var W = window.DorleTec;\n"
          + "  if (!W || typeof W.__fsPick !== 'function' || window.__appmintFsAccess) return;\n"
          + "  if (window.top !== window) return; // the picker's answer is delivered to the top frame\n"
          + "  if (typeof WritableStream !== 'function' || typeof fetch !== 'function') return;\n"
          + "  window.__appmintFsAccess = true;\n"
          + "\n"
          + "  var MESSAGES = {\n"
          + "    NotFoundError: 'A requested file or directory could not be found at the time an operation was processed.',\n"
          + "    TypeMismatchError: 'The path supplied exists, but was not an entry of requested type.',\n"
          + "    InvalidModificationError: 'The object can not be modified in this way.',\n"
          + "    NoModificationAllowedError: 'An attempt was made to write to a file or directory which could not be modified.',\n"
          + "    NotAllowedError: 'The request is not allowed by the user agent or the platform in the current context.',\n"
          + "    NotReadableError: 'The requested file could not be read.',\n"
          + "    InvalidStateError: 'An operation that depends on state cached in an interface object was made but the state had changed since it was read from disk.',\n"
          + "    SecurityError: 'This page may not use the file system.'\n"
          + "  };\n"
          + "  function domErr(msg, name) {\n"
          + "    try { return new DOMException(msg, name); }\n"
          + "    catch (e) { var x = new Error(msg); x.name = name; return x; }\n"
          + "  }\n"
          + "  function fail(r) {\n"
          + "    var n = r && r.error;\n"
          + "    if (n === 'foreign_origin') n = 'SecurityError';\n"
          + "    if (!MESSAGES[n]) n = n === 'cancelled' ? 'AbortError' : 'UnknownError';\n"
          + "    return domErr((r && r.message) || MESSAGES[n] || 'The file operation failed.', n);\n"
          + "  }\n"
          + "  function def(obj, key, val) {\n"
          + "    try { Object.defineProperty(obj, key, { value: val, configurable: true, writable: true }); }\n"
          + "    catch (e) { try { obj[key] = val; } catch (x) {} }\n"
          + "  }\n"
          + "  function ro(obj, key, val) { Object.defineProperty(obj, key, { value: val, enumerable: true }); }\n"
          + "  function call(fn, args) {\n"
          + "    var r;\n"
          + "    try { r = JSON.parse(W[fn].apply(W, args) || 'null'); }\n"
          + "    catch (e) { r = { ok: false, error: 'UnknownError', message: String(e && e.message || e) }; }\n"
          + "    return r || { ok: false, error: 'UnknownError' };\n"
          + "  }\n"
          + "  function checkName(name) {\n"
          + "    name = String(name);\n"
          + "    if (!name || name === '.' || name === '..' || name.indexOf('/') >= 0 || name.indexOf('\\\\') >= 0)\n"
          + "      throw new TypeError(\"Name is not allowed.\");\n"
          + "    return name;\n"
          + "  }\n"
          + "  function idOf(uri) {\n"
          + "    var a = /^content:\\/\\/([^\\/]+)/.exec(uri), m = /\\/document\\/([^\\/?#]+)/.exec(uri);\n"
          + "    var id = m ? m[1] : uri;\n"
          + "    try { id = decodeURIComponent(id); } catch (e) {}\n"
          + "    return (a ? a[1] : '') + '|' + id;\n"
          + "  }\n"
          + "\n"
          + "  function FileSystemHandle() { throw new TypeError('Illegal constructor'); }\n"
          + "  FileSystemHandle.prototype.isSameEntry = function(other) {\n"
          + "    var self = this;\n"
          + "    return Promise.resolve(!!(other && other.__amFs && other.kind === self.kind && idOf(other.__uri) === idOf(self.__uri)));\n"
          + "  };\n"
          + "  function permissionOf(h, d) {\n"
          + "    var mode = d && d.mode;\n"
          + "    if (mode !== undefined && mode !== 'read' && mode !== 'readwrite')\n"
          + "      return Promise.reject(new TypeError(\"The provided value '\" + mode + \"' is not a valid enum value of type FileSystemPermissionMode.\"));\n"
          + "    return Promise.resolve(mode === 'readwrite' && !h.__writable ? 'denied' : 'granted');\n"
          + "  }\n"
          + "  FileSystemHandle.prototype.queryPermission = function(d) { return permissionOf(this, d); };\n"
          + "  FileSystemHandle.prototype.requestPermission = function(d) { return permissionOf(this, d); };\n"
          + "\n"
          + "  function FileSystemFileHandle() { throw new TypeError('Illegal constructor'); }\n"
          + "  FileSystemFileHandle.prototype = Object.create(FileSystemHandle.prototype);\n"
          + "  FileSystemFileHandle.prototype.constructor = FileSystemFileHandle;\n"
          + "  function FileSystemDirectoryHandle() { throw new TypeError('Illegal constructor'); }\n"
          + "  FileSystemDirectoryHandle.prototype = Object.create(FileSystemHandle.prototype);\n"
          + "  FileSystemDirectoryHandle.prototype.constructor = FileSystemDirectoryHandle;\n"
          + "\n"
          + "  function make(d, root, path) {\n"
          + "    var h = Object.create(d.kind === 'directory' ? FileSystemDirectoryHandle.prototype : FileSystemFileHandle.prototype);\n"
          + "    ro(h, 'kind', d.kind === 'directory' ? 'directory' : 'file');\n"
          + "    ro(h, 'name', String(d.name || ''));\n"
          + "    def(h, '__amFs', true);\n"
          + "    def(h, '__uri', String(d.uri));\n"
          + "    def(h, '__writable', d.canWrite !== false);\n"
          + "    def(h, '__root', root || String(d.uri));\n"
          + "    def(h, '__path', path || []);\n"
          + "    return h;\n"
          + "  }\n"
          + "\n"
          + "  FileSystemFileHandle.prototype.getFile = function() {\n"
          + "    var h = this;\n"
          + "    return new Promise(function(resolve, reject) {\n"
          + "      var r = call('__fsFile', [h.__uri]);\n"
          + "      if (!r.ok) return reject(fail(r));\n"
          + "      fetch(r.url, { cache: 'no-store' }).then(function(res) {\n"
          + "        if (!res.ok) throw domErr(MESSAGES.NotReadableError, 'NotReadableError');\n"
          + "        return res.blob();\n"
          + "      }).then(function(b) {\n"
          + "        resolve(new File([b], r.name || h.name, { type: r.type || '', lastModified: r.lastModified || Date.now() }));\n"
          + "      }, reject);\n"
          + "    });\n"
          + "  };\n"
          + "\n"
          + "  function bytesOf(data) {\n"
          + "    if (typeof data === 'string') return Promise.resolve(new TextEncoder().encode(data));\n"
          + "    if (data instanceof ArrayBuffer) return Promise.resolve(new Uint8Array(data));\n"
          + "    if (ArrayBuffer.isView(data)) return Promise.resolve(new Uint8Array(data.buffer, data.byteOffset, data.byteLength));\n"
          + "    if (typeof Blob === 'function' && data instanceof Blob) return data.arrayBuffer().then(function(b) { return new Uint8Array(b); });\n"
          + "    return Promise.reject(new TypeError('The provided value is not of type (ArrayBuffer or ArrayBufferView or Blob or USVString or WriteParams).'));\n"
          + "  }\n"
          + "  function b64(u8) {\n"
          + "    var s = '';\n"
          + "    for (var i = 0; i < u8.length; i += 0x8000) s += String.fromCharCode.apply(null, u8.subarray(i, i + 0x8000));\n"
          + "    return btoa(s);\n"
          + "  }\n"
          + "  var CHUNK = 768 * 1024;\n"
          + "  class FileSystemWritableFileStream extends WritableStream {\n"
          + "    write(data) {\n"
          + "      var w = this.getWriter();\n"
          + "      var p = w.write(data);\n"
          + "      w.releaseLock();\n"
          + "      return p;\n"
          + "    }\n"
          + "    seek(position) { return this.write({ type: 'seek', position: position }); }\n"
          + "    truncate(size) { return this.write({ type: 'truncate', size: size }); }\n"
          + "  }\n"
          + "  function writable(token) {\n"
          + "    var pos = 0;\n"
          + "    function writeAt(u8) {\n"
          + "      if (!u8.length) {\n"
          + "        var z = call('__fsWritableWrite', [token, pos, '']);\n"
          + "        if (!z.ok) throw fail(z);\n"
          + "        return;\n"
          + "      }\n"
          + "      for (var off = 0; off < u8.length; off += CHUNK) {\n"
          + "        var part = u8.subarray(off, Math.min(u8.length, off + CHUNK));\n"
          + "        var r = call('__fsWritableWrite', [token, pos, b64(part)]);\n"
          + "        if (!r.ok) throw fail(r);\n"
          + "        pos += part.length;\n"
          + "      }\n"
          + "    }\n"
          + "    return new FileSystemWritableFileStream({\n"
          + "      write: function(chunk) {\n"
          + "        var isParams = chunk && typeof chunk === 'object' && !(chunk instanceof ArrayBuffer) &&\n"
          + "          !ArrayBuffer.isView(chunk) && !(typeof Blob === 'function' && chunk instanceof Blob) && 'type' in chunk;\n"
          + "        if (!isParams) return bytesOf(chunk).then(writeAt);\n"
          + "        if (chunk.type === 'seek') {\n"
          + "          if (typeof chunk.position !== 'number' || chunk.position < 0) throw new TypeError('Invalid params passed. seek requires a position argument');\n"
          + "          pos = chunk.position;\n"
          + "          return;\n"
          + "        }\n"
          + "        if (chunk.type === 'truncate') {\n"
          + "          if (typeof chunk.size !== 'number' || chunk.size < 0) throw new TypeError('Invalid params passed. truncate requires a size argument');\n"
          + "          var t = call('__fsWritableTruncate', [token, chunk.size]);\n"
          + "          if (!t.ok) throw fail(t);\n"
          + "          if (pos > chunk.size) pos = chunk.size;\n"
          + "          return;\n"
          + "        }\n"
          + "        if (chunk.type === 'write') {\n"
          + "          if (chunk.data === undefined || chunk.data === null) throw new TypeError('Invalid params passed. write requires a data argument');\n"
          + "          if (typeof chunk.position === 'number') pos = chunk.position;\n"
          + "          return bytesOf(chunk.data).then(writeAt);\n"
          + "        }\n"
          + "        throw new TypeError(\"The provided value '\" + chunk.type + \"' is not a valid enum value of type WriteCommandType.\");\n"
          + "      },\n"
          + "      close: function() {\n"
          + "        var r = call('__fsWritableClose', [token]);\n"
          + "        if (!r.ok) throw fail(r);\n"
          + "      },\n"
          + "      abort: function() { try { W.__fsWritableAbort(token); } catch (e) {} }\n"
          + "    });\n"
          + "  }\n"
          + "  FileSystemFileHandle.prototype.createWritable = function(options) {\n"
          + "    var h = this;\n"
          + "    return new Promise(function(resolve, reject) {\n"
          + "      var keep = !!(options && options.keepExistingData);\n"
          + "      var r = call('__fsWritableOpen', [h.__uri, keep]);\n"
          + "      if (!r.ok) return reject(fail(r));\n"
          + "      resolve(writable(r.token));\n"
          + "    });\n"
          + "  };\n"
          + "\n"
          + "  function child(dir, name, kind, options) {\n"
          + "    return new Promise(function(resolve, reject) {\n"
          + "      name = checkName(name);\n"
          + "      var r = call('__fsChild', [dir.__uri, name, kind, !!(options && options.create)]);\n"
          + "      if (!r.ok) return reject(fail(r));\n"
          + "      resolve(make(r, dir.__root, dir.__path.concat([r.name || name])));\n"
          + "    });\n"
          + "  }\n"
          + "  FileSystemDirectoryHandle.prototype.getFileHandle = function(name, options) {\n"
          + "    var d = this; return Promise.resolve().then(function() { return child(d, name, 'file', options); });\n"
          + "  };\n"
          + "  FileSystemDirectoryHandle.prototype.getDirectoryHandle = function(name, options) {\n"
          + "    var d = this; return Promise.resolve().then(function() { return child(d, name, 'directory', options); });\n"
          + "  };\n"
          + "  FileSystemDirectoryHandle.prototype.removeEntry = function(name, options) {\n"
          + "    var d = this;\n"
          + "    return Promise.resolve().then(function() {\n"
          + "      name = checkName(name);\n"
          + "      var r = call('__fsRemove', [d.__uri, name, !!(options && options.recursive)]);\n"
          + "      if (!r.ok) throw fail(r);\n"
          + "    });\n"
          + "  };\n"
          + "  FileSystemDirectoryHandle.prototype.resolve = function(possibleDescendant) {\n"
          + "    var d = this, p = possibleDescendant;\n"
          + "    if (!p || !p.__amFs || p.__root !== d.__root) return Promise.resolve(null);\n"
          + "    if (p.__path.length < d.__path.length) return Promise.resolve(null);\n"
          + "    for (var i = 0; i < d.__path.length; i++) if (p.__path[i] !== d.__path[i]) return Promise.resolve(null);\n"
          + "    return Promise.resolve(p.__path.slice(d.__path.length));\n"
          + "  };\n"
          + "  function listing(d) {\n"
          + "    var r = call('__fsList', [d.__uri]);\n"
          + "    if (!r.ok) throw fail(r);\n"
          + "    return (r.entries || []).map(function(e) { return make(e, d.__root, d.__path.concat([e.name])); });\n"
          + "  }\n"
          + "  function iterate(d, pick) {\n"
          + "    var list = null, i = 0;\n"
          + "    var it = {\n"
          + "      next: function() {\n"
          + "        try { if (!list) list = listing(d); } catch (e) { return Promise.reject(e); }\n"
          + "        if (i >= list.length) return Promise.resolve({ value: undefined, done: true });\n"
          + "        var h = list[i++];\n"
          + "        return Promise.resolve({ value: pick(h), done: false });\n"
          + "      },\n"
          + "      return: function(v) { i = list ? list.length : 0; list = list || []; return Promise.resolve({ value: v, done: true }); }\n"
          + "    };\n"
          + "    it[Symbol.asyncIterator] = function() { return it; };\n"
          + "    return it;\n"
          + "  }\n"
          + "  FileSystemDirectoryHandle.prototype.entries = function() { return iterate(this, function(h) { return [h.name, h]; }); };\n"
          + "  FileSystemDirectoryHandle.prototype.keys = function() { return iterate(this, function(h) { return h.name; }); };\n"
          + "  FileSystemDirectoryHandle.prototype.values = function() { return iterate(this, function(h) { return h; }); };\n"
          + "  FileSystemDirectoryHandle.prototype[Symbol.asyncIterator] = FileSystemDirectoryHandle.prototype.entries;\n"
          + "\n"
          + "  // `x instanceof FileSystemFileHandle` must hold for these handles AND for the ones\n"
          + "  // WebView makes itself (navigator.storage.getDirectory(), the origin-private file\n"
          + "  // system, stays WebView's own and keeps working). So the native classes are kept,\n"
          + "  // and taught to recognise ours.\n"
          + "  function teach(name, local) {\n"
          + "    var Native = window[name];\n"
          + "    if (typeof Native !== 'function') { def(window, name, local); return; }\n"
          + "    try {\n"
          + "      Object.defineProperty(Native, Symbol.hasInstance, {\n"
          + "        configurable: true,\n"
          + "        value: function(o) {\n"
          + "          if (o && o.__amFs && local.prototype.isPrototypeOf(o)) return true;\n"
          + "          return Function.prototype[Symbol.hasInstance].call(this, o);\n"
          + "        }\n"
          + "      });\n"
          + "    } catch (e) {}\n"
          + "  }\n"
          + "  teach('FileSystemHandle', FileSystemHandle);\n"
          + "  teach('FileSystemFileHandle', FileSystemFileHandle);\n"
          + "  teach('FileSystemDirectoryHandle', FileSystemDirectoryHandle);\n"
          + "  teach('FileSystemWritableFileStream', FileSystemWritableFileStream);\n"
          + "\n"
          + "  var seq = 0, busy = false;\n"
          + "  function acceptList(types) {\n"
          + "    var out = [];\n"
          + "    if (types === undefined) return out;\n"
          + "    if (!Array.isArray(types)) throw new TypeError(\"Failed to read the 'types' property: The provided value cannot be converted to a sequence.\");\n"
          + "    types.forEach(function(t) {\n"
          + "      var acc = t && t.accept;\n"
          + "      if (!acc || typeof acc !== 'object') throw new TypeError(\"Failed to read the 'accept' property: required member accept is undefined.\");\n"
          + "      Object.keys(acc).forEach(function(mime) {\n"
          + "        if (!/^[A-Za-z0-9!#&^_.+-]+\\/[A-Za-z0-9!#&^_.+*-]+$/.test(mime)) throw new TypeError(\"Invalid type: \" + mime);\n"
          + "        var exts = acc[mime];\n"
          + "        exts = exts === undefined ? [] : (Array.isArray(exts) ? exts : [exts]);\n"
          + "        exts.forEach(function(x) {\n"
          + "          if (typeof x !== 'string' || !/^\\.[A-Za-z0-9+._-]{1,16}$/.test(x)) throw new TypeError(\"Extension '\" + x + \"' must start with '.' and contain only valid characters.\");\n"
          + "        });\n"
          + "        out.push({ mime: mime, extensions: exts });\n"
          + "      });\n"
          + "    });\n"
          + "    return out;\n"
          + "  }\n"
          + "  function pick(kind, options) {\n"
          + "    return new Promise(function(resolve, reject) {\n"
          + "      var o = options || {};\n"
          + "      var ua = navigator.userActivation;\n"
          + "      if (ua && !ua.isActive) return reject(domErr('Must be handling a user gesture to show a file picker.', 'SecurityError'));\n"
          + "      if (busy) return reject(domErr('File picker already active.', 'NotAllowedError'));\n"
          + "      if (o.mode !== undefined && o.mode !== 'read' && o.mode !== 'readwrite')\n"
          + "        return reject(new TypeError(\"The provided value '\" + o.mode + \"' is not a valid enum value of type FileSystemPermissionMode.\"));\n"
          + "      var spec = { multiple: !!o.multiple, excludeAcceptAllOption: !!o.excludeAcceptAllOption };\n"
          + "      try { spec.types = kind === 'directory' ? [] : acceptList(o.types); } catch (e) { return reject(e); }\n"
          + "      if (o.suggestedName !== undefined && o.suggestedName !== null) spec.suggestedName = String(o.suggestedName);\n"
          + "      if (o.startIn && o.startIn.__amFs) spec.startIn = o.startIn.__uri;\n"
          + "      else if (typeof o.startIn === 'string') spec.startIn = o.startIn;\n"
          + "      var id = 'am-fs-' + (++seq) + '-' + Date.now().toString(36);\n"
          + "      busy = true;\n"
          + "      function on(e) {\n"
          + "        var d = e && e.detail;\n"
          + "        if (!d || d.requestId !== id) return;\n"
          + "        window.removeEventListener('appmint:fs', on);\n"
          + "        busy = false;\n"
          + "        if (d.error) return reject(d.error === 'cancelled' ? domErr('The user aborted a request.', 'AbortError') : fail(d));\n"
          + "        var hs = (d.handles || []).map(function(x) { return make(x, null, []); });\n"
          + "        if (!hs.length) return reject(domErr('The user aborted a request.', 'AbortError'));\n"
          + "        resolve(kind === 'open' ? hs : hs[0]);\n"
          + "      }\n"
          + "      window.addEventListener('appmint:fs', on);\n"
          + "      var r = call('__fsPick', [id, kind, JSON.stringify(spec)]);\n"
          + "      if (!r.ok) { window.removeEventListener('appmint:fs', on); busy = false; reject(fail(r)); }\n"
          + "    });\n"
          + "  }\n"
          + "  function publish(name, fn) { fn.__amFs = true; def(window, name, fn); }\n"
          + "  publish('showOpenFilePicker', function showOpenFilePicker(options) { return pick('open', options); });\n"
          + "  publish('showSaveFilePicker', function showSaveFilePicker(options) { return pick('save', options); });\n"
          + "  publish('showDirectoryPicker', function showDirectoryPicker(options) { return pick('directory', options); });\n"
          + "})();";

  // ── Android response helpers ─────────────────────────────────────────────────────────────

  public static final class Responses {
    /**
     * Every failure reply has ok set to false and an error name that the script looks up in its
     * message table. message is left out when null, and the script then uses its own text.
     */
    public static String errorJson(String error, String message) throws JSONException {
      JSONObject object = new JSONObject().put("ok", false).put("error", error);
      if (message != null) {
        object.put("message", message);
      }
      return object.toString();
    }

    public static String bridgeScript() {
      return BRIDGE_SCRIPT;
    }

    public static String mimeTypeOf(String name) {
      // Takes the text after the last dot, lowercased; a name without a dot yields an empty
      // extension.
      String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
      // Names without a dot, such as README, and names ending in a dot give
      // application/octet-stream.
      if (extension.isEmpty() || extension.equals(name.toLowerCase(Locale.ROOT))) {
        return "application/octet-stream";
      }
      // An extension that MimeTypeMap does not know also falls back to application/octet-stream;
      // a.TXT gives text/plain.
      String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      return mime != null ? mime : "application/octet-stream";
    }
  }

}
