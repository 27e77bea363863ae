/*
 * Builds the option lists for four filters. Each entry pairs its position in a fixed label array
 * with that label, so an id only means something against the list it came from.
 */
package com.alrenor.live.response.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterData {

    public int id;
    public String name;

    public FilterData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Ids follow array position, not grade order: the three labels listed first get ids 1 to 3 and
     * the remaining six get 4 to 9.
     */
    public static List<FilterData> gradeData() {

        // Each call returns a new mutable list, so a caller may change it without affecting later
        // calls.
        List<FilterData> filterDatas = new ArrayList<>();

        // Every list in this class puts its no-restriction label first, so id 0 always means the
        // filter is not applied.
        String[] grades = {"不限", "七年级", "八年级", "九年级", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};

        for (int i = 0; i < grades.length; i++) {
            filterDatas.add(new FilterData(i, grades[i]));
        }

        return filterDatas;
    }

    public static List<FilterData> subjectData() {

        List<FilterData> filterDatas = new ArrayList<>();

        // The 21 labels give ids 0 to 20.
        String[] subjects = {"不限", "地理", "化学", "历史", "美术", "生物", "书法", "数学", "体育", "物理", "信息技术", "音乐", "英语", "语文", "政治", "写字", "科学", "其它", "计算机", "心理学", "舞蹈"};

        for (int i = 0; i < subjects.length; i++) {
            filterDatas.add(new FilterData(i, subjects[i]));
        }
        return filterDatas;
    }

    public static List<FilterData> dateData() {

        List<FilterData> filterDatas = new ArrayList<>();

        // Four choices, with ids 0 to 3.
        String[] dateDatas = {"不限", "一周之内", "一月之内", "二月之内"};

        for (int i = 0; i < dateDatas.length; i++) {
            filterDatas.add(new FilterData(i, dateDatas[i]));
        }
        return filterDatas;
    }

    public static List<FilterData> subscribeData() {

        List<FilterData> filterDatas = new ArrayList<>();

        // Three choices, with ids 0 to 2.
        String[] subscribeDatas = {"不限", "未订阅", "已订阅"};

        for (int i = 0; i < subscribeDatas.length; i++) {
            filterDatas.add(new FilterData(i, subscribeDatas[i]));
        }
        return filterDatas;
    }

}
