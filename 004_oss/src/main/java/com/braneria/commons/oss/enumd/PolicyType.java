/*
 * Enumerates access policy kinds, each carrying its text form (read-only, write-only or
 * read-write), which getType returns.
 */
package com.braneria.commons.oss.enumd;

public enum PolicyType {

    /**
     * 只读
     */
    READ("read-only"),

    /**
     * 只写
     */
    WRITE("write-only"),

    /**
     * 读写
     */
    READ_WRITE("read-write");


    private final String type;

    public String getType() {
        return type;
    }

    private PolicyType(String type) {
        this.type = type;
    }

}
