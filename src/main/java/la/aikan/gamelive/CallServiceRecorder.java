package la.aikan.gamelive;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * Recorder that does no encoding itself; every action is sent as an execCommand bundle to the
 * service through the connector.
 */
public class CallServiceRecorder implements RecordingController
{
    Context context = null;
    private String filePath;
    private int dpi = 1;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private boolean landscape = false;
    private boolean recordAudio = false;
    private GameLiveServiceConnector client = null;
    private long recordTime = -1;

    public CallServiceRecorder(Context context, GameLiveServiceConnector client)
    {
        this.context = context;
        this.client = client;
    }

    @Override
    public void resume()
    {
        Bundle bundle = new Bundle();
        bundle.putString("execCommand", "ResumeMediaCapture");
        client.sendCommand(bundle);
        Logger.debug("VideoCallServiceRecorder", "Call service resume record!");
    }

    @Override
    public void setRecordTime(long recordTime)
    {
        // Duration is whatever the caller last set; -1 until then.
        this.recordTime = recordTime;
    }

    @Override
    public void prepare(String path, int width, int height, int dpi, boolean landscape, boolean recordAudio)
    {
        this.dpi = dpi;
        this.filePath = path;
        this.landscape = landscape;
        this.recordAudio = recordAudio;

        // In landscape the height and width are passed swapped to pickResolution and the result
        // swapped back, so videoWidth ends up the longer side.
        if (!this.landscape) {
            int[] wh = CommonUtils.pickResolution(width, height);
            videoWidth = wh[0];
            videoHeight = wh[1];
        } else {
            int[] wh = CommonUtils.pickResolution(height, width);
            videoWidth = wh[1];
            videoHeight = wh[0];
        }

        Bundle bundle = new Bundle();
        bundle.putString("execCommand", "StartMediaCapture");
        bundle.putInt("videowidth", videoWidth);
        bundle.putInt("videoheight", videoHeight);
        bundle.putInt("videofps", CommonUtils.getFrameRate());
        bundle.putInt("videobitrate", CommonUtils.getBitrate());
        bundle.putInt("videodpi", this.dpi);
        bundle.putString("filename", this.filePath);
        bundle.putBoolean("isrecordaudio", this.recordAudio);

        client.sendCommand(bundle);
        Logger.debug("VideoCallServiceRecorder", "Call service start record,file:" + this.filePath
                + "width:" + videoWidth
                + "height:" + videoHeight
                + "dpi:" + this.dpi
                + "fps:" + CommonUtils.getFrameRate()
                + "bitrate:" + CommonUtils.getBitrate());
    }

    @Override
    public void stop()
    {
        Bundle bundle = new Bundle();
        bundle.putString("execCommand", "StopMediaCapture");
        client.sendCommand(bundle);
        Logger.debug("VideoCallServiceRecorder", "Call service stop record,file:" + this.filePath);
    }

    @Override
    public String stopAndGetPath()
    {
        // Copied before clearing so the caller still gets the path of the finished file.
        String filePath = this.filePath;

        stop();

        this.filePath = "";
        return filePath;
    }

    @Override
    public void cancel()
    {
        String filePath = this.filePath;

        Bundle bundle = new Bundle();
        bundle.putString("execCommand", "CancelMediaCapture");
        client.sendCommand(bundle);
        Logger.debug("VideoCallServiceRecorder", "Call service cancel record,file:" + this.filePath);

        // Cleared before the delete below, which uses the saved copy of the path.
        this.filePath = "";
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Tells the service to pause; the output file is kept.
     */
    @Override
    public void pause()
    {
        Bundle bundle = new Bundle();
        bundle.putString("execCommand", "PauseMediaCapture");
        client.sendCommand(bundle);
        Logger.debug("VideoCallServiceRecorder", "Call service pause record!");
    }

    @Override
    public long getDuration()
    {
        return recordTime;
    }
}
