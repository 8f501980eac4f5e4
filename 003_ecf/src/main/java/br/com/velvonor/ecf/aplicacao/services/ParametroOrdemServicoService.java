/*
 * Handles service-order parameters per company. Reads go straight to the repository. The
 * no-argument salvar and remover act on the object stored with setParametroOrdemServico. Unlike
 * most sibling services, isDirty asks the repository instead of checking the held object.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ParametroOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ordemServico.ParametroOrdemServicoRepository;

import java.util.List;

public class ParametroOrdemServicoService extends VelvonorService<ParametroOrdemServico> {

	private ParametroOrdemServico parametroOrdemServico;

	@Override
	protected ParametroOrdemServicoRepository getRepository() {
		return getInjector().getInstance(ParametroOrdemServicoRepository.class);
	}

	public ParametroOrdemServico getParametroOrdemServico() {
		return parametroOrdemServico;
	}

	/**
	 * The argument is stored as the working object that salvar() and remover() use.
	 */
	public void setParametroOrdemServico(ParametroOrdemServico contato) {
		parametroOrdemServico = contato;
	}

	public List<ParametroOrdemServico> findAll() {
		return getRepository().findAll();
	}

	public ParametroOrdemServico find(Long id){
		return getRepository().find(id);
	}

	public ParametroOrdemServico findByEmpresa(Empresa empresa) {
		return getRepository().findByEmpresa(empresa);
	}

	public void salvar(){
		getRepository().saveOrUpdate(parametroOrdemServico);
	}

	/**
	 * Saves the argument only; the held parametroOrdemServico is not changed or read.
	 */
	public void salvar(ParametroOrdemServico contato){
		getRepository().saveOrUpdate(contato);
	}

	public void remover(){
		getRepository().delete(parametroOrdemServico);
	}

	@Override
	public boolean isDirty() {
		// The dirty state comes from the repository itself, not from isDirtyObject on
		// parametroOrdemServico.
		return getRepository().isDirty();
	}


}
