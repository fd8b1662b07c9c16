/*
 * Holds the connection and identity settings for a local ERS SDK setup as bindable getter and
 * setter pairs. The data URL has a default, while partition id and issuer have none and must be
 * set before they are read.
 */
package com.atlassian.ers.sdk.service.config;

public class LocalErsConfigProperties {
    private String ersDataUrl = "http://localhost:9002";
    private String partitionId;
    private String issuer;

    public String getErsDataUrl() {
        return ersDataUrl;
    }

    public void setErsDataUrl(String ersDataUrl) {
        this.ersDataUrl = ersDataUrl;
    }

    public String getPartitionId() {
        // Checked on read rather than on set, so a null or empty value only fails with
        // IllegalArgumentException when a caller first asks for it.
        if (partitionId == null || partitionId.isEmpty()) {
            throw new IllegalArgumentException("partitionId is required for local ERS SDK configuration");
        }
        return partitionId;
    }

    public void setPartitionId(String partitionId) {
        this.partitionId = partitionId;
    }

    public String getIssuer() {
        if (issuer == null || issuer.isEmpty()) {
            throw new IllegalArgumentException("issuer is required for local ERS SDK configuration");
        }
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
}
