/*
 * Describes a number attributed to a brand: brand identity, logo and employee pictures as
 * Drawables or URLs, a slogan, rating data and employee details, all filled in through setters
 * after a PhoneNumber is given to the constructor. Its title info and string form are both the
 * brand name. Two BrandNumbers are equal only when the base class matches their runtime class and
 * normalized number and their brand IDs are the same. The brand type string is checked against the
 * constants at the end of the class.
 */
package com.evrovan.valdatra.framework.telephony.number;

import android.graphics.drawable.Drawable;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

public class BrandNumber extends NumberBase {

        private String slogan;

        private Drawable brandLogo;

        private Drawable employeePic;

        private String source;

        /**
         * Starts at -1 so that hasRating() reports false until setRating stores a value of zero or
         * more.
         */
        private float rating = -1;
        
        private boolean isSelfRated;
        
        private String employeePicURL;

        private int cType;

        private int ratingType;

        private String brandType;

        private boolean ratable = false;
        private int brandID;

        private String brandName;

        private String brandAD;

        private String brandLogoURL;
        
        private String employeeName;
        private String employeeExtraInfo;
        
        private String dealsID;
        private String dealsContent;
        private String dealsIconType;
        
        public String getEmployeeName() {
            return employeeName;
        }

        public void setEmployeeName(String employeeName) {
            this.employeeName = employeeName;
        }
        
        public String getEmployeeExtraInfo() {
            return employeeExtraInfo;
        }

        public void setEmployeeExtraInfo(String employeeExtraInfo) {
            this.employeeExtraInfo = employeeExtraInfo;
        }

        public BrandNumber(PhoneNumber phoneNumber) {
            super(phoneNumber);
        }

        public void setCType(int cType) {
            this.cType = cType;
        }

        public int getCtype() {
            return cType;
        }

        public void setRatingType(int ratingType) {
            this.ratingType = ratingType;
        }

        public int getRatingType() {
            return ratingType;
        }

        /**
         * Only a ratingType of exactly 1 shows the rating view; any other value, including the
         * default 0, hides it.
         */
        public boolean showRatingView() {
            return ratingType == 1 ? true : false;
        }

        public String getBrandType() {
            return brandType;
        }

        /**
         * The match ignores case, so "Self" or "SELF" also count. Calling equalsIgnoreCase on the
         * constant means a null brandType gives false instead of throwing.
         */
        public boolean isSelfBrand() {
            return brand_type_self.equalsIgnoreCase(brandType);
        }

        public void setBrandType(String brandType) {
            this.brandType = brandType;
        }

        public boolean isRatable() {
            return ratable;
        }

        public void setRatable(boolean ratable) {
            this.ratable = ratable;
        }

        public String getSlogan() {
            return slogan;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public Drawable getBrandLogo() {
            return brandLogo;
        }

        public void setBrandLogo(Drawable brandLogo) {
            this.brandLogo = brandLogo;
        }

        public Drawable getEmployeePic() {
            return employeePic;
        }

        public void setEmployeePic(Drawable employeePic) {
            this.employeePic = employeePic;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public float getRating() {
            return rating;
        }
        /**
         * A negative rating means there is no rating.
         */
        public boolean hasRating() {
            return rating >= 0;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public String getEmployeePicURL() {
            return employeePicURL;
        }

        public void setEmployeePicURL(String employeePicURL) {
            this.employeePicURL = employeePicURL;
        }

        public int getBrandID() {
            return brandID;
        }

        public void setBrandID(int brandID) {
            this.brandID = brandID;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getBrandAD() {
            return brandAD;
        }

        public void setBrandAD(String brandAD) {
            this.brandAD = brandAD;
        }

        public String getBrandLogoURL() {
            return brandLogoURL;
        }

        public void setBrandLogoURL(String brandLogoURL) {
            this.brandLogoURL = brandLogoURL;
        }

        public void setIsSelfRated(boolean isSelfRated) {
            this.isSelfRated = isSelfRated;
        }

        public boolean isSelfRated() {
            return isSelfRated;
        }

        /**
         * Returns null until setBrandName is called, because the field has no default.
         */
        @Override
        public String getNumberTitleInfo() {
            return brandName;
        }
        @Override
        public String toString() {
            return brandName;
        }
        
        /**
         * Compares the number and brand ID, not the brand name.
         */
        public boolean equalsWith(BrandNumber that) {
            return super.equalsWith(that) && that.getBrandID() == this.brandID;
        }

        @Override
        public boolean equalsWith(NumberBase that) {
            if (that instanceof BrandNumber) {
                return equalsWith((BrandNumber) that);
            }
            return super.equalsWith(that);
        }

        /**
         * These are the brand type values; isSelfBrand compares only against brand_type_self.
         */
        public static final String brand_type_other = "other";
        public static final String brand_type_self = "self";
}
