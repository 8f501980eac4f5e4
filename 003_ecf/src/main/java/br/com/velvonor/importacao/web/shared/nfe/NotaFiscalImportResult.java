package br.com.velvonor.importacao.web.shared.nfe;

import br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal;

import java.util.ArrayList;
import java.util.List;

/**
 * Resultado da importação de uma NF-e: a nota lida e os problemas encontrados em partes dela (a
 * nota vem mesmo com erros).
 */
public class NotaFiscalImportResult {

	private final NotaFiscal notaFiscal;
	/**
	 * Final and created empty: importers add to the returned list. An empty list means no part
	 * failed.
	 */
	private final List<Throwable> erros = new ArrayList<Throwable>();

	public NotaFiscalImportResult(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public List<Throwable> getErros() {
		return erros;
	}
}
