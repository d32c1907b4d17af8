/*
 * Asks the STATISTICS_V2_REQUEST endpoint for statistics and shows a loading indicator from
 * sendRequest until a reply or error arrives. A reply is read as a leading int count followed by
 * raw bytes, packed into a SelectionState and shown in a dialog. Any exception while parsing is
 * routed to onError, which hides the loading indicator and shows a toast.
 */
package com.peltafen.controller;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.feedback.SelectionState;
import com.peltafen.bushanoi.view.feedback.survey.CustomerStatisticsServices;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.utils.ToastUtils;

import unnamed.Alerts;
import unnamed.PacketReader;

public class StatisticsRequest extends ConnectionExecute {
    private BusActivity activity;

    public StatisticsRequest(BusActivity activity) {
        this.activity = activity;
    }

    public void sendRequest() {
        Alerts.showLoading(activity);
        request();
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.STATISTICS_V2_REQUEST;
    }

    @Override
    public void onComplete(int actionId, byte[] result) {
        Alerts.hideLoading(activity);
        try {
            PacketReader stream = PacketReader.wrap(result);
            SelectionState state = new SelectionState();
            state.count = stream.readInt();

            // Every byte after the 4-byte count becomes one int value, sign-extended by Java, so a
            // 6-byte reply yields two values and a byte 0xFF becomes -1.
            state.values = new int[result.length - 4];
            for (int j = 0; j < result.length - 4; j++) {
                state.values[j] = result[j + 4];
            }

            activity.showDialogFragment(CustomerStatisticsServices.newInstance(state));
        } catch (Exception ex) {
            onError(id, ex);
        }
    }

    @Override
    public void onError(int actionId, Throwable e) {
        Alerts.hideLoading(activity);
        ToastUtils.showBlackToast(activity, R.string.statistics_v2_not_question);
    }
}
