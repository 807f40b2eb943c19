/*
 * Collects one reservation step by step, implemented as Serializable. Every field has a setter.
 * Getters exist only for the portrait, date, time slot, place name, models and address, so userId,
 * photographerId, shootingPlaceId, setMeals and intoMirroId can be set here but never read back
 * through this class.
 */
package com.ralvador.photogenic.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约订单，随预约流程在页面间传递。Sent as Gson JSON to order/reserveOrder, so the field
 * names are its keys.
 */
public class ReserveOrderInfo implements Serializable {

    private String userId;
    private String photographerId;
    private String portraitId;
    private String reserveDate;
    /**
     * Holds the slot label as PeriodTmplBean.getCombinedPeriod builds it, e.g. "09:00~12:00".
     */
    private String timePeriod;
    private String shootingPlaceId;
    private String shootingPlaceName;
    private ArrayList<String> setMeals; // 套餐 id
    /**
     * Java serialization of this object also needs Model to be Serializable, or writing fails with
     * NotSerializableException.
     */
    private ArrayList<Model> models; // 成品规格及数量
    private String addressId;
    /**
     * Its name is spelt as it stands because field names become the JSON keys.
     */
    private String intoMirroId;

    public ReserveOrderInfo() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhotographerId(String photographerId) {
        this.photographerId = photographerId;
    }

    public String getPortraitId() {
        return portraitId;
    }

    public void setPortraitId(String portraitId) {
        this.portraitId = portraitId;
    }

    public String getReserveDate() {
        return reserveDate;
    }

    public void setReserveDate(String reserveDate) {
        this.reserveDate = reserveDate;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public void setShootingPlaceId(String shootingPlaceId) {
        this.shootingPlaceId = shootingPlaceId;
    }

    public String getShootingPlaceName() {
        return shootingPlaceName;
    }

    public void setShootingPlaceName(String shootingPlaceName) {
        this.shootingPlaceName = shootingPlaceName;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list appear in what is
     * sent.
     */
    public void setSetMeals(ArrayList<String> setMeals) {
        this.setMeals = setMeals;
    }

    public ArrayList<Model> getModels() {
        return models;
    }

    /**
     * Stores the reference too, so the caller's list and this object share every later change.
     */
    public void setModels(ArrayList<Model> models) {
        this.models = models;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setIntoMirroId(String intoMirroId) {
        this.intoMirroId = intoMirroId;
    }
}
