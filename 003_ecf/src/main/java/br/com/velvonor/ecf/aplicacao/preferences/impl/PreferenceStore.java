/*
 * Adapts a JFace IPreferenceStore to IPreferenceAdapter. Unlike the Eclipse-node adapter, setters
 * do not flush, so persisting is left to the store. Dates are kept as epoch milliseconds, with 0
 * meaning none, and read back as day-only values.
 */
package br.com.velvonor.ecf.aplicacao.preferences.impl;

import br.com.velvonor.ecf.aplicacao.preferences.IPreferenceAdapter;

import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.joda.time.LocalDate;

public class PreferenceStore implements IPreferenceAdapter {

	private IPreferenceStore preferences;

	public PreferenceStore(IPreferenceStore preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public boolean getBoolean(String key) {
		// For an unset key this returns the store's default value.
		return preferences.getBoolean(key);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		preferences.setValue(key, value);		
	}
	
	@Override
	public String getString(String key) {
		return preferences.getString(key);
	}
	
	@Override
	public void setString(String key, String value) {
		preferences.setValue(key, value);
	}

	@Override
	public Date getDate(String key) {
		long longValue = preferences.getLong(key);
		// Joda's LocalDate drops the time of day in the default zone. A value saved at 14:30 reads
		// back as midnight of that same day.
		LocalDate ld = longValue == 0 ? null : new LocalDate(longValue);
		return ld != null ? ld.toDate() : null;
	}
	
	@Override
	public void setDate(String key, Date value) {
		// A null date is saved as 0, which getDate turns back into null.
		preferences.setValue(key, value == null ? 0 : value.getTime());
	}
	
}
