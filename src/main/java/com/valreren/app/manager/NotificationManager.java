package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.NotificationStatusRepository;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class NotificationManager extends BaseManager {

    private NotificationStatusRepository notificationStatusRepository = valrerenContext.getDatabaseManager().getNotificationStatusRepository();
    private NotificationRepository notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();

    public NotificationManager(Context context) {
        super(context);
    }

    private boolean userIsLogged() {
        return valrerenContext.getUserManager().getUser().getLogged();
    }

    /**
     * Returns the send time of the newest notification in Unix seconds, shifted by the difference
     * between the Europe/Madrid offset and the event or app timezone offset. Returns 0 when there
     * are no notifications.
     */
    public long getLastCheck(AppEvent currentAppEvent) {
        Notification lastNotification = notificationRepository.getLastNotification(currentAppEvent);
        if (lastNotification != null) {
            App app = ValrerenContext.getInstance().getApp();
            Long time = lastNotification.dateSend.getTime();
            if (currentAppEvent != null) {
                if (currentAppEvent.timezone != null) {
                    TimeZone timeZoneValreren = TimeZone.getTimeZone("Europe/Madrid");
                    TimeZone timeZoneApp = TimeZone.getTimeZone(currentAppEvent.timezone);
                    int offsetValreren = timeZoneValreren.getOffset(lastNotification.dateSend.getTime());
                    int offsetApp = timeZoneApp.getOffset(lastNotification.dateSend.getTime());
                    // Example: with Madrid at +1h and the event at +3h, the time grows by 2h,
                    // which is 7200 s after the division below.
                    time = time - offsetValreren + offsetApp;
                }
                // When there is an event this always returns here, and the app timezone is used
                // only when the event is null.
                return time / 1000L;
            }
            if (app.timezone != null) {
                TimeZone timeZoneValreren = TimeZone.getTimeZone("Europe/Madrid");
                TimeZone timeZoneApp = TimeZone.getTimeZone(app.timezone);
                int offsetValreren = timeZoneValreren.getOffset(lastNotification.dateSend.getTime());
                int offsetApp = timeZoneApp.getOffset(lastNotification.dateSend.getTime());
                time = time - offsetValreren + offsetApp;
            }
            return time / 1000L;

        }
        return 0;
    }

    /**
     * A logged-in user's read state lives on the notifications themselves. Anonymous users use
     * separate NotificationStatus rows, so the unread count is the number of notifications whose
     * _id is not marked read.
     */
    public int getNotificationsNotReadNb() {
        if (userIsLogged()) {
            return (int) notificationRepository.countNotRead();
        } else {
            long total = 0;
            List<String> notificationIds = new ArrayList<String>();
            List notificationStatuses;
            QueryBuilder qbNS = notificationStatusRepository.getDao().queryBuilder();

            try {
                qbNS.setWhere(qbNS.where().eq("read", true));
                notificationStatuses = notificationStatusRepository.getDao().query(qbNS.prepare());

                if (notificationStatuses != null) {
                    for (NotificationStatus notificationStatus : (List<NotificationStatus>) notificationStatuses) {
                        notificationIds.add(notificationStatus.notificationId);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            QueryBuilder qb = notificationRepository.getDao().queryBuilder();
            try {
                // notIn is skipped when the list is empty, so with no read statuses every
                // notification counts as unread.
                if (notificationIds.size() > 0) {
                    qb.setWhere(qb.where().notIn("_id", notificationIds));
                }
                qb.setCountOf(true);
                total = notificationRepository.getDao().countOf(qb.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
                total = 0;
            }
            return (int) total;
        }
    }

    public boolean isRead(Notification notification) {
        if (userIsLogged()) {
            return notification.getRead();
        } else {
            return notificationStatusRepository.isRead(notification.id);
        }
    }
}
