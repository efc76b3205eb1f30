package app.reboot.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevio.rebootmetrial.MainActivity;

public class PauseSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final TextView progressLabel;

    public PauseSeekBarListener(MainActivity activity, TextView progressLabel) {
        this.activity = activity;
        this.progressLabel = progressLabel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Update the progress label when the seek bar value changes
        progressLabel.setText("Pause Between Clicks - " + progress + " Seconds");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No action needed when starting to track touch
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No action needed when stopping tracking touch
    }
}
