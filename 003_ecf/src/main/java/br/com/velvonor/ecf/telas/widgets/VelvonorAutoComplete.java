package br.com.velvonor.ecf.telas.widgets;

import br.com.velvonor.ecf.telas.widgets.autocomplete.SimpleContentProposalAdapter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * Sugestões de preenchimento que mostram as opções que contêm o texto digitado em qualquer
 * posição, sem diferenciar maiúsculas nem acentos ("sao" acha "Mogi das Cruzes - SP" e "São
 * Paulo - SP"). A lista abre ao digitar e pela seta para baixo.
 */
public class VelvonorAutoComplete {

	private final SimpleContentProposalAdapter adapter;

	public VelvonorAutoComplete(Control control, IControlContentAdapter controlContentAdapter, final String[] proposals) {
		// The cursor position is ignored, and the whole content is matched.
		adapter = new SimpleContentProposalAdapter(control, controlContentAdapter, (conteudo, posicao) -> filtrar(proposals, conteudo),
				null, caracteresAtivacao());
		// Keys also reach the control while the list is open.
		adapter.setPropagateKeys(true);
		// An accepted proposal replaces the whole content instead of being inserted at the cursor.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		control.addListener(SWT.KeyUp, e -> {
			// With no proposals, the arrow key opens nothing.
			if (e.keyCode == SWT.ARROW_DOWN && proposals.length > 0) {
				adapter.activateProposalPopup();
			}
		});
	}

	public void addListener(IContentProposalListener listener) {
		adapter.addContentProposalListener(listener);
	}

	static IContentProposal[] filtrar(String[] proposals, String conteudo) {
		String procurado = normalizar(conteudo);
		List<IContentProposal> encontradas = new ArrayList<IContentProposal>();
		for (String proposta : proposals) {
			// A blank or null content normalizes to "", which every proposal contains, so all
			// proposals are listed.
			if (normalizar(proposta).contains(procurado)) {
				encontradas.add(new ContentProposal(proposta));
			}
		}
		return encontradas.toArray(new IContentProposal[encontradas.size()]);
	}

	private static String normalizar(String texto) {
		// NFD splits "ã" into "a" plus a combining mark, and \p{M} removes the mark, so "São"
		// becomes "sao".
		return Normalizer.normalize(texto == null ? "" : texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
				.toLowerCase(Locale.ROOT).trim();
	}

	/** Letras e dígitos abrem a lista. */
	private static char[] caracteresAtivacao() {
		StringBuilder caracteres = new StringBuilder();
		// Only ASCII letters open the list. Typing an accented letter does not open it.
		for (char c = 'a'; c <= 'z'; c++) {
			caracteres.append(c).append(Character.toUpperCase(c));
		}
		return caracteres.append("0123456789").toString().toCharArray();
	}
}
