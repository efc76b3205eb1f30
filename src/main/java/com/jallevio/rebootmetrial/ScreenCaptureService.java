package com.jallevio.rebootmetrial;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

import app.reboot.ui.ProjectionStopRunnable;

import java.io.FileOutputStream;
import java.io.IOException;

/** With the screen capture grant (request 1041), shows the power menu and writes one frame of it to the screenshot file as PNG. */
public class ScreenCaptureService extends Service {
    public MediaProjection mediaProjection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists changes nothing, so this is repeated on every
        // start.
        notificationManager.createNotificationChannel(new NotificationChannel("capture", "Screen capture", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "capture").setSmallIcon(android.R.drawable.ic_menu_camera).setContentTitle("Capturing the power menu").build();
        // The media projection type must be declared before getMediaProjection is called, or the
        // call fails.
        startForeground(1041, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        Handler handler = new Handler(Looper.getMainLooper());
        mediaProjection = getSystemService(MediaProjectionManager.class).getMediaProjection(intent.getIntExtra("resultCode", 0), intent.getParcelableExtra("data"));
        // Recent Android versions require a callback to be registered before a virtual display is
        // created.
        mediaProjection.registerCallback(new MediaProjection.Callback() { }, handler);
        MainActivity.showPowerMenu(this);
        String path = intent.getStringExtra("path");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Two buffers let acquireLatestImage drop an older frame.
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Give the power menu a moment to open before the frame is taken
        handler.postDelayed(() -> {
            VirtualDisplay display = mediaProjection.createVirtualDisplay("capture", width, height, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
            reader.setOnImageAvailableListener(imageReader -> {
                Image image = imageReader.acquireLatestImage();
                if (image == null) return;
                Image.Plane plane = image.getPlanes()[0];
                // Rows can be padded. For example, a row stride of 4352 with a pixel stride of 4
                // gives 1088 pixels for a 1080-wide screen, and the crop below trims the bitmap
                // back to the real width.
                Bitmap frame = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                frame.copyPixelsFromBuffer(plane.getBuffer());
                image.close();
                // Removing the listener means only the first frame is written.
                imageReader.setOnImageAvailableListener(null, null);
                try (FileOutputStream out = new FileOutputStream(path)) {
                    Bitmap.createBitmap(frame, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException ignore) {
                }
                display.release();
                reader.close();
                handler.post(new ProjectionStopRunnable(this));
                stopSelf();
            }, handler);
        }, 1500);
        // The grant cannot be reused after a restart, so the system must not restart this service.
        return START_NOT_STICKY;
    }
}
