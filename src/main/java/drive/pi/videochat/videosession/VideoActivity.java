package drive.pi.videochat.videosession;

import android.app.Activity;

// Placeholder so the module compiles; the video session helper replaces it
public class VideoActivity extends Activity {}
