/*
 * Realm entity with text fields and no primary key, so Realm does not keep ids unique and two rows
 * may share one. It is stored through the lists of AttributesDB rather than looked up by its own
 * id. datecreate is text, not a number.
 */
package masd.mobi.excar.databases;

import io.realm.RealmObject;

/**
 * One value of an attribute list (status, colour, gear, ...), held in the lists of AttributesDB.
 */
public class AttributeValueDB extends RealmObject {
	private String id;
	private String datecreate;
	private String name;
	private String fieldName;
	private String idAttribute;
	private String colorHex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDatecreate() {
		return datecreate;
	}

	public void setDatecreate(String datecreate) {
		this.datecreate = datecreate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getIdAttribute() {
		return idAttribute;
	}

	public void setIdAttribute(String idAttribute) {
		this.idAttribute = idAttribute;
	}

	public String getColorHex() {
		return colorHex;
	}

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}
}
