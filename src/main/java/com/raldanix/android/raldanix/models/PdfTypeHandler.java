package com.raldanix.android.raldanix.models;

/**
 * One PDF of the assigned-content list (my_assign_tests type 3): its link and name.
 */
public class PdfTypeHandler {
    String pdfLink = "";
    String pdfName = "";

    public String getPdfLink() {
        return pdfLink;
    }

    public void setPdfLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

    public String getPdfName() {
        return pdfName;
    }

    public void setPdfName(String pdfName) {
        this.pdfName = pdfName;
    }
}
