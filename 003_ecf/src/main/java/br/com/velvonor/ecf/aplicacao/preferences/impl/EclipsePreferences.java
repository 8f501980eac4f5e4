/*
 * Adapts an Eclipse preference node to IPreferenceAdapter. Each setter writes the value and then
 * flushes the node at once, so every change is persisted as it is made. Dates are kept as epoch
 * milliseconds, with 0 standing for "no date".
 */
package br.com.velvonor.ecf.aplicacao.preferences.impl;

import br.com.velvonor.ecf.aplicacao.preferences.IPreferenceAdapter;

import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class EclipsePreferences implements IPreferenceAdapter {

	private IEclipsePreferences preferences;
	
	private Logger logger = Logger.getLogger(getClass());

	public EclipsePreferences(IEclipsePreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public boolean getBoolean(String key) {
		// An absent key reads as false.
		return preferences.getBoolean(key, false);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		preferences.putBoolean(key, value);		
		salvarAlteracoes(key, value);
	}
	
	@Override
	public String getString(String key) {
		// An absent key reads as null.
		return preferences.get(key, null);
	}
	
	@Override
	public void setString(String key, String value) {
		preferences.put(key, value);
		salvarAlteracoes(key, value);
	}

	/**
	 * Runs after every put so each change reaches the backing store straight away. A flush failure
	 * is only logged with the key, the value and the node name, and the in-memory value stays set.
	 */
	private void salvarAlteracoes(String key, Object value) {
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			logger.error(
					String.format(
							"Erro ao salvar a preferencia [%s] com o valor [%s] da store [%s].",
							key, value, preferences.name())
					, e);
		}
	}

	@Override
	public Date getDate(String key) {
		// A missing key and a stored 0 both give 0 here, and both read back as null.
		long dateLong = preferences.getLong(key, 0L);
	    return dateLong == 0 ? null : new Date(dateLong);
	}
	
	@Override
	public void setDate(String key, Date value) {
	    // A null date is stored as 0, so a later getDate for this key returns null.
	    long valor = value == null ? 0 : value.getTime();
		preferences.putLong(key, valor);
	    salvarAlteracoes(key, valor);
	}
	
}
