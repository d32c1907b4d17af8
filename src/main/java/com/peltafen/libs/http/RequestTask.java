/*
 * Runs a codec-driven request for callers that supply a RequestCodec instead of subclassing
 * BaseRequest. execute serializes the arguments, lets the codec turn them into text and a
 * Parameter, and sends by GET or POST on an io thread, retrying on FTExceptions while retryCount
 * lasts. The Result is delivered on the Android main thread to a byte[] listener with id 0, with
 * no conversion to a model type. Subscribing stores the Disposable so that setCancelOnDispose can
 * drop the run.
 */
package com.peltafen.libs.http;

import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.serializer.VarargsSerializer;
import com.peltafen.libs.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import unnamed.AppLog;
import unnamed.Mapper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RequestTask {
    private RequestCodec codec;
    private ResultListener<byte[]> listener;
    /**
     * Attempts left across all runs. execute never refills it, so once it reaches zero every later
     * run fails with TIMEOUT_CONNECTION until setRetryCount is called.
     */
    private int retryCount;
    private boolean cancelOnDispose = false;
    private Disposable disposable;

    public RequestTask(RequestCodec codec, ResultListener<byte[]> listener) {
        this(codec, listener, 1);
    }

    public RequestTask(RequestCodec codec, ResultListener<byte[]> listener, int retryCount) {
        this.codec = codec;
        this.listener = listener;
        this.retryCount = retryCount;
    }

    public void setCancelOnDispose(boolean cancelOnDispose) {
        this.cancelOnDispose = cancelOnDispose;

        // Setting true disposes the run in flight, if any; setting false does not restart it.
        if (cancelOnDispose && this.disposable != null) {
            this.disposable.dispose();
        }
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void execute(Object... objects) {
        Observable<Object[]> observable = Observable.just(objects);
        observable.map(new Mapper<Object[], Result<byte[]>>() {
                    @Override
                    public Result<byte[]> apply(@NonNull Object[] objects) {
                        // Runs on the io thread chosen by subscribeOn; sendRequest catches its own
                        // exceptions and returns them inside the Result.
                        return sendRequest(objects);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<byte[]>>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppLog.logDebug("onError: Thực hiện request lỗi");
                        // Listener ids are always 0 here, because RequestTask keeps no request id.
                        listener.onError(0, new Exception(e));
                    }

                    @Override
                    public void onNext(@NonNull Result<byte[]> result) {
                        AppLog.logDebug("onNext: Nhận và xử lý dữ liệu");

                        try {
                            if (result.hasError()) {
                                listener.onError(0, result.getError());
                            } else {
                                listener.onComplete(0, result.getData());
                            }
                        } catch (Exception e) {
                            // Exceptions thrown by the listener are only logged, and no second
                            // callback follows.
                            LogUtils.logException("", e);
                        }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        // With the flag set, a run is disposed as soon as it subscribes, so the
                        // listener hears nothing from it.
                        if (cancelOnDispose) {
                            d.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        AppLog.logDebug("onComplete: Thực hiện request thành công");
                    }
                });
    }

    private Result<byte[]> performRequest(Parameter params) {
        Result<byte[]> result = new Result<>();

        if (retryCount > 0) {

            try {
                --retryCount;
                String response;

                if (params.getRequestMethod() == Parameter.RequestMethod.POST) {
                    response = HttpUtils.getServiceByPost(params);
                } else {
                    response = HttpUtils.getServiceByGet(params);
                }

                byte[] decoded = codec.fromText(response);
                result.setData(decoded);

            } catch (Exception e) {
                AppLog.logErrorWithException(RequestTask.class.getSimpleName() + " doRequest", e);

                // Example with retryCount 2: an FTExceptions drops it to 1 and retries, and a
                // second failure leaves 0 and is returned. Any other exception type is returned at
                // once.
                if (e instanceof FTExceptions && retryCount > 0) {
                    return performRequest(params);
                }

                result.setError(e);
            }
        } else {
            // Unlike BaseRequest, running out of attempts is reported as TIMEOUT_CONNECTION.
            result.setError(new FTExceptions(ErrorCode.TIMEOUT_CONNECTION));
        }

        return result;
    }

    private Result<byte[]> sendRequest(Object... data) {
        try {
            byte[] payload = new VarargsSerializer().serialize(data);
            String dataStr = codec.toText(payload);


            // Tao tham so
            Parameter params = codec.buildParameter(dataStr);
            return performRequest(params);
        } catch (Exception e) {
            AppLog.logErrorWithException(RequestTask.class.getSimpleName() + " execute", e);
            // Codec or serializer failures reach the listener only as this generic message; the
            // cause appears only in the log.
            return new Result<>(new Exception("Lỗi khi đóng gói dữ liệu request"));
        }
    }
}
