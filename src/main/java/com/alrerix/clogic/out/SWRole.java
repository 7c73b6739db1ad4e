package com.alrerix.clogic.out;

import com.alrerix.sdk.entity.SWRoleEntity;

/**
 * A role report: 1 create, 2 login, 3 level update, 4 and 5 the scenario reports.
 */
public class SWRole extends SWRoleEntity {
    private int reportType;

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }
}
