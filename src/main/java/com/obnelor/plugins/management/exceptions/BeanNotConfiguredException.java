/*
 * Checked exception that keeps the Class given to its constructor for callers to read back through
 * getBeanType; it sets no message or cause.
 */
package com.obnelor.plugins.management.exceptions;

public class BeanNotConfiguredException extends Exception {

	private static final long serialVersionUID = 1909491670313841912L;
	private Class<?> beanType;

	public BeanNotConfiguredException(Class<?> beanType) {
		this.beanType = beanType;
	}

	public Class<?> getBeanType() {
		return beanType;
	}
}
