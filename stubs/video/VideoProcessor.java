/*
 * Replaces the video-processing library (not served): one class with the members the callers
 * use.
 * Cutting a range and putting a picked audio track over the video are real MP4 work with
 * org.mp4parser; reversing and changing speed decode the H.264 frames with org.jcodec and encode
 * them again. Mixing volumes and fades has no served package here: for that part mergeAudio is a
 * plain stand-in, it takes the volumes and fades but does not apply them (the picked audio takes
 * the place of the original sound as it is).
 * All calls block and throw on failure.
 */
package video;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.ColorUtil;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.WrappingTrack;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.muxer.tracks.MP3TrackImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoProcessor {

    /** Progress 0..1 while frames are encoded; callers may pass null. */
    public interface ProgressListener {
        void onProgress(float progress);
    }

    /** A video or audio input: a Uri (content, file, resource or a bare path) or a path. */
    public static class VideoSource {
        private final Context context;
        private final Uri uri;
        private final String path;

        public VideoSource(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
            this.path = null;
        }

        public VideoSource(String path) {
            this.context = null;
            this.uri = null;
            this.path = path;
        }

        File file(Context ctx) throws Exception {
            if (path != null) {
                // Pickers hand over content:// strings as paths too.
                return path.contains("://") ? toFile(ctx, Uri.parse(path)) : existing(new File(path));
            }
            return toFile(context != null ? context : ctx, uri);
        }
    }

    /** Builder for a speed change of a range. */
    public static class Processor {
        private final Context context;
        private Uri input;
        private String output;
        private int startTimeMs;
        private int endTimeMs = -1;
        private float speed = 1f;
        private boolean changeAudioSpeed = true;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(Uri input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor startTimeMs(int startTimeMs) {
            this.startTimeMs = startTimeMs;
            return this;
        }

        public Processor endTimeMs(int endTimeMs) {
            this.endTimeMs = endTimeMs;
            return this;
        }

        public Processor speed(float speed) {
            this.speed = speed;
            return this;
        }

        public Processor changeAudioSpeed(boolean changeAudioSpeed) {
            this.changeAudioSpeed = changeAudioSpeed;
            return this;
        }

        public void process() throws Exception {
            recode(toFile(context, input), output, startTimeMs, endTimeMs, false, speed, true, changeAudioSpeed, null);
        }
    }

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    /** Copies [startMs, endMs] of the video (its start moved back to the key frame before it). */
    public static void cutVideo(Context context, Uri input, String output, int startMs, int endMs) throws Exception {
        Movie movie = MovieCreator.build(toFile(context, input).getAbsolutePath());
        double start = syncStart(movie, startMs / 1000.0);
        List<Track> tracks = new ArrayList<>();
        for (Track track : movie.getTracks()) {
            tracks.add(clip(track, start, endMs / 1000.0));
        }
        write(output, tracks);
    }

    /** The video of [startMs, endMs] with the picked audio from its start laid over it. */
    public static void mergeAudio(Context context, VideoSource video, VideoSource audio, String output,
                                  int startMs, int endMs, int videoVolume, int audioVolume,
                                  float fadeInSec, float fadeOutSec) throws Exception {
        Movie movie = MovieCreator.build(video.file(context).getAbsolutePath());
        Track videoTrack = track(movie, "vide");
        double start = syncStart(movie, startMs / 1000.0);
        videoTrack = clip(videoTrack, start, endMs / 1000.0);
        Track music = audioTrack(audio.file(context));
        write(output, Arrays.asList(videoTrack, clip(music, 0, seconds(videoTrack))));
    }

    /** The whole clip with its frames in reverse order; its audio frames too when reverseAudio. */
    public static void reverseVideo(Context context, VideoSource source, String output, boolean reverseAudio,
                                    ProgressListener listener) throws Exception {
        recode(source.file(context), output, 0, -1, true, 1f, true, reverseAudio, listener);
    }

    /**
     * Cuts [startMs, endMs]; a speed other than 1 (and above 0) changes the range's speed, the
     * audio following it. The source audio is dropped only when both flags are false.
     */
    public static void trimVideo(Context context, Uri uri, VideoSource source, String output,
                                 boolean withAudio, boolean keepOriginalAudio, int startMs, int endMs,
                                 float speed, ProgressListener listener) throws Exception {
        boolean audio = withAudio || keepOriginalAudio;
        if (speed <= 0 || speed == 1f) {
            Movie movie = MovieCreator.build(source.file(context).getAbsolutePath());
            double start = syncStart(movie, startMs / 1000.0);
            List<Track> tracks = new ArrayList<>();
            for (Track track : movie.getTracks()) {
                if (audio || !"soun".equals(track.getHandler())) {
                    tracks.add(clip(track, start, endMs / 1000.0));
                }
            }
            write(output, tracks);
        } else {
            recode(source.file(context), output, startMs, endMs, false, speed, audio, true, listener);
        }
    }

    /**
     * Decodes the frames of [startMs, endMs] (endMs < 0: to the end) and encodes them again,
     * reversed or taking one frame per speed step, at the source frame rate; the audio of the
     * range is muxed in, its frames reordered the same way when audioFollows.
     */
    private static void recode(File input, String output, int startMs, int endMs, boolean reverse, float speed,
                               boolean keepAudio, boolean audioFollows, ProgressListener listener) throws Exception {
        File temp = new File(output + ".video.mp4");
        // jcodec decodes a copy of the video alone: its demuxer takes every mp4a track for AAC, and MP3 is not.
        Movie source = MovieCreator.build(input.getAbsolutePath());
        File frames = new File(output + ".frames.mp4");
        write(frames.getPath(), Collections.singletonList(clip(track(source, "vide"), 0, Double.MAX_VALUE)));
        SeekableByteChannel in = NIOUtils.readableChannel(frames);
        SeekableByteChannel out = NIOUtils.writableChannel(temp);
        double start = startMs / 1000.0;
        double end;
        try {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            int total = meta.getTotalFrames();
            double fps = total / meta.getTotalDuration();
            end = endMs < 0 ? meta.getTotalDuration() : Math.min(endMs / 1000.0, meta.getTotalDuration());
            int first = (int) Math.round(start * fps);
            int last = Math.min(total, (int) Math.round(end * fps));
            SequenceEncoder encoder = new SequenceEncoder(out, Rational.R((int) Math.round(fps * 1000), 1000),
                    Format.MOV, Codec.H264, null);
            int count = last - first;
            if (reverse) {
                // Backwards in chunks, so only a chunk of frames is held at a time.
                for (int to = last; to > first; to -= 30) {
                    int from = Math.max(first, to - 30);
                    grab.seekToFramePrecise(from);
                    List<Picture> chunk = new ArrayList<>();
                    for (int i = from; i < to; i++) {
                        Picture picture = grab.getNativeFrame();
                        if (picture != null) {
                            chunk.add(rgb(picture));
                        }
                    }
                    Collections.reverse(chunk);
                    for (Picture picture : chunk) {
                        encoder.encodeNativeFrame(picture);
                    }
                    progress(listener, (last - from) / (float) count);
                }
            } else {
                grab.seekToFramePrecise(first);
                int written = 0;
                Picture picture = null;
                for (int i = first; i < last; i++) {
                    Picture next = grab.getNativeFrame();
                    picture = next != null ? rgb(next) : picture;
                    // Output frame n shows source frame n * speed: frames are dropped or repeated.
                    while (written < (int) Math.ceil(count / speed) && (int) (written * speed) == i - first) {
                        encoder.encodeNativeFrame(picture);
                        written++;
                    }
                    progress(listener, (i - first + 1) / (float) count);
                }
            }
            encoder.finish();
        } finally {
            in.close();
            out.close();
        }
        Track video = track(MovieCreator.build(temp.getAbsolutePath()), "vide");
        video.getTrackMetaData().setMatrix(track(source, "vide").getTrackMetaData().getMatrix());
        List<Track> tracks = new ArrayList<>();
        tracks.add(video);
        for (Track track : source.getTracks()) {
            if (keepAudio && "soun".equals(track.getHandler())) {
                Track audio = clip(track, start, end);
                tracks.add(audioFollows ? new ReorderedTrack(audio, reverse, reverse ? 1f : speed) : audio);
            }
        }
        write(output, tracks);
        temp.delete();
        frames.delete();
    }

    /** A track whose samples are reversed, or taken one per speed step (dropped or repeated). */
    private static class ReorderedTrack extends WrappingTrack {
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;

        ReorderedTrack(Track track, boolean reverse, float speed) {
            super(track);
            List<Sample> source = track.getSamples();
            long[] sourceDurations = track.getSampleDurations();
            int n = reverse ? source.size() : (int) (source.size() / speed);
            durations = new long[n];
            for (int i = 0; i < n; i++) {
                int k = reverse ? source.size() - 1 - i : (int) (i * speed);
                samples.add(source.get(k));
                durations[i] = sourceDurations[k];
            }
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public long getDuration() {
            long sum = 0;
            for (long d : durations) {
                sum += d;
            }
            return sum;
        }
    }

    /** The cropped picture in RGB, the colour space the encoder takes. */
    private static Picture rgb(Picture picture) {
        Picture cropped = picture.cloneCropped();
        Picture rgb = Picture.create(cropped.getWidth(), cropped.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(cropped.getColor(), ColorSpace.RGB).transform(cropped, rgb);
        return rgb;
    }

    private static void progress(ProgressListener listener, float value) {
        if (listener != null) {
            listener.onProgress(value);
        }
    }

    private static Track track(Movie movie, String handler) throws Exception {
        for (Track track : movie.getTracks()) {
            if (handler.equals(track.getHandler())) {
                return track;
            }
        }
        throw new IllegalArgumentException("no " + handler + " track");
    }

    /** The audio track of an MP4/M4A/3GP file, or of a raw MP3 or ADTS AAC file. */
    private static Track audioTrack(File file) throws Exception {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".mp3")) {
            FileDataSourceImpl data = new FileDataSourceImpl(file);
            data.position(id3v2Length(data));
            MP3TrackImpl mp3 = new MP3TrackImpl(data);
            // MP3TrackImpl makes its samples before their sample entry and leaves the entry's decoder config
            // at its buffer's end: written so, the samples name no entry and the esds box is empty.
            AudioSampleEntry entry = (AudioSampleEntry) mp3.getSampleEntries().get(0);
            mp3.getSamples().replaceAll(sample -> new SampleImpl(sample.asByteBuffer(), entry));
            ((ESDescriptorBox) entry.getBoxes().get(0)).getData().rewind();
            return mp3;
        } else if (name.endsWith(".aac")) {
            return new AACTrackImpl(new FileDataSourceImpl(file));
        }
        return track(MovieCreator.build(file.getAbsolutePath()), "soun");
    }

    /** The length of the ID3v2 tag at the start of an MP3 file (0 without one): its frames follow it. */
    private static long id3v2Length(FileDataSourceImpl data) throws IOException {
        ByteBuffer head = ByteBuffer.allocate(10);
        data.read(head);
        byte[] b = head.array();
        if (head.position() < 10 || b[0] != 'I' || b[1] != 'D' || b[2] != '3') {
            return 0;
        }
        // Header, tag size in four 7-bit bytes, and a footer when flag 0x10 is set.
        return 10 + ((b[5] & 0x10) != 0 ? 10 : 0)
                + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
    }

    /** The time of the last video sync sample at or before the given time (seconds). */
    private static double syncStart(Movie movie, double start) {
        for (Track track : movie.getTracks()) {
            long[] sync = track.getSyncSamples();
            if ("vide".equals(track.getHandler()) && sync != null && sync.length > 0) {
                long[] durations = track.getSampleDurations();
                double time = 0;
                double best = 0;
                int s = 0;
                for (int i = 0; i < durations.length && time <= start; i++) {
                    if (s < sync.length && sync[s] == i + 1) {
                        best = time;
                        s++;
                    }
                    time += (double) durations[i] / track.getTrackMetaData().getTimescale();
                }
                return best;
            }
        }
        return start;
    }

    /** The samples of a track from start (inclusive) to end (exclusive), in seconds. */
    private static Track clip(Track track, double start, double end) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        int from = -1;
        int to = durations.length;
        for (int i = 0; i < durations.length; i++) {
            if (from < 0 && time >= start - 1e-6) {
                from = i;
            }
            if (time >= end - 1e-6) {
                to = i;
                break;
            }
            time += durations[i] / timescale;
        }
        from = from < 0 ? durations.length : from;
        return new ClippedTrack(track, from, Math.max(to, from));
    }

    private static double seconds(Track track) {
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    private static void write(String output, List<Track> tracks) throws Exception {
        Movie movie = new Movie();
        for (Track track : tracks) {
            movie.addTrack(track);
        }
        File file = new File(output);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    private static File existing(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    /** A plain or file:// path as it is; other Uris copied into the cache. */
    static File toFile(Context context, Uri uri) throws Exception {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return existing(new File(uri.getPath()));
        }
        // The extension tells the audio reader an MP3 or AAC file from an MP4 one.
        String name = uri.getLastPathSegment();
        String extension = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1)
                : MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(context.getCacheDir(),
                "processor_" + Integer.toHexString(uri.hashCode()) + "." + (extension != null ? extension : "mp4"));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
