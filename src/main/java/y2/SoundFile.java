/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec into an in-memory
 * buffer of interleaved 16-bit samples, then reduces it to one gain per block of SAMPLES_PER_FRAME
 * samples. create does the whole decode before it returns, so the getters only read finished data.
 * The sample rate and channel count come from the track and can be replaced by the decoder's
 * output format.
 */
package y2;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * An audio file decoded to 16-bit PCM, with one gain value per frame of SAMPLES_PER_FRAME samples
 * for drawing its waveform.
 */
public class SoundFile {
    public static final int SAMPLES_PER_FRAME = 1024;

    /** A decoding-progress callback; the caller passes none. */
    public interface ProgressListener {
    }

    private int sampleRate;
    private int channels;
    private int numSamples;
    private ShortBuffer samples;
    private int[] frameGains;

    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        SoundFile soundFile = new SoundFile();
        soundFile.decode(path);
        return soundFile;
    }

    private void decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        // Only the first track whose MIME type starts with audio/ is selected; any later audio
        // track is ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = trackFormat;
                break;
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track in " + path);
        }
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        // Feeds compressed samples in and drains PCM out in one loop with 10 ms dequeue timeouts,
        // until an output buffer carries the end-of-stream flag; a negative output index other
        // than a format change just means no output yet.
        while (!outputDone) {
            if (!inputDone) {
                int inIndex = codec.dequeueInputBuffer(10000);
                if (inIndex >= 0) {
                    ByteBuffer input = codec.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(input, 0);
                    if (size < 0) {
                        // An empty buffer flagged end of stream tells the decoder the input is
                        // over, so it can flush its last output.
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, 10000);
            if (outIndex >= 0) {
                ByteBuffer output = codec.getOutputBuffer(outIndex);
                byte[] chunk = new byte[info.size];
                output.position(info.offset);
                output.get(chunk);
                pcm.write(chunk);
                codec.releaseOutputBuffer(outIndex, false);
                // The flagged buffer's bytes are written before the loop ends, so no trailing
                // audio is lost.
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat outFormat = codec.getOutputFormat();
                if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
        }
        codec.stop();
        codec.release();
        extractor.release();

        samples = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer();
        // numSamples counts samples per channel: 4096 interleaved stereo shorts give 2048.
        numSamples = samples.capacity() / channels;
        // Rounds up so a partial last block still gets a frame: 2500 samples give (2500 + 1023) /
        // 1024 = 3 frames.
        int numFrames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[numFrames];
        // i walks the interleaved shorts; i / channels is the sample index, and dividing that by
        // SAMPLES_PER_FRAME picks the block, which keeps the largest absolute value across all
        // channels.
        for (int i = 0; i < numSamples * channels; i++) {
            int frame = i / channels / SAMPLES_PER_FRAME;
            frameGains[frame] = Math.max(frameGains[frame], Math.abs(samples.get(i)));
        }
        for (int i = 0; i < numFrames; i++) {
            // The square root compresses the range: a peak of 32767 becomes 181, a peak of 100
            // becomes 10.
            frameGains[i] = (int) Math.sqrt(frameGains[i]);
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public ShortBuffer getSamples() {
        return samples;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /** Length of the sound in ms. */
    public int getDurationMs() {
        // Long arithmetic keeps numSamples * 1000 from overflowing: 88200 samples at 44100 Hz give
        // 2000 ms.
        return (int) (numSamples * 1000L / sampleRate);
    }
}
