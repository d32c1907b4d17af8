/*
 * Calls the STATISTICS_V2_RESULT endpoint and delivers the reply to the listener as a
 * StatisticsResult, whose status field is its only mapped column.
 */
package com.peltafen.controller;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;

import unnamed.ColumnMapping;

public class StatisticsResultRequest extends ConnectionExecute<StatisticsResultRequest.StatisticsResult> {
    public StatisticsResultRequest(ResultListener<StatisticsResult> listener) {
        super(listener, StatisticsResult.class);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.STATISTICS_V2_RESULT;
    }

    public static class StatisticsResult {
        @ColumnMapping
        public int status;
    }
}
