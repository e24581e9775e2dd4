/*
 * Plain serializable data holder for one product record and its list of firmware releases, with a
 * getter and setter per field and no other logic. Field names keep the spelling of the record's
 * keys, including capitals and leading underscores, so any mapping by field name depends on them.
 * Being Serializable, a whole ProductMode, nested list included, can be put in an Intent extra or
 * a Bundle.
 */
package com.dormerio.swiss.mode;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or renaming a
 * field makes earlier serialized copies fail to deserialize.
 */
public class ProductMode  implements Serializable {

    private String _id;
    private String ProductName;
    private String ProductModel;
    private String ProductDesc;
    /**
     * Booleans default to false and __v to 0 when never set, so an absent value and an explicit
     * false look the same.
     */
    private boolean IsMFICertification;
    private boolean IsFirmwareUpdate;
    private boolean IsPublish;
    private String Name;
    private String ProductAppName;
    private String CreateAt;
    private String UpdateAt;
    private int __v;
    /**
     * Typed as Object, so these three can hold any value or null; callers must check the type
     * before casting.
     */
    private Object Description;
    private Object ProductImageLink;
    private Object ProductManualLink;
    /**
     * The four UUID values are kept as plain strings with no format check here.
     */
    private String ProductReadUuid;
    private String ProductSearchUuid;
    private String ProductServiceUuid;
    private String ProductWriteUuid;
    /**
     * Null until set; the getter and setter pass the same list reference through without copying.
     */
    private List<FirmwareVersionBean> FirmwareVersion;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String ProductModel) {
        this.ProductModel = ProductModel;
    }

    public String getProductDesc() {
        return ProductDesc;
    }

    public void setProductDesc(String ProductDesc) {
        this.ProductDesc = ProductDesc;
    }

    /**
     * Boolean getters are named is plus the field name, giving isIsMFICertification and the like.
     */
    public boolean isIsMFICertification() {
        return IsMFICertification;
    }

    public void setIsMFICertification(boolean IsMFICertification) {
        this.IsMFICertification = IsMFICertification;
    }

    public boolean isIsFirmwareUpdate() {
        return IsFirmwareUpdate;
    }

    public void setIsFirmwareUpdate(boolean IsFirmwareUpdate) {
        this.IsFirmwareUpdate = IsFirmwareUpdate;
    }

    public boolean isIsPublish() {
        return IsPublish;
    }

    public void setIsPublish(boolean IsPublish) {
        this.IsPublish = IsPublish;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getProductAppName() {
        return ProductAppName;
    }

    public void setProductAppName(String ProductAppName) {
        this.ProductAppName = ProductAppName;
    }

    public String getCreateAt() {
        return CreateAt;
    }

    public void setCreateAt(String CreateAt) {
        this.CreateAt = CreateAt;
    }

    public String getUpdateAt() {
        return UpdateAt;
    }

    public void setUpdateAt(String UpdateAt) {
        this.UpdateAt = UpdateAt;
    }

    public int get__v() {
        return __v;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public Object getDescription() {
        return Description;
    }

    public void setDescription(Object Description) {
        this.Description = Description;
    }

    public Object getProductImageLink() {
        return ProductImageLink;
    }

    public void setProductImageLink(Object ProductImageLink) {
        this.ProductImageLink = ProductImageLink;
    }

    public Object getProductManualLink() {
        return ProductManualLink;
    }

    public void setProductManualLink(Object ProductManualLink) {
        this.ProductManualLink = ProductManualLink;
    }

    public String getProductReadUuid() {
        return ProductReadUuid;
    }

    public void setProductReadUuid(String ProductReadUuid) {
        this.ProductReadUuid = ProductReadUuid;
    }

    public String getProductSearchUuid() {
        return ProductSearchUuid;
    }

    public void setProductSearchUuid(String ProductSearchUuid) {
        this.ProductSearchUuid = ProductSearchUuid;
    }

    public String getProductServiceUuid() {
        return ProductServiceUuid;
    }

    public void setProductServiceUuid(String ProductServiceUuid) {
        this.ProductServiceUuid = ProductServiceUuid;
    }

    public String getProductWriteUuid() {
        return ProductWriteUuid;
    }

    public void setProductWriteUuid(String ProductWriteUuid) {
        this.ProductWriteUuid = ProductWriteUuid;
    }


    public List<FirmwareVersionBean> getFirmwareVersion() {
        return FirmwareVersion;
    }

    public void setFirmwareVersion(List<FirmwareVersionBean> FirmwareVersion) {
        this.FirmwareVersion = FirmwareVersion;
    }

    /**
     * Nested and static, so it holds no reference to an outer ProductMode; it must stay
     * Serializable, or serializing a ProductMode whose list has entries throws
     * NotSerializableException.
     */
    public static class FirmwareVersionBean implements Serializable {

        private String _id;
        private String FirmwareId;
        /**
         * The version number is a String, so comparing two with String.compareTo is lexicographic:
         * 1.10 sorts before 1.9.
         */
        private String FirmwareVersionNo;
        private String PublishDescription;
        /**
         * PublishAt and UpdateAt are kept as raw strings; nothing here parses them into dates.
         */
        private String PublishAt;
        /**
         * FirmwareLink is stored exactly as given, with no check that it is a valid address.
         */
        private String FirmwareLink;
        private String UpdateAt;
        private int __v;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getFirmwareId() {
            return FirmwareId;
        }

        public void setFirmwareId(String FirmwareId) {
            this.FirmwareId = FirmwareId;
        }

        public String getFirmwareVersionNo() {
            return FirmwareVersionNo;
        }

        public void setFirmwareVersionNo(String FirmwareVersionNo) {
            this.FirmwareVersionNo = FirmwareVersionNo;
        }

        public String getPublishDescription() {
            return PublishDescription;
        }

        public void setPublishDescription(String PublishDescription) {
            this.PublishDescription = PublishDescription;
        }

        public String getPublishAt() {
            return PublishAt;
        }

        public void setPublishAt(String PublishAt) {
            this.PublishAt = PublishAt;
        }

        public String getFirmwareLink() {
            return FirmwareLink;
        }

        public void setFirmwareLink(String FirmwareLink) {
            this.FirmwareLink = FirmwareLink;
        }

        public String getUpdateAt() {
            return UpdateAt;
        }

        public void setUpdateAt(String UpdateAt) {
            this.UpdateAt = UpdateAt;
        }

        public int get__v() {
            return __v;
        }

        public void set__v(int __v) {
            this.__v = __v;
        }
    }
}
