/*
 * Lists the three user roles that UserInfo maps its stored type strings to.
 */
package drive.pi.videochat.model;

public enum UserType {
    ADMIN, CLIENT, LAWYER;
}
