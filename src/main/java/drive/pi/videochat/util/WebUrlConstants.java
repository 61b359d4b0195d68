package drive.pi.videochat.util;

public class WebUrlConstants {

    // The firm's server; the system property drive.server.url points the app at another one
    public static final String SERVER_URL = System.getProperty("drive.server.url", "https://203.0.113.10:8082");

    // The server's answer when a call succeeded
    public static final String VALID_RESPONSE = "success";
}
