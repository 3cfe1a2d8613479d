/*
 * Maps one payout type to an ORMLite table, with every annotated field stored as a column.
 * Instances are filled through the setters and saved or loaded by the ORM, which assigns the
 * generated id and keeps the created and updated dates from the DatabaseEntity contract. The
 * unique idType column is the backend key, so it is both the hash and the first value compared in
 * equals. The mode string carries the kind of payout, and the promoted flag marks types to be
 * shown first.
 */
package de.miralor.applike.databaseutils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A kind of payout (PayPal, gift cards, vouchers...); its options point to it by idType.
 * Equality compares the backend values.
 */
@DatabaseTable
public class PayoutTypeEntity implements DatabaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Generated by ORMLite on insert; equals and hashCode do not use it, so a saved and an unsaved
     * copy of the same type compare equal.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date updated;
    /**
     * Unique in the table, so storing a second row with the same backend type id fails instead of
     * creating a duplicate.
     */
    @DatabaseField(columnName = "idType", unique = true)
    private int idType;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    /**
     * How the payout is made, e.g. "paypal", "tango", "amazon" or "voucher".
     */
    @DatabaseField
    private String mode;
    @DatabaseField
    private String typeImage;
    @DatabaseField
    private boolean promoted;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoutTypeEntity that = (PayoutTypeEntity) o;

        // The row id and the dates are left out, so this tells whether the backend values of a
        // type changed and not whether two rows are the same record.
        return idType == that.idType && promoted == that.promoted && same(name, that.name)
                && same(description, that.description) && same(mode, that.mode) && same(typeImage, that.typeImage);
    }

    /**
     * Two nulls count as the same value, and a null never equals a non-null value.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses idType alone; equal objects always share idType, so the hash stays consistent with
        // equals.
        return idType;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public int getIdType() {
        return idType;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    @Override
    public String toString() {
        // Prints only the identifying fields, not the description or the image.
        return "PayoutTypeEntity{id=" + id + ", idType=" + idType + ", name=" + name + ", mode=" + mode + '}';
    }
}
