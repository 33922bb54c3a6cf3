/*
 * The list is sent as a JSON array under searchType; the setter stores the caller's list itself,
 * so later changes to that list show up in the request.
 */
package cn.com.pelribex.canyin7.crm.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Asks for the lists named in searchType (LOGININFOLIST, PAYWAYLIST, CARDTYPE).
 */
public class CrmInforRequestBean {

    @SerializedName("searchType")
    private List<String> searchType;

    public void setSearchType(List<String> searchType) {
        this.searchType = searchType;
    }
}
