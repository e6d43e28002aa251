package la.aikan.standin;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * STAND-IN for the host's screen capture, which Robolectric does not have: the system's
 * MediaProjectionManager hands out a projection once the user consented (RESULT_OK), and
 * {@link #showFrames} plays the screen and the encoder hardware, which Robolectric's MediaCodec
 * does not run for a surface input.
 */
@Implements(MediaProjectionManager.class)
public class StandInScreen {

	@Implementation
	protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
		if (resultCode != android.app.Activity.RESULT_OK || resultData == null)
			return null;
		IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
				new Class<?>[] { IMediaProjection.class }, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
						return true;
					if (type == int.class)
						return 0;
					if (type == IBinder.class)
						return new Binder();
					return null;
				});
		Context context = RuntimeEnvironment.getApplication();
		MediaProjection projection = new MediaProjection(context, impl);
		// A target SDK 22 app is not asked for a callback before capture; this host always asks.
		projection.registerCallback(new MediaProjection.Callback() {
		}, null);
		return projection;
	}

	private static final Map<MediaCodec, Integer> shown = Collections.synchronizedMap(new WeakHashMap<MediaCodec, Integer>());

	/**
	 * Plays the screen and the encoder hardware for a ScreenRecorder: each of its encoders reports
	 * its output format once, then the video encoder gives count encoded key frames and the audio
	 * encoder, when recording sound, as many encoded blocks, 64 bytes each, as they would for what
	 * the screen and the microphone give them: the screen's n-th frame since the start is 64 bytes
	 * of n, the microphone hears silence. Returns false while the video encoder is not yet running.
	 */
	public static boolean showFrames(Object screenRecorder, int count) {
		MediaCodec video = ReflectionHelpers.getField(screenRecorder, "videoEncoder");
		MediaCodec audio = ReflectionHelpers.getField(screenRecorder, "audioEncoder");
		if (video == null || ReflectionHelpers.getField(video, "mCallback") == null)
			return false;
		encode(video, MediaFormat.MIMETYPE_VIDEO_AVC, count);
		if (audio != null)
			encode(audio, MediaFormat.MIMETYPE_AUDIO_AAC, count);
		return true;
	}

	/** Plays one encoder alone: its output format the first time, then count encoded blocks. */
	public static void encode(MediaCodec encoder, String mime, int count) {
		Integer before = shown.get(encoder);
		if (before == null) {
			before = 0;
			HashMap<String, Object> format = new HashMap<String, Object>();
			format.put(MediaFormat.KEY_MIME, mime);
			format.put("csd-0", ByteBuffer.wrap(new byte[] { 0, 0, 0, 1 }));
			// A real encoder's format also holds keys such as width, height or sample-rate; this
			// one has only the mime and a fixed csd-0.
			post(encoder, CB_OUTPUT_FORMAT_CHANGE, 0, format);
		}
		for (int index = 0; index < count; index++) {
			ByteBuffer output = ReflectionHelpers.callInstanceMethod(MediaCodec.class, encoder, "getBuffer",
					ClassParameter.from(boolean.class, false), ClassParameter.from(int.class, index));
			byte[] sample = new byte[64];
			if (mime.startsWith("video/"))
				Arrays.fill(sample, (byte) (before + index + 1));
			output.clear();
			output.put(sample);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// The time is the clock at posting, where a real encoder derives it from its input.
			info.set(0, 64, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
			post(encoder, CB_OUTPUT_AVAILABLE, index, info);
		}
		shown.put(encoder, before + count);
	}

	private static final int EVENT_CALLBACK = 1, CB_OUTPUT_AVAILABLE = 2, CB_OUTPUT_FORMAT_CHANGE = 4;

	private static void post(MediaCodec encoder, int event, int index, Object data) {
		ReflectionHelpers.callInstanceMethod(MediaCodec.class, encoder, "postEventFromNative",
				ClassParameter.from(int.class, EVENT_CALLBACK), ClassParameter.from(int.class, event),
				ClassParameter.from(int.class, index), ClassParameter.from(Object.class, data));
	}
}
