/*
 * Retrieves the goods catalogue for the stored userId and token. parse turns data.list into a JSON
 * array and converts each element with parseModel into a Goods. Each Goods holds ids, prices in
 * RMB and experience, type, stock, sales count, listing flag, sort order, picture paths and
 * descriptions. Entries keep array order, and the list is empty when data is absent or its list
 * cannot be built.
 */
package com.dk.hello.api;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.model.Goods;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取商品列表
 */
public class ApiGoodsList extends AbsApi {

	@Override
	public String getKeyUrl() {
		return "habit/getGoodsList";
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
			ArrayList<Goods> list = new ArrayList<Goods>();
			try {
				// 对顶层结点中data内容进行解析
				if (jo.has(ApiParser.DATA)) {
					list = new ArrayList<Goods>();
					String data = getString(ApiParser.DATA);
					JSONObject json = new JSONObject(data);
					String listJson = getStringByJSONObject(json, "list");
					JSONArray array = new JSONArray(listJson);
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = (JSONObject) array.get(i);
						// Because parseModel catches its own exceptions, a malformed field yields
						// a partly filled Goods that is still added.
						Goods model = parseModel(jsonObject);
						list.add(model);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		private Goods parseModel(JSONObject jsonObject) {
			Goods model = new Goods();
			try {
				model.setGoodsId(getIntByJSONObject(jsonObject, "goodsId"));
				model.setGoodsName(getStringByJSONObject(jsonObject, "goodsName"));
				model.setRmbPrice((getIntByJSONObject(jsonObject, "rmbPrice")));
				model.setExpPrice((getIntByJSONObject(jsonObject, "expPrice")));
				model.setGoodsType((getIntByJSONObject(jsonObject, "goodsType")));
				model.setInventory((getIntByJSONObject(jsonObject, "inventory")));
				model.setBeenSale((getIntByJSONObject(jsonObject, "beenSale")));
				// The JSON key is isPutaway while the setter is setPutaway; renaming either side
				// breaks this mapping.
				model.setPutaway(getBooleanByJSONObject(jsonObject, "isPutaway"));
				model.setSortId((getIntByJSONObject(jsonObject, "sortId")));
				// smallPic and detailPic are stored as the raw strings from the reply.
				model.setSmallPic((getStringByJSONObject(jsonObject, "smallPic")));
				model.setDetailPic(getStringByJSONObject(jsonObject, "detailPic"));
				model.setGoodsDescription(getStringByJSONObject(jsonObject, "goodsDescription"));
				model.setExchangeDescription(getStringByJSONObject(jsonObject, "exchangeDescription"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return model;
		}
	}
}
