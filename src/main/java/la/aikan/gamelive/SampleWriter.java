package la.aikan.gamelive;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Keeps copies of encoded samples that arrive before the muxer has started, and writes them to it,
 * in the order they came, once it has.
 */
class SampleWriter
{
    private final MediaMuxer muxer;
    /**
     * Each entry is {Integer track, ByteBuffer copy, BufferInfo}; the casts in writePendingSamples
     * rely on this order.
     */
    private final ArrayList<Object[]> pending = new ArrayList<Object[]>();

    SampleWriter(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    /**
     * Copies the buffer between its position and limit, since the codec reuses it once released;
     * the sample is written count times.
     */
    void addPendingSample(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info, int count) {
        ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
        // Moves the caller's buffer position to its limit.
        copy.put(buffer);
        copy.flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        // The copy starts at 0: a 2-byte sample at offset 5 is stored as offset 0, size 2.
        copyInfo.set(0, copy.limit(), info.presentationTimeUs, info.flags);
        // A count above 1 queues the same copy and info several times.
        for (int i = 0; i < count; i++)
            pending.add(new Object[] { trackIndex, copy, copyInfo });
    }

    boolean hasPendingSamples() {
        return !pending.isEmpty();
    }

    void writePendingSamples() {
        for (Object[] sample : pending) {
            // duplicate gives each write its own position, so a copy queued twice is written in
            // full both times.
            ByteBuffer buffer = ((ByteBuffer) sample[1]).duplicate();
            muxer.writeSampleData((Integer) sample[0], buffer, (MediaCodec.BufferInfo) sample[2]);
        }
        // Cleared only after every write; if a write throws, every sample stays queued, written
        // ones too.
        pending.clear();
    }
}
