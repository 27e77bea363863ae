/*
 * Parses the ad list from the ad endpoint and keeps a copy as JSON in the PreferencesUtil store
 * under one fixed key, so the last list can be read without a network call. save writes that copy
 * and cache reads it back. cache therefore returns null until save has run once with a non-null
 * list.
 */
package com.alrenor.live.response;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alrenor.live.base.APP;
import com.alrenor.live.util.UtilGson;

import alvirix.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.List;

public class AdResponse extends BaseResponse {


    private List<Data> data;

    public List<Data> getData() {

        return data;
    }

    public void setData(List<Data> dataList) {
        this.data = dataList;
    }

    public static class Data {
        private int Id;
        private int Type;
        private String AdUrl;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public String getAdUrl() {
            return AdUrl;
        }

        public void setAdUrl(String AdUrl) {
            this.AdUrl = AdUrl;
        }

        /**
         * Two ads are equal when Id, Type and AdUrl all match; equals and hashCode both
         * dereference AdUrl, so they require it to be non-null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Data data = (Data) o;

            if (Id != data.Id) return false;
            if (Type != data.Type) return false;
            return AdUrl.equals(data.AdUrl);

        }

        @Override
        public int hashCode() {
            int result = Id;
            result = 31 * result + Type;
            result = 31 * result + AdUrl.hashCode();
            return result;
        }
    }


    public static List<Data> cache() {
        List<Data> list;
        String dataJson = PreferencesUtil.getInstance(APP.mContext).getString("PRE_AD_DATA");
        // A missing or empty stored string yields null rather than an empty list, so callers must
        // check for null.
        if (!TextUtils.isEmpty(dataJson)) {
            // The anonymous TypeToken subclass captures List<Data> at runtime, which List.class
            // cannot express because generic arguments are erased.
            Type type = new TypeToken<List<Data>>() {
            }.getType();
            list = UtilGson.getInstance().convertJsonStringToList(dataJson, type);
        } else {
            list = null;
        }
        return list;
    }

    /**
     * A null list is skipped and leaves any stored JSON in place; an empty list is still written
     * and replaces the old one.
     */
    public static void save(List<Data> dataList) {
        if (dataList != null) {
            String dataJson = UtilGson.getInstance().convertObjectToJsonString(dataList);
            PreferencesUtil.getInstance(APP.mContext).putString("PRE_AD_DATA", dataJson);
        }
    }
}
