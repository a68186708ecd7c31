/*
 * Gson model of a geo-IP lookup reply: a geo object with region, country and city ids and a city
 * name, plus an error object. isValid and its alias isSuccess return true only when geo is present
 * and error is absent.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeoIPData {
	@SerializedName("geo")
	@Expose
	private Geo geo;
	@SerializedName("error")
	@Expose
	private ru.quavinia.android.model.common.Error error;

	public Geo getGeo() {
		return geo;
	}

	public ru.quavinia.android.model.common.Error getError() {
		return error;
	}

	public boolean isValid() {
		if (getGeo()!=null && getError() == null) {
			return true;
		}

		return false;
	}

	public boolean isSuccess() {
		return isValid();
	}

	/**
	 * Non-static inner class; Gson fills its fields by their serialized names.
	 */
	public class Geo {
		@SerializedName("region_id")
		@Expose
		private String regionId;
		@SerializedName("country_id")
		@Expose
		private String countryId;
		@SerializedName("city_id")
		@Expose
		private String cityId;
		@SerializedName("city_name")
		@Expose
		private String cityName;

		public String getCityId() {
			return cityId;
		}

		public String getRegionId() {
			return regionId;
		}

		public String getCountryId() {
			return countryId;
		}

		public String getCityName() {
			return cityName;
		}

	}
}
