/*
 * Turns a list of audit entries into pairs of a Portuguese message and the entry it describes.
 * INSERT and DELETE each get a fixed message. UPDATE gets a message built from the field name and
 * its old and new values. Any other operation type adds no pair, so the result can be shorter than
 * the input, but it keeps the input order.
 */
package br.com.velvonor.ecf.dominio.modelo.auditoria;

import br.com.velvonor.ecf.aplicacao.utils.Pair;

import com.google.common.collect.Lists;

import java.util.List;

public class AuditoriaHelper {

	/**
	 * Throwing here stops the class from being created, even through reflection.
	 */
	private AuditoriaHelper() {
		throw new IllegalStateException("Utility class");
	}

	public static List<Pair<String, IAuditoria>> getAlteracoesPadrao(
			List<? extends IAuditoria> lista) {
		List<Pair<String, IAuditoria>> retorno = Lists.newArrayList();

		for (IAuditoria aud : lista) {

			Pair<String, IAuditoria> pair = new Pair<>();
			// equals is called on getTipoOperacao(), so an entry whose operation type is null
			// throws NullPointerException. The match is case-sensitive.
			if (aud.getTipoOperacao().equals("INSERT")) {
				String aux = "Registro criado.";
				pair.setLeft(aux);
				pair.setRight(aud);
				retorno.add(pair);
			} else if (aud.getTipoOperacao().equals("DELETE")) {
				String aux = "Registro foi deletado do banco de dados.";
				pair.setLeft(aux);
				pair.setRight(aud);
				retorno.add(pair);
			} else if (aud.getTipoOperacao().equals("UPDATE")) {
				// A missing or empty old value reads as "set". For example, campo "nome" with
				// valorNovo "Ana" gives "Alterado campo nome para o valor Ana.".
				if (aud.getValorAntigo() == null
						|| aud.getValorAntigo().isEmpty()) {
					String aux = new StringBuilder("Alterado campo ")
							.append(aud.getCampo()).append(" para o valor ")
							.append(aud.getValorNovo()).append(".").toString();
					pair.setLeft(aux);
					pair.setRight(aud);
					retorno.add(pair);
				} else {
					// The old value exists but the new one is missing or empty, so the message
					// reports the field's content as removed and names no values.
					if (aud.getValorNovo() == null
							|| aud.getValorNovo().isEmpty()) {
						String aux = new StringBuilder(
								"Removido a informação do campo ").append(
								aud.getCampo()).append(".").toString();
						pair.setLeft(aux);
						pair.setRight(aud);
						retorno.add(pair);
					} else {
						// Both values are present. For example, campo "preco", old "10" and new
						// "12" gives "Alterado campo preco do valor 10 para o valor 12.".
						String aux = new StringBuilder("Alterado campo ")
								.append(aud.getCampo()).append(" do valor ")
								.append(aud.getValorAntigo())
								.append(" para o valor ")
								.append(aud.getValorNovo()).append(".")
								.toString();
						pair.setLeft(aux);
						pair.setRight(aud);
						retorno.add(pair);
					}
				}
			}

		}

		return retorno;
	}
}
