/*
 * Streams a SoundFile's sample buffer into a streaming AudioTrack from a worker thread that start
 * launches. playbackStart, in samples per channel, is where the next start begins; pause saves the
 * current position there, while stop and a natural end reset it to 0. The volatile playing flag is
 * how pause, stop and release end the worker's loop.
 */
package y2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.nio.ShortBuffer;

/**
 * Plays a decoded SoundFile through an AudioTrack, from a position in ms, and tells its listener
 * on the main thread when the end is reached.
 */
public class SoundPlayer {

    public interface SoundPlayerListener {
        void onCompletion();
    }

    private final ShortBuffer samples;
    private final int sampleRate;
    private final int channels;
    private final int numSamples;
    private final AudioTrack audioTrack;
    private final short[] buffer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean playing;
    private int playbackStart;
    private SoundPlayerListener listener;

    public SoundPlayer(SoundFile soundFile) {
        samples = soundFile.getSamples();
        sampleRate = soundFile.getSampleRate();
        channels = soundFile.getChannels();
        numSamples = soundFile.getNumSamples();
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // Size in bytes: at least the platform minimum and about 200 ms of 16-bit audio; stereo at
        // 44100 Hz gives 2 * 44100 / 5 * 2 = 35280 bytes, so buffer holds 17640 shorts.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
                channels * sampleRate / 5 * 2);
        buffer = new short[bufferSize / 2];
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    public void setOnCompletionListener(SoundPlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        audioTrack.flush();
        audioTrack.play();
        new Thread(() -> {
            // Positions index interleaved shorts, so a start at sample 1000 in stereo reads from
            // short 2000.
            int position = playbackStart * channels;
            while (playing && position < numSamples * channels) {
                int count = Math.min(buffer.length, numSamples * channels - position);
                // Setting the position and reading must happen together, because the ShortBuffer's
                // position is shared state.
                synchronized (samples) {
                    samples.position(position);
                    samples.get(buffer, 0, count);
                }
                audioTrack.write(buffer, 0, count);
                position += count;
            }
            // Only a run that reached the end while still playing resets to 0 and notifies, on the
            // main thread; a pause or stop ends the loop without a callback.
            if (playing) {
                playing = false;
                playbackStart = 0;
                if (listener != null) {
                    mainHandler.post(listener::onCompletion);
                }
            }
        }).start();
    }

    public void pause() {
        if (playing) {
            // Saved before playing is cleared, since getCurrentPosition counts the track's
            // playback head only while playing.
            playbackStart = (int) (getCurrentPosition() * (long) sampleRate / 1000);
            playing = false;
            audioTrack.pause();
            audioTrack.flush();
        }
    }

    public void stop() {
        playing = false;
        audioTrack.pause();
        audioTrack.flush();
        playbackStart = 0;
    }

    public void release() {
        stop();
        audioTrack.release();
    }

    /** Moves the start of the next playback to ms. */
    public void seekTo(int ms) {
        playbackStart = (int) Math.min(numSamples, ms * (long) sampleRate / 1000);
    }

    /** The position in ms. */
    public int getCurrentPosition() {
        if (!playing) {
            return (int) (playbackStart * 1000L / sampleRate);
        }
        return (int) ((playbackStart + (long) audioTrack.getPlaybackHeadPosition()) * 1000 / sampleRate);
    }
}
