package br.com.velvonor.ecf.telas.widgets;

import br.com.velvonor.ecf.telas.widgets.autocomplete.AbstractAutoComplete;

import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.swt.widgets.Text;

/**
 * Sugestões de preenchimento para um campo de texto a partir de uma lista fixa (filtrada pelo
 * início do texto digitado); a seta para baixo abre a lista.
 */
public class SimpleAutoComplete extends AbstractAutoComplete {

	public SimpleAutoComplete(Text control, String[] proposals) {
		// This form registers no proposal listener.
		this(control, proposals, null);
	}

	public SimpleAutoComplete(Text control, String[] proposals, IContentProposalListener listener) {
		createSimpleAutoComplete(control, proposals, listener, null);
	}
}
