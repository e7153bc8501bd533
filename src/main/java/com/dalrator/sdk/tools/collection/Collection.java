package com.dalrator.sdk.tools.collection;

/**
 * One record of the user's server-side key/value store (readValuePath / writeValuePath): the
 * collection it belongs to, its index and label there, a type, a value, a status, the server
 * timestamp and the operation to apply on write.
 */
public class Collection {

	/**
	 * Unset fields stay null, or 0 for collectionIndex and status. A file that also uses
	 * java.util.Collection cannot import both by simple name; one must be written out in full.
	 */
	private String collection;
	private int collectionIndex;
	private String label;
	private int status;
	private String timestamp;
	private String type;
	private String value;
	private String operation;

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public int getCollectionIndex() {
		return collectionIndex;
	}

	public void setCollectionIndex(int collectionIndex) {
		this.collectionIndex = collectionIndex;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Set from the server's reply; it is never sent back. */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
