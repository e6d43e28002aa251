/*
 * Receives encoded video buffers from an asynchronous MediaCodec and writes them to the recorder's
 * shared muxer. Timestamps are rebuilt from the wall clock minus any time spent paused. When the
 * codec reports its output format, this adds the video track and starts the muxer if audio is off
 * or the audio track is already in. Samples queued before the start are flushed first. During a
 * pause it records how far recording had run, and on resume it drops frames until a key frame,
 * then adds the gap to pausedDuration.
 */
package la.aikan.gamelive;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class VideoEncoderCallback extends MediaCodec.Callback {

    final ScreenRecorder recorder;
    // 当一个track以codec的形式加入muxer, 就可以拿到一个对应的track index
    // 后续会有一段时间调用muxer.writeSampleData(track index, buffer, info)来构成输出视频数据
    private int trackIndex = -1;
    // 最近一次的写入Sample的时间戳
    private long lastPresentationTimeUs = 0;

    /**
     * Holds samples produced before the muxer starts and writes them once it has started.
     */
    private SampleWriter sampleWriter;

    public VideoEncoderCallback(ScreenRecorder recorder) {
        this.recorder = recorder;
        // The writer is bound to recorder.muxer here, so the muxer must exist before this callback
        // is constructed.
        sampleWriter = new SampleWriter(recorder.muxer);
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        // do nothing
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        ByteBuffer output = codec.getOutputBuffer(index);

        if (recorder.muxerStarted) {
            if (sampleWriter.hasPendingSamples()) {
                sampleWriter.writePendingSamples();
            }

            // Codec-config buffers are never written as samples; the muxer takes codec setup data
            // from the track format added in onOutputFormatChanged.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                if (!recorder.paused) {
                    boolean write = true;

                    // A non-zero firstFrameTime means a pause has ended. For example, with base
                    // pauseStart 1,000,000 µs and a pause seen at 3,000,000 µs (firstFrameTime
                    // 2,000,000), a key frame at 5,000,000 µs adds 5,000,000 − 1,000,000 −
                    // 2,000,000 = 2,000,000 to pausedDuration. That frame then gets pts 2,000,000,
                    // so the timeline resumes where it stopped.
                    if (recorder.firstFrameTime != 0) {
                        // 暂停后只从关键帧恢复写入
                        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                            recorder.pausedDuration += System.nanoTime() / 1000 - recorder.pauseStart - recorder.firstFrameTime;
                            recorder.firstFrameTime = 0;
                        } else {
                            write = false;
                        }
                    }

                    // pauseStart is the recording's time base. It is fixed at the first key frame,
                    // and earlier frames are dropped so the written track begins on a key frame.
                    if (recorder.pauseStart == 0) {
                        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                            recorder.pauseStart = System.nanoTime() / 1000;
                        } else {
                            write = false;
                        }
                    }

                    if (write) {
                        // Wall-clock microseconds since the base, minus total paused time. It
                        // replaces the codec's own presentationTimeUs.
                        long encodedPts = System.nanoTime() / 1000 - recorder.pauseStart - recorder.pausedDuration;
                        // 避免某些问题引起的 时间戳不是单调递增，丢弃这些不符合标准的数据
                        if (lastPresentationTimeUs < encodedPts) {
                            info.presentationTimeUs = encodedPts;
                            // Narrows the buffer to this sample's bytes so the muxer reads exactly
                            // info.size bytes from info.offset.
                            output.position(info.offset);
                            output.limit(info.offset + info.size);
                            recorder.muxer.writeSampleData(trackIndex, output, info);
                            lastPresentationTimeUs = encodedPts;
                            recorder.sendRecordTime(lastPresentationTimeUs);
                            Logger.info("PhoneVideoRecorder", "Record video time is: " + encodedPts);
                        }
                    }
                } else {
                    // pause indicator
                    if (recorder.firstFrameTime == 0) {
                        // Stores the elapsed time when the pause is first seen. Later paused
                        // buffers leave it unchanged and are released unwritten.
                        recorder.firstFrameTime = System.nanoTime() / 1000 - recorder.pauseStart;
                    }
                }
            }
        } else {
            // muxer尚未启动
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && recorder.pauseStart == 0) {
                // Only the first non-config buffer before the start passes the pauseStart check.
                // It fixes the time base, so its pts is close to 0 when nothing was paused yet;
                // later pre-start buffers are released unwritten.
                recorder.pauseStart = System.nanoTime() / 1000;

                long encodedPts = System.nanoTime() / 1000 - recorder.pauseStart - recorder.pausedDuration;
                // Uses <= here, unlike the < above, so this first sample can pass at pts 0 while
                // lastPresentationTimeUs is still 0.
                if (lastPresentationTimeUs <= encodedPts) {
                    info.presentationTimeUs = encodedPts;
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    sampleWriter.addPendingSample(
                            trackIndex, output, info, 1);
                    lastPresentationTimeUs = encodedPts;
                    recorder.sendRecordTime(lastPresentationTimeUs);
                    Logger.info("PhoneVideoRecorder", "Record video time is: " + encodedPts);
                }
            }
        }

        // Every buffer, written or dropped, is returned to the codec. Without this the encoder
        // would stall once it ran out of output buffers.
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        // do nothing
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        // 视频track只添加一次
        if (!recorder.startRequested) {
            // startRequested ensures the track is added only once even if the format is reported
            // again. The index returned here is used for every later write.
            trackIndex = recorder.muxer.addTrack(format);
            recorder.startRequested = true;

            // With audio on, the muxer starts here only if the audio track was already added.
            // Otherwise muxerStarted stays false and buffers keep taking the pre-start path.
            if (recorder.recordAudio) {
                if (recorder.audioTrackAdded) {
                    recorder.muxerStarted = true;
                    recorder.muxer.start();
                }
            } else {
                recorder.muxerStarted = true;
                recorder.muxer.start();
            }
        }
    }
}
