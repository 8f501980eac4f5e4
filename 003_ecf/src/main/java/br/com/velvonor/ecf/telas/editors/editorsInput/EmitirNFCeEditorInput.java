/*
 * Wraps a consumer invoice (NotaFiscalConsumidor) as an editor input. The invoice is either passed
 * in or newly built by the view model. Two inputs are equal when their invoices are equal, so
 * identity depends only on the wrapped invoice.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;

public class EmitirNFCeEditorInput extends VelvonorEditorInputAdapter {

	private NotaFiscalConsumidor notaFiscalConsumidor;

	public EmitirNFCeEditorInput(NotaFiscalConsumidor nfe) {
		this.notaFiscalConsumidor = nfe;
	}

	/**
	 * Builds a new invoice through the view model, and any exception from that call reaches the
	 * caller.
	 */
	public EmitirNFCeEditorInput() throws Exception {
		this.notaFiscalConsumidor = new NotaFiscalConsumidorViewModel().novaNotaFiscalConsumidor();
	}

	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With no invoice the result is 31 (31*1+0); otherwise it is 31 plus the invoice's hash,
		// so it agrees with equals.
		result = prime * result + ((notaFiscalConsumidor == null) ? 0 : notaFiscalConsumidor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because this uses instanceof, an instance of a subclass holding an equal invoice also
		// compares equal.
		if (!(obj instanceof EmitirNFCeEditorInput))
			return false;
		EmitirNFCeEditorInput other = (EmitirNFCeEditorInput) obj;
		if (notaFiscalConsumidor == null) {
			if (other.notaFiscalConsumidor != null)
				return false;
		} else if (!notaFiscalConsumidor.equals(other.notaFiscalConsumidor))
			return false;
		return true;
	}

}
