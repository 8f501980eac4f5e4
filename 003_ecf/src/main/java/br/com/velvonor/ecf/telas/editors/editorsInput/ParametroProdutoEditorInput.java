/*
 * Builds the ParametroProduto that a product-parameter editor edits: the one passed in, a new one
 * tied to the logged-in company, or one prefilled from an invoice item's product, rates and codes.
 * setParametro replaces the held object, while setProduto changes the product on it in place.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

public class ParametroProdutoEditorInput extends VelvonorEditorInputAdapter {

	private ParametroProduto parametro;

	public ParametroProdutoEditorInput(ParametroProduto ncm) {
		parametro = ncm;
	}

	public ParametroProdutoEditorInput() {
		parametro = new ParametroProduto();
		// The company is reloaded through EmpresaService by the logged-in company's id. If
		// EmpresaHelper.getEmpresaLogada returns null, calling getId throws NullPointerException.
		parametro.setEmpresa(new EmpresaService().findEmpresa(EmpresaHelper.getEmpresaLogada().getId()));
	}
	
	public ParametroProdutoEditorInput(ItemNotaFiscal itemNotaFiscal) {
		parametro = new ParametroProduto();
		parametro.setEmpresa(new EmpresaService().findEmpresa(EmpresaHelper.getEmpresaLogada().getId()));

		// The product, item type, cfop, the ICMS, IPI, PIS, COFINS and FCP rates, and the three
		// CST values are copied as they are, nulls included.
		parametro.setProduto(itemNotaFiscal.getProduto());
		parametro.setTipoItem(itemNotaFiscal.getTipoItem());
		parametro.setCfop(itemNotaFiscal.getCfop());
		
		parametro.setAliquotaIcms(itemNotaFiscal.getAliquotaIcms());
		parametro.setAliquotaIpi(itemNotaFiscal.getAliquotaIpi());
		parametro.setAliquotaPis(itemNotaFiscal.getAliquotaPis());
		parametro.setAliquotaCofins(itemNotaFiscal.getAliquotaCofins());
		parametro.setAliquotaFcp(itemNotaFiscal.getAliquotaFcp());
		
		// The MVA rate, the BC-ST modality and the ST base reduction are copied only when
		// non-null, so whatever a new ParametroProduto holds for them stays otherwise. The item's
		// getReducaoBCIcmsST value goes into setReducaoBaseCalculo.
		if(itemNotaFiscal.getAliquotaMva() != null)
			parametro.setAliquotaMva(itemNotaFiscal.getAliquotaMva());
		
		parametro.setCstIcms(itemNotaFiscal.getCstIcms());
		parametro.setCstIpi(itemNotaFiscal.getCstIpi());
		parametro.setCstPisCofins(itemNotaFiscal.getCstPisCofins());

		if(itemNotaFiscal.getModalidadeBCST() != null){
			parametro.setModalidadeBCST(itemNotaFiscal.getModalidadeBCST());
		}
		
		if(itemNotaFiscal.getReducaoBCIcmsST() != null)
			parametro.setReducaoBaseCalculo(itemNotaFiscal.getReducaoBCIcmsST());
	}

	public ParametroProduto getParametro() {
		return parametro;
	}

	public void setParametro(ParametroProduto parametro) {
		this.parametro = parametro;
	}

	public void setProduto(Produto produto) {
		// This throws NullPointerException when the held parametro is null, for example after
		// setParametro(null) or after the single-argument ParametroProduto constructor received
		// null.
		parametro.setProduto(produto);	
	}

}
