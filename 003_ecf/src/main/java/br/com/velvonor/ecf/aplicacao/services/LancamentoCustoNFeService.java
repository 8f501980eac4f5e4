/*
 * Forwards persistence of LancamentoCustoNFe records to the repository fetched from the injector.
 * salvar() and isDirty work on the held record set by setLancamentoCustoNFe.
 * salvar(LancamentoCustoNFe), find, findAll and excluir take their record as an argument and leave
 * the held one unchanged.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LancamentoCustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LancamentoCustoNFeRepository;

import java.util.List;

public class LancamentoCustoNFeService extends VelvonorService<LancamentoCustoNFe> {
	
	private LancamentoCustoNFe lancamentoCustoNFe;

	public void salvar() {
		getRepository().saveOrUpdate(lancamentoCustoNFe);
	}
	
	public void salvar(LancamentoCustoNFe custoNFe){
		getRepository().saveOrUpdate(custoNFe);
	}
	
	public List<LancamentoCustoNFe> findAll(){
		return getRepository().findAll();
	}
	
	public LancamentoCustoNFe find(Long id){
		return getRepository().find(id);
	}
	
	/**
	 * Deletes the argument, not the held record, which stays set after the call.
	 */
	public void excluir(LancamentoCustoNFe lancamentoCustoNFe){
		getRepository().delete(lancamentoCustoNFe);
	}

	@Override
	protected LancamentoCustoNFeRepository getRepository() {
		return this.getInjector().getInstance(LancamentoCustoNFeRepository.class);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(this.lancamentoCustoNFe);
	}

	public LancamentoCustoNFe getLancamentoCustoNFe() {
		return lancamentoCustoNFe;
	}

	public void setLancamentoCustoNFe(LancamentoCustoNFe lancamentoCustoNFe) {
		this.lancamentoCustoNFe = lancamentoCustoNFe;
	}
	
}
