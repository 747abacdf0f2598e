package com.norroza.model.namelogo;

import com.google.gson.annotations.SerializedName;

/**
 * The institute's name and logo as its web service's home page information gives them.
 */
public class GetNameLogo {

    @SerializedName("NameLogoResult")
    private NameLogoResult nameLogoResult;

    public NameLogoResult getNameLogoResult() {
        return nameLogoResult;
    }

    public static class NameLogoResult {
        @SerializedName("InstituteName")
        private String instituteName;
        @SerializedName("ClientLogo")
        private String clientLogo;

        public String getInstituteName() {
            return instituteName;
        }

        public String getClientLogo() {
            return clientLogo;
        }
    }
}
