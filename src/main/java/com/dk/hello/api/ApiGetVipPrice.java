/*
 * Fetches the list of VIP price options and sends an empty parameter set. The parser reads
 * data.vipSetList as a JSON array and builds one VipSet per entry in array order. The returned
 * ArrayList is empty when data is missing, null or the text "null".
 */
package com.dk.hello.api;

import com.dk.hello.model.VipSet;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取VIP的价格(支付部分)
 */
public class ApiGetVipPrice extends AbsApi {

	@Override
	public String getKeyUrl() {
		return "habit/getVipPrice";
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
			ArrayList<VipSet> infos = new ArrayList<VipSet>();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					String data = getString(ApiParser.DATA);
					if (data != null && !data.equals("null")) {
						JSONObject dataJo = new JSONObject(data);
						String list = getStringByJSONObject(dataJo, "vipSetList");
						JSONArray array = new JSONArray(list);
						int length = array.length();
						for (int i = 0; i < length; i++) {
							// Each element is cast to JSONObject; an element that is not an object
							// throws and ends parsing, keeping the entries gathered so far.
							JSONObject jsonObject = (JSONObject) array.get(i);
							VipSet info = new VipSet();
							// price and saleBeforePrice arrive as strings and go through
							// Float.parseFloat, so "19.9" becomes 19.9f. A value it cannot read
							// throws, which ends the loop, and only the entries already added are
							// returned.
							info.setPrice(Float.parseFloat((getStringByJSONObject(jsonObject, "price"))));
							info.setMonNum((getIntByJSONObject(jsonObject, "monNum")));
							info.setSale((getBooleanByJSONObject(jsonObject, "sale")));
							info.setSaleBeforePrice(Float.parseFloat((getStringByJSONObject(jsonObject, "saleBeforePrice"))));
							info.setUnit((getStringByJSONObject(jsonObject, "unit")));
							infos.add(info);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return infos;
		}
	}
}
