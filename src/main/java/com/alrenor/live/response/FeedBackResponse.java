/*
 * Holds the feedback entries for a period, kept in the data field of the shared response envelope.
 * Each entry carries the period and student ids, the student's nickname and photo, the comment, a
 * status and a creation time.
 */
package com.alrenor.live.response;

import java.util.List;

public class FeedBackResponse extends BaseResponse {


    /**
     * Stays null when the response has no data key, so callers check it before iterating.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> dataList) {
        this.data = dataList;
    }

    /**
     * Field names start with capitals to match the server's JSON keys under field-name mapping
     * such as Gson's; renaming one without a serialized-name annotation leaves it at its default
     * after parsing.
     */
    public static class Data {
        private int Id;
        private int PeriodId;
        private int Status;
        private int StudentId;
        /**
         * Kept as the server's string; nothing here parses it into a date.
         */
        private String CreateDateTime;
        private String StudentPhoto;
        private String NickName;
        private String Comment;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getPeriodId() {
            return PeriodId;
        }

        public void setPeriodId(int PeriodId) {
            this.PeriodId = PeriodId;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public int getStudentId() {
            return StudentId;
        }

        public void setStudentId(int StudentId) {
            this.StudentId = StudentId;
        }

        public String getCreateDateTime() {
            return CreateDateTime;
        }

        public void setCreateDateTime(String CreateDateTime) {
            this.CreateDateTime = CreateDateTime;
        }

        public String getStudentPhoto() {
            return StudentPhoto;
        }

        public void setStudentPhoto(String studentPhoto) {
            StudentPhoto = studentPhoto;
        }

        public String getNickName() {
            return NickName;
        }

        public void setNickName(String nickName) {
            NickName = nickName;
        }

        public String getComment() {
            return Comment;
        }

        public void setComment(String comment) {
            Comment = comment;
        }
    }
}
