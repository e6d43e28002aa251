package la.aikan.gamelive;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Callback for the audio encoder: feeds mic samples in and writes encoded AAC to the muxer's audio
 * track.
 */
public class CodecCallback extends MediaCodec.Callback
{
    private int trackIndex = -1;
    final ScreenRecorder recorder;
    private long lastPts = 0;

    public CodecCallback(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e)
    {
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index)
    {
        // Reads one mic buffer on each input slot; blocks the callback thread until that many
        // bytes are read.
        byte[] buffer = new byte[recorder.audioBufferSize];
        recorder.audioRecord.read(buffer, 0, recorder.audioBufferSize);
        ByteBuffer inputBuffer = codec.getInputBuffer(index);
        inputBuffer.clear();
        inputBuffer.put(buffer);
        // Timestamps in microseconds from the monotonic clock.
        long pts = System.nanoTime() / 1000;
        codec.queueInputBuffer(index, 0, buffer.length, pts, 0);
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info)
    {
        ByteBuffer buffer = codec.getOutputBuffer(index);
        // Codec config buffers are skipped because addTrack already took them through the format.
        if (recorder.muxerStarted && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            if (recorder.paused) {
                Logger.debug("PhoneVideoRecorder", "Record audio pause!");
            } else {
                // Only writes while firstFrameTime is 0, and once the first video key frame has set
                // pauseStart, the recording's start.
                boolean isFirstTime = recorder.firstFrameTime == 0;
                if (isFirstTime && recorder.pauseStart != 0) {
                    info.presentationTimeUs = System.nanoTime() / 1000;
                    // Paused time is subtracted so the timeline has no gap.
                    info.presentationTimeUs -= (recorder.pauseStart + recorder.pausedDuration);
                    // Samples not later than the last written one are dropped, keeping timestamps
                    // strictly increasing for the muxer.
                    if (info.presentationTimeUs > lastPts)
                    {
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        recorder.muxer.writeSampleData(trackIndex, buffer, info);
                        lastPts = info.presentationTimeUs;
                    }
                }
            }
        }
        // Always released, whether written or dropped, so the encoder does not run out of buffers.
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format)
    {
        // The track is added once; the muxer is started only when a start was already requested.
        if (!recorder.audioTrackAdded) {
            trackIndex = recorder.muxer.addTrack(format);
            recorder.audioTrackAdded = true;
            if (recorder.startRequested) {
                recorder.muxerStarted = true;
                recorder.muxer.start();
            }
        }
    }

}
