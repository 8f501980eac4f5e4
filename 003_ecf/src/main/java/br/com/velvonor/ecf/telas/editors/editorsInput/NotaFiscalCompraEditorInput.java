/*
 * Editor input for a purchase invoice, held as a NotaFiscalEntrada. A new invoice starts bound to
 * the logged-in company. Equality and hash depend only on the wrapped invoice, so two inputs over
 * equal invoices are treated as the same.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;

public class NotaFiscalCompraEditorInput extends VelvonorEditorInputAdapter {

    private NotaFiscalEntrada notaFiscalEntrada;

	public NotaFiscalCompraEditorInput(NotaFiscalEntrada notaFiscalEntrada) {
		this.notaFiscalEntrada = notaFiscalEntrada;
	}

	public NotaFiscalCompraEditorInput() {
		this.notaFiscalEntrada = new NotaFiscalEntrada();		
		notaFiscalEntrada.setEmpresa(EmpresaHelper.getEmpresaLogada());
	}

	public NotaFiscalEntrada getNotaFiscalEntrada() {
		return notaFiscalEntrada;
	}

	public void setNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada) {
		this.notaFiscalEntrada = notaFiscalEntrada;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null invoice hashes to 31 (31*1+0); otherwise the result is 31 plus the invoice's
		// hash, which matches equals below.
		result = prime * result + ((notaFiscalEntrada == null) ? 0 : notaFiscalEntrada.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This compares exact classes, so a subclass instance never equals this one even when it
		// holds the same invoice.
		if (getClass() != obj.getClass())
			return false;
		NotaFiscalCompraEditorInput other = (NotaFiscalCompraEditorInput) obj;
		if (notaFiscalEntrada == null) {
			if (other.notaFiscalEntrada != null)
				return false;
		} else if (!notaFiscalEntrada.equals(other.notaFiscalEntrada))
			return false;
		return true;
	}
}
