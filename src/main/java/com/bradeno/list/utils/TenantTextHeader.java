/*
 * Tenant subclass used as a section row, carrying only the label text that getView displays.
 */
package com.bradeno.list.utils;

import com.bradeno.app.simonmalls.bo.Tenant;

/**
 * Header for Store List
 * 
 */
public class TenantTextHeader extends Tenant {
    private static final long serialVersionUID = -5956570171303960073L;
    public String headerText;

    public TenantTextHeader(final String header) {
        this.headerText = header;
    }
}
