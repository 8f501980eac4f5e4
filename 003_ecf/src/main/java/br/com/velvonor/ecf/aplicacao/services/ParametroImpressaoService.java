/*
 * Reads and stores print parameters per company. The finder can use a given company or the
 * logged-in one taken from EmpresaHelper. The no-argument salvar and delete act on the protected
 * parametroImpressao field, while salvar(ParametroImpressao) saves the object it is given. isDirty
 * checks only the field.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressaoRepository;

import java.util.List;

public class ParametroImpressaoService extends VelvonorService<ParametroImpressao>{

	protected ParametroImpressao parametroImpressao;

	public ParametroImpressaoService() {
		super();
	}

	public List<ParametroImpressao> findAll(){
		return getRepository().findAll();
	}

	public void salvar(){
		getRepository().saveOrUpdate(parametroImpressao);
	}

	/**
	 * The parameter shadows the field, so this saves the argument and leaves parametroImpressao as
	 * it was.
	 */
	public void salvar(ParametroImpressao parametroImpressao){
		getRepository().saveOrUpdate(parametroImpressao);
	}

	public void delete(){
		getRepository().delete(parametroImpressao);
	}

	public ParametroImpressao findParametroImpressao(Empresa emp){
		return getRepository().findParametroImpressao(emp);
	}

	public ParametroImpressao find(){
		// Same query as findParametroImpressao, but the company comes from
		// EmpresaHelper.getEmpresaLogada() when the method is called.
		return getRepository().findParametroImpressao(EmpresaHelper.getEmpresaLogada());
	}

	public ParametroImpressao getParametroImpressao() {
		return parametroImpressao;
	}

	public void setParametroImpressao(ParametroImpressao parametroImpressao) {
		this.parametroImpressao = parametroImpressao;
	}

	@Override
	protected ParametroImpressaoRepository getRepository() {
		// A new lookup through InjectorHelper runs each time, so every method here fetches its own
		// repository reference.
		return InjectorHelper.getInjector().getInstance(ParametroImpressaoRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(parametroImpressao);
	}

}
