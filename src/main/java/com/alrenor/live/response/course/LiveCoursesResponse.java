/*
 * Models the course lists returned by the course, collect and subscribe endpoints, and, through
 * LiveCourseResponse, a single course. Each Data record can also be passed between Android
 * components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Records compare equal
 * by Id alone, so lists, sets and maps treat two copies of one course as the same entry even when
 * their other fields differ.
 */
package com.alrenor.live.response.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrenor.live.response.BaseResponse;

import java.util.List;

public class LiveCoursesResponse extends BaseResponse {

    /**
     * Parsed under the key data and exposed as getDataList and setDataList; it is null when the
     * key is absent.
     */
    private List<Data> data;

    public List<Data> getDataList() {
        return data;
    }

    public void setDataList(List<Data> dataList) {
        this.data = dataList;
    }


    /**
     * Field names match the server's JSON keys. A new field must also be written in writeToParcel
     * and read in the Parcel constructor at the same position, or it resets to its default after a
     * round trip.
     */
    public static class Data implements Parcelable {

        private int Id;
        private int GradeId;
        private int SchoolId;
        private int SchoolTermTypeId;
        private int SubjectTypeId;
        private int TeacherId;
        /**
         * Written and read with writeDouble and readDouble, so the exact double value survives the
         * parcel.
         */
        private double Price;
        private String Name;
        private int RegisterNumber;
        private String StartDate;
        private String EndDateTime;
        private String SchoolTermTypeName;
        private String SubjectTypeName;
        private String SchoolName;
        private String TeacherName;
        private String TeacherPhoto;
        private String Snapshoot;
        private String GradeName;
        private String TeachingMaterialTypeName;
        private int Type;
        private int Status;
        private int PeriodCount;
        /**
         * Both flags are parceled as single bytes, since the parcel code here uses writeByte for
         * them.
         */
        private boolean IsFeedback;
        private boolean IsStudentCollect;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getGradeId() {
            return GradeId;
        }

        public void setGradeId(int GradeId) {
            this.GradeId = GradeId;
        }

        public int getSchoolId() {
            return SchoolId;
        }

        public void setSchoolId(int SchoolId) {
            this.SchoolId = SchoolId;
        }

        public int getSchoolTermTypeId() {
            return SchoolTermTypeId;
        }

        public void setSchoolTermTypeId(int SchoolTermTypeId) {
            this.SchoolTermTypeId = SchoolTermTypeId;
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

        public double getPrice() {
            return Price;
        }

        public void setPrice(double Price) {
            this.Price = Price;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public int getRegisterNumber() {
            return RegisterNumber;
        }

        public void setRegisterNumber(int RegisterNumber) {
            this.RegisterNumber = RegisterNumber;
        }

        public String getStartDate() {
            return StartDate;
        }

        public void setStartDate(String StartDate) {
            this.StartDate = StartDate;
        }

        public String getEndDateTime() {
            return EndDateTime;
        }

        public void setEndDateTime(String EndDateTime) {
            this.EndDateTime = EndDateTime;
        }

        public String getSchoolTermTypeName() {
            return SchoolTermTypeName;
        }

        public void setSchoolTermTypeName(String SchoolTermTypeName) {
            this.SchoolTermTypeName = SchoolTermTypeName;
        }

        public String getSubjectTypeName() {
            return SubjectTypeName;
        }

        public void setSubjectTypeName(String SubjectTypeName) {
            this.SubjectTypeName = SubjectTypeName;
        }

        public String getSchoolName() {
            return SchoolName;
        }

        public void setSchoolName(String SchoolName) {
            this.SchoolName = SchoolName;
        }

        public String getTeacherName() {
            return TeacherName;
        }

        public void setTeacherName(String TeacherName) {
            this.TeacherName = TeacherName;
        }

        public String getTeacherPhoto() {
            return TeacherPhoto;
        }

        public void setTeacherPhoto(String TeacherPhoto) {
            this.TeacherPhoto = TeacherPhoto;
        }

        public String getSnapshoot() {
            return Snapshoot;
        }

        public void setSnapshoot(String Snapshoot) {
            this.Snapshoot = Snapshoot;
        }

        public String getGradeName() {
            return GradeName;
        }

        public void setGradeName(String GradeName) {
            this.GradeName = GradeName;
        }

        public String getTeachingMaterialTypeName() {
            return TeachingMaterialTypeName;
        }

        public void setTeachingMaterialTypeName(String TeachingMaterialTypeName) {
            this.TeachingMaterialTypeName = TeachingMaterialTypeName;
        }

        public int getType() {
            return Type;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public int getPeriodCount() {
            return PeriodCount;
        }

        public void setPeriodCount(int PeriodCount) {
            this.PeriodCount = PeriodCount;
        }

        public boolean isFeedback() {
            return IsFeedback;
        }

        public void setFeedback(boolean Feedback) {
            IsFeedback = Feedback;
        }

        public boolean isStudentCollect() {
            return IsStudentCollect;
        }

        public void setStudentCollect(boolean StudentCollect) {
            IsStudentCollect = StudentCollect;
        }

        /**
         * Returns 0 because no field holds a file descriptor, which is what this value would flag.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes a fixed sequence: six ints, Price, Name, RegisterNumber, ten strings, then Type,
         * Status and PeriodCount, then the two flags as bytes. A Parcel carries no field names, so
         * the reader must mirror this order exactly. Swapping two ints swaps their values
         * silently, and putting a string where an int was shifts every later read. The flags
         * argument is not used.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.Id);
            dest.writeInt(this.GradeId);
            dest.writeInt(this.SchoolId);
            dest.writeInt(this.SchoolTermTypeId);
            dest.writeInt(this.SubjectTypeId);
            dest.writeInt(this.TeacherId);
            dest.writeDouble(this.Price);
            dest.writeString(this.Name);
            dest.writeInt(this.RegisterNumber);
            // Null strings survive the round trip, because Parcel.writeString accepts null and
            // readString then returns null.
            dest.writeString(this.StartDate);
            dest.writeString(this.EndDateTime);
            dest.writeString(this.SchoolTermTypeName);
            dest.writeString(this.SubjectTypeName);
            dest.writeString(this.SchoolName);
            dest.writeString(this.TeacherName);
            dest.writeString(this.TeacherPhoto);
            dest.writeString(this.Snapshoot);
            dest.writeString(this.GradeName);
            dest.writeString(this.TeachingMaterialTypeName);
            dest.writeInt(this.Type);
            dest.writeInt(this.Status);
            dest.writeInt(this.PeriodCount);
            // Booleans become 1 or 0; for example, IsFeedback true and IsStudentCollect false
            // write byte 1 and then byte 0.
            dest.writeByte(this.IsFeedback ? (byte) 1 : (byte) 0);
            dest.writeByte(this.IsStudentCollect ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them. Declaring this
         * constructor removes the implicit no-argument one, so new Data() does not compile. Being
         * protected, it is reached from outside the class through CREATOR.
         */
        protected Data(Parcel in) {
            this.Id = in.readInt();
            this.GradeId = in.readInt();
            this.SchoolId = in.readInt();
            this.SchoolTermTypeId = in.readInt();
            this.SubjectTypeId = in.readInt();
            this.TeacherId = in.readInt();
            this.Price = in.readDouble();
            this.Name = in.readString();
            this.RegisterNumber = in.readInt();
            this.StartDate = in.readString();
            this.EndDateTime = in.readString();
            this.SchoolTermTypeName = in.readString();
            this.SubjectTypeName = in.readString();
            this.SchoolName = in.readString();
            this.TeacherName = in.readString();
            this.TeacherPhoto = in.readString();
            this.Snapshoot = in.readString();
            this.GradeName = in.readString();
            this.TeachingMaterialTypeName = in.readString();
            this.Type = in.readInt();
            this.Status = in.readInt();
            this.PeriodCount = in.readInt();
            // Any nonzero byte reads as true, so the 1 and 0 written for true and false map back
            // exactly.
            this.IsFeedback = in.readByte() != 0;
            this.IsStudentCollect = in.readByte() != 0;
        }

        /**
         * Android looks up this public static CREATOR field to rebuild Data from a Parcel;
         * newArray supplies a typed array when an array of Data is unparceled.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel source) {
                return new Data(source);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        /**
         * Equality checks only Id and uses getClass rather than instanceof, so a subclass instance
         * never equals a plain Data. For example, two records with Id 5 but different Names are
         * equal, so list.remove may remove whichever copy comes first.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Data data = (Data) obj;
            return Id == data.Id;
        }

        /**
         * Returns Id itself so it stays consistent with equals: records with equal Ids always
         * share a hash code.
         */
        @Override
        public int hashCode() {
            return Id;
        }
    }
}
