/*
 * Holds one chosen id for each of four filter categories, all set together by the constructor.
 */
package com.alrenor.live.response.filter;

public class BusFilter {
    public int gradeId;
    public int subjectId;
    public int dateId;
    public int statusId;

    public BusFilter(int gradeId, int subjectId, int dateId, int statusId) {
        this.gradeId = gradeId;
        this.subjectId = subjectId;
        this.dateId = dateId;
        this.statusId = statusId;
    }
}
