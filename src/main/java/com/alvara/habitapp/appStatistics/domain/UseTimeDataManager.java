/*
 * Reads one day's usage events from UsageStatsManager and pairs each app's move-to-foreground with
 * its next move-to-background into spans, kept per package. getmPackageInfoListOrderByTime sums
 * those spans into per-app totals, and getPkgOneTimeDetailList returns one app's spans. Both
 * getters read only the map that refreshData fills, so a refresh must come first. Each refresh
 * clears the previous result. One shared instance serves every caller, and each getInstance call
 * replaces its context.
 */
package com.alvara.habitapp.appStatistics.domain;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.alvara.habitapp.appStatistics.utils.DateTransUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds each app's foreground spans of one day from the system's usage events.
 */
public class UseTimeDataManager {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, used both to step back whole days and as the window
     * length.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static UseTimeDataManager instance;
    private Context context;
    /**
     * Package name to its spans, in the order each span closed; packages keep the order in which
     * their first span closed.
     */
    private final Map<String, List<OneTimeDetails>> details = new LinkedHashMap<>();

    public static UseTimeDataManager getInstance(Context context) {
        if (instance == null) instance = new UseTimeDataManager();
        // Storing the application context rather than the caller's context keeps the shared
        // instance from holding on to an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Reads the day that lies dayNumber days before today (0 is today). A span still open at the
     * end of the read runs until then.
     */
    public void refreshData(int dayNumber) {
        details.clear();
        // dayNumber 1 gives today's midnight minus 86,400,000 ms, which is yesterday's midnight;
        // dayNumber 0 gives today's midnight.
        long start = DateTransUtils.getTodayStartStamp(0, 0, 0) - dayNumber * DAY;
        // For today the window ends at the current time rather than at the coming midnight, so no
        // future time is queried or counted.
        long end = Math.min(start + DAY, System.currentTimeMillis());
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(start, end);
        // On a null answer the map stays empty after the clear above, and both getters return
        // empty lists.
        if (events == null) return;
        // Package to the stamp of a foreground move that has no matching background move yet.
        Map<String, Long> resumed = new HashMap<>();
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            String pkg = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // A second foreground move without a background move in between keeps the first
                // stamp, so the span runs from the earliest one.
                if (!resumed.containsKey(pkg)) resumed.put(pkg, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && resumed.containsKey(pkg)) {
                // remove both hands back the start and closes the pair, so the next foreground
                // move opens a new span.
                addSpan(pkg, resumed.remove(pkg), event.getTimeStamp());
            }
        }
        // Spans still open are closed at the window end. Example: an app brought forward at 10:00
        // today and still in front at a 10:30 refresh gets the span 10:00–10:30.
        for (Map.Entry<String, Long> open : resumed.entrySet()) {
            addSpan(open.getKey(), open.getValue(), end);
        }
    }

    private void addSpan(String pkg, long start, long stop) {
        // The first span of a package creates its list.
        if (!details.containsKey(pkg)) details.put(pkg, new ArrayList<>());
        details.get(pkg).add(new OneTimeDetails(start, stop));
    }

    /**
     * The apps of the last refresh, the longest used first.
     */
    public List<PackageInfo> getmPackageInfoListOrderByTime() {
        List<PackageInfo> list = new ArrayList<>();
        for (Map.Entry<String, List<OneTimeDetails>> entry : details.entrySet()) {
            long used = 0;
            for (OneTimeDetails span : entry.getValue()) {
                // Example: spans 100–400 and 500–600 add up to 300 + 100 = 400 ms.
                used += span.getStopTimeStamp() - span.getStartTimeStamp();
            }
            list.add(new PackageInfo(entry.getKey(), used));
        }
        // Longest first; Collections.sort is stable, so equal totals keep map order.
        Collections.sort(list, (a, b) -> Long.compare(b.getmUsedTime(), a.getmUsedTime()));
        return list;
    }

    public List<OneTimeDetails> getPkgOneTimeDetailList(String pkg) {
        List<OneTimeDetails> list = details.get(pkg);
        // An unknown package gets a new empty list; a known one gets the manager's own list, so
        // changes to it change the stored spans.
        return list == null ? new ArrayList<>() : list;
    }
}
