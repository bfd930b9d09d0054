/*
 * JSON body for postCreateOrder; Gson writes the public fields by name and omits nulls.
 */
package com.pelvavik.app.model.params;

public class CreateOrderParam {

    public String payType;
    public String orderNo;
}
