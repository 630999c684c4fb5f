/*
 * Turns a BaseResult into a success or failure callback, chosen by its code, and delivers
 * callbacks either through a Handler bound to the constructing thread's Looper or directly on the
 * calling thread. dispatchResult picks sendSuccess or sendFailure, which wrap the result in a
 * Message with what 0 or 1. postMessage queues that message or hands it straight to
 * dispatchMessage. dispatchMessage then calls handleSuccess or handleFailure, which forward to the
 * onSuccess and onFailure hooks that subclasses override; codes 2 and 3 map to onFinish and
 * onStart.
 */
package com.melnodex.util.result;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.util.result.ResultTypes.BaseResult;

public class ResultDispatcher {
    /**
     * Stays null when the constructor ran on a thread without a Looper; postMessage and
     * obtainMessage check it to fall back to synchronous dispatch.
     */
    private Handler handler;

    public ResultDispatcher() {
        // Creating a Handler without a Looper would throw, so with a Looper callbacks run later on
        // this thread, and without one they run on whichever thread sends.
        if (Looper.myLooper() != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ResultDispatcher.this.dispatchMessage(msg);
                }
            };
        }
    }

    public void onSuccess(BaseResult result) {}

    public void onFailure(BaseResult result) {}

    public void onStart() {}

    public void onFinish() {}

    protected void sendSuccess(BaseResult result) {
        postMessage(obtainMessage(0, result));
    }

    protected void sendFailure(BaseResult result) {
        postMessage(obtainMessage(1, result));
    }

    protected void handleSuccess(BaseResult result) {
        onSuccess(result);
    }

    protected void handleFailure(BaseResult result) {
        onFailure(result);
    }

    /**
     * Codes 0 and 1 expect a BaseResult in obj; any other code is ignored.
     */
    protected void dispatchMessage(Message msg) {
        switch(msg.what) {
            case 0:
                handleSuccess((BaseResult)msg.obj);
                break;
            case 1:
                handleFailure((BaseResult)msg.obj);
                break;
            case 2:
                onFinish();
                break;
            case 3:
                onStart();
                break;
        }
    }

    protected void postMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    /**
     * The handler's message has that handler as target; the plain pooled message is only ever
     * passed to dispatchMessage directly.
     */
    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg;
        if (handler != null) {
            msg = handler.obtainMessage(responseMessage, response);
        } else {
            msg = Message.obtain();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }

    public void dispatchResult(BaseResult result) {
        if (result != null) {
            String code = result.getCode();
            // Same success codes as BaseResult.isSuccess, but null-safe: "000000" goes to
            // sendSuccess, while a null code or "0001" goes to sendFailure; a null result
            // dispatches nothing.
            if (code != null && (code.equals("0000")||code.equals("000000")||code.equals("0"))) {
                sendSuccess(result);
            } else {
                sendFailure(result);
            }
        }
    }
}
