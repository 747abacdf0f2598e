/*
 * Gson maps the registration service's JSON onto these classes through the SerializedName keys, so
 * those keys, not the Java names, must match the response.
 */
package com.norroza.model.qrscan;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The registration service's answer to a key lookup: the customers (institutes) the key belongs
 * to, none for an unknown key.
 */
public class QRScan {

    /**
     * Starts as an empty list, so a response without the Customers key still yields a non-null
     * list. An explicit null in the JSON would replace it.
     */
    @SerializedName("Customers")
    private List<Customer> customers = new ArrayList<>();

    public List<Customer> getCustomers() {
        return customers;
    }

    public static class Customer {
        /**
         * Numeric fields are boxed Integers, so a missing value reads as null, not 0, and unboxing
         * it unchecked would throw.
         */
        @SerializedName("CustomerId")
        private Integer customerId;
        @SerializedName("WebServiceURL")
        private String webServiceURL;
        @SerializedName("LogoPath")
        private String logoPath;
        @SerializedName("Name")
        private String name;
        @SerializedName("ProductType")
        private Integer productType;
        @SerializedName("ForgorPassword")
        private String forgorPassword;
        @SerializedName("SchoolId")
        private String schoolId;

        public Integer getCustomerId() {
            return customerId;
        }

        public String getWebServiceURL() {
            return webServiceURL;
        }

        public String getLogoPath() {
            return logoPath;
        }

        public String getName() {
            return name;
        }

        public Integer getProductType() {
            return productType;
        }

        public String getForgorPassword() {
            return forgorPassword;
        }

        public String getSchoolId() {
            return schoolId;
        }
    }
}
