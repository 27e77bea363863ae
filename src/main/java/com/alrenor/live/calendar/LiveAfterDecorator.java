/*
 * Uses the same dot decoration as LiveDecorator, but with an orange dot for the given dates.
 */
package com.alrenor.live.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Collection;

/**
 * 今天及以后的有课日期: 橙点
 */
public class LiveAfterDecorator extends LiveDecorator {

    public LiveAfterDecorator(Collection<CalendarDay> dates) {
        super(dates, 0xFFFF7043);
    }
}
