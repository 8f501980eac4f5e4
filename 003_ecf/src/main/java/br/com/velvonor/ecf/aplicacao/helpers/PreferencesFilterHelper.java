/*
 * Hands out small typed wrappers that read and write one preference key, either in the
 * application-wide JFace store or in an Eclipse configuration node of the logged-in company. Each
 * factory builds a fresh adapter (PreferenceStore or EclipsePreferences) and pairs it with the
 * key. The wrapper keeps no value of its own and goes to the adapter on every getValue and
 * setValue. The application store is taken lazily from Bootstrap and cached, while the company
 * node is looked up on every factory call by the current company's id, so wrappers built after a
 * company change use the new company.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.preferences.ClassPreferences;
import br.com.velvonor.ecf.aplicacao.preferences.IPreferenceAdapter;
import br.com.velvonor.ecf.aplicacao.preferences.impl.EclipsePreferences;
import br.com.velvonor.ecf.aplicacao.preferences.impl.PreferenceStore;

import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferencesFilterHelper {

	/**
	 * Cached by getInstance; stays null until Bootstrap has a default instance.
	 */
	private static IPreferenceStore store;

	public static class StringPreference {

		private final IPreferenceAdapter prefs;
		private String preference;

		/**
		 * Private, so only the factory methods of the enclosing class can create these wrappers;
		 * the same holds for the other two.
		 */
		private StringPreference(IPreferenceAdapter prefs, String preference) {
			super();
			this.prefs = prefs;
			this.preference = preference;
		}

		public String getValue() {
			return prefs.getString(this.preference);
		}

		public void setValue(String value) {
			prefs.setString(this.preference, value);
		}

	}

	public static class BooleanPreference {

		private final IPreferenceAdapter prefs;
		private String preference;

		private BooleanPreference(IPreferenceAdapter prefs, String preference) {
			super();
			this.prefs = prefs;
			this.preference = preference;
		}

		public boolean getValue() {
			return prefs.getBoolean(this.preference);
		}

		public void setValue(boolean value) {
			prefs.setBoolean(this.preference, value);
		}

	}
	
	public static class DatePreference{
		
		private final IPreferenceAdapter prefs;
        private final Logger logger = Logger.getLogger(getClass());
        private String preference;

        private DatePreference(IPreferenceAdapter prefs,String preference) {
                super();
                this.prefs = prefs;
                this.preference = preference;
        }
        
        public Date getValue(){
                return prefs.getDate(this.preference);
        }

        public void setValue(Date value) {
          // The date is formatted only for the log line; null is logged as the text "null" and is
          // still passed on to the adapter.
          logger.debug(String.format("Setando data do store: [%s]", value==null?"null":FormatterHelper.formatDate(value)));
          prefs.setDate(this.preference, value);        
        }
		
	}		

	public final static IPreferenceStore getInstance() {
		// While Bootstrap.getDefault() is null nothing is cached and null is returned, so the
		// lookup is tried again on the next call.
		if (store == null && Bootstrap.getDefault() != null) {
			store = Bootstrap.getDefault().getPreferenceStore();
		}
		return store;
	}

	
	public final static String getProperty(String property) {
		// Reads straight from the shared store, without an adapter wrapper.
		return getInstance().getString(property);
	}
	
	public static ClassPreferences getPreferences(Class<?> c) {
		// A new ClassPreferences is built on each call.
		return new ClassPreferences(c);
	}

	public final static IEclipsePreferences getPreferenceStoreEmpresaLogada() {
		// The node name is the logged-in company's id as text, so each company has its own
		// configuration node.
		return ConfigurationScope.INSTANCE.getNode(EmpresaHelper.getEmpresaLogada().getId().toString());
	}

	public static StringPreference getStringPreferenceEmpresa(String preference) {
		// The three company-scoped factories wrap that node; the three below wrap the application
		// store instead.
		return new StringPreference(new EclipsePreferences(getPreferenceStoreEmpresaLogada()), preference);
	}

	public static BooleanPreference getBooleanPreferenceEmpresa(String preference) {
		return new BooleanPreference(new EclipsePreferences(getPreferenceStoreEmpresaLogada()), preference);
	}
	
	public static DatePreference getDatePreferenceEmpresa(String preference) {
		return new DatePreference(new EclipsePreferences(getPreferenceStoreEmpresaLogada()), preference);
	}

	public static StringPreference getStringPreference(String preference) {
		return new StringPreference(new PreferenceStore(getInstance()), preference);
	}

	public static BooleanPreference getBooleanPreference(String preference) {
		return new BooleanPreference(new PreferenceStore(getInstance()), preference);
	}
	
	public static DatePreference getDatePreference(String preference) {
		return new DatePreference(new PreferenceStore(getInstance()), preference);	
	}	
}
