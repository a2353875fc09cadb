/*
 * Count-down timer that passes its stored value to a listener when time runs out; setValue then
 * restart delays that call again.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils;

public class CountDownTimer extends android.os.CountDownTimer {

    private String value;
    private OnMakeRequestListener listener;

    public CountDownTimer(long millisInFuture, long countDownInterval, OnMakeRequestListener listener) {
        super(millisInFuture, countDownInterval);

        this.listener = listener;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Cancelling before starting resets the count, so finish fires the full duration after the
     * last restart.
     */
    public void restart() {
        this.cancel();
        this.start();
    }

    @Override
    public void onTick(long time) {

    }

    @Override
    public void onFinish() {
        // Passes the last value given to setValue, or null if none was set.
        listener.onRequestUpdate(value);
        this.cancel();
    }
}
