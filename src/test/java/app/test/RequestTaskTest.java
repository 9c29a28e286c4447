/*
 * Runs RequestTask against a local HTTP server to check which callback each kind of reply reaches
 * and with which message. Each path registered in startServer answers with a fixed status and
 * body. request resets the captured fields, starts the task and blocks until onError or onSuccess
 * sets done. onResponse only keeps the body.
 */
package app.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.sellingteams.dns.security.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.net.ssl.RequestTask;
import app.report.HttpMethod;
import okhttp3.RequestBody;

public class RequestTaskTest extends AppTestSupport {

    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private String response, error;
    private int code;
    private boolean done;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        reply("/500", 500, "{\"error\":\"boom\"}");
        reply("/empty", 200, "");
        reply("/401", 401, "{\"user_info\":{\"auth\":0}}");
        server.start();
    }

    private void reply(String path, int status, String body) {
        server.createContext(path, ex -> {
            // A length of -1 tells HttpServer there is no body. Otherwise the char count equals
            // the byte count because every body here is ASCII.
            ex.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
            ex.getResponseBody().write(body.getBytes(StandardCharsets.US_ASCII));
            ex.close();
        });
    }

    private void request(String path) {
        // code is not reset here, so each check of it must follow a request that reached onError.
        response = error = null;
        done = false;
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        new RequestTask(app, HttpMethod.GET, url, null, new RequestTask.Callback() {
            public void onResponse(String body) { response = body; }
            public void onError(String message, int status) { error = message; code = status; done = true; }
            public void onSuccess() { done = true; }
            public RequestBody getRequestBody() { return null; }
            public HashMap<String, String> getHeaders() { return null; }
            public void onStart() { }
        }).execute();
        waitFor(() -> done);
    }

    @Test
    public void unauthorizedWithBodyIsAResponseServerErrorEmptyBodyAndNoNetworkGiveTheirMessages() {
        request("/401");
        // A 401 that carries a body goes to onResponse and not to onError.
        assertNull(error);
        assertEquals("{\"user_info\":{\"auth\":0}}", response);

        request("/500");
        assertEquals(app.getString(R.string.str_error_internal_server_error), error);
        assertEquals(500, code);

        request("/empty");
        assertEquals(app.getString(R.string.str_error_unknown), error);

        // With no active network and the server stopped, the task must report missing connectivity
        // rather than a server error.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        server.stop(0);
        request("/500");
        assertEquals(app.getString(R.string.str_error_no_internet_connection), error);
    }
}
