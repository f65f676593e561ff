/*
 * Answers the Drive v3 HTTP API for tests as a MockHttpTransport: every request the Drive client
 * builds is answered by answer, using the in-memory files and contents maps. Writes are two-step
 * resumable uploads. The first request records the file under an upload id and returns a Location.
 * The follow-up request with that upload_id then stores its body as the content. Tests read files
 * and contents directly and set failing to make matching requests get a 500.
 */
package jp.jalretra.muvluva;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.Json;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double for Drive's server only: keeps the app folder's files in memory and answers list,
 * create and update (resumable uploads) and download.
 */
class FakeDriveServer extends MockHttpTransport {
    /**
     * Keyed by id in insertion order, so listings return files in the order they were first put.
     */
    final Map<String, File> files = new LinkedHashMap<>();
    final Map<String, String> contents = new HashMap<>();
    /** Requests whose "METHOD path" matches this regex get a 500. */
    String failing = "";
    private final Map<String, File> uploads = new HashMap<>();
    /**
     * Each put takes the next millisecond, so a later put always has a later modified time.
     */
    private long clock = 1_700_000_000_000L;

    Drive client() {
        // No request initializer is given, so requests carry no credentials unless the client adds
        // them.
        return new Drive.Builder(this, GsonFactory.getDefaultInstance(), null).setApplicationName("test").build();
    }

    void put(File file, String content) {
        // Replaces any entry with the same id and restamps its modified time; both creates and
        // updates pass through here.
        files.put(file.getId(), file.setModifiedTime(new DateTime(clock++)));
        contents.put(file.getId(), content);
    }

    @Override
    public LowLevelHttpRequest buildRequest(String method, String url) {
        return new MockLowLevelHttpRequest(url) {
            @Override
            public LowLevelHttpResponse execute() throws IOException {
                return answer(method, new GenericUrl(url), getContentAsString());
            }
        };
    }

    private LowLevelHttpResponse answer(String method, GenericUrl url, String body) throws IOException {
        MockLowLevelHttpResponse response = new MockLowLevelHttpResponse().setContentType(Json.MEDIA_TYPE);
        String path = url.getRawPath();
        // The last path segment is taken as the file id; for a listing it is just "files" and goes
        // unused.
        String id = path.substring(path.lastIndexOf('/') + 1);
        // This check comes before every other case, so any kind of request can be failed. The
        // default "" matches nothing, because method plus space plus path is never empty.
        if ((method + " " + path).matches(failing)) {
            return response.setStatusCode(500);
        }
        // Second upload step: the pending file is taken out of uploads and stored with the request
        // body as its content.
        if (url.get("upload_id") != null) {
            File file = uploads.remove(url.getFirst("upload_id"));
            put(file, body);
            return response.setContent(GsonFactory.getDefaultInstance().toString(file));
        }
        // First upload step: a known id is an update that keeps the stored metadata. An unknown id
        // is a create whose metadata comes from the body, and its parents must be exactly
        // [appDataFolder], or the answer is 400.
        if ("resumable".equals(url.getFirst("uploadType"))) {
            File file = files.get(id);
            if (file == null) {
                file = GsonFactory.getDefaultInstance().fromString(body, File.class).setId("file" + files.size());
                if (!List.of("appDataFolder").equals(file.getParents())) {
                    return response.setStatusCode(400);
                }
            }
            uploads.put(file.getId(), file);
            return response.addHeader("Location", "https://upload.test/?upload_id=" + file.getId());
        }
        // A download returns the stored content for the id in the path.
        if ("media".equals(url.getFirst("alt"))) {
            return response.setContent(contents.get(id));
        }
        // A listing: spaces=appDataFolder, q=name = '<name with \ and ' escaped>'
        String query = (String) url.getFirst("q");
        // Cuts off the leading name = ' and the closing quote, then replaces each backslash plus
        // character with that character; for example, Tom\'s \\save becomes Tom's \save.
        String name = query.substring("name = '".length(), query.length() - 1).replaceAll("\\\\(.)", "$1");
        List<File> named = new ArrayList<>();
        for (File file : files.values()) {
            // A file counts only when the request asked for the appDataFolder space.
            if (file.getName().equals(name) && "appDataFolder".equals(url.getFirst("spaces"))) {
                named.add(file);
            }
        }
        return response.setContent(GsonFactory.getDefaultInstance().toString(new FileList().setFiles(named)));
    }
}
