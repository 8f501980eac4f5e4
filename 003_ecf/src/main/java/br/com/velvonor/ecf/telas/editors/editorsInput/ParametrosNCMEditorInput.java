/*
 * Builds the TributacaoPorNCM record that an NCM tax-parameter editor works on. It either wraps an
 * existing record or creates a new one seeded from the logged company or from an invoice item.
 * Both seeding constructors throw ConfiguracaoException when the company has no ParametrosEmpresa.
 * Afterwards the record is read or swapped through the getter and setter, and setNcm writes
 * straight into it.
 */
package br.com.velvonor.ecf.telas.editors.editorsInput;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;

public class ParametrosNCMEditorInput extends VelvonorEditorInputAdapter {

	private TributacaoPorNCM tributacaoPorNCM;
	
	public ParametrosNCMEditorInput(TributacaoPorNCM ncm) {
		this.tributacaoPorNCM = ncm;
	}
	
	/**
	 * Company parameters are checked before any field is set. The PIS and COFINS rates come from
	 * the company's regime tributário. The company itself is fetched again through EmpresaService
	 * by the logged company's id.
	 */
	public ParametrosNCMEditorInput() throws ConfiguracaoException {
		tributacaoPorNCM = new TributacaoPorNCM();
		
		ParametrosEmpresa parametros = EmpresaHelper.getParametrosEmpresaLogada();
		if (parametros == null) {
			throw new ConfiguracaoException("Não existem parâmetros para essa empresa. Favor verificar.");
		}
		
		tributacaoPorNCM.setAliquotaPis(parametros.getRegimeTributario().getAliquotaPis());
		tributacaoPorNCM.setAliquotaCofins(parametros.getRegimeTributario().getAliquotaCofins());
		tributacaoPorNCM.setEmpresa(new EmpresaService().findEmpresa(EmpresaHelper.getEmpresaLogada().getId()));
		tributacaoPorNCM.setEstado(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
		
	}
	
	/**
	 * The parameters are fetched here only for the null check. PIS and COFINS come from the item
	 * rather than the regime, and NCM, exception, CFOP, rates and CSTs are all copied from the
	 * item and its product.
	 */
	public ParametrosNCMEditorInput(ItemNotaFiscal itemNotaFiscal) throws ConfiguracaoException {
		tributacaoPorNCM = new TributacaoPorNCM();
		
		ParametrosEmpresa parametros = EmpresaHelper.getParametrosEmpresaLogada();
		if (parametros == null) {
			throw new ConfiguracaoException("Não existem parâmetros para essa empresa. Favor verificar.");
		}
		
		tributacaoPorNCM.setEmpresa(new EmpresaService().findEmpresa(EmpresaHelper.getEmpresaLogada().getId()));
		tributacaoPorNCM.setEstado(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
		
		tributacaoPorNCM.setNumeroNcm(itemNotaFiscal.getProduto().getNcm());
		tributacaoPorNCM.setExcecaoNcm(itemNotaFiscal.getProduto().getNumeroExcecao());
		tributacaoPorNCM.setCfop(itemNotaFiscal.getCfop());
		tributacaoPorNCM.setTipoItem(itemNotaFiscal.getTipoItem());
		tributacaoPorNCM.setEditarNcm(false);
		tributacaoPorNCM.setAtualizarProdutos(true);
		
		tributacaoPorNCM.setAliquotaIcms(itemNotaFiscal.getAliquotaIcms());
		tributacaoPorNCM.setAliquotaIpi(itemNotaFiscal.getAliquotaIpi());
		tributacaoPorNCM.setAliquotaPis(itemNotaFiscal.getAliquotaPis());
		tributacaoPorNCM.setAliquotaCofins(itemNotaFiscal.getAliquotaCofins());
		tributacaoPorNCM.setAliquotaFcp(itemNotaFiscal.getAliquotaFcp());
		// MVA, BC-ST modality and ST base reduction are copied only when the item has them, so a
		// null keeps whatever TributacaoPorNCM starts with. The item's ST reduction lands in the
		// general reducaoBaseCalculo field.
		if (itemNotaFiscal.getAliquotaMva() != null) {
			tributacaoPorNCM.setAliquotaMva(itemNotaFiscal.getAliquotaMva());
		}
		
		tributacaoPorNCM.setCstIcmsUsual(itemNotaFiscal.getCstIcms());
		tributacaoPorNCM.setCstIpiUsual(itemNotaFiscal.getCstIpi());
		tributacaoPorNCM.setCstPisCofinsUsual(itemNotaFiscal.getCstPisCofins());
		
		if (itemNotaFiscal.getModalidadeBCST() != null) {
			tributacaoPorNCM.setModalidadeBCST(itemNotaFiscal.getModalidadeBCST());
		}
		if (itemNotaFiscal.getReducaoBCIcmsST() != null) {
			tributacaoPorNCM.setReducaoBaseCalculo(itemNotaFiscal.getReducaoBCIcmsST());
		}
	}

	public TributacaoPorNCM getTributacaoPorNCM() {
		return tributacaoPorNCM;
	}

	public void setTributacaoPorNCM(TributacaoPorNCM tributacaoPorNCM) {
		this.tributacaoPorNCM = tributacaoPorNCM;
	}
	
	/**
	 * Needs a non-null record: after a null was passed to the first constructor or the setter,
	 * this throws NullPointerException.
	 */
	public void setNcm(String ncm){
		tributacaoPorNCM.setNumeroNcm(ncm);
	}
	
	
}
