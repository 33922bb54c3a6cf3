/*
 * Combines card details and print settings under one CRM-facing type.
 */
package cn.com.pelribex.canyin7.crm;

public interface CrmDataSource extends CardInfoProvider {

}
