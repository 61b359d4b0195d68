/*
 * String keys shared across the video chat code: the signed-in user's preference file and its
 * keys, the role names the server uses, intent extra names, and the name and mail texts of the
 * appointment report.
 */
package drive.pi.videochat.util;

public class VideoConstants {

    // Shared preferences of the signed-in user
    public static final String CUSTSHAREDPREF = "VideoChatUserPref";
    /**
     * Keys inside the CUSTSHAREDPREF preference file; CUSTTYPE holds one of the role names below.
     */
    public static final String CUSTID = "id";
    public static final String CUSTFIRSTNAME = "firstName";
    public static final String CUSTLASTNAME = "lastName";
    public static final String CUSTEMAIL = "email";
    public static final String CUSTPHONE = "phoneNumber";
    public static final String CUSTTYPE = "role";

    // Roles as the server names them
    public static final String ADMIN = "admin";
    public static final String LAWYER = "lawyer";
    public static final String CUSTOMER = "customer";

    // Intent extras
    public static final String ISLAWYER = "isLawyer";
    public static final String CUSTOMEROBJ = "customerObj";
    public static final String APPOINTMENTOBJ = "appointmentObj";
    public static final String WEBURLEXTRA = "webUrl";
    /**
     * VideoActivity reads SESSIONID, APIKEY and TOKENID to join the session, and reads
     * APPOINTMENTID and APPOINTMENTNAME for the appointment it shows.
     */
    public static final String SESSIONID = "sessionId";
    public static final String APIKEY = "apiKey";
    public static final String TOKENID = "tokenId";
    public static final String APPOINTMENTID = "appointmentId";
    public static final String APPOINTMENTNAME = "appointmentName";

    // Appointment report
    public static final String LOCALREPORTFOLDER = "/VideoReports/";
    /**
     * The report file, stored under LOCALREPORTFOLDER.
     */
    public static final String REPORTFILENAME = "AppointmentReport.csv";
    /**
     * Ends in a space so that a name can be appended directly to the subject.
     */
    public static final String VIDEOREPORTSUBJECT = "Video consultation report ";
    /**
     * Ends in a space so that the sender's name can follow directly.
     */
    public static final String VIDEOREPORTBODY = "Please find attached the video consultation report from ";
}
