package app.reboot.ui;

import android.media.projection.MediaProjection;

import com.jallevio.rebootmetrial.ScreenCaptureService;

/**
 * Stops the service's MediaProjection when run and does nothing if none is set. The field is read
 * once for this call.
 */
public class ProjectionStopRunnable implements Runnable {
    public final ScreenCaptureService service;

    public ProjectionStopRunnable(ScreenCaptureService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Check if the MediaProjection object is not null before calling stop()
        MediaProjection projection = this.service.mediaProjection;
        if (projection != null) {
            projection.stop();
        }
    }
}
