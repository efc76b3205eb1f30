/*
 * When the countdown ends, pulls a date field out of the owner's server response and hands it to
 * RebootCountdownTimer, or disables the app and exits when the response does not match. The field
 * is cut from either "User Added" or the client's marker up to the end marker, split on colons,
 * trimmed and stripped of brackets. Only when the chosen field equals the end marker itself does
 * the date check start two seconds later.
 */
package app.reboot.ui;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.jallevio.rebootmetrial.MainActivity;
import com.jallevio.rebootmetrial.StatusCheckCallback;

public class WebsiteCheckTimer extends CountDownTimer {
    public final StatusCheckCallback owner;
    public final String responseText;

    public WebsiteCheckTimer(StatusCheckCallback owner, long millisInFuture, long countDownInterval, String str) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.responseText = str;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        try {
            // The extracted part ends with the 18-character end marker.
            final String extractedSubstring = (!this.responseText.contains("User Added")) ? this.responseText.substring(this.responseText.indexOf(this.owner.client.marker), this.responseText.indexOf("mtIMHgRK3RrTAfumBZ") + 18) : this.responseText.substring(this.responseText.indexOf("User Added"), this.responseText.indexOf("mtIMHgRK3RrTAfumBZ") + 18);
            MainActivity mainActivity = this.owner.client.activity;
            // An empty cut, where start and end fall at the same index, disables the app and
            // exits.
            if (extractedSubstring == null || extractedSubstring.equals("")) {
                mainActivity.appEnabled = false;
                Toast.makeText(mainActivity.getBaseContext(), "Our website is temporarily down. Please try again later. The app will now exit.", 1).show();
                mainActivity.prepareExit();
                mainActivity.finishAndRemoveTask();
                return;
            }
            mainActivity.remoteDate = extractedSubstring;
            // For example, a cut of "User Added:E", where E is the end marker, splits into ["User
            // Added", "E"], so field 1 is taken. Responses without "User Added" take field 2
            // instead, and a cut with too few fields throws and is swallowed.
            String[] checkString = mainActivity.remoteDate.split(":");
            if (this.responseText.contains("User Added")) {
                mainActivity.remoteDate = checkString[1];
            } else {
                mainActivity.remoteDate = checkString[2];
            }
            mainActivity.remoteDate = mainActivity.remoteDate.trim();
            mainActivity.remoteDate = mainActivity.remoteDate.replace("]", "");
            mainActivity.remoteDate = mainActivity.remoteDate.replace("[", "");
            // Continuing requires the chosen field to be exactly the end marker once spaces and
            // brackets are removed. "User Added" responses then use today's date, which gives a
            // zero-day gap; otherwise field 1 of the cut becomes remoteDate.
            if (mainActivity.remoteDate.equals("mtIMHgRK3RrTAfumBZ")) {
                if (this.responseText.contains("User Added")) {
                    mainActivity.remoteDate = mainActivity.todayDate;
                } else {
                    mainActivity.remoteDate = extractedSubstring;
                    checkString = mainActivity.remoteDate.split(":");
                    mainActivity.remoteDate = checkString[1];
                    mainActivity.remoteDate = mainActivity.remoteDate.trim();
                    mainActivity.remoteDate = mainActivity.remoteDate.replace("]", "");
                    mainActivity.remoteDate = mainActivity.remoteDate.replace("[", "");
                }
                // RebootCountdownTimer parses remoteDate as yyyyMMdd after two seconds, so the
                // field taken here must be in that form or the gap falls back to 4.
                new RebootCountdownTimer(mainActivity, 2000, 500).start();
                return;
            }
            // Any other field value takes the same disable-and-exit path as an empty cut.
            mainActivity.appEnabled = false;
            Toast.makeText(mainActivity.getBaseContext(), "Our website is temporarily down. Please try again later. The app will now exit.", 1).show();
            mainActivity.prepareExit();
            mainActivity.finishAndRemoveTask();
        } catch (Exception ignore) {
        }
    }
}
