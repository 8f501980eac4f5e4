/*
 * Saves the budget parameter held in this service and finds one by company. Call
 * setParametroOrcamento before salvar(), because salvar saves only the held field. isDirty never
 * reports pending changes for this object.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamentoRepository;

public class ParametroOrcamentoService extends VelvonorService<ParametroOrcamento> {

	private ParametroOrcamento parametroOrcamento;

	@Override
	protected ParametroOrcamentoRepository getRepository() {
		return getInjector().getInstance(ParametroOrcamentoRepository.class);
	}

	public void salvar(){
		getRepository().saveOrUpdate(parametroOrcamento);
	}

	@Override
	public boolean isDirty() {
		// Always false, whatever parametroOrcamento holds, so callers that check isDirty see no
		// unsaved changes here.
		return false;
	}

	public ParametroOrcamento getParametroOrcamento() {
		return parametroOrcamento;
	}

	public void setParametroOrcamento(ParametroOrcamento parametroOrcamento) {
		this.parametroOrcamento = parametroOrcamento;
	}

	/**
	 * Reads through the repository only; the result is not stored in the held field.
	 */
	public ParametroOrcamento findByEmpresa(Empresa empresa) {
		return getRepository().findByEmpresa(empresa);
	}

}
