/*
 * Property reader that loads the configuration file as it is constructed.
 */
package com.veltefen.idocr.sdk.conf;

public class ResourceProperty extends PropertyFile {

	public ResourceProperty() {
		super.loadFile();
	}

}
