/*
 * Base class that attaches a filtered JFace proposal popup to an SWT Text. Subclasses must call
 * createSimpleAutoComplete first, because it builds the provider and the shared adapter that
 * addListener and updateProposals work on. The first letters of the proposals become the keys that
 * open the popup.
 */
package br.com.velvonor.ecf.telas.widgets.autocomplete;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

	public abstract class AbstractAutoComplete {
		
		protected SimpleContentProposalProvider proposalProvider;
		protected SimpleContentProposalAdapter adapter;
		
		public void addListener(IContentProposalListener listener) {
			adapter.addContentProposalListener(listener);
		}
		public void updateProposals(String[] proposals) {
			createProposalProvider(proposals);
			adapter.setContentProposalProvider(proposalProvider);
			adapter
					.setAutoActivationCharacters(getAutoActivationCharacters(proposals));
		}

		protected void createSimpleAutoComplete(Text control,
				final String[] proposals, IContentProposalListener listener,
				KeyStroke keyStroke) {
			createProposalProvider(proposals);
			adapter = new SimpleContentProposalAdapter(control,
					new TextContentAdapter(), proposalProvider, keyStroke,
					getAutoActivationCharacters(proposals));
			
			// Keys typed while the popup is open still reach the Text, so the filtering follows
			// what the user types, and an accepted proposal replaces the whole content of the
			// field.
			adapter.setPropagateKeys(true);
			adapter
					.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
			
			control.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Down arrow opens the popup on demand; the length check reads the array
					// passed here, not arrays given later to updateProposals.
					if (e.keyCode == SWT.ARROW_DOWN && proposals.length > 0)
						adapter.activateProposalPopup();
				}
			});
			
			if (listener != null)
				adapter.addContentProposalListener(listener);
		}

		protected void createProposalProvider(String[] proposals) {
			proposalProvider = new SimpleContentProposalProvider(proposals);
			proposalProvider.setFiltering(true);
		}

		/**
		 * Takes the first character of each non-empty proposal in both lower and upper case and
		 * skips characters already collected: {"Rio", "recife", ""} gives 'r','R', since "recife"
		 * finds 'r' already present and the empty string is skipped.
		 */
		private static char[] getAutoActivationCharacters(String[] proposals) {
			String autoActivationCharacters = "";
			for (int i = 0; i < proposals.length; i++) {
				if (proposals[i].length() == 0)
					continue;
				char c = proposals[i].charAt(0);
				if (autoActivationCharacters.indexOf(c) == -1) {
					autoActivationCharacters += String.valueOf(c)
							.toLowerCase();
					autoActivationCharacters += String.valueOf(c)
							.toUpperCase();
				}
			}
			return autoActivationCharacters.toCharArray();
		}
	}
