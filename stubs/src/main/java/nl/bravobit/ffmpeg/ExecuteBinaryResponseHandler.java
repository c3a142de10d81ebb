// Stand-in for bravobit FFmpeg-Android's ExecuteBinaryResponseHandler: callbacks for one ffmpeg
// run, all empty by default and all called on the main thread.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg output (lines end at '\n' or '\r'). */
    public void onProgress(String message) {
    }

    /** Exit code 0; message is the whole output, one line per '\n'. */
    public void onSuccess(String message) {
    }

    /** Non-zero exit code or the binary could not be run; message is the whole output. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
