/*
 * Wraps one shared JFace preference store so each key gets the given class's fully qualified name
 * as a prefix, giving each class its own key namespace. Every instance reads and writes the same
 * static store; only the key prefix differs.
 */
package br.com.velvonor.ecf.aplicacao.preferences;

import br.com.velvonor.ecf.aplicacao.helpers.PreferencesFilterHelper;

import org.eclipse.jface.preference.IPreferenceStore;

public class ClassPreferences {

	private Class<?> c;

	private static final IPreferenceStore INSTANCE = PreferencesFilterHelper.getInstance();
	
	public ClassPreferences(Class<?> c) {
		this.c = c;
	}
	
	public String getString(String property) {
		return INSTANCE.getString(name(property));
	}
	
	public boolean contains(String property) {
		return INSTANCE.contains(name(property));
	}
	
	public void putValue(String name, String value) {
		INSTANCE.putValue(name(name), value);
	}
	
	public void setValue(String name, String value) {
		INSTANCE.setValue(name(name), value);
	}
	
	/**
	 * Example: for java.lang.String and property "cor", the key used is "java.lang.String.cor".
	 */
	private String name(String property) {
		return c.getName() + "." + property;
	}

}
