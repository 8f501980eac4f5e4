/*
 * Keeps the NotaFiscalConsumidor for a consumer-invoice sale screen inside a
 * NotaFiscalConsumidorViewModel. getNfc and setNfc read and write the view model's note, not a
 * field of their own. An optional origemOrdemServico id travels alongside it.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;

public class PontoDeVendaNfcEditorInput extends VelvonorEditorInputAdapter {

	private NotaFiscalConsumidorViewModel viewModel;
	private Long origemOrdemServico;

	public PontoDeVendaNfcEditorInput(NotaFiscalConsumidor nfc) {
		viewModel = new NotaFiscalConsumidorViewModel();
		setNfc(nfc);
		origemOrdemServico = null;
	}
	
	public PontoDeVendaNfcEditorInput(NotaFiscalConsumidor nfc, Long origemOrdemServico) {
		viewModel = new NotaFiscalConsumidorViewModel();
		setNfc(nfc);
		this.origemOrdemServico = origemOrdemServico;
	}
	
	/**
	 * Takes the given view model as is; origemOrdemServico keeps its default null.
	 */
	public PontoDeVendaNfcEditorInput(NotaFiscalConsumidorViewModel viewModel) {
		this.viewModel = viewModel;
	}

	/**
	 * novaNota starts a fresh note in the new view model.
	 */
	public PontoDeVendaNfcEditorInput() {
		viewModel = new NotaFiscalConsumidorViewModel();
		viewModel.novaNota();
		origemOrdemServico = null;
	}

	public NotaFiscalConsumidor getNfc() {
		return viewModel.getNotaFiscalConsumidor();
	}

	public void setNfc(NotaFiscalConsumidor nfc) {
		viewModel.setNotaFiscalConsumidor(nfc);
	}

	@Override
	public boolean equals(Object arg0) {
		if (this == arg0) {
			return true;
		}
		if (arg0 == null) {
			return false;
		}
		if (!(arg0 instanceof PontoDeVendaNfcEditorInput)) {
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		assert false : "hashCode not designed";
		return 42;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}
	
	

}
