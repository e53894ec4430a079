package com.norvino.network.json;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

//Feature flags of a mall (deals, dining, entertainment, news, events, tourism)
public class MallFlags {

	/**
	 * Gson model for a mall's feature flags.
	 */
	@Expose
	private Boolean isTourismMall;
	/**
	 * The key is spelled hadDeals, with "had", unlike the other flags.
	 */
	@Expose
	private Boolean hadDeals;
	/**
	 * hasDining and hasEntertainment are primitives, so when the key is absent they read false,
	 * never null. The rest are Boolean and can be null.
	 */
	@Expose
	private boolean hasDining;
	@Expose
	private boolean hasEntertainment;
	@Expose
	private Boolean hasNews;
	@Expose
	private Boolean hasEvents;

	/**
	 *
	 * @return The isTourismMall
	 */
	public Boolean getIsTourismMall() {
		return isTourismMall;
	}

	/**
	 *
	 * @param isTourismMall
	 *            The isTourismMall
	 */
	public void setIsTourismMall(Boolean isTourismMall) {
		this.isTourismMall = isTourismMall;
	}

	/**
	 * 
	 * @return The hadDeals
	 */
	public Boolean getHadDeals() {
		return hadDeals;
	}

	/**
     *
     * @return The hasDining
     */
    public Boolean getHasDining() {
        return hasDining;
    }

    /**
     *
     * @param hasDining
     *            The hasDining
     */
    public void setHasDining(Boolean hasDining) {
        this.hasDining = hasDining;
    }

    /**
     *
     * @return The hasEntertainment
     */
    public Boolean getHasEntertainment() {
        return hasEntertainment;
    }

    /**
     *
     * @param hasEntertainment
     *            The hasEntertainment
     */
    public void setHasEntertainment(Boolean hasEntertainment) {
        this.hasEntertainment = hasEntertainment;
    }

	/**
	 * 
	 * @param hadDeals
	 *            The hadDeals
	 */
	public void setHadDeals(Boolean hadDeals) {
		this.hadDeals = hadDeals;
	}

	/**
	 *
	 * @return The hasNews
	 */
	public Boolean getHasNews() {
		return hasNews;
	}

	/**
	 *
	 * @param hasNews
	 *            The hasNews
	 */
	public void setHasNews(Boolean hasNews) {
		this.hasNews = hasNews;
	}

	/**
	 *
	 * @return The hasEvents
	 */
	public Boolean getHasEvents() {
		return hasEvents;
	}

	/**
	 * 
	 * @param hasEvents
	 *            The hasEvents
	 */
	public void setHasEvents(Boolean hasEvents) {
		this.hasEvents = hasEvents;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

}
