/*
 * Wraps a single course record, reusing LiveCoursesResponse.Data, for the by-id course lookup in
 * NetApi.
 */
package com.alrenor.live.response.course;

import com.alrenor.live.response.BaseResponse;

public class LiveCourseResponse extends BaseResponse {
    private LiveCoursesResponse.Data data;

    public LiveCoursesResponse.Data getData() {
        return data;
    }

    public void setData(LiveCoursesResponse.Data data) {
        this.data = data;
    }
}
