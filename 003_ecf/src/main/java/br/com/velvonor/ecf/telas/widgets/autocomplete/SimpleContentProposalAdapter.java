/*
 * JFace content proposal adapter that can open and close its popup on request by reaching private
 * members of ContentProposalAdapter through reflection. The no-argument methods apply this to the
 * adapter itself. Any reflection failure is only logged through log4j, and the popup is left as it
 * was.
 */
package br.com.velvonor.ecf.telas.widgets.autocomplete;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;

	public class SimpleContentProposalAdapter extends ContentProposalAdapter {
		private Logger log = Logger.getLogger(SimpleContentProposalAdapter.class);
		
		public SimpleContentProposalAdapter(Control control,
				IControlContentAdapter controlContentAdapter,
				IContentProposalProvider proposalProvider, KeyStroke keyStroke,
				char[] autoActivationCharacters) {
			super(control, controlContentAdapter, proposalProvider, keyStroke,
					autoActivationCharacters);
		}

		public void activateProposalPopup() {
			this.activateProposalPopup(this);
		}

		public void deactivateProposalPopup() {
			this.desativarProposalPopup(this);
		}
		
		
		public void activateProposalPopup(ContentProposalAdapter adapter) {
			//habilita o popup
			try {
				// Looks up the superclass's private autoActivate method by name; if no such method
				// exists, the resulting exception is caught and logged.
				Method m = ContentProposalAdapter.class.getDeclaredMethod("autoActivate");
				m.setAccessible(true);
				m.invoke(adapter);

			} catch (Exception dsex) {
				log.error(dsex.getMessage(),dsex);
			}
		}
		
		/**
		 * Closes the popup held in the private popup field. As with opening, any failure is
		 * only logged.
		 */
		public void desativarProposalPopup(ContentProposalAdapter adapter) {
				//fecha o popup chamando o método privado via reflexão
				try {
					Field f = ContentProposalAdapter.class.getDeclaredField("popup");
					f.setAccessible(true);
					Object popup = f.get(adapter);
					// A null field means no popup is open, so there is nothing to close.
					if (popup != null) {
						((Window) popup).close();
					}

				} catch (Exception dsex) {
					log.error(dsex.getMessage(), dsex);
				}
			
		}

		
		
	}
