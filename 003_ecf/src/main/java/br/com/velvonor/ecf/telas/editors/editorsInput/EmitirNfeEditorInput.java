package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.exceptions.ClienteEmpresaException;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.util.Objects;

/**
 * Entrada do editor de emissão de NF-e, com o id da ordem de serviço de origem quando a nota vem de
 * uma. Igualdade pela nota, como em EmitirNFCeEditorInput.
 */
public class EmitirNfeEditorInput extends VelvonorEditorInputAdapter {

	private NotaFiscal notaFiscal;
	/**
	 * Null unless the two-argument constructor is used.
	 */
	private Long origemOrdemServico;

	public EmitirNfeEditorInput(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public EmitirNfeEditorInput(NotaFiscal notaFiscal, Long origemOrdemServico) {
		this.notaFiscal = notaFiscal;
		this.origemOrdemServico = origemOrdemServico;
	}

	/** Uma nota nova com o próximo número. */
	public EmitirNfeEditorInput() throws ClienteEmpresaException {
		this(false);
	}

	/** Uma nota nova, contábil ou não (para emitir outra nota do mesmo tipo). */
	public EmitirNfeEditorInput(boolean contabil) throws ClienteEmpresaException {
		// If the view model throws ClienteEmpresaException, the input is never created.
		NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
		this.notaFiscal = contabil ? viewModel.novaNotaFiscalContabil() : viewModel.novaNotaFiscal();
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	/**
	 * Hash and equality use only the nota, so the origin order never tells two inputs apart. Keep
	 * both methods in step with NotaFiscal.equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(notaFiscal);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EmitirNfeEditorInput && Objects.equals(notaFiscal, ((EmitirNfeEditorInput) obj).notaFiscal);
	}
}
