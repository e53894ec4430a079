package com.norvino.network.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Gson model for a mall. Each of id, name, latitude and longitude has two field spellings, because
 * replies may use either key.
 */
public class Mall implements Comparable<Mall> {

	@Expose
	private Integer mallId;
	@Expose
	private Integer mall_id;
	@Expose
	private String mallCode;
	@Expose
	private String mallName;
    @Expose
    private String mall_name;
	@Expose
	private String urlFriendlyName;
	@Expose
	private Double latitude;
	@Expose
	private Double lat;
    @Expose
    private Double longitude;
	@Expose
	private Double lon;
	@Expose
	private String printMallMapUrl;
	@Expose
	private String embedMap;
	@Expose
	private Address address;
	@Expose
	private List<SpecialHour> specialHours = null;
	@Expose
	private List<Weather> weatherforcast = null;
	@Expose
	private List<MallDirection> directions = null;
	/**
	 * The JSON key is hours_today, not the field name.
	 */
	@Expose
	@SerializedName("hours_today")
	private String hoursToday;
	@Expose
	private Phones phones;
	@Expose
	private List<Hour> hours = null;
	@Expose
	private List<Amenity> amenities = null;
	@Expose
	private String description;
	@Expose
	private String descriptionClean;
	@Expose
	private String propertyPhoto;
	@Expose
	private SocialLinks socialLinks;
	@Expose
	private String propertyType;
	@Expose
	private Integer grossLeasableArea;
	@Expose
    private String vanityUrl;
	@Expose
    private MallFlags mallFlags;
	@Expose
	private String propertyHoursString;
	@Expose
	private String logoPng;
	@Expose
	private String largeLogoPng;
	@Expose
	private Boolean simonHosted;
	@Expose
	private List<FeaturedStore> featuredStores = null;
	@Expose
	private String POId;
	@Expose
	private String uberTripUrl;


	/**
	 * 
	 * @return The mallId
	 */
	public Integer getMallId() {
		  // Lazy fallback: when only mall_id arrived, the getter copies it into mallId, so later
		  // reads and equals see the copied value.
		  if (this.mallId == null && this.mall_id != null ) this.mallId = this.mall_id;
		return mallId;
	}

	/**
	 * 
	 * @param mallId
	 *            The mallId
	 */
	public void setMallId(Integer mallId) {
		this.mallId = mallId;
	}

	/**
	 * 
	 * @return The mallCode
	 */
	public String getMallCode() {
		return mallCode;
	}

	/**
	 * 
	 * @param mallCode
	 *            The mallCode
	 */
	public void setMallCode(String mallCode) {
		this.mallCode = mallCode;
	}

	/**
	 * 
	 * @return The mallName
	 */
	public String getMallName() {

		// Same fallback for the name: mall_name is copied into mallName the first time this getter
		// runs.
		if(this.mallName == null && this.mall_name != null ) this.mallName = this.mall_name;
        
		return mallName;
	}

	/**
	 * 
	 * @param mallName
	 *            The mallName
	 */
	public void setMallName(String mallName) {
		this.mallName = mallName;
	}

	/**
	 * 
	 * @return The urlFriendlyName
	 */
	public String getUrlFriendlyName() {
		return urlFriendlyName;
	}

	/**
	 * 
	 * @param urlFriendlyName
	 *            The urlFriendlyName
	 */
	public void setUrlFriendlyName(String urlFriendlyName) {
		this.urlFriendlyName = urlFriendlyName;
	}

	/**
	 * 
	 * @return The latitude
	 */
	public Double getLatitude() {
		// Same fallback: lat is copied into latitude when only lat arrived.
		if (this.latitude == null && this.lat != null) this.latitude = this.lat;
		return latitude;
	}

	/**
	 * 
	 * @param latitude
	 *            The latitude
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * 
	 * @return The longitude
	 */
	public Double getLongitude() {
		// Same fallback: lon is copied into longitude when only lon arrived.
		if (this.longitude == null && this.lon != null) this.longitude = this.lon;
		return longitude;
	}

	/**
	 * 
	 * @param longitude
	 *            The longitude
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * 
	 * @return The printMallMapUrl
	 */
	public String getPrintMallMapUrl() {
		return printMallMapUrl;
	}

	/**
	 * 
	 * @param printMallMapUrl
	 *            The printMallMapUrl
	 */
	public void setPrintMallMapUrl(String printMallMapUrl) {
		this.printMallMapUrl = printMallMapUrl;
	}

	/**
	 * 
	 * @return The embedMap
	 */
	public String getEmbedMap() {
		return embedMap;
	}

	/**
	 * 
	 * @param embedMap
	 *            The embedMap
	 */
	public void setEmbedMap(String embedMap) {
		this.embedMap = embedMap;
	}

	/**
	 * 
	 * @return The address
	 */
	public Address getAddress() {
		return address;
	}

	/**
	 * 
	 * @param address
	 *            The address
	 */
	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * 
	 * @return The specialHours
	 */
	public List<SpecialHour> getSpecialHours() {
		return specialHours;
	}

	/**
	 * 
	 * @return The weatherData
	 */
	public List<Weather> getWeatherData() {
		// Exposes the weatherforcast field, under a different getter name.
		return weatherforcast;
	}

	/**
	 * 
	 * @return The directions
	 */
	public List<MallDirection> getDirections() {
		return directions;
	}

	/**
	 * 
	 * @param specialHours
	 *            The specialHours
	 */
	public void setSpecialHours(List<SpecialHour> specialHours) {
		this.specialHours = specialHours;
	}

	/**
	 * 
	 * @return The hours
	 */
	public List<Hour> getHours() {
		return hours;
	}

	/**
	 * 
	 * @param hours
	 *            The hours
	 */
	public void setHours(List<Hour> hours) {
		this.hours = hours;
	}

	/**
	 * 
	 * @return The hoursToday
	 */
	public String getHoursToday() {
		return hoursToday;
	}

	/**
	 * 
	 * @param hoursToday
	 *            The hours_today
	 */
	public void setHoursToday(String hoursToday) {
		this.hoursToday = hoursToday;
	}

	/**
	 * 
	 * @return The phones
	 */
	public Phones getPhones() {
		return phones;
	}

	/**
	 * 
	 * @param phones
	 *            The phones
	 */
	public void setPhones(Phones phones) {
		this.phones = phones;
	}

	/**
	 * 
	 * @return The amenities
	 */
	public List<Amenity> getAmenities() {
		return amenities;
	}

	/**
	 * 
	 * @param amenities
	 *            The amenities
	 */
	public void setAmenities(List<Amenity> amenities) {
		this.amenities = amenities;
	}

	/**
	 * 
	 * @return The description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @param description
	 *            The description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 
	 * @return The descriptionClean
	 */
	public String getDescriptionClean() {
		return descriptionClean;
	}

	/**
	 * 
	 * @param descriptionClean
	 *            The descriptionClean
	 */
	public void setDescriptionClean(String descriptionClean) {
		this.descriptionClean = descriptionClean;
	}

	/**
	 * 
	 * @return The propertyPhoto
	 */
	public String getPropertyPhoto() {
		return propertyPhoto;
	}

	/**
	 * 
	 * @param propertyPhoto
	 *            The propertyPhoto
	 */
	public void setPropertyPhoto(String propertyPhoto) {
		this.propertyPhoto = propertyPhoto;
	}

	/**
	 * 
	 * @return The socialLinks
	 */
	public SocialLinks getSocialLinks() {
		return socialLinks;
	}

	/**
	 * 
	 * @param socialLinks
	 *            The socialLinks
	 */
	public void setSocialLinks(SocialLinks socialLinks) {
		this.socialLinks = socialLinks;
	}

	/**
	 * 
	 * @return The propertyType
	 */
	public String getPropertyType() {
		return propertyType;
	}

	/**
	 * 
	 * @param propertyType
	 *            The propertyType
	 */
	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	/**
	 * 
	 * @return The grossLeasableArea
	 */
	public Integer getGrossLeasableArea() {
		return grossLeasableArea;
	}

	/**
	 * 
	 * @param grossLeasableArea
	 *            The grossLeasableArea
	 */
	public void setGrossLeasableArea(Integer grossLeasableArea) {
		this.grossLeasableArea = grossLeasableArea;
	}

    /**
	 *
	 * @return The vanityUrl
	 */
	public String getVanityUrl() {
		return vanityUrl;
	}

	/**
	 *
	 * @param  vanityUrl
	 *            The vanityUrl
	 */
	public void setVanityUrl(String vanityUrl) {
		this.vanityUrl = vanityUrl;
	}

	/**
	 *
	 * @return The mallFlags
	 */
	public MallFlags getMallFlags() {
		return mallFlags;
	}

	/**
	 *
	 * @param mallFlags
	 *            The mallFlags
	 */
	public void setMallFlags(MallFlags mallFlags) {
		this.mallFlags = mallFlags;
	}

	/**
	 *
	 * @return The propertyHoursString
	 */
	public String getPropertyHoursString() {
		return propertyHoursString;
	}

	/**
	 *
	 * @param propertyHoursString
	 *            The propertyHoursString
	 */
	public void setPropertyHoursString(String propertyHoursString) {
		this.propertyHoursString = propertyHoursString;
	}

	/**
	 *
	 * @return The logoPng
	 */
	public String getLogoPng() {
		return logoPng;
	}

	/**
	 *
	 * @param logoPng
	 *            The logoPng
	 */
	public void setLogoPng(String logoPng) {
		this.logoPng = logoPng;
	}

	public String getLargeLogoPng() {
		return largeLogoPng;
	}

	public void setLargeLogoPng(String largeLogoPng) {
		this.largeLogoPng = largeLogoPng;
	}

	public Boolean getSimonHosted() {
		return simonHosted;
	}

	public void setSimonHosted(Boolean simonHosted) {
		this.simonHosted = simonHosted;
	}

	/**
	 * 
	 * @return The featuredStores
	 */
	public List<FeaturedStore> getFeaturedStores() {
		return featuredStores;
	}

	/**
	 * 
	 * @param featuredStores
	 *            The featuredStores
	 */
	public void setFeaturedStores(List<FeaturedStore> featuredStores) {
		this.featuredStores = featuredStores;
	}

	public String getPOId() {
		return POId;
	}

	public void setPOId(String POId) {
		this.POId = POId;
	}

	public String getUberTripUrl() {
		return uberTripUrl;
	}

	public void setUberTripUrl(String uberTripUrl) {
		this.uberTripUrl = uberTripUrl;
	}

	/**
	 * Reflection covers both spellings of each field, so two malls carrying the same data under
	 * different keys are not equal.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * The hash can change after getMallId or getMallName fill a fallback field, so do not call
	 * them on a mall stored in a hash set.
	 */
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	/**
	 * Compares the names through getMallName, so the mall_name fallback applies. Ordering is
	 * case-sensitive.
	 */
	@Override
	public int compareTo(Mall other) {
		return this.getMallName().compareTo(other.getMallName());
	}

	/**
	 * Writes to latitude, not to lat. The lat field is only ever set by Gson.
	 */
	public void setLat(Double lat) {
		this.latitude = lat;
	}

	/**
	 * Writes to longitude, not to lon.
	 */
	public void setLon(Double lon) {
		this.longitude = lon;
	}

    /**
     * Writes mallId directly, not the mall_id field.
     */
    public void setMall_Id(Integer mall_id) {
        this.mallId = mall_id;
    }

    /**
     * Writes mallName directly, not the mall_name field.
     */
    public void setMall_Name(String mall_name) {
        this.mallName = mall_name;
    }

}
