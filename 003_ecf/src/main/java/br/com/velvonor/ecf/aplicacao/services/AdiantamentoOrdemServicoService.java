/*
 * Keeps one service-order advance record in a field and hands it, or a record passed in, to the
 * repository for lookup, saving and deleting. salvar() and remover() act only on the held record,
 * so setAdiantamentoOrdemServico must be called before them or they receive null.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServicoRepository;

import java.util.List;

public class AdiantamentoOrdemServicoService extends VelvonorService<AdiantamentoOrdemServico> {
	
	private AdiantamentoOrdemServico adiantamentoOrdemServico;

	@Override
	protected AdiantamentoOrdemServicoRepository getRepository() {
		return getInjector().getInstance(AdiantamentoOrdemServicoRepository.class);
	}

	public AdiantamentoOrdemServico getAdiantamentoOrdemServico() {
		return adiantamentoOrdemServico;
	}

	public void setAdiantamentoOrdemServico(AdiantamentoOrdemServico AdiantamentoOrdemServico) {
		this.adiantamentoOrdemServico = AdiantamentoOrdemServico;
	}
	
	public List<AdiantamentoOrdemServico> findAll(){
		return getRepository().findAll();
	}
	
	public AdiantamentoOrdemServico find(Long id){
		return getRepository().find(id);
	}

	public void salvar() {
		getRepository().saveOrUpdate(adiantamentoOrdemServico);		
	}
	
	public void salvar(AdiantamentoOrdemServico AdiantamentoOrdemServico) {
		getRepository().saveOrUpdate(AdiantamentoOrdemServico);		
	}
	
	public void remover() {
		getRepository().delete(adiantamentoOrdemServico);
	}
	
	@Override
	public boolean isDirty(){
		return getRepository().isDirty();
	}
}
