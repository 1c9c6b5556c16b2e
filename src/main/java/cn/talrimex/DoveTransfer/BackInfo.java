/*
 * Implements a press-back-twice-to-exit rule through static state shared by callers. The first
 * back press records its time and shows a hint. A second press within the period releases any held
 * wake lock, finishes the activity and ends the process.
 */
package cn.talrimex.DoveTransfer;

import android.app.Activity;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 按下back键两次后再退出完全程序
 * 
 */
public class BackInfo
{
    public static PowerManager.WakeLock wakeLock;
    public static long firstBackTime = 0;
    public static final long period = 2000;

	public static boolean onKeyDown(final Activity act, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // With firstBackTime at 0, the first press always passes this check. A second press
            // 1500 ms later fails it and falls through to the exit steps.
            if (System.currentTimeMillis() - firstBackTime >= period)
            {
                firstBackTime = System.currentTimeMillis();
                String message = act.getString(R.string.BackInfo_exitMessage,
                        period / 1000);
                Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (wakeLock != null)
            {
                wakeLock.release();
                wakeLock = null;
            }
            act.finish();
            System.exit(0);
            return false;
        }
        // 不捕获其他类型按钮事件

        return false;
    }
}
