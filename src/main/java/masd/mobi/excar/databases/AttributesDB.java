/*
 * Realm object holding thirteen separate lists of AttributeValueDB, one for each kind of car
 * attribute. Each pair of accessors reads or replaces one list reference.
 */
package masd.mobi.excar.databases;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Has no primary key, so its rows are reached only through whatever object refers to them, such as
 * AttributeDB.attributes.
 */
public class AttributesDB extends RealmObject {
	/**
	 * On a managed object, a returned list is live, so changes to it must be made inside a Realm
	 * write transaction.
	 */
	private RealmList<AttributeValueDB> statuses;
	private RealmList<AttributeValueDB> colors;
	private RealmList<AttributeValueDB> sellingModes;
	private RealmList<AttributeValueDB> doors;
	private RealmList<AttributeValueDB> gears;
	private RealmList<AttributeValueDB> fuels;
	/**
	 * Kilometers, years and prices are held as AttributeValueDB entries like the other fields, not
	 * as numbers.
	 */
	private RealmList<AttributeValueDB> kilometers;
	private RealmList<AttributeValueDB> years;
	private RealmList<AttributeValueDB> prices;
	private RealmList<AttributeValueDB> interiors;
	private RealmList<AttributeValueDB> exteriors;
	private RealmList<AttributeValueDB> equipments;
	/**
	 * Singular in name but still a list, kept apart from sellingModes with the same element type.
	 */
	private RealmList<AttributeValueDB> sellingType;

	/**
	 * Returns the stored reference itself; the same holds for every getter below.
	 */
	public RealmList<AttributeValueDB> getStatuses() {
		return statuses;
	}

	/**
	 * Replaces the whole list reference rather than merging into the old list; every setter here
	 * does the same.
	 */
	public void setStatuses(RealmList<AttributeValueDB> statuses) {
		this.statuses = statuses;
	}

	public RealmList<AttributeValueDB> getColors() {
		return colors;
	}

	public void setColors(RealmList<AttributeValueDB> colors) {
		this.colors = colors;
	}

	public RealmList<AttributeValueDB> getSellingModes() {
		return sellingModes;
	}

	public void setSellingModes(RealmList<AttributeValueDB> sellingModes) {
		this.sellingModes = sellingModes;
	}

	public RealmList<AttributeValueDB> getDoors() {
		return doors;
	}

	public void setDoors(RealmList<AttributeValueDB> doors) {
		this.doors = doors;
	}

	public RealmList<AttributeValueDB> getGears() {
		return gears;
	}

	public void setGears(RealmList<AttributeValueDB> gears) {
		this.gears = gears;
	}

	public RealmList<AttributeValueDB> getFuels() {
		return fuels;
	}

	public void setFuels(RealmList<AttributeValueDB> fuels) {
		this.fuels = fuels;
	}

	public RealmList<AttributeValueDB> getKilometers() {
		return kilometers;
	}

	public void setKilometers(RealmList<AttributeValueDB> kilometers) {
		this.kilometers = kilometers;
	}

	public RealmList<AttributeValueDB> getYears() {
		return years;
	}

	public void setYears(RealmList<AttributeValueDB> years) {
		this.years = years;
	}

	public RealmList<AttributeValueDB> getPrices() {
		return prices;
	}

	public void setPrices(RealmList<AttributeValueDB> prices) {
		this.prices = prices;
	}

	public RealmList<AttributeValueDB> getInteriors() {
		return interiors;
	}

	public void setInteriors(RealmList<AttributeValueDB> interiors) {
		this.interiors = interiors;
	}

	public RealmList<AttributeValueDB> getExteriors() {
		return exteriors;
	}

	public void setExteriors(RealmList<AttributeValueDB> exteriors) {
		this.exteriors = exteriors;
	}

	public RealmList<AttributeValueDB> getEquipments() {
		return equipments;
	}

	public void setEquipments(RealmList<AttributeValueDB> equipments) {
		this.equipments = equipments;
	}

	public RealmList<AttributeValueDB> getSellingType() {
		return sellingType;
	}

	public void setSellingType(RealmList<AttributeValueDB> sellingType) {
		this.sellingType = sellingType;
	}
}
