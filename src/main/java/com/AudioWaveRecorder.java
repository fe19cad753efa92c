/*
 * Records microphone audio into a PCM file, converts that file to WAV, and draws a scrolling
 * waveform while recording runs. start hands the AudioRecord to a RecordTask. The task reads
 * shorts in the background, keeps every sampleStep-th one in samples for drawing, and queues each
 * whole buffer as little-endian bytes in pcmChunks. A PcmWriter thread drains that queue into the
 * .pcm file and then builds the .wav from it. Both lists are shared across threads and each is
 * locked on itself. stop clears recording, which ends the read loop; RecordTask then clears
 * fileWriting, and the writer exits once the queue is empty.
 */
package com;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrofen.wavelibrary.view.WaveSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AudioWaveRecorder {

    /**
     * The read buffer size, in shorts, that RecordTask is also given.
     */
    int bufferSize;
    /**
     * Divisor from sample value to pixels, overwritten on every frame in drawWaveform as
     * Short.MAX_VALUE / (surface height - lineOffset).
     */
    public int amplitudeScale = 1;     //录音振幅缩放比例
    public int startOffset = 0;
    /**
     * Read by the background read loop and the drawing code, and written by stop and by the
     * writer's failure path, so it is volatile.
     */
    public volatile boolean recording = false;  //录音中
    /**
     * With a 1024-short buffer, indices 0, 100, ..., 1000 give 11 waveform points per read; the
     * PCM file still gets every sample.
     */
    public int sampleStep = 100;   //波形采样步长

    private AudioRecord audioRecord;   //录音对象
    private String pcmPath;            //pcm文件路径
    private String wavPath;            //wav文件路径
    /**
     * Set in start and cleared by RecordTask when its read loop ends, after which the writer only
     * drains what is already queued.
     */
    private volatile boolean fileWriting = false;//文件写入中

    private ArrayList<Short> samples = new ArrayList<Short>();           //采样点数据集合
    private ArrayList<byte[]> pcmChunks = new ArrayList<byte[]>();       //采样数据缓存队列

    private Paint cursorPaint;
    private Paint gridPaint;
    private Paint waveformPaint;

    long lastUpdateTime; //最后刷新时间
    private int readCount;       //读取音频数量
    private int lineOffset;      //Y轴起始偏移量
    private int rightPadding = 30;//右边偏移

    private int refreshInterval = 5;  //刷新时间间隔ms
    /**
     * Horizontal spacing of waveform points: 0.2 puts 5 points in each pixel, so a 1080-pixel
     * surface with the 30-pixel right padding shows at most (1080 - 30) / 0.2 = 5250 points.
     */
    private float pixelsPerSample = 0.2f;


    public void initPaints() {
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.parseColor("#08D3F6"));
        cursorPaint.setStrokeWidth(2);

        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#80FFFFFF"));
        gridPaint.setStrokeWidth(1);
        gridPaint.setAntiAlias(true);

        waveformPaint = new Paint();
        waveformPaint.setColor(Color.parseColor("#0CD5F0"));
        waveformPaint.setStrokeWidth(1);
        waveformPaint.setAntiAlias(true);
    }

    /**
     * 调用录音，得到录音对象
     */
    public void start(AudioRecord recorder, int bufferSize, WaveSurfaceView surfaceView, String fileName, String dirPath, Handler.Callback callback) {
        // Both flags are raised before either worker starts, so neither loop sees a stale false
        // and exits at once.
        audioRecord = recorder;
        recording = true;
        fileWriting = true;
        this.bufferSize = bufferSize;
        pcmPath = dirPath + "/" + fileName + ".pcm";
        wavPath = dirPath + "/" + fileName + ".wav";
        initPaints();
        // The writer starts only after the paths are set, because its run method reads pcmPath and
        // wavPath.
        Thread writeThread = new Thread(new PcmWriter());
        writeThread.start();
        new RecordTask(audioRecord, bufferSize, surfaceView, waveformPaint, callback).execute();
    }

    public void stop() {
        Log.e("test", "stop start");
        // Clearing the flag lets the read loop leave after its current read.
        recording = false;
        audioRecord.stop();
    }

    /**
     * Consumer side of pcmChunks: it takes chunks in arrival order, appends them to the .pcm file,
     * then builds the .wav from it.
     */
    class PcmWriter implements Runnable {
        @Override
        public void run() {
            try {
                FileOutputStream writeOutputStream = null;
                try {
                    File file = new File(pcmPath);
                    // An old file of the same name is deleted so this recording starts from an
                    // empty file.
                    if (file.exists()) {
                        file.delete();
                    }
                    writeOutputStream = new FileOutputStream(file);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Keeps going until the producer is done and the queue is empty, so chunks queued
                // just before fileWriting drops are still written.
                while (fileWriting || pcmChunks.size() > 0) {
                    byte[] outputData = null;
                    // Only the removal is locked; the disk write happens outside the lock, so the
                    // read loop is not held up by file I/O.
                    synchronized (pcmChunks) {
                        if (pcmChunks.size() > 0) {
                            outputData = pcmChunks.get(0);
                            pcmChunks.remove(0);
                        }
                    }
                    if (null != outputData) {
                        try {
                            writeOutputStream.write(outputData);
                            writeOutputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                writeOutputStream.close();

                // Conversion runs only after the stream is closed, so the converter sees every
                // byte that was written.
                PcmToWavConverter converter = new PcmToWavConverter();   //使用工具类进行转换
                converter.convertToWav(pcmPath, wavPath);
            } catch (Throwable t) {
                // A PCM file that can't be written or converted ends the recording, so chunks
                // no longer pile up in the queue.
                t.printStackTrace();
                recording = false;
            }
        }
    }

    /**
     * Producer and painter: doInBackground reads audio and fills both lists, and each
     * publishProgress leads to onProgressUpdate on the UI thread, which draws the latest samples.
     */
    class RecordTask extends AsyncTask<Object, Object, Object> {
        private AudioRecord recorder;
        private WaveSurfaceView surfaceView;
        private int bufferSize;
        private boolean finished = false;
        private Paint paint;
        private Handler.Callback callback;

        public RecordTask(AudioRecord recorder, int bufferSize, WaveSurfaceView surfaceView, Paint paint, Handler.Callback callback) {
            this.recorder = recorder;
            this.bufferSize = bufferSize;
            this.surfaceView = surfaceView;
            // Sets the outer lineOffset used by drawing; clearing samples makes a new recording
            // start with an empty waveform.
            lineOffset = surfaceView.getLineOffset();
            this.paint = paint;
            this.callback = callback;
            samples.clear();
        }

        //绘制波形
        void drawWaveform(ArrayList<Short> data, int centerY) {
            if (recording) {
                // Integer division that needs a surface taller than lineOffset. With a 500-pixel
                // surface and lineOffset 40 it gives 32767 / 460 = 71.
                amplitudeScale = Short.MAX_VALUE / (surfaceView.getHeight() - lineOffset);
                // Rebuilds each short from the bytes shortToBytes gives, with the high byte
                // sign-extended and the low byte masked to 0..255, and writes it back into data.
                for (int i = 0; i < data.size(); i++) {
                    byte[] bytes = shortToBytes(data.get(i));
                    int sample = 0;
                    sample |= bytes[1];
                    sample <<= 8;
                    sample |= bytes[0] & 0xFF;
                    Short value = (short) sample;
                    data.set(i, value);
                }

                // lockCanvas returns null when the surface can't be drawn on, and then this frame
                // is skipped.
                Canvas canvas = surfaceView.getHolder().lockCanvas(new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight()));// 关键:获取画布
                if (canvas != null) {
                    // The cursor follows the newest point (for example, 1000 points x 0.2 = 200
                    // pixels) and is held at width - rightPadding once it reaches the right edge.
                    int cursorPosition = (int) (data.size() * pixelsPerSample);
                    if (surfaceView.getWidth() - cursorPosition <= rightPadding) {
                        cursorPosition = surfaceView.getWidth() - rightPadding;
                    }

                    Paint clearPaint = new Paint();
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    // CLEAR wipes the previous frame to transparent before the redraw.
                    canvas.drawPaint(clearPaint);

                    //绘制游标
                    canvas.drawCircle(cursorPosition, lineOffset / 4, lineOffset / 4, cursorPaint);
                    canvas.drawCircle(cursorPosition, surfaceView.getHeight() - lineOffset / 4, lineOffset / 4, cursorPaint);
                    canvas.drawLine(cursorPosition, 0, cursorPosition, surfaceView.getHeight(), cursorPaint);

                    //绘制网格
                    int waveHeight = surfaceView.getHeight() - lineOffset;
                    // The grid line sits at the middle of the wave area: with a 500-pixel surface
                    // and lineOffset 40 it is 20 + 460 * 0.5 = 250.
                    canvas.drawLine(0, lineOffset / 2 + waveHeight * 0.5f, surfaceView.getWidth(), lineOffset / 2 + waveHeight * 0.5f, gridPaint);

                    //绘制波形
                    for (int i = 0; i < data.size(); i++) {
                        // The division is integer because data holds shorts. With centerY 250 and
                        // scale 71, a sample of 7100 gives y = 350, and the line below runs from
                        // 350 to 500 - 350 = 150, mirrored about the middle.
                        float y = data.get(i) / amplitudeScale + centerY;
                        //防止波形超出屏幕
                        float x = i * pixelsPerSample;
                        // Points that would land within rightPadding of the right edge are drawn
                        // at width - rightPadding instead.
                        if (surfaceView.getWidth() - (i - 1) * pixelsPerSample <= rightPadding) {
                            x = surfaceView.getWidth() - rightPadding;
                        }
                        canvas.drawLine(x, y, x, (surfaceView.getHeight() - y), paint);
                    }
                    surfaceView.getHolder().unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
                }
            }

        }

        /**
         * Splits a short into two bytes, low byte first, so 0x1234 gives {0x34, 0x12}; the right
         * shift is arithmetic, so the high byte keeps the sign.
         */
        public byte[] shortToBytes(short value) {
            byte[] bytes = new byte[2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (value & 0xFF);
                value >>= 8;
            }
            return bytes;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                short[] buffer = new short[bufferSize];
                // Recording starts here, on the background thread, not in start.
                recorder.startRecording();
                while (recording) {
                    // Returns the count of shorts read or a negative error code; for a negative
                    // count the sampling loop below adds nothing.
                    readCount = recorder.read(buffer, 0, bufferSize);
                    synchronized (samples) {
                        for (int i = 0; i < readCount; i += sampleStep) {
                            samples.add(buffer[i]);
                        }
                    }
                    // Each read posts one progress update, so onProgressUpdate runs on the UI
                    // thread once per buffer, subject to its own throttle.
                    publishProgress();
                    if (AudioRecord.ERROR_INVALID_OPERATION != readCount) {
                        synchronized (pcmChunks) {
                            // Two bytes per short in little-endian order, the 16-bit layout the
                            // converter writes its header for.
                            byte[] chunk = new byte[readCount * 2];
                            for (int i = 0; i < readCount; i++) {
                                byte[] bytes = shortToBytes(buffer[i]);
                                chunk[i * 2] = bytes[0];
                                chunk[i * 2 + 1] = bytes[1];
                            }
                            pcmChunks.add(chunk);
                        }
                    }
                }
                // Lets the writer drain the queue and finish both files after a normal stop.
                fileWriting = false;
            } catch (Throwable t) {
                // Lets the writer end too. Failures are reported to the callback, when there is
                // one, with arg1 = -2 and the exception message in obj.
                fileWriting = false;
                Message msg = new Message();
                msg.arg1 = -2;
                msg.obj = t.getMessage();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Frames are drawn at most once per refreshInterval (5 ms); updates that arrive in
            // between are dropped, not queued.
            if (new Date().getTime() - lastUpdateTime >= refreshInterval) {
                ArrayList<Short> dst = new ArrayList<Short>();
                synchronized (samples) {
                    // Nothing read yet means nothing to draw; this return also skips the super
                    // call.
                    if (samples.size() == 0) {
                        return;
                    }
                    // Drops the oldest points until the list fits the width, which makes the
                    // waveform scroll: a width of 1080 allows (1080 - 30) / 0.2 = 5250 points.
                    while (samples.size() > (surfaceView.getWidth() - rightPadding) / pixelsPerSample) {
                        samples.remove(0);
                    }
                    // A copy is drawn so the lock is released before drawing and drawWaveform can
                    // rewrite its own list.
                    dst = (ArrayList<Short>) samples.clone();
                }

                drawWaveform(dst, surfaceView.getHeight() / 2);
                // The timestamp is taken after drawing, so the next interval is measured from the
                // end of this frame.
                lastUpdateTime = new Date().getTime();
            }

            super.onProgressUpdate(values);
        }
    }
}
