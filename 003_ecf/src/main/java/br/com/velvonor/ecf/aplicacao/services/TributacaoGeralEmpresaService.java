/*
 * Wraps TributacaoGeralEmpresaRepository for a company's general tax settings. It holds a current
 * record that the no-argument salvar and isDirty use. Lookups go straight to the repository, which
 * is taken from the injector on each call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresaRepository;

public class TributacaoGeralEmpresaService extends VelvonorService<TributacaoGeralEmpresa> {

	private TributacaoGeralEmpresa tributacaoGeralEmpresa;
		
	public void salvar() {
		getRepository().saveOrUpdate(tributacaoGeralEmpresa);
	}
	
	/**
	 * Saves the given record and leaves the held field unchanged, so isDirty still reports on the
	 * held record.
	 */
	public void salvar(TributacaoGeralEmpresa tributacaoGeralEmpresa) {
		getRepository().saveOrUpdate(tributacaoGeralEmpresa);
	}
	
	public TributacaoGeralEmpresa findByEmpresa(Empresa empresa) {
		return getRepository().findByEmpresa(empresa);
	}

	/**
	 * Uses the company that EmpresaHelper reports as logged in, so the result depends on the
	 * current session.
	 */
	public TributacaoGeralEmpresa findAtivoByEmpresaLogada() {
		return getRepository().findAtivoByEmpresa(EmpresaHelper.getEmpresaLogada());
	}
	
	public TributacaoGeralEmpresa find(Long id) {
		return getRepository().find(id);
	}
	
	public TributacaoGeralEmpresa getTributacaoGeralEmpresa() {
		return tributacaoGeralEmpresa;
	}

	public void setTributacaoGeralEmpresa(TributacaoGeralEmpresa tributacaoGeralEmpresa) {
		this.tributacaoGeralEmpresa = tributacaoGeralEmpresa;
	}

	
	protected TributacaoGeralEmpresaRepository getRepository(){
		return getInjector().getInstance(TributacaoGeralEmpresaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(tributacaoGeralEmpresa);
	}
	
	
}
