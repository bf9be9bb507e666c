/*
 * Keeps a foreground notification up while a stream runs. start() passes a title and text as
 * extras, and onStartCommand builds the notification from them and promotes the service. stop()
 * ends the service. Tapping the notification opens MainActivity. Its stop button sends the
 * ACTION_STOP_REQUESTED broadcast to this package, and that broadcast is handled outside this
 * class.
 */
package dev.lanrorel.livestudio.streaming

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import dev.lanrorel.livestudio.MainActivity
import dev.lanrorel.livestudio.R

/**
 * Foreground service that keeps a live streaming session alive.
 *
 * This service owns the long-running foreground notification so the
 * process isn't killed when the UI goes to background.
 */
class StreamingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing or blank extra falls back to the string resources, so start(context, "", "")
        // still shows the default title and text.
        val contentTitle = intent?.getStringExtra(EXTRA_TITULO).orEmpty().ifBlank { getString(R.string.notification_live) }
        val contentText = intent?.getStringExtra(EXTRA_TEXTO).orEmpty().ifBlank { getString(R.string.notification_live_text) }
        startForeground(NOTIFICATION_ID, buildNotification(contentTitle, contentText))
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing the process.
        return START_NOT_STICKY
    }

    private fun buildNotification(titulo: String, texto: String): Notification {
        ensureChannel()
        val openApp = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        // setPackage restricts the broadcast to receivers in this app.
        val stopIntent = PendingIntent.getBroadcast(
            this,
            1,
            Intent(ACTION_STOP_REQUESTED).setPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE
        )

        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(titulo)
            .setContentText(texto)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setOngoing(true)
            .setContentIntent(openApp)
            .addAction(
                Notification.Action.Builder(null, getString(R.string.btn_stop), stopIntent).build()
            )
            .build()
    }

    private fun ensureChannel() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Returns early once the channel exists, so the name and the low importance, which keeps
        // the notification silent, are set only on first creation.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.notification_channel),
            NotificationManager.IMPORTANCE_LOW
        )
        nm.createNotificationChannel(channel)
    }

    companion object {
        private const val CHANNEL_ID = "livestudio_emision"
        private const val NOTIFICATION_ID = 1
        private const val EXTRA_TITULO = "dev.lanrorel.livestudio.notificacion_titulo"
        private const val EXTRA_TEXTO = "dev.lanrorel.livestudio.notificacion_texto"

        /** Acción de broadcast que solicita detener la emisión. */
        const val ACTION_STOP_REQUESTED = "dev.lanrorel.livestudio.STOP_REQUESTED"

        fun start(context: Context, titulo: String, texto: String) {
            val intent = Intent(context, StreamingService::class.java)
                .putExtra(EXTRA_TITULO, titulo)
                .putExtra(EXTRA_TEXTO, texto)
            // startForegroundService requires the service to call startForeground soon.
            // onStartCommand does this on every start, so a repeated start() replaces the
            // notification's title and text.
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, StreamingService::class.java))
        }
    }
}
