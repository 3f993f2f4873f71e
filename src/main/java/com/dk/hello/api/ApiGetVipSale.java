/*
 * Fetches the current member discount offer, sending no form fields. It maps the data object onto
 * one VipSale: the activate flag, the sale text, start and end times as longs, the left and right
 * sub texts, and the right unit. Missing, null or "null" data yields an untouched VipSale.
 */
package com.dk.hello.api;

import com.dk.hello.model.VipSale;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取会员特惠的价格
 */
public class ApiGetVipSale extends AbsApi {

	@Override
	public String getKeyUrl() {
		return "habit/getVipSale";
	}

	@Override
	public HttpType getHttpType() {
		return HttpType.POST;
	}

	@Override
	public RequestParams getParams() {
		return new RequestParams();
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
			VipSale info = new VipSale();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					String data = getString(ApiParser.DATA);
					if (data != null && !data.equals("null")) {
						JSONObject jsonObject = new JSONObject(data);
						info.setActivate(getBooleanByJSONObject(jsonObject, "activate"));
						info.setSaleText(getStringByJSONObject(jsonObject, "saleText"));
						// Fields are read in order, so an exception here keeps activate and
						// saleText but leaves every field after it unset.
						info.setStartTime(getLongByJSONObject(jsonObject, "startTime"));
						info.setEndTime(getLongByJSONObject(jsonObject, "endTime"));
						info.setLeftSubText(getStringByJSONObject(jsonObject, "leftSubText"));
						info.setRightSubText(getStringByJSONObject(jsonObject, "rightSubText"));
						info.setRightUnit(getStringByJSONObject(jsonObject, "rightUnit"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	}
}
