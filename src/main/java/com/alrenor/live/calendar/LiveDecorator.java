/*
 * Calendar decorator that puts a colored dot under each day in its date set. The calendar calls
 * shouldDecorate for each day and applies decorate to the days that match.
 */
package com.alrenor.live.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * 已过去的有课日期: 灰点
 */
public class LiveDecorator implements DayViewDecorator {

    private final HashSet<CalendarDay> dates;
    private final int color;

    public LiveDecorator(Collection<CalendarDay> dates) {
        this(dates, 0xFF9E9E9E);
    }

    protected LiveDecorator(Collection<CalendarDay> dates, int color) {
        // Copied into a HashSet, so later changes to the caller's collection have no effect and
        // each lookup takes constant time.
        this.dates = new HashSet<>(dates);
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // A dot of radius 6 in this decorator's color.
        view.addSpan(new DotSpan(6, color));
    }
}
