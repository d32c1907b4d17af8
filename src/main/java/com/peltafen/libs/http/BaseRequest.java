/*
 * Base for typed service calls, where a subclass supplies the endpoint name and the encode/decode
 * pair and this class runs the whole exchange. execute serializes the arguments with
 * VarargsSerializer and encodes them. It wraps the text in a Parameter built from the overridable
 * getters and sends it by GET or POST on an RxJava io thread, retrying on FTExceptions while
 * requestCount allows. Decoded bytes come back on the Android main thread, are deserialized into T
 * and go to the listener tagged with this.id. cancel sets a flag that is checked before sending
 * and before delivery, so a cancelled run reports nothing.
 */
package com.peltafen.libs.http;

import androidx.annotation.NonNull;

import com.peltafen.libs.exception.CancelRequestExceptions;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.serializer.Serializers;
import com.peltafen.libs.serializer.VarargsSerializer;
import com.peltafen.libs.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The class listens to itself as a ResultListener<byte[]>: handleComplete and handleError feed its
 * own onComplete and onError, which convert the bytes and forward them to the typed listener.
 */
public abstract class BaseRequest<T> implements ResultListener<byte[]> {
    /**
     * Id of the latest request() call on this instance; every callback to listener carries this
     * value, not the 0 passed internally.
     */
    protected int id;
    protected ResultListener<T> listener = null;

    /**
     * Ten tham so chung khi thuc hien yeu cau
     */
    private static final String REQ_PARAM = "Param";

    /**
     * The value execute restores requestCount to once an earlier run has used it up, so by default
     * a run gets one attempt and no retry.
     */
    public static final int RETRY_CONNECTING_NUMBER = 1; // So lan ket noi lai neu ket noi loi/mat mang

    /**
     * When null, onComplete falls back to getGenericType to find the model class.
     */
    protected Class<T> genericClass;
    private Object[] mRequest;
    /**
     * Attempts left, shared across runs: each send decrements it, and execute refills it only when
     * it is exactly zero. Example: after setRequestCount(3), two FTExceptions and then a success
     * take it 3 to 2 to 1 to 0.
     */
    private int requestCount = 1;

    protected boolean isEncrypt = true;
    private boolean isCancel = false;
    private Disposable mDisposable;
    /**
     * Static, so ids keep rising across all instances in the process.
     */
    private static final AtomicInteger ATOMIC_INTEGER = new AtomicInteger();

    // Construct
    public BaseRequest() {}

    public BaseRequest(@NonNull ResultListener<T> listener) {
        this.listener = listener;
    }

    public BaseRequest(@NonNull ResultListener<T> listener, Class<T> klass) {
        this.listener = listener;
        this.genericClass = klass;
    }



    // Tham so yeu cau

    /**
     * Method tìm ten request de dong goi request
     */
    public abstract NamedEndpoint getIRequestMethodName();

    /**
     * Method lay url service
     */
    public String getUrl() {
        // Default service address; a subclass overrides this to target another host.
        return "http://api.transit.example:9149/SearchBuyt";
    }

    /**
     * Method lay timeout cho request
     */
    public int getRequestTimeout() {
        return 10 * 1000;
    }

    /**
     * Lay tham so yeu cau, ten tham so
     */
    public String getKeyRequest() { return REQ_PARAM; }

    /**
     * Loai yeu cau, get hay post?
     */
    public Parameter.RequestMethod getRequestMethod() {
        return Parameter.RequestMethod.GET;
    }

    /**
     * Dong goi tham so request
     */
    protected Parameter buildParams(String data) {

        Parameter params = new Parameter();

        HashMap<String, String> paramsMap = new HashMap<>();
        // The whole encoded payload travels as a single parameter, keyed by getKeyRequest().
        paramsMap.put(getKeyRequest(), data);

        params.setParams(paramsMap);
        params.setUrl(getUrl());
        // getIRequestMethodName() must not return null here; its name also labels the log lines.
        params.setMethodName(getIRequestMethodName().getName());
        params.setRequestMethod(getRequestMethod());
        params.setTimeout(getRequestTimeout());
        return params;
    }

    /**
     * Method before calling service request
     */
    public abstract String encode(byte[] param);

    /**
     * Xu ly for doan du lieu tra ve
     */
    public abstract byte[] decode(String response);

    /**
     * Convert generic to real type
     */
    private static <T> Class<T> generify(Class<?> cls) {
        return (Class<T>) cls;
    }

    public void cancel() {
        // The flag is set before disposing so that a doRequest already running on the io thread,
        // or a result already queued for the main thread, is dropped by the isCancel checks.
        isCancel = true;

        if (this.mDisposable != null && !this.mDisposable.isDisposed()) {
            this.mDisposable.dispose();
        }
    }

    public int request(byte[] data) {
        // A fresh id is taken before execute, so the listener sees the same id this call returns.
        id = ATOMIC_INTEGER.incrementAndGet();
        // The byte array is wrapped as one vararg element rather than spread, because byte[] is
        // not an Object[].
        execute(data);

        return id;
    }

    public int request(Object... params) {
        id = ATOMIC_INTEGER.incrementAndGet();
        execute(params);

        return id;
    }

    /**
     * Thuc thi request
     */
    public void execute(Object... params) {
        // Refills a used-up attempt count; a positive leftover from an earlier run is kept as it
        // is.
        if (this.requestCount == 0) {
            this.requestCount = RETRY_CONNECTING_NUMBER;
        }

        mRequest = params;
        // Clears a cancel from an earlier run so this instance can run again.
        isCancel = false;
        // subscribeOn puts doRequest on an io thread; observeOn moves the Result to the main
        // thread, where the handlers call the listener.
        mDisposable = Observable.just(params)
                .map(this::doRequest) // Goi toi service
                .subscribeOn(Schedulers.io())  // io: Goi service tu background
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    AppLog.logDebug("onNext: Nhận và xử lý dữ liệu");

                    try {
                        if (result.hasError()) {
                            // A cancel seen inside doRequest ends silently, with no onError sent.
                            if (result.getError() instanceof CancelRequestExceptions) {
                                // Khong tra ve ket qua neu huy request
                                return;
                            }

                            handleError(0, result.getError());
                        } else {
                            handleComplete(0, result.getData());
                        }
                    } catch (Exception e) {
                        // Exceptions from deserialization or from the listener land here, so a
                        // listener that throws from onComplete then also receives onError.
                        LogUtils.logException("execute =>>>Thực hiện lỗi",  e);
                        handleError(0, new Exception(e));
                    }
                }, throwable -> {
                    // Thuc hien error
                    LogUtils.logMessage("onError: Thực hiện request lỗi");
                    // Reached only for errors outside doRequest's own catch blocks, since those
                    // return a Result instead of throwing.
                    handleError(0, new Exception(throwable));
                });
    }

    public Object[] getRequest() {
        return mRequest;
    }

    /**
     * Dong goi tham so va gui request
     */
    private Result<byte[]> doRequest(Object... data) {
        try {
            // The argument is logged only when exactly one was passed.
            if (data != null && data.length == 1) {
                LogUtils.logObject(data[0]);
            }

            byte[] req = new VarargsSerializer().serialize(data);
            String encryptedRequest = encode(req);

            // Tao tham so
            Parameter params = buildParams(encryptedRequest);
            LogUtils.logTagged(params.getMethodName() + "[Input data] =", encryptedRequest);
            // Serialization or encoding failures become the generic Result error below; send
            // failures are handled inside the overload.
            return doRequest(params);
        } catch (Exception e) {
            LogUtils.logException(getClass().getSimpleName() + " execute", e);
            return new Result<>(new Exception("Lỗi khi đóng gói dữ liệu request"));
        }
    }

    private Result<byte[]> doRequest(Parameter params) {
        Result<byte[]> result = new Result<>();

        // Checked before each attempt, retries included.
        if (isCancel()) {
            LogUtils.logMessage("doRequest hủy request");
            result.setError(new CancelRequestExceptions());
            return result;
        }

        if (requestCount > 0) {
            requestCount--;

            try {
                String response;

                if (params.getRequestMethod() == Parameter.RequestMethod.POST) {
                    response = HttpUtils.getServiceByPost(params);
                } else {
                    response = HttpUtils.getServiceByGet(params);
                }

                LogUtils.logTagged(params.getMethodName() + "[Result data] =", response);

                byte[] decoded = decode(response);
                result.setData(decoded);

            } catch (Exception e) {
                LogUtils.logException(getClass().getSimpleName() + " doRequest", e);

                // Only FTExceptions trigger a retry, and only while attempts remain; any other
                // exception, or the last FTExceptions, is returned as the error. The retry calls
                // itself recursively with the same Parameter.
                if (e instanceof FTExceptions && requestCount > 0) {
                    return doRequest(params);
                }

                result.setError(e);
            }
        } else {
            // Reached when no attempts are left on entry, for example with a negative count from
            // setRequestCount, which execute does not refill.
            result.setError(new FTExceptions(ErrorCode.NO_RESULT_ERROR));
        }

        return result;
    }

    public void setEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    @Override
    public void onComplete(int id, byte[] result) {
        if (listener == null) {
            AppLog.logDebug("Đối tượng lắng nghe trả về listener = null");
            return;
        }

        // An explicit class from the constructor takes precedence over reflection.
        Class<T> realClass = genericClass != null ? genericClass : getGenericType();
        if (realClass == null) {
            // With no resolvable type, the raw decoded bytes are passed through as T without
            // conversion.
            listener.onComplete(this.id, (T) result);
            return;
        }

        T objectTypeOfT = (T) Serializers.deserialize(realClass, result);

        LogUtils.logObjectDump("onComplete =>" + getIRequestMethodName().getName(), objectTypeOfT);

        if (objectTypeOfT != null) {
            listener.onComplete(this.id, objectTypeOfT);

        } else {
            // A null deserialization result is reported as NO_RESULT_ERROR.
            onError(this.id, new FTExceptions(ErrorCode.NO_RESULT_ERROR));
        }
    }

    @Override
    public void onError(int id, Throwable throwable) {
        if (listener == null) {
            AppLog.logDebug("Đối tượng lắng nghe trả về listener = null");
            return;
        }

        listener.onError(this.id, throwable);
    }

    private void handleComplete(int id, byte[] data) {
        // Drops a result that reaches the main thread after cancel().
        if (this.isCancel()) {
            LogUtils.logMessage("handleComplete: Hủy request.......................");
            return;
        }

        this.onComplete(id, data);
    }

    private void handleError(int id, Throwable throable) {
        if (this.isCancel()) {
            LogUtils.logMessage("handleError: Hủy request.......................");
            return;
        }

        // Forwards this.id, so the id argument never reaches the listener.
        this.onError(this.id, throable);
    }

    private boolean isCancel() {
        return this.isCancel;
    }

    /**
     * Lay class cua kieu T tu lop cha generic cua lop con
     * @return class model
     */
    private Class<T> getGenericType() {
        Class<T> result = null;

        try {
            LogUtils.logMessage("getGenericType: getClass() " + getClass());
            // Get model of T type
            Type type = getClass().getGenericSuperclass();

            LogUtils.logMessage("getGenericType: " +
                    "ParameterizedType " + (type) +
                    ", Method Name = " + getIRequestMethodName().getName());

            // This works only for a direct subclass such as one extending BaseRequest<Model>. A
            // deeper or raw subclass yields null here, and onComplete then passes the bytes
            // through.
            if (!(type instanceof ParameterizedType)) {
                LogUtils.logMessage("getGenericType: ParameterizedType type =>>> " + type);
                return null;
            }

            // user's model type
            ParameterizedType ptype = (ParameterizedType) type;

            if (ptype.getActualTypeArguments().length > 0) {
                Type t = ptype.getActualTypeArguments()[0];

                LogUtils.logMessage("getGenericType: type = " + t);

                // Assumes the argument is a plain class. An argument like List<Model> is a
                // ParameterizedType and fails this cast, which the catch logs before null is
                // returned.
                return (Class<T>) t;
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }

        return result;
    }
}
