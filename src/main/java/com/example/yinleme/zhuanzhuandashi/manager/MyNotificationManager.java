/*
 * Posts notifications through one NotificationManager taken from the application context and
 * reached through a lazily created singleton. create posts a general alert, first building a
 * high-importance channel on Android O and later, and gives each alert a fresh id. Download
 * progress uses a separate builder under the fixed id 10086. createDownLoad must run first,
 * because the progress and completion methods do nothing until downBuilder exists, and
 * downNotifclean removes the notification and clears the static isDownRun flag. createService
 * registers the channel and makes a service foreground with its notification.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

/**
 * 功能概要：通知管理工具
 */
public class MyNotificationManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile MyNotificationManager mInstance;
    private NotificationManager manager;
    private NotificationChannel channel;
    private NotificationCompat.Builder builder;
    /**
     * The same id is used when creating the channel and in setChannelId, so notifications built
     * with it land in that channel.
     */
    private String channelID="1";
    private String channelName="channel_name";
    private Context context;
    /**
     * Static; it is set only by createDownLoad (true) and downNotifclean (false), so it tracks
     * whether a download notification was started and not yet cancelled.
     */
    public static   boolean isDownRun=false;

    /**
     * Incremented before each post, so general notifications get ids 2, 3, 4 and so on and do not
     * replace one another.
     */
    private int notifyid=1;
    private NotificationCompat.Builder downBuilder;

    /**
     * Fixed id, so each progress update replaces the previous download notification rather than
     * adding another.
     */
    private int downId=10086;

    private MyNotificationManager(){
        context= App.getApp();
        if(manager==null){
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    public static   MyNotificationManager getInstance(){
        if(mInstance==null){
            synchronized (MyNotificationManager.class){
                if(mInstance==null){
                    mInstance=new MyNotificationManager();
                }
            }
        }
        return mInstance;
    }
    public void create(String title,String msg, PendingIntent pandingIntent){
        // NotificationChannel exists only from API 26 (O), so older versions take the path with no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHight(title,msg,pandingIntent);
        }else{
            notificationLow(title,msg,pandingIntent);
        }
    }

    /**
     * The download progress is a percentage, so the progress bar has a maximum of 100.
     */
    private int max = 100;
    /**
     * 下载的创建
     * @param title
     * @param msg
     */
    public void createDownLoad(String title,String msg){
        // Stores the builder that setDownNotifProgress and downNotifOk reuse; it carries only the
        // small icon and the builder's "default" channel id.
        downBuilder = getBuilder().setSmallIcon(R.mipmap.logo);
        isDownRun=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        }else{
        }
    }

    /**
     * 更改进度
     * @param progress
     */
    public void setDownNotifProgress(int progress){
        if(downBuilder!=null){
            // Example: progress 40 shows 40 of 100; indeterminate is false, so the bar shows the
            // actual fraction.
            downBuilder.setProgress(max,progress,false);
            manager.notify(downId, downBuilder.build());
        }
    }

    /**
     * 下载完成，显示下载成功
     * @param progress
     */
    public void downNotifOk(int progress){
        if(downBuilder!=null){
            // Fills the bar to 100 of 100 under the same id, overwriting the progress
            // notification.
            downBuilder.setProgress(max,max,false);
            manager.notify(downId, downBuilder.build());
        }
    }

    /**
     * 取消下载通知
     * @param progress
     */
    public void downNotifclean(int progress){
        isDownRun=false;
        // Removes the notification posted under downId. downBuilder is kept, so a later progress
        // call would post it again.
        manager.cancel(downId);
    }

    /**
     * 启动前台服务，同时显示通知
     * @param service
     * @param noti_id
     */
    public void createService(Service service,int noti_id){
        // Registers the high-importance channel before building; on O and later a foreground
        // notification needs an existing channel. This also replaces the channel field that
        // notificationHight checks.
        channel = getChannel();
        manager.createNotificationChannel(channel);
        builder = getBuilder().setChannelId(channelID);
        Notification notification=builder.build();
        service.startForeground(noti_id,notification);

    }
    public NotificationManager getManager(){
        return manager;
    }
    public NotificationChannel getChannel(){
        // Builds a new NotificationChannel on every call, which takes effect only once it is
        // passed to createNotificationChannel.
        NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
        return channel;
    }
    private void notificationXuanGua(NotificationCompat.Builder builder, PendingIntent pandingIntent) {
        builder
            .setTicker("456456")
            .setFullScreenIntent(pandingIntent, false);
        Notification noticetion=builder.build();
        // Posted under tag "mytag" with id 2, so repeated calls replace the same notification; the
        // full-screen intent is attached with high priority off.
        manager.notify("mytag",2,noticetion);
    }
    public NotificationCompat.Builder getBuilder() {
        // The "default" channel id is overridden by setChannelId(channelID) in createService and
        // notificationHight.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"default");
        return mBuilder;
    }




    private void notificationLow(String title,String msg, PendingIntent pandingIntent) {
        builder = getBuilder()
                .setContentTitle(title)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo)
                .setAutoCancel(true)
                .setContentIntent(pandingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)//最高优先级
                .setDefaults(Notification.DEFAULT_ALL)///铃声 呼吸灯 等
                ;

        Notification notification=builder.build();
        // Before O there is no channel, so the priority and defaults set on the builder govern how
        // the alert behaves.
        manager.notify(++notifyid,notification);
    }

    private void notificationHight(String title,String msg, PendingIntent pandingIntent ) {
        // The channel is created once and cached in the field, which createService may already
        // have set.
        if(channel==null) {
            channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        builder = getBuilder()
                .setContentTitle(title)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo)//状态栏图标
                .setAutoCancel(true)
                .setContentIntent(pandingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)//最高优先级
                .setDefaults(Notification.DEFAULT_ALL)///铃声 呼吸灯 等
                .setChannelId(channelID)
            ;





        Notification notification=builder.build();
        manager.notify(++notifyid,notification);
    }
}
