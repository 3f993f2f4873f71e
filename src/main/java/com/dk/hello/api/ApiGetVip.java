/*
 * Sends the VIP purchase request for a chosen number of months, together with the stored userId
 * and token. monNum is fixed at construction, so each purchase length needs its own instance. The
 * parser checks for a data value but reads nothing from it, so callers get a new VipSet with no
 * fields set by this code.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 开通VIP
 */
public class ApiGetVip extends AbsApi {
	private int monNum;

	public ApiGetVip(int monNum) {
		this.monNum = monNum;
	}

	@Override
	public String getKeyUrl() {
		return "habit/getVip";
	}

	@Override
	public HttpType getHttpType() {
		return HttpType.POST;
	}

	@Override
	public RequestParams getParams() {
		RequestParams ps = new RequestParams();
		ps.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		ps.add("token", HabitSharedPre.instance().getString("token"));
		// For new ApiGetVip(3), this adds monNum=3 as a text form field.
		ps.add("monNum", monNum + "");
		return ps;
	}

	@Override
	public ApiParser getParser() {
		return new thisParser();
	}

	@Override
	public JSONObject getParamsJson() {
		return null;
	}

	@Override
	public boolean isJsonPost() {
		return false;
	}

	public class thisParser extends ApiParser {

		@Override
		public Object parse(String response) {
			super.parse(response);
			VipSet info = new VipSet();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					String data = getString(ApiParser.DATA);
					if (data != null && !data.equals("null")) {
						// 返回的数据暂不解析
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	}
}
