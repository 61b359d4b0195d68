/*
 * Runs WebCallHandler and then FileDownloadHandler against a loopback server whose 200 response is
 * cut short, and checks what each handler reports. Each call gets its own one-request server from
 * cutShort(), and both calls share one response handler that appends to a list. The test waits for
 * the list to grow before starting the next call, so each entry's position matches the call that
 * made it.
 */
package drive.pi.videochat.webservice;

import static org.junit.Assert.assertEquals;

import drive.pi.videochat.VideoTestSupport;
import drive.pi.videochat.baseinterface.IWebCallResponseHandler;
import drive.pi.videochat.util.WebCallType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A connection that drops in the middle of a 200 answer is a failed call, for the web calls and the report download. */
@RunWith(RobolectricTestRunner.class)
public class WebCallHandlerTest {

    @Test
    public void answerCutShortIsAFailure() throws Exception {
        List<String> answers = new ArrayList<>();
        // A success would be recorded with its body after "success: ", so the final comparison
        // also fails on a partial body taken as success.
        IWebCallResponseHandler handler = new IWebCallResponseHandler() {
            public void onSuccess(String response) {
                answers.add("success: " + response);
            }

            public void onFailure() {
                answers.add("failure");
            }
        };
        // GET with a null body; the server still reads a body of whatever Content-Length the
        // client sends.
        WebCallHandler call = new WebCallHandler(cutShort(), null, RuntimeEnvironment.getApplication(), false, WebCallType.GET);
        call.setResponseHandler(handler);
        call.execute();
        // Waiting here keeps the two calls apart, so the second entry can only come from the
        // download.
        VideoTestSupport.await(() -> answers.size() == 1);
        // The "{}" body makes the server drain a Content-Length body before answering.
        FileDownloadHandler download = new FileDownloadHandler(cutShort(), "{}", RuntimeEnvironment.getApplication(), false, WebCallType.GET);
        download.setResponseHandler(handler);
        download.execute();
        VideoTestSupport.await(() -> answers.size() == 2);
        assertEquals(Arrays.asList("failure", "failure"), answers);
    }

    /** A server for one request: it answers 200 with the first line of a longer chunk, then closes. */
    private static String cutShort() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 1 matches the single request
        // served.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes both the client socket and the listening socket once the
            // partial answer is written, ending the response before the chunk is complete.
            try (ServerSocket closing = server; Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int length = 0;
                // Header lines are read until the blank line that ends them; 15 is the length of
                // "content-length:".
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                // Reading the body first means the socket is not closed with unread input, which
                // on TCP sends a reset instead of an orderly close.
                in.readFully(new byte[length]);
                OutputStream out = socket.getOutputStream();
                // The chunk size "100" is hexadecimal, 256 bytes, but only the 8 bytes of
                // "success\n" follow.
                out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nsuccess\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // The error is thrown on the server thread, not the test thread.
                throw new AssertionError(e);
            }
        }).start();
        // The /api/login path is not checked by this server; any path gets the same answer.
        return "http://127.0.0.1:" + server.getLocalPort() + "/api/login";
    }
}
