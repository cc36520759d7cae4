// Stand-in for the game's central control (push "task") backend: an HTTP server on this machine that
// keeps every task posted to it. Point the app at it with the setting gpc.task.url.
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushBackend {
    private final HttpServer server;
    private final List<JSONObject> tasks = new ArrayList<>();

    public PushBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/task", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                JSONObject task = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                synchronized (tasks) {
                    tasks.add(task);
                    tasks.notifyAll();
                }
                exchange.sendResponseHeaders(200, -1);
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/task";
    }

    /** The tasks received so far, waiting up to the given time for at least {@code count}. */
    public List<JSONObject> awaitTasks(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (tasks) {
            while (tasks.size() < count && System.currentTimeMillis() < end) {
                tasks.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(tasks);
        }
    }

    /** The tasks received so far. */
    public List<JSONObject> tasks() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
