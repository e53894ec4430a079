/*
 * Gson model whose equality and hash come from reflection over every field, and whose order comes
 * from the name alone. Because the setters change fields that the hash reads, a tenant should not
 * be changed while it sits in a hash set.
 */
package com.norvino.network.json;

import com.google.gson.annotations.Expose;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Gson model for a tenant (a store brand) with its locations. Tenants sort by name.
 */
public class Tenant implements Comparable<Tenant> {

	@Expose
	private Integer brandId;
	@Expose
	private String name;
	@Expose
	private String description;
	@Expose
	private List<Location> locations = new ArrayList<Location>();

	public Integer getBrandId() {
		return brandId;
	}

	public void setBrandId(Integer brandId) {
		this.brandId = brandId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	@Override
	public int hashCode() {
		// Reads every field, including the locations list.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		// The locations lists compare element by element, and Location keeps Object's identity
		// equality.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int compareTo(Tenant other) {
		// String.valueOf turns a null name into "null" instead of throwing; for example, "Zinnia",
		// null and "Acorn" sort as Acorn, null, Zinnia.
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
	}

}
