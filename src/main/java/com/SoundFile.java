/*
 * Parses a whole MP3 or 16-bit PCM WAV file, held in memory, into parallel arrays of frame offset,
 * byte length and gain, and copies a time range of those frames to a new file. create picks the
 * parser from the first 12 bytes and rejects a file with no frames. trim reads the file again by
 * path and writes the chosen frames' bytes unchanged, adding a new header for WAV. Only readWav
 * sets channels, so channels above zero marks a WAV source. addFrame grows the three arrays
 * together, and frameCount says how many entries in each are valid.
 */
package com;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An MP3 (MPEG Layer III) or 16-bit PCM WAV file read into frames, each with its place in the file
 * and a gain. MP3 frames are the MPEG audio frames; WAV frames are runs of 1024 samples.
 */
public class SoundFile implements AudioFile {
    // sync, version, layer and sample rate bits, which stay the same in every frame of a stream
    private static final int FIXED_BITS = 0xFFFE0C00;
    // kbps for MPEG-2 and MPEG-2.5 Layer III
    private static final int[] LSF_BITRATE_TABLE = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * Counted in sample frames across all channels, so at 44100 Hz one WAV frame lasts about 23.2
     * ms.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    public interface ProgressListener {
        void onProgress(double fraction);
    }

    private String path;
    private int sampleRate;
    /**
     * 1152 for MPEG-1, 576 for MPEG-2 and 2.5, and 1024 for WAV.
     */
    private int samplesPerFrame;
    private int channels;               // set for WAV only
    private int frameCount;
    /**
     * The three arrays start with room for 256 frames and only their first frameCount entries are
     * valid.
     */
    private int[] frameOffsets = new int[256];
    private int[] frameLengths = new int[256];
    private int[] frameGains = new int[256];

    /**
     * A file starting with a RIFF/WAVE header is read as WAV, any other as MP3.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        byte[] data = readFile(path);
        SoundFile soundFile = new SoundFile();
        soundFile.path = path;
        if (data.length >= 12 && readInt(data, 0) == 0x52494646 && readInt(data, 8) == 0x57415645) {
            soundFile.readWav(data, listener);
        } else {
            soundFile.readMp3(data, listener);
        }
        if (soundFile.frameCount == 0) {
            throw new IOException("no audio frames in " + path);
        }
        return soundFile;
    }

    /**
     * Writes the frames from startSeconds up to endSeconds to dir/name, in the source's format.
     */
    public static void trim(SoundFile soundFile, double startSeconds, double endSeconds, String dir, String name) throws IOException {
        // Clamping keeps a negative start at frame 0 and an end past the last frame at frameCount;
        // when start is not below end, only a WAV header, if any, is written. Example: at 44100 Hz
        // with 1152 samples per frame, 1.0 s gives 38.28 + 0.5, which becomes frame 38.
        int start = Math.max(0, soundFile.secondsToFrames(startSeconds));
        int end = Math.min(soundFile.frameCount, soundFile.secondsToFrames(endSeconds));
        // The offsets come from the earlier read, so the file at path must still hold the same
        // bytes.
        byte[] data = readFile(soundFile.path);
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(folder, name)))) {
            // WAV output needs a header sized to the bytes actually copied, while MP3 frames are
            // written as they are. An ID3 tag or a Xing or Info frame was never added as a frame,
            // so it is not copied.
            if (soundFile.channels > 0) {
                int dataLength = 0;
                for (int i = start; i < end; i++) {
                    dataLength += soundFile.frameLengths[i];
                }
                out.write(soundFile.wavHeader(dataLength).getHeader());
            }
            for (int i = start; i < end; i++) {
                out.write(data, soundFile.frameOffsets[i], soundFile.frameLengths[i]);
            }
        }
    }

    @Override
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public int[] getSamples() {
        // Only the first frameCount gains are returned, in a new array, so callers never see the
        // spare capacity or change the stored gains.
        return Arrays.copyOf(frameGains, frameCount);
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Rounds to the nearest frame, as SimpleWaveformForegroundView does.
     */
    private int secondsToFrames(double seconds) {
        // Example: a WAV at 48000 Hz gives 2.0 s as 96000 / 1024 + 0.5 = 94.25, which becomes
        // frame 94.
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    private void addFrame(int offset, int length, int gain) {
        // Doubling keeps appends cheap on average: 256 grows to 512, then to 1024.
        if (frameCount == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, frameCount * 2);
            frameLengths = Arrays.copyOf(frameLengths, frameCount * 2);
            frameGains = Arrays.copyOf(frameGains, frameCount * 2);
        }
        frameOffsets[frameCount] = offset;
        frameLengths[frameCount] = length;
        frameGains[frameCount] = gain;
        frameCount++;
    }

    /**
     * Walks the MPEG frames after any ID3v2 tag, skipping bytes that don't start a frame. The first
     * frame must be followed by a frame of the same stream, and later frames must match it.
     */
    private void readMp3(byte[] data, ProgressListener listener) {
        // Scanning starts right after the ID3v2 tag.
        int pos = id3v2Size(data);
        // Header of the first accepted frame; 0 means none yet, which a real header can never be
        // because its sync bits are set.
        int first = 0;
        while (pos + 4 <= data.length) {
            int header = readInt(data, pos);
            int length = mp3FrameLength(header);
            // Until a stream is fixed, a candidate is checked against the header right after it,
            // when that header lies inside the data. Near the end of data it is compared with
            // itself and passes. After that, every frame must match the first.
            int expected = first != 0 ? first
                    : pos + length + 4 <= data.length ? readInt(data, pos + length) : header;
            // A rejected position moves on by only one byte, so the next possible header is still
            // found.
            if (length == 0 || pos + length > data.length || (header & FIXED_BITS) != (expected & FIXED_BITS)) {
                pos++;
                continue;
            }
            if (first == 0) {
                first = header;
                sampleRate = mp3SampleRate(header);
                // MPEG-1 Layer III frames hold 1152 samples, and MPEG-2 and 2.5 frames hold 576.
                samplesPerFrame = ((header >>> 19) & 3) == 3 ? 1152 : 576;
            }
            // Side info starts after the 4-byte header, plus 2 CRC bytes when the protection bit
            // is 0.
            int sideInfo = pos + (((header >>> 16) & 1) == 0 ? 6 : 4);
            int tagPos = sideInfo + sideInfoLength(header);
            // A tag frame holds its tag id where the side info would end; when the frame is too
            // short for that, tag is 0 and the frame counts as audio.
            int tag = tagPos + 4 <= pos + length ? readInt(data, tagPos) : 0;
            // a Xing or Info tag frame holds no audio
            if (tag != 0x58696E67 && tag != 0x496E666F) {
                addFrame(pos, length, mp3Gain(data, sideInfo, header));
            }
            // Tag frames are skipped and not stored, but the scan still moves past their bytes.
            pos += length;
            if (listener != null) {
                // Progress is the fraction of bytes consumed, so it rises toward 1.0 as the scan
                // goes on.
                listener.onProgress((double) pos / data.length);
            }
        }
    }

    /**
     * The largest global_gain of the frame's granules and channels, from the side information.
     * Granules that hold no data count as 0.
     */
    private static int mp3Gain(byte[] data, int sideInfo, int header) {
        boolean mpeg1 = ((header >>> 19) & 3) == 3;
        int channels = ((header >>> 6) & 3) == 3 ? 1 : 2;
        // Each granule and channel entry starts with part2_3_length, and its global_gain lies 21
        // bits later. The start skips main_data_begin, the private bits and scfsi: 18 or 20 bits
        // for MPEG-1 mono or stereo, and 9 or 10 for MPEG-2.
        int bit = sideInfo * 8 + (mpeg1 ? (channels == 1 ? 18 : 20) : (channels == 1 ? 9 : 10));
        int gain = 0;
        // MPEG-1 has two granules per frame and the others one; each entry is 59 bits in MPEG-1
        // and 63 otherwise. Stereo MPEG-1 reads 4 entries, at bits 20, 79, 138 and 197 past the
        // side info start.
        for (int i = 0; i < (mpeg1 ? 2 : 1) * channels; i++, bit += mpeg1 ? 59 : 63) {
            // A zero part2_3_length means the granule holds no data, so its gain is left out.
            if (readBits(data, bit, 12) != 0) {
                gain = Math.max(gain, readBits(data, bit + 21, 8));
            }
        }
        return gain;
    }

    /**
     * Used only to find where a Xing or Info tag would begin inside a frame.
     */
    private static int sideInfoLength(int header) {
        boolean mono = ((header >>> 6) & 3) == 3;
        if (((header >>> 19) & 3) == 3) {
            return mono ? 17 : 32;
        }
        return mono ? 9 : 17;
    }

    /**
     * Frame length in bytes of a Layer III frame header, or 0 for anything else.
     */
    private static int mp3FrameLength(int header) {
        int version = (header >>> 19) & 3;
        int bitrateIndex = (header >>> 12) & 15;
        // Rejects a missing sync, the reserved version, any layer other than III, a free-format or
        // invalid bitrate index, and the reserved sample rate index.
        if ((header >>> 21) != 0x7FF || version == 1 || ((header >>> 17) & 3) != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || ((header >>> 10) & 3) == 3) {
            return 0;
        }
        int padding = (header >>> 9) & 1;
        if (version == 3) {
            // Example: 128 kbps at 44100 Hz gives 144000 * 128 / 44100 = 417 bytes, plus 1 with
            // padding.
            return 144000 * MediaStoreHelper.BITRATE_TABLE[bitrateIndex] / mp3SampleRate(header) + padding;
        }
        // These frames hold half as many samples, hence 72000; for example 64 kbps at 22050 Hz
        // gives 208 bytes.
        return 72000 * LSF_BITRATE_TABLE[bitrateIndex] / mp3SampleRate(header) + padding;
    }

    /**
     * MPEG-2 halves the MPEG-1 sample rates and MPEG-2.5 quarters them.
     */
    private static int mp3SampleRate(int header) {
        int version = (header >>> 19) & 3;
        // The shift is 0 for version 3 (MPEG-1), 1 for version 2 (MPEG-2) and 2 for version 0
        // (MPEG-2.5); mp3FrameLength has already rejected version 1.
        return MediaStoreHelper.SAMPLE_RATE_TABLE[(header >>> 10) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    /**
     * Reads the fmt and data chunks. Each frame's gain is the root mean square of its samples.
     */
    private void readWav(byte[] data, ProgressListener listener) throws IOException {
        // Chunk sizes and samples are little-endian, but chunk ids are read big-endian with
        // readInt so they compare as their four characters in order.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int format = 0;
        int bits = 0;
        // Chunks begin after the 12-byte RIFF header.
        int pos = 12;
        int dataStart = -1;
        int dataLength = 0;
        while (pos + 8 <= data.length) {
            int id = readInt(data, pos);
            int size = buffer.getInt(pos + 4);
            // The fields sit at fixed offsets in the fmt chunk; a fmt chunk that is too short or
            // cut off is ignored.
            if (id == 0x666D7420 && size >= 16 && pos + 24 <= data.length) {
                format = buffer.getShort(pos + 8);
                channels = buffer.getShort(pos + 10);
                sampleRate = buffer.getInt(pos + 12);
                bits = buffer.getShort(pos + 22);
            } else if (id == 0x64617461) {
                dataStart = pos + 8;
                // A negative data size, or one larger than what remains, is clamped to the bytes
                // actually present.
                dataLength = size < 0 || size > data.length - dataStart ? data.length - dataStart : size;
                // The walk stops at the data chunk, so chunks after it are never read.
                break;
            }
            // A negative size before the data chunk ends the walk with dataStart still -1, so the
            // check below throws.
            if (size < 0) {
                break;
            }
            // Chunks are padded to an even length: a 5-byte chunk moves pos by 8 + 5 + 1 = 14.
            pos += 8 + size + (size & 1);
        }
        if (format != 1 || bits != 16 || channels <= 0 || sampleRate <= 0 || dataStart < 0) {
            throw new IOException("not a 16-bit PCM WAV file: " + path);
        }
        samplesPerFrame = WAV_SAMPLES_PER_FRAME;
        int blockAlign = channels * 2;
        int bytesPerFrame = WAV_SAMPLES_PER_FRAME * blockAlign;
        // Drops a trailing partial sample frame; in stereo, a 1001-byte data chunk keeps 1000
        // bytes.
        dataLength -= dataLength % blockAlign;
        for (int offset = dataStart; offset < dataStart + dataLength; offset += bytesPerFrame) {
            // The last frame may be shorter than bytesPerFrame.
            int length = Math.min(bytesPerFrame, dataStart + dataLength - offset);
            long sum = 0;
            for (int i = offset; i < offset + length; i += 2) {
                int sample = buffer.getShort(i);
                // A square is at most 32768 * 32768, which fits in an int; the long sum keeps many
                // such squares from overflowing.
                sum += sample * sample;
            }
            // length / 2 counts the 16-bit values across all channels, so a stereo frame of 4096
            // bytes averages 2048 squares.
            addFrame(offset, length, (int) Math.sqrt(sum / (length / 2)));
            if (listener != null) {
                listener.onProgress((double) (offset + length - dataStart) / dataLength);
            }
        }
    }

    private WavHeader wavHeader(int dataLength) {
        WavHeader header = new WavHeader();
        // The RIFF size counts everything after its first 8 bytes: the other 36 header bytes plus
        // the data.
        header.fileLength = dataLength + (44 - 8);
        header.fmtHeaderLength = 16;
        header.formatTag = 1;
        header.channels = (short) channels;
        header.samplesPerSec = sampleRate;
        header.bitsPerSample = 16;
        header.blockAlign = (short) (channels * 2);
        // Example: stereo at 44100 Hz gives blockAlign 4 and 176400 bytes per second.
        header.avgBytesPerSec = header.blockAlign * sampleRate;
        header.dataLength = dataLength;
        return header;
    }

    private static byte[] readFile(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The whole file goes into one array, and readFully throws if the file ends early.
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        }
    }

    /**
     * Length of the ID3v2 tag at the start of data, header and footer included, or 0 if none.
     */
    static int id3v2Size(byte[] data) {
        if (data.length < 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return 0;
        }
        // The size is a syncsafe integer holding 7 bits per byte. Bytes 0, 0, 2, 1 give 2 * 128 +
        // 1 = 257, so the tag spans 267 bytes, or 277 with a footer.
        int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14) | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
        return 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
    }

    /**
     * Big-endian.
     */
    static int readInt(byte[] data, int pos) {
        // Masking with 0xFF stops negative bytes from sign-extending into the higher bits.
        return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }

    private static int readBits(byte[] data, int bit, int count) {
        int value = 0;
        for (int i = bit; i < bit + count; i++) {
            // Bits are taken most significant first: bit 0 is the top bit of data[0].
            value = (value << 1) | ((data[i >> 3] >> (7 - (i & 7))) & 1);
        }
        return value;
    }
}
