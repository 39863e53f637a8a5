// Stand-in server (a replacement for the real server, for runs and tests).
// This file: the files that messages carry and users upload (ContactsApi), kept by key in memory and
// fetched over HTTP at /file/<key>.
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class FileStore {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    static FileStore register(StandInServer server) {
        FileStore store = new FileStore();
        server.registerHttp("/file/", store::serve);
        return store;
    }

    /** Keeps the bytes; their key. */
    String put(byte[] bytes) {
        String key = UUID.randomUUID().toString();
        files.put(key, bytes);
        return key;
    }

    byte[] get(String key) {
        return files.get(key);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] bytes = files.get(ex.getRequestURI().getPath().substring("/file/".length()));
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
