/*
 * Models the period list returned by the GetPeriodList queries: the shared response envelope plus
 * a list of period records. Each record links to a course through CourseId and carries schedule
 * values, teacher, grade and subject ids, price, registration count, status, type and a feedback
 * flag. The class only holds values, with no equality, parceling or caching, so records compare by
 * reference.
 */
package com.alrenor.live.response.course;

import com.alrenor.live.response.BaseResponse;

import java.util.List;

public class CoursesResponse extends BaseResponse {

    /**
     * Parsed under the key data even though the accessors are getDataList and setDataList;
     * accessor names play no part in parsing.
     */
    private List<Data> data;

    public List<Data> getDataList() {
        return data;
    }

    public void setDataList(List<Data> dataList) {
        this.data = dataList;
    }

    /**
     * A field whose key is absent keeps its language default: 0 for numbers, false for IsFeedback,
     * null for strings.
     */
    public static class Data {

        /**
         * Id is this record's own id and is separate from CourseId; mixing the two up when calling
         * id-based endpoints fetches the wrong record.
         */
        private int Id;
        private int CourseId;
        private String Name;
        private int SchoolId;
        /**
         * StartDateTime and Durartion are longs, so numbers wider than an int still fit; their
         * unit is set by the server, not here.
         */
        private long StartDateTime;
        private long Durartion;
        private int SubjectTypeId;
        private int TeacherId;
        private int TeachingMaterialSectionId;
        private int GradeId;
        private int TeachingMaterialTypeId;
        /**
         * Price is a double, so sums may not be exact; for example 0.1 + 0.2 gives
         * 0.30000000000000004, which matters if prices are totalled or compared.
         */
        private double Price;
        private int RegisterNumber;
        /**
         * Day and PlanStartDate are the server's strings, kept apart from the numeric
         * StartDateTime; nothing here keeps them consistent.
         */
        private String Day;
        private String PlanStartDate;
        private String TeacherName;
        private String GradeName;
        private String Snapshoot;
        private int Status;
        private int Type;
        /**
         * The JSON key follows the field name IsFeedback, while the accessors are isFeedback and
         * setFeedback; renaming the accessors does not change parsing.
         */
        private boolean IsFeedback;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getCourseId() {
            return CourseId;
        }

        public void setCourseId(int CourseId) {
            this.CourseId = CourseId;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public int getSchoolId() {
            return SchoolId;
        }

        public void setSchoolId(int SchoolId) {
            this.SchoolId = SchoolId;
        }

        public long getStartDateTime() {
            return StartDateTime;
        }

        public void setStartDateTime(long StartDateTime) {
            this.StartDateTime = StartDateTime;
        }

        /**
         * The accessors keep the field's spelling, so callers use getDurartion and setDurartion.
         */
        public long getDurartion() {
            return Durartion;
        }

        public void setDurartion(long Durartion) {
            this.Durartion = Durartion;
        }

        public int getSubjectTypeId() {
            return SubjectTypeId;
        }

        public void setSubjectTypeId(int SubjectTypeId) {
            this.SubjectTypeId = SubjectTypeId;
        }

        public int getTeacherId() {
            return TeacherId;
        }

        public void setTeacherId(int TeacherId) {
            this.TeacherId = TeacherId;
        }

        public int getTeachingMaterialSectionId() {
            return TeachingMaterialSectionId;
        }

        public void setTeachingMaterialSectionId(int TeachingMaterialSectionId) {
            this.TeachingMaterialSectionId = TeachingMaterialSectionId;
        }

        public int getGradeId() {
            return GradeId;
        }

        public void setGradeId(int GradeId) {
            this.GradeId = GradeId;
        }

        public int getTeachingMaterialTypeId() {
            return TeachingMaterialTypeId;
        }

        public void setTeachingMaterialTypeId(int TeachingMaterialTypeId) {
            this.TeachingMaterialTypeId = TeachingMaterialTypeId;
        }

        public double getPrice() {
            return Price;
        }

        public void setPrice(double Price) {
            this.Price = Price;
        }

        public int getRegisterNumber() {
            return RegisterNumber;
        }

        public void setRegisterNumber(int RegisterNumber) {
            this.RegisterNumber = RegisterNumber;
        }

        public String getDay() {
            return Day;
        }

        public void setDay(String Day) {
            this.Day = Day;
        }

        public String getTeacherName() {
            return TeacherName;
        }

        public void setTeacherName(String TeacherName) {
            this.TeacherName = TeacherName;
        }

        public String getGradeName() {
            return GradeName;
        }

        public void setGradeName(String GradeName) {
            this.GradeName = GradeName;
        }

        public String getSnapshoot() {
            return Snapshoot;
        }

        public void setSnapshoot(String Snapshoot) {
            this.Snapshoot = Snapshoot;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public boolean isFeedback() {
            return IsFeedback;
        }

        public void setFeedback(boolean feedback) {
            IsFeedback = feedback;
        }

        /**
         * PlanStartDate's accessors sit at the end but belong to the field declared just after
         * Day.
         */
        public String getPlanStartDate() {
            return PlanStartDate;
        }

        public void setPlanStartDate(String planStartDate) {
            PlanStartDate = planStartDate;
        }
    }
}
