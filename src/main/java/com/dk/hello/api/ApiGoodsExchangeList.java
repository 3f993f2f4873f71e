/*
 * Requests the current user's goods exchange records, using the stored userId and token. parse
 * reads data.list as a JSON array and hands each element to parseModel. parseModel fills one
 * GoodsExchange with ids, goods name, price, exchange time and the recipient's contact details.
 * The list keeps array order and is empty when data is absent or cannot be read.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.GoodsExchange;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取订单列表
 * 
 * 
 */
public class ApiGoodsExchangeList extends AbsApi {

	@Override
	public String getKeyUrl() {
		return "habit/getGoodsExchangeList";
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
			ArrayList<GoodsExchange> list = new ArrayList<GoodsExchange>();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					list = new ArrayList<GoodsExchange>();
					String data = getString(ApiParser.DATA);
					// data goes straight into a JSONObject. If that throws, the catch below
					// returns the list as it stands, which is empty at this point.
					JSONObject json = new JSONObject(data);
					String listJson = getStringByJSONObject(json, "list");
					JSONArray array = new JSONArray(listJson);
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = (JSONObject) array.get(i);
						// parseModel catches its own exceptions, so a bad field never stops the
						// loop. The record is still added with the fields read before the failure.
						GoodsExchange model = parseModel(jsonObject);
						list.add(model);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		private GoodsExchange parseModel(JSONObject jsonObject) {
			GoodsExchange model = new GoodsExchange();
			try {
				model.setId(getIntByJSONObject(jsonObject, "id"));
				model.setUserId(getIntByJSONObject(jsonObject, "userId"));
				model.setGoodsId(getIntByJSONObject(jsonObject, "goodsId"));
				model.setGoodsName(getStringByJSONObject(jsonObject, "goodsName"));
				model.setExchangePrice((getIntByJSONObject(jsonObject, "exchangePrice")));
				// exchangeTime is read as a long, while exchangePrice is read as an int.
				model.setExchangeTime((getLongByJSONObject(jsonObject, "exchangeTime")));
				model.setPersonName(getStringByJSONObject(jsonObject, "personName"));
				model.setPersonPhone(getStringByJSONObject(jsonObject, "personPhone"));
				// Contact fields are copied as the raw strings from the reply, in the order name,
				// phone, mail, address.
				model.setPersonMail(getStringByJSONObject(jsonObject, "personMail"));
				model.setPersonAddress(getStringByJSONObject(jsonObject, "personAddress"));
				model.setExchangeDescription(getStringByJSONObject(jsonObject, "exchangeDescription"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return model;
		}
	}
}
