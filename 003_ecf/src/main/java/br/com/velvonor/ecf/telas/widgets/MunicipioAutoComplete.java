/*
 * Attaches a municipality autocomplete to a text control through the inherited
 * createSimpleAutoComplete. The proposals come from MunicipioService or from the caller. The last
 * constructor builds its own listener: it turns an accepted proposal back into a municipality
 * object and hands that object to the model.
 */
package br.com.velvonor.ecf.telas.widgets;

import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.telas.widgets.autocomplete.AbstractAutoComplete;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.swt.widgets.Text;

public class MunicipioAutoComplete extends AbstractAutoComplete {

	public MunicipioAutoComplete(Text control, IContentProposalListener listener) {
		// A null key stroke is passed in each constructor except the one that takes a KeyStroke.
		createSimpleAutoComplete(control, new MunicipioService().getListaProposal(), listener, null);
	}
	
	public MunicipioAutoComplete(Text control, String[] proposals, IContentProposalListener listener) {
		createSimpleAutoComplete(control, proposals, listener, null);
	}
	
	public MunicipioAutoComplete(Text control, IContentProposalListener listener, KeyStroke keyStroke) {
		createSimpleAutoComplete(control, new MunicipioService().getListaProposal(), listener, keyStroke);
	}
	
	public MunicipioAutoComplete(Text control, final IMunicipioAutoComplete modelo) {
		createSimpleAutoComplete(control, new MunicipioService().getListaProposal(), createContentProposalListener(modelo), null);
	}
	
	private IContentProposalListener createContentProposalListener(final IMunicipioAutoComplete modelo){
		return new IContentProposalListener() {
			@Override
			public void proposalAccepted(final IContentProposal proposal) {
				// An accepted proposal must have the form "City - UF". Splitting on " - " gives
				// the city at index 0 and the state abbreviation at index 1. Content without " - "
				// gives a one-element array, and reading index 1 throws
				// ArrayIndexOutOfBoundsException.
				String []cidadeEstado = proposal.getContent().split(" - ");
				modelo.setMunicipioAutoComplete(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1])); 
			}
		};
	}

}
