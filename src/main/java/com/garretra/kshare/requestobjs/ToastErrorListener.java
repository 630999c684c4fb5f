/*
 * Volley error and response callback that turns failed requests into long toasts and does nothing
 * on success.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.utils.Toaster;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import java.io.Serializable;

import org.json.JSONObject;

public class ToastErrorListener implements Response.ErrorListener, Response.Listener<JSONObject>, Serializable {

	private static final long serialVersionUID = 14807546712L;

	@Override
	public void onErrorResponse(VolleyError error) {
		try {
			if (error instanceof NoConnectionError) {
				Toaster.showLongToast("手机未连接到网络");
			} else if (error instanceof ServerError) {
				Toaster.showLongToast("服务器内部错误，错误码:" + error.networkResponse.statusCode);
			} else if (error instanceof AuthFailureError || error instanceof ParseError) {
				// no toast for these errors
			} else if (error instanceof TimeoutError) {
				Toaster.showLongToast("网路连接超时，请稍后再试");
			} else {
				Toaster.showLongToast(error.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(JSONObject response) {
	}

}
