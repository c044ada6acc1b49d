/*
 * Response listing people grouped into sections, together with a user cap. Each PersonListBean
 * section carries its own type, id, sort and name plus a list of PerListBean entries. Each entry
 * holds a person's identifiers, role, contact fields, a price string and an integer check flag
 * that serves as a selection state. Lists are returned exactly as stored, so they are null if
 * never set.
 */
package com.norvovel.berp.bean;

import java.util.List;

public class NewPersionBean extends BaseResponse {

    /**
     * Read and written only through its accessors; nothing here checks it against the size of
     * personList.
     */
    private int userMaxNumber;
    private List<PersonListBean> personList;

    public int getUserMaxNumber() {
        return userMaxNumber;
    }

    public void setUserMaxNumber(int userMaxNumber) {
        this.userMaxNumber = userMaxNumber;
    }

    /**
     * No lazy creation, unlike the form beans, so callers must handle null.
     */
    public List<PersonListBean> getPersonList() {
        return personList;
    }

    public void setPersonList(List<PersonListBean> personList) {
        this.personList = personList;
    }

    /**
     * Section header with its own id, type, name and sort key, all kept as strings, plus the
     * people under it.
     */
    public static class PersonListBean {
        private String thisType;
        private String thisId;
        private String thisSort;
        private String thisName;
        private List<PerListBean> perList;

        public String getThisType() {
            return thisType;
        }

        public void setThisType(String thisType) {
            this.thisType = thisType;
        }

        public String getThisId() {
            return thisId;
        }

        public void setThisId(String thisId) {
            this.thisId = thisId;
        }

        public String getThisSort() {
            return thisSort;
        }

        public void setThisSort(String thisSort) {
            this.thisSort = thisSort;
        }

        public String getThisName() {
            return thisName;
        }

        public void setThisName(String thisName) {
            this.thisName = thisName;
        }

        /**
         * Returned as stored; null when never set.
         */
        public List<PerListBean> getPerList() {
            return perList;
        }

        public void setPerList(List<PerListBean> perList) {
            this.perList = perList;
        }

        /**
         * One person entry. Two naming styles reach the same fields: getPersonName and
         * getPerson_name both read personName, and getPersonId and getPerson_id both read
         * personId.
         */
        public static class PerListBean {
            private String userId;
            private String isStatisticsWorkBriefing;
            private String personName;
            private String businessId;
            private String roleName;
            private String dutyId;
            private String personId;
            private String pic;
            private String leaveDateString;
            private String mobiletelephone;
            private int isCheck;//0未选中1选中
            private String price;

            @Override
            public String toString() {
                // Prints only personName and price; a null in either appears as the text null.
                return new StringBuffer("PerListBean{").append("personName='").append(personName).append('\'').append(", price='").append(price).append('\'').append('}').toString();
            }

            /**
             * The no-argument constructor leaves every reference field null and isCheck at 0,
             * which isCheck() reads as unselected.
             */
            public PerListBean() {
            }

            /**
             * Fills only name, id and price; everything else stays null and isCheck stays 0.
             */
            public PerListBean(String person_name, String person_id, String price) {
                this.personName = person_name;
                this.personId = person_id;
                this.price = price;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getPersonName() {
                return personName;
            }

            public String getPersonId() {
                return personId;
            }

            /**
             * Any positive value counts as selected, so 1 and 2 both give true; 0 and negatives
             * give false.
             */
            public boolean isCheck() {
                return isCheck > 0;
            }

            /**
             * Writes the raw int with no range check; getCheck returns that exact value back.
             */
            public void setCheck(int check) {
                isCheck = check;
            }

            public int getCheck() {
                return isCheck;
            }

            /**
             * Alias of getPersonName, reading the same field.
             */
            public String getPerson_name() {
                return personName;
            }

            public void setPersonName(String personName) {
                this.personName = personName;
            }

            public String getIsStatisticsWorkBriefing() {
                return isStatisticsWorkBriefing;
            }

            public void setIsStatisticsWorkBriefing(String isStatisticsWorkBriefing) {
                this.isStatisticsWorkBriefing = isStatisticsWorkBriefing;
            }

            public String getBusinessId() {
                return businessId;
            }

            public void setBusinessId(String businessId) {
                this.businessId = businessId;
            }

            public String getRoleName() {
                return roleName;
            }

            public void setRoleName(String roleName) {
                this.roleName = roleName;
            }

            public String getDutyId() {
                return dutyId;
            }

            public void setDutyId(String dutyId) {
                this.dutyId = dutyId;
            }

            /**
             * Alias of getPersonId, reading the same field.
             */
            public String getPerson_id() {
                return personId;
            }

            public void setPersonId(String personId) {
                this.personId = personId;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getLeaveDateString() {
                return leaveDateString;
            }

            public void setLeaveDateString(String leaveDateString) {
                this.leaveDateString = leaveDateString;
            }

            public String getMobiletelephone() {
                return mobiletelephone;
            }

            public void setMobiletelephone(String mobiletelephone) {
                this.mobiletelephone = mobiletelephone;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }
}
