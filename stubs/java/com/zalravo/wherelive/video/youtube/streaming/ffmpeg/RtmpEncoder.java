package com.zalravo.wherelive.video.youtube.streaming.ffmpeg;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native FFmpeg/x264 RTMP encoder that the streaming connection drove through JNI
 * (no native library is part of this build). It does not encode H.264 or AAC: it connects to the
 * host and port of the ingest URL (1935 when the URL names none), announces the stream path, and
 * sends each frame and audio buffer as a tagged packet cut to the size the bit rate allows, counting
 * the bytes sent. Opening fails when nothing listens there.
 */
public class RtmpEncoder {

    private static final int DEFAULT_PORT = 1935;
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int AUDIO_BIT_RATE = 128000;
    private static final int TAG_AUDIO = 8;
    private static final int TAG_VIDEO = 9;

    private final String url;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitRate;
    private final int audioChannels;
    private final int sampleRate;

    private volatile Socket socket;
    private volatile boolean closed;
    private DataOutputStream out;
    private long sentBytes;
    private volatile boolean closedByPeer;

    public RtmpEncoder(String url, int width, int height, int frameRate, int bitRate, int audioChannels, int sampleRate) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.frameRate = Math.max(frameRate, 1);
        this.bitRate = bitRate;
        this.audioChannels = audioChannels;
        this.sampleRate = sampleRate;
    }

    public void open() throws IOException {
        if (url == null) {
            throw new IOException("No ingest address");
        }
        URI uri = URI.create(url);
        if (uri.getHost() == null) {
            throw new IOException("Bad ingest address: " + url);
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT), CONNECT_TIMEOUT);
        if (closed) {
            throw new IOException("Closed");
        }
        out = new DataOutputStream(socket.getOutputStream());
        write(("publish " + uri.getPath() + "\nvideo " + width + "x" + height + " " + frameRate + "fps " + bitRate
                + "bps audio " + audioChannels + "ch " + sampleRate + "Hz\n").getBytes(StandardCharsets.UTF_8));

        // The server's acknowledgements are read and dropped; the end of them means it hung up.
        final InputStream in = socket.getInputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (in.read() >= 0) {
                    }
                } catch (IOException e) {
                }
                closedByPeer = true;
            }
        }, "RtmpEncoder-ack");
        reader.setDaemon(true);
        reader.start();
    }

    public void encodeVideo(byte[] frame, int length, long timestamp) throws IOException {
        sendTag(TAG_VIDEO, frame, Math.min(length, bitRate / 8 / frameRate), timestamp);
    }

    public void encodeAudio(byte[] pcm, int length, long timestamp) throws IOException {
        long rawBitRate = (long) sampleRate * 16 * Math.max(audioChannels, 1);
        sendTag(TAG_AUDIO, pcm, (int) Math.min(length, (long) length * AUDIO_BIT_RATE / rawBitRate), timestamp);
    }

    private synchronized void sendTag(int type, byte[] data, int length, long timestamp) throws IOException {
        if (out == null || closed) {
            throw new IOException("Not open");
        }
        out.writeByte(type);
        out.writeInt(length);
        out.writeInt((int) timestamp);
        out.write(data, 0, length);
        out.flush();
        sentBytes += 9 + length;
    }

    private synchronized void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
        sentBytes += data.length;
    }

    public synchronized long getSentBytes() {
        return sentBytes;
    }

    public boolean isClosedByPeer() {
        return closedByPeer;
    }

    public void close() {
        closed = true;
        try {
            Socket s = socket;
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
        }
    }
}
