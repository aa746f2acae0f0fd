/*
 * Static helpers that query or drive Android system services through a caller's Context: app
 * version, soft keyboard, status bar look, a horn sound, vibration patterns, device state
 * (foreground, lock screen, network, power saving, install location) and storage space. No state
 * is kept between calls; each method looks up the service it needs. Most device-state queries
 * return false when their service is unavailable, and the storage getters return null when the
 * directory cannot be read.
 */
package br.com.dalsatra.passenger.drivermachine.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.List;

import br.com.dalsatra.passenger.drivermachine.R;

public class ManagerUtil {

    /** versionName do manifesto (ex.: "V1.0.0"). */
    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped as an unchecked exception so callers need no try block when reading the
            // app's own package.
            throw new IllegalStateException(e);
        }
    }

    public static void showSoftKeyboard(Context ctx, View view) {
        // Focus comes first because showSoftInput acts on the view that holds input focus; without
        // it the keyboard may not open.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Barra de status transparente sobre o conteúdo; iconesEscuros para fundos claros. */
    public static void setStatusBarTransparente(Activity activity, boolean iconesEscuros) {
        Window window = activity.getWindow();
        // The translucent flag would keep the window's own tint, and DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is needed for setStatusBarColor to have any effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps the
        // reported insets fixed while bars change.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // The light-status-bar flag exists only from API 23; on older devices the request for dark
        // icons is ignored.
        if (iconesEscuros && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // Sets the whole flag set, so any system UI flags set earlier on the decor view are
        // replaced.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static String capitalize(String texto) {
        // Null and "" come back unchanged; only the first character is upper-cased with the
        // default locale, e.g. "joão silva" gives "João silva".
        if (texto == null || texto.isEmpty()) return texto;
        return texto.substring(0, 1).toUpperCase() + texto.substring(1);
    }

    public static int getSafeImmutableFlag() {
        // Returns 0 below API 23 so callers can OR the result into other PendingIntent flags
        // without a version check, as Util.showNotification does.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public static void playHorn(Context ctx) {
        // create returns null when the sound cannot be prepared; the completion listener releases
        // each player, and no reference is kept, so overlapping calls play at the same time.
        MediaPlayer player = MediaPlayer.create(ctx, R.raw.sound_example_four);
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /** Vibra "vezes" vezes por "duracao" ms, com "intervalo" ms entre elas. */
    public static void vibrate(Context ctx, long duracao, int vezes, int intervalo) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator() || vezes <= 0) return;
        // The pattern alternates wait and vibrate times; for duracao 300, vezes 3, intervalo 200
        // it is [0, 300, 200, 300, 200, 300], starting at once because the first wait is 0.
        long[] padrao = new long[vezes * 2];
        for (int i = 0; i < vezes; i++) {
            padrao[i * 2] = i == 0 ? 0 : intervalo;
            padrao[i * 2 + 1] = duracao;
        }
        // VibrationEffect exists from API 26; repeat index -1 in both branches plays the pattern
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(padrao, -1));
        } else {
            vibrator.vibrate(padrao, -1);
        }
    }

    public static boolean isApplicationInForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processos = am == null ? null : am.getRunningAppProcesses();
        if (processos == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : processos) {
            // Matches this process by pid or by the package name (the default process name); only
            // IMPORTANCE_FOREGROUND counts, so a merely visible app reads as false.
            if ((p.pid == Process.myPid() || ctx.getPackageName().equals(p.processName))
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTelaBloqueada(Context ctx) {
        KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which reads as offline.
        NetworkInfo rede = cm == null ? null : cm.getActiveNetworkInfo();
        return rede != null && rede.isConnected();
    }

    public static boolean isEconomiaBateriaLigada(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    public static boolean isAppInInternalStorage(Context ctx) {
        // The flag is set when the app is installed on external storage.
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
    }

    public static String getArmazenamentoLivre() {
        return espaco(Environment.getDataDirectory(), true);
    }

    public static String getArmazenamentoTotal() {
        return espaco(Environment.getDataDirectory(), false);
    }

    public static String getArmazenamentoExternoLivre() {
        return espaco(Environment.getExternalStorageDirectory(), true);
    }

    public static String getArmazenamentoExternoTotal() {
        return espaco(Environment.getExternalStorageDirectory(), false);
    }

    /** Espaço em MB, ou null se a pasta não puder ser lida. */
    private static String espaco(File pasta, boolean livre) {
        try {
            StatFs stat = new StatFs(pasta.getPath());
            long bytes = livre ? stat.getAvailableBytes() : stat.getTotalBytes();
            // Integer division truncates to whole megabytes, e.g. 1,572,864 bytes gives "1 MB".
            return (bytes / (1024 * 1024)) + " MB";
        } catch (RuntimeException e) {
            CrashUtil.logException(e);
            return null;
        }
    }
}
