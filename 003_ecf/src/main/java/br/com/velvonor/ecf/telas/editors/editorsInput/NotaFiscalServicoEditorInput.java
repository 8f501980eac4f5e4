/*
 * Editor input for a service invoice (NFS-e) that can also record the id of the service order it
 * came from. A new invoice comes from the view model and is assigned to the logged-in user's
 * employee when that employee is active. The name and tooltip are fixed texts.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;

public class NotaFiscalServicoEditorInput extends VelvonorEditorInputAdapter {

	private NotaFiscalServico NotaFiscalServico;
	/**
	 * This is null unless the two-argument constructor or the setter supplies a value; the other
	 * constructors leave it null.
	 */
	private Long origemOrdemServico;
	
	public NotaFiscalServicoEditorInput(NotaFiscalServico NotaFiscalServico, Long editorOrigem) {
		this.NotaFiscalServico = NotaFiscalServico;
		this.origemOrdemServico = editorOrigem;
	}
	
	public NotaFiscalServicoEditorInput(NotaFiscalServico NotaFiscalServico) {
		this.NotaFiscalServico = NotaFiscalServico;
		this.origemOrdemServico = null;
	}


	public NotaFiscalServicoEditorInput() throws ParametrosImpostosNFSeException {
	    // The view model may throw ParametrosImpostosNFSeException, which stops construction.
	    this.NotaFiscalServico = new NotaFiscalServicoViewModel().getNovaNotaFiscalServico();
		
		// When the employee is missing or inactive, the invoice keeps whatever employee the view
		// model set. The logged-in user is fetched again on each call.
		if(UsuarioHelper.getUsuarioLogado().getFuncionario() != null && UsuarioHelper.getUsuarioLogado().getFuncionario().getAtivo()) {
			NotaFiscalServico.setFuncionario(UsuarioHelper.getUsuarioLogado().getFuncionario());

		}
	}
	
	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	public String getName() {
		return "Editor de Nota Fiscal de Serviço Eletrônica";
	}

	public String getToolTipText() {
		return "NFS-e (Nota Fiscal de Serviço)";
	}

	public NotaFiscalServico getNotaFiscalServico() {
		return NotaFiscalServico;
	}

	public void setNotaFiscalServico(NotaFiscalServico notaFiscalServico) {
		NotaFiscalServico = notaFiscalServico;
	}


}
