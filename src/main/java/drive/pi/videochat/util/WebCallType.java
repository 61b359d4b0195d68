/*
 * The HTTP methods a web call can use.
 */
package drive.pi.videochat.util;

public enum WebCallType {
    POST, GET, DELETE
}
